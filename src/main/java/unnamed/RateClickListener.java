/*
 * Rate button of the change log dialog; it starts the rating flow for the owner's activity and
 * records the click with Analytics.
 */
package unnamed;

import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {
    final ChangeLogDialog owner;

    RateClickListener(ChangeLogDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppRater.rate(owner.activity);
        Analytics.sendChangelogRate();
    }
}
