package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.UI.CustomFontsLoader;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Feeds a navigation drawer list. MenuEntry rows get an icon and a custom font, and other rows are
 * drawn as category headers. The selected position is marked as the drawer's active view.
 */
public class MenuAdapter extends BaseAdapter {

	private MenuDrawer menuDrawer;
	private List<MenuEntry> mItems;
	private Activity activity;
	private int selectedPosition;

	public MenuAdapter(Activity activity, List<MenuEntry> items, int selectedPosition, MenuDrawer menuDrawer) {
		mItems = items;
		this.activity = activity;
		this.selectedPosition = selectedPosition;
		this.menuDrawer = menuDrawer;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// There are two view types, matching the two layouts in getView, so a recycled convertView
		// always has the right layout.
		return getItem(position) instanceof MenuEntry ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only MenuEntry rows can be clicked, and header rows are disabled.
		return getItem(position) instanceof MenuEntry;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each row.
		return false;
	}

	public void setSelectedPosition(int position) {
		// This only stores the value. It takes effect on the next getView call.
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		Object item = getItem(position);
		if (item instanceof CategoryItem) {
			if (result == null) {
				result = activity.getLayoutInflater().inflate(R.layout.md__category, parent, false);
			}
			((TextView) result).setText(((CategoryItem) item).title);
		} else {
			if (result == null) {
				result = activity.getLayoutInflater().inflate(R.layout.md__item, parent, false);
			}
			TextView textView = (TextView) result;

			//initialize
			textView.setText(((MenuEntry) item).title);

			//choose icon size
			int size = 30;//dp
			size = ActivityLocker.dpToPx(size, activity);
			//get icon
			Drawable drawable = activity.getResources().getDrawable(((MenuEntry) item).iconRes);
			//resize
			drawable = ActivityLocker.scaleDrawable(activity, drawable, size);
			//Assign it
			textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			//Keep size for further use
			int drawableSize = drawable.getIntrinsicWidth();

			//Add a bit of spacing between icon and text
			int iconOffset = ((size - drawableSize) / 2);
			// The icon is centred in a 30dp box through iconOffset, and the compound padding
			// subtracts the drawable width and offset again. So text always starts 70dp from the
			// left. Example at density 2: a 60px drawable gives left padding 40px and icon padding
			// 40px, and 40+60+40 = 140px.
			int leftOffset = ActivityLocker.dpToPx(20, activity);
			int topOffset = ActivityLocker.dpToPx(8, activity);
			//set all padding values
			textView.setPadding(leftOffset + iconOffset, topOffset, 0, topOffset);

			//adjust padding between icon and text
			textView.setCompoundDrawablePadding(ActivityLocker.dpToPx(50, activity) - drawableSize - iconOffset);//padding between icon and text
			//Change the font for item text
			textView.setTypeface(CustomFontsLoader.getTypeface(activity, 1));
		}
		// The drawer reads this tag to tie the active view to a position.
		result.setTag(R.id.mdActiveViewPosition, position);

		if (position == selectedPosition) {
			try {
				// Exceptions from marking the active view are printed and ignored, so the row is
				// still returned.
				menuDrawer.setActiveView(result, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
