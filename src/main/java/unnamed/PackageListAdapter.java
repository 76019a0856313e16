/*
 * Binds the package list to row views for a ListView. Each row is inflated once and keeps a view
 * holder in its tag. It is then filled from its PackageObject, styled by whether its backup file
 * exists, given a section header if it is the first row of a section, sized from the parent width,
 * and given a screenshot through Picasso. Section lookups go to PackageSectionIndexer. The list is
 * held by reference, so the owner adds items and then calls notifyDataSetChanged.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sytanex.twoborange3.EnumPkg.CheckFileResult;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

import java.util.List;

public class PackageListAdapter extends BaseAdapter implements SectionIndexer, RowAdapter {
    private final PackageSectionIndexer sectionIndexer = new PackageSectionIndexer();
    private List<PackageObject> packages;
    /**
     * Width fields are shared by all rows. Because lastWidth starts at 0, the first row always
     * triggers the size calculation.
     */
    private View[] rowViews;
    private float availableWidth;
    private float largeWidth;
    private float smallWidth;
    private int lastWidth = 0;

    public PackageListAdapter(final List<PackageObject> packages) {
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(final int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so ids do not stay with a package when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        PackageResultViewHolder packageResultRowHolder;
        View row;
        // Recycled rows keep their holder in the tag, so inflation and view lookups happen only
        // for new rows.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_package_root, parent, false);
            packageResultRowHolder = new PackageResultViewHolder(row);
            row.setTag(packageResultRowHolder);
        } else {
            row = convertView;
            packageResultRowHolder = (PackageResultViewHolder) row.getTag();
        }
        final PackageObject packageResult = (PackageObject) getItem(position);
        PackageRowFiller.fill(packageResultRowHolder, packageResult);
        final Context context = parent.getContext();
        packageResultRowHolder.bind(packageResult);
        // Must run after bind so the enabled state and colour line reflect this package and not
        // the row's previous one.
        applyCheckState(context, packageResultRowHolder, packageResult);
        updateHeader(row, position);

        // screenshot and information views share the row width in the golden ratio
        if (packageResultRowHolder.getScreenshotView().getWidth() == 0 || packageResultRowHolder.getInformationView().getWidth() == 0
                || parent.getWidth() != lastWidth) {
            // Recomputed when either view has no width yet (not laid out) or the parent width
            // differs from the last run. Example: after 25 dp in pixels is taken off, an
            // availableWidth of 1000 gives largeWidth ≈ 382 and smallWidth ≈ 618. The screenshot
            // becomes 382 wide and 618 high, and the information view 618 square.
            availableWidth = parent.getWidth() - ActivityLocker.dpToPx(25, parent.getContext());
            largeWidth = availableWidth / 2.618f;
            smallWidth = availableWidth - largeWidth;
            packageResultRowHolder.getScreenshotView().setLayoutParams(
                    new LinearLayout.LayoutParams((int) largeWidth, (int) smallWidth));
            packageResultRowHolder.getInformationView().setLayoutParams(
                    new LinearLayout.LayoutParams((int) smallWidth, (int) smallWidth));
            lastWidth = parent.getWidth();
        }

        if (!TextUtils.isEmpty(packageResult.getImageLink())) {
            // fit() waits until the view is measured and scales the image to its bounds. Rows
            // without a link get a gray fill, which also replaces a recycled row's old image.
            Picasso.with(parent.getContext()).load(packageResult.getImageLink()).fit().into(packageResultRowHolder.getScreenshotView());
        } else {
            packageResultRowHolder.getScreenshotView().setImageResource(R.color.middle_gray);
        }
        return row;
    }

    private void applyCheckState(final Context context, final PackageResultViewHolder holder, final PackageObject packageObject) {
        // Only a no_file result disables the start, remove and script buttons and uses the
        // disabled colours; every other check result enables them.
        final boolean shouldEnableViews = (packageObject.getCheckfile() != CheckFileResult.no_file);
        ColorLabels colors = new ColorLabels(context, shouldEnableViews);
        rowViews = new View[]{holder.getStartButton(), holder.getRemoveButton(), holder.getShowScriptButton()};
        holder.setColorLine(colors.getAccentColorRes());
        ColorLabels.setViewsEnabled(rowViews, shouldEnableViews);
    }

    private void updateHeader(final View row, final int position) {
        final TextView headerText = (TextView) row.findViewById(R.id.header_text);
        final int section = getSectionForPosition(position);
        // A header shows only on the first row of its section. For example, with the single "All
        // packages" section, only position 0 gets it.
        if (getPositionForSection(section) == position) {
            headerText.setText((String) sectionIndexer.getSections()[section]);
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPositionForSection(final int section) {
        return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(final int position) {
        return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer == null ? new String[]{" "} : sectionIndexer.getSections();
    }

}
