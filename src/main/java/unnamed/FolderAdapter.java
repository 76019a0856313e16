/*
 * ArrayAdapter that shows each File as a single text row holding only its name. setItems swaps the
 * whole list with one redraw, and getView replaces the default toString text with getName().
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of the folder picker: one folder name per row, "." and ".." included.
 */
public class FolderAdapter extends ArrayAdapter<File> {

    public FolderAdapter(Context context) {
        // simple_list_item_1 has a TextView as its root, which the cast in getView relies on.
        super(context, android.R.layout.simple_list_item_1);
    }

    /**
     * Replaces the rows with the given folders; null leaves the list empty.
     */
    public void setItems(List<File> folders) {
        // This turns off the per-call refresh, so clear() and each add() do not redraw the list
        // one by one.
        setNotifyOnChange(false);
        clear();
        if (folders != null) {
            for (File folder : folders) {
                add(folder);
            }
        }
        // This one call redraws the list once and also sets notify-on-change back to true for
        // later single edits.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass reuses convertView or inflates the row; only its text is overwritten
        // here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The name only, not the whole path File.toString() would give.
        view.setText(getItem(position).getName());
        return view;
    }
}
