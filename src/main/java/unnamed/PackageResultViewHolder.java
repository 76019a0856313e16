/*
 * Holds the views of one package result row and fills them from a PackageObject. The views are
 * found once, from the row view passed to the constructor. bind sets title, description, date,
 * author, counts, rating, version, category icon and size. The buttons and the information view
 * are handed out through getters for callers to wire. The category icon is scaled to the height of
 * the title text, measured once and shared by all holders through a static field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sytanex.twoborange3.EnumPkg.CatChoice;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.UI.CustomFontsLoader;

public class PackageResultViewHolder {

    private TextView titleView;
    private TextView versionView;
    private TextView authorView;
    private TextView descriptionView;
    private TextView sizeView;
    private TextView downloadsView;
    private TextView dateView;
    private Button downloadButton;
    private Button startButton;
    private ImageButton showScriptButton;
    private ImageButton removeButton;
    private ImageButton infoButton;
    private ImageButton commentsButton;
    private ImageView screenshotView;
    private RatingBar ratingBar;
    private View colorLineView;
    private View informationView;
    private View toolbarView;
    private TextView commentsNumberView;

    /**
     * Every child is looked up once here, so rebinding a recycled row needs no further
     * findViewById. The body texts and the two Buttons get the CustomFontsLoader typeface. The
     * title and comment count keep theirs.
     */
    public PackageResultViewHolder(View v) {
        toolbarView = v.findViewById(R.id.toolbar);
        titleView = (TextView) v.findViewById(R.id.result_title);
        authorView = (TextView) v.findViewById(R.id.result_author);
        applyFont(authorView);
        descriptionView = (TextView) v.findViewById(R.id.result_description_text);
        applyFont(descriptionView);
        sizeView = (TextView) v.findViewById(R.id.row_package_size);
        applyFont(sizeView);
        dateView = (TextView) v.findViewById(R.id.row_package_calendar_update_date);
        applyFont(dateView);
        downloadsView = (TextView) v.findViewById(R.id.row_package_downloads_number_rate_number);
        applyFont(downloadsView);
        versionView = (TextView) v.findViewById(R.id.row_package_version);
        applyFont(versionView);
        downloadButton = (Button) v.findViewById(R.id.Button_download);
        applyFont(downloadButton);
        startButton = (Button) v.findViewById(R.id.Button_start);
        applyFont(startButton);
        screenshotView = (ImageView) v.findViewById(R.id.result_screenshot);
        removeButton = (ImageButton) v.findViewById(R.id.Button_remove_script);
        infoButton = (ImageButton) v.findViewById(R.id.Button_info);
        commentsButton = (ImageButton) v.findViewById(R.id.Button_comments);
        commentsNumberView = (TextView) v.findViewById(R.id.Button_comments_number);
        showScriptButton = (ImageButton) v.findViewById(R.id.Button_show_script);
        ratingBar = (RatingBar) v.findViewById(R.id.my_rating_bar);
        informationView = v.findViewById(R.id.result_information);
        colorLineView = v.findViewById(R.id.result_color_line);
    }

    /**
     * Buttons pass here too, since Button is a TextView.
     */
    private void applyFont(TextView v) {
        v.setTypeface(CustomFontsLoader.getTypeface(v.getContext(), 1));
    }

    /**
     * setTitle must run before setIcon, since the first setIcon measures the title's current text
     * to size the icons. CatChoice.valueOf throws IllegalArgumentException for a category naming
     * no constant.
     */
    public void bind(PackageObject packageObject) {
        setTitle(packageObject.getName());
        setDescription(packageObject.getDescription());
        setDate(packageObject.getDateUpdated());
        setAuthor(packageObject.getAuthor());
        setDownloads(packageObject.getDownload(), packageObject.getRatingNumber());
        setRating(packageObject.getRating());
        // A null or empty version shows "no version"; otherwise "2.1" shows as "v. 2.1".
        if (!TextUtils.isEmpty(packageObject.getVersion())) {
            setVersion("v. " + packageObject.getVersion());
        } else {
            setVersion("no version");
        }
        setIcon(CatChoice.valueOf(packageObject.getCategory()).toIcon());
        setSize(FormatUtils.formatSize(packageObject.getFileSize()));
    }

    /**
     * Static: measured from the first holder that has a title and reused by all holders; 0 means
     * not yet measured.
     */
    private static int textHeight = 0;
    private int iconWidth;
    private Bitmap icon;

    private void setIcon(int iconResource) {
        // The height depends on the glyphs of the title that is measured. An empty title gives 0,
        // so measuring repeats on the next call.
        if (textHeight == 0) {        //Compute the size of the generic icons only one time
            Rect bounds = new Rect();
            Paint textPaint = titleView.getPaint();
            textPaint.getTextBounds(getTitleView().getText().toString(), 0, getTitleView().getText().length(), bounds);
            textHeight = bounds.height();
        }
        // The drawable is cast to BitmapDrawable, so the category icons must be bitmap resources.
        icon = ((BitmapDrawable) getTitleView().getContext().getResources().getDrawable(iconResource)).getBitmap();
        // Keeps the aspect ratio at text height. A 64x32 icon with textHeight 20 gives width 40,
        // and the cast truncates fractions. With no height measured yet the icon keeps its size.
        iconWidth = (int) (((float) icon.getWidth() / icon.getHeight()) * textHeight);  //Resize icons
        if (textHeight > 0) {
            icon = Bitmap.createScaledBitmap(icon, iconWidth, textHeight, false);
        }
        // Placed as the right-hand compound drawable of the title.
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getTitleView().getContext().getResources(), icon), null);
    }

    public void setTitle(String newTitle) {
        titleView.setText(newTitle);
    }

    public void setVersion(String version) {
        versionView.setText(version);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The whole-number rating becomes that many stars.
     */
    public void setRating(int rating) {
        ratingBar.setRating(rating);
    }


    public void setDescription(String description) {
        descriptionView.setText(description);
    }


    public void setAuthor(String author) {
        authorView.setText(author);
    }

    public void setSize(String size) {
        // A null size text, as passed from bind after formatting, shows "No file attached".
        if (size == null) {
            size = "No file attached";
        }
        sizeView.setText(size);
    }

    public void setDate(String date) {
        // The raw date string is formatted with the view's context before display.
        dateView.setText(FormatUtils.formatBackupDate(dateView.getContext(), date));
    }

    public Button getDownloadButton() {
        return downloadButton;
    }

    public Button getStartButton() {
        return startButton;
    }

    public ImageView getScreenshotView() {
        return screenshotView;
    }

    public ImageButton getRemoveButton() {
        return removeButton;
    }

    public ImageButton getShowScriptButton() {
        return showScriptButton;
    }

    public ImageButton getInfoButton() {
        return infoButton;
    }

    public ImageButton getCommentsButton() {
        return commentsButton;
    }

    public TextView getCommentsNumberView() {
        return commentsNumberView;
    }

    /**
     * Five downloads with 1 rating give "5 downloads, 1 rate", and with 3 ratings "5 downloads, 3
     * rates". Counts of 0 or 1 keep the singular.
     */
    public void setDownloads(int downloads, int ratings) {
        StringBuilder sb = new StringBuilder();
        sb.append(downloads).append(" downloads, ").append(ratings).append(" rate");
        if (ratings  > 1 ) {
            sb.append("s");    //plural
        }
        downloadsView.setText(sb.toString());
    }

    /**
     * Takes a resource id, not a color value.
     */
    public void setColorLine(int colorResource) {
        colorLineView.setBackgroundResource(colorResource);
    }

    public View getInformationView() {
        return informationView;
    }
}
