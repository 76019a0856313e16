/*
 * Renders each AppInfo as a row with icon, label, last-update text and categories, coloring text
 * and background through a ColorLabels chosen by whether the app is a system app. Rows are
 * recycled through an UninstallerRowHolder stored in the view tag, and replaceItems clears and
 * then refills the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sytanex.twoborange3.R;

import java.util.ArrayList;
import java.util.List;

class UninstallerListAdapter
        extends ArrayAdapter<AppInfo>
        implements ItemProvider {

    private Context context;
    private final LayoutInflater inflater;

    public UninstallerListAdapter(Context context) {
        // This layout id is not used for rows, because getView inflates row_simple_uninstaller
        // itself.
        super(context, android.R.layout.simple_list_item_2);
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void replaceItems(final List<AppInfo> list) {
        // ArrayAdapter's clear and add notify observers by default, so the list refreshes as items
        // are replaced.
        clear();
        if (list != null) {
            for (final AppInfo entry : list) {
                add(entry);
            }
        }
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        UninstallerRowHolder holder = null;

        // Only a newly inflated row gets a new holder; a recycled one reuses the holder from its
        // tag.
        if (view == null) {
            view = inflater.inflate(R.layout.row_simple_uninstaller, parent, false);
            holder = new UninstallerRowHolder(view);
            view.setTag(holder);
        } else {
            holder = (UninstallerRowHolder) view.getTag();
        }

        final AppInfo appInfo = getItem(position);

        holder.bindInfo(appInfo);

        Drawable icon = appInfo.getIcon();
        holder.setIcon(icon);
        // A fresh ColorLabels is built for each row from the app's system flag.
        ColorLabels colorLabels = new ColorLabels(context, appInfo.isSystem());

        holder.setTitle(appInfo.getLabel());
        holder.setTitleColor(colorLabels.getDarkGrayName());

        String lastUpdateText = appInfo.getLastUpdateText();
        // The description reads "Update: " followed by the app's last-update text.
        lastUpdateText = "Update: " + lastUpdateText;
        holder.setDescription(lastUpdateText);

        holder.setDescriptionColor(colorLabels.getAltColorName());

        String[] categories = appInfo.getCategories();
        // The categories array is shown in the row's size slot.
        holder.setSize(categories);

        holder.setSizeColor(colorLabels.getAltColorName());
        // Clear gray rows get a transparent background; otherwise getColorName must be a string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if (colorLabels.isClearGray()) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            view.setBackgroundColor(Color.parseColor(colorLabels.getColorName()));
        }

        return view;
    }
}
