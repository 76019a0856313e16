/*
 * Shows the process list in rows inflated from row_simple_task_killer. It holds the same list
 * object that LoadProcessesTask filled, so the rows follow that list's sort order. getView
 * inflates a row once, keeps a TaskKillerRowHolder in the view's tag, and refills that holder from
 * the ProcessInfo at the position each time the row is reused.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytanex.twoborange3.R;

import java.util.ArrayList;
import java.util.List;

class ProcessListAdapter extends BaseAdapter implements ItemProvider {

    private List<ProcessInfo> processes = new ArrayList<>();
    private final LayoutInflater inflater;

    public ProcessListAdapter(final Context context, final List<ProcessInfo> processes) {
        // The field's initial empty list is replaced here; the caller's list object is kept as the
        // data source.
        this.processes = processes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return processes.size();
    }

    @Override
    public Object getItem(final int position) {
        return processes.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Positions double as ids, so an id changes whenever a reload reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TaskKillerRowHolder rowHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_simple_task_killer, parent, false);
            rowHolder = new TaskKillerRowHolder(convertView);
            convertView.setTag(rowHolder);
        } else {
            // A recycled row already carries its holder in the tag, so its child views are not
            // looked up again.
            rowHolder = (TaskKillerRowHolder) convertView.getTag();
        }
        final ProcessInfo process = processes.get(position);
        rowHolder.setPid(process.getPid());
        rowHolder.setPackageName(process.getProcessName());
        rowHolder.setTitle(process.getLabelOrName());
        // The process name is passed twice: as the holder's package name and as the visible
        // description.
        rowHolder.setDescription(process.getProcessName());
        // Memory is passed in bytes; FormatUtils.splitSize turns it into the displayed size.
        rowHolder.setSize(FormatUtils.splitSize(process.getMemoryBytes()));
        rowHolder.setIcon(process.getIcon());

        return convertView;
    }

}
