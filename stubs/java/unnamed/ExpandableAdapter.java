/*
 * Stand-in for the slide-expandable list adapter library (not served by any registry): wraps a
 * list adapter; a click on a row's toggle view shows or hides that row's expandable view.
 */
package unnamed;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class ExpandableAdapter extends BaseAdapter implements WrapperListAdapter {
    private final ListAdapter wrapped;
    private final int toggleViewId;
    private final int expandableViewId;
    private final SparseBooleanArray open = new SparseBooleanArray();

    public ExpandableAdapter(ListAdapter wrapped, int toggleViewId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleViewId = toggleViewId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        final View expandable = row.findViewById(expandableViewId);
        View toggle = row.findViewById(toggleViewId);
        if (expandable != null && toggle != null) {
            expandable.setVisibility(open.get(position) ? View.VISIBLE : View.GONE);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean show = expandable.getVisibility() != View.VISIBLE;
                    open.put(position, show);
                    // The view shows or hides at once, while the library's adapter animates the
                    // expansion and collapse.
                    expandable.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
        return row;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }
}
