/*
 * Sends each rating change on the comments screen to the server by starting a RatingSubmitTask
 * with the stars cut to a whole number.
 */
package unnamed;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    final CommentsFragment fragment;

    RatingChangeListener(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast truncates, so 2.5 stars are sent as 2.
        new RatingSubmitTask(this, (int) rating).execute();
    }
}
