/*
 * Holds the shared views of a list row: icon, title, description and size. They are looked up once
 * in the constructor, and the setters write straight to them. Subclasses add their own buttons and
 * fields on top.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.UI.CustomFontsLoader;

public class RowHolder {

    private ImageView icon;
    private TextView title;
    private TextView description;
    private TextView size;

    public RowHolder(View view) {
        title = (TextView) view.findViewById(R.id.row_classical_title);
        description = (TextView) view.findViewById(R.id.row_classical_description);
        size = (TextView) view.findViewById(R.id.row_classical_size);
        // The size text uses custom typeface 2, while the title and description keep the layout's
        // fonts.
        size.setTypeface(CustomFontsLoader.getTypeface(size.getContext(), 2));
        icon = (ImageView) view.findViewById(R.id.row_classical_icon);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    public void setIcon(Drawable image) {
        // A null image leaves the current drawable in place, so the previous icon stays.
        if (image != null) {
            this.icon.setImageDrawable(image);
        }
    }

    /**
     * Sets the size text from a two-part array, styled through {@link BackupFragment}.
     * Arrays that are null or not of length two are ignored.
     *
     * @param parts The two parts of the text
     */
    public void setSize(String[] parts) {
        if (parts != null && parts.length == 2) {
            // The size text is the two parts concatenated, with spans then applied per part by
            // BackupFragment.applyFonts.
            SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.concatArray(parts));
            BackupFragment.applyFonts(size.getContext(), ssb, parts, true);
            size.setText(ssb);
        }
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for an unknown color.
     */
    public void setTitleColor(String color) {
        this.title.setTextColor(Color.parseColor(color));
    }

    public void setDescriptionColor(String color) {
        this.description.setTextColor(Color.parseColor(color));
    }

    public void setSizeColor(String color) {
        this.size.setTextColor(Color.parseColor(color));
    }
}
