/*
 * Adapts a list of comments to rows of the simple row layout, each with the comments icon, a title
 * and a description. Rows are recycled: a new row is inflated once, and its RowHolder is stored as
 * the view's tag with the icon already set. Later calls reuse that holder and only rebind the two
 * texts.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytanex.twoborange3.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements ListItemAdapter {

    private final LayoutInflater inflater;
    /**
     * Kept by reference, so entries the owner adds to the same list appear after
     * notifyDataSetChanged.
     */
    private List<Comment> comments;

    public CommentListAdapter(Context ctx, List<Comment> comments) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id names a row slot, not a particular comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_simple, viewGroup, false);
            holder = new RowHolder(convertView);
            // The icon is the same for every row, so it is set only when the row is first built.
            holder.setIcon(convertView.getContext().getResources().getDrawable(R.drawable.list_comments));
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        Comment comment = (Comment) getItem(position);
        holder.setTitle(comment.getTitle());
        holder.setDescription(comment.getDescription());
        return convertView;
    }
}
