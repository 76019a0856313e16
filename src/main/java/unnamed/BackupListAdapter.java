/*
 * Feeds BackupEntry rows into a list and reuses row views through a BackupRowHolder kept in each
 * view's tag. Item ids are just positions, and setItems copies the given entries into the
 * adapter's own list.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.R;

import java.util.List;

public class BackupListAdapter
        extends BaseAdapter
        implements ItemProvider {

    private List<BackupEntry> items;

    {
        // The instance initializer makes items non-null from construction, so getCount returns 0
        // before setItems is ever called.
        items = Lists.newArrayList();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final BackupEntry entry = items.get(i);
        final BackupRowHolder holder;

        // A recycled view already carries its holder in its tag, so a holder is only created for a
        // newly inflated row.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.row_simple_backup, viewGroup, false);
            holder = new BackupRowHolder(view);
            view.setTag(holder);
        } else {
            holder = (BackupRowHolder) view.getTag();
        }

        // View setup based on entry object
        holder.setPath(entry.getPath());
        holder.setTitle(entry.getLabel());
        holder.setDescription(entry.getDetail());
        holder.setSize(entry.getSizeInfo());
        Drawable img;
        // Type 0 gets the CWM icon; every other value gets the TWRP icon.
        if (entry.getRecoveryType() == 0) {
            img = viewGroup.getContext().getResources().getDrawable(R.drawable.icon_backup_cwm);
        } else {
            img = viewGroup.getContext().getResources().getDrawable(R.drawable.icon_backup_twrp);
        }
        holder.setIcon(img);

        return view;
    }

    /**
     * Contents are replaced in place by copying, so later changes to the passed list do not reach
     * the adapter; notifyDataSetChanged is not called here.
     */
    public void setItems(final List<BackupEntry> items) {
        this.items.clear();
        this.items.addAll(items);
    }
}
