/*
 * Menu item handler that opens the changelog dialog on the fragment's activity.
 */
package unnamed;

import android.view.MenuItem;

class ChangelogMenuClickListener implements MenuItem.OnMenuItemClickListener {

    final AboutFragment fragment;

    ChangelogMenuClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        new ChangeLogDialog(fragment.getActivity()).show();
        // Returning true marks the click as handled, so no other handler runs.
        return true;
    }
}
