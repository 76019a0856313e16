/*
 * Posts a star rating for the fragment's package in the background, then shows an error or a
 * confirmation dialog on the UI thread. The failed flag is written in doInBackground and read in
 * onPostExecute, which AsyncTask runs after it.
 */
package unnamed;

import android.os.AsyncTask;

import java.net.ConnectException;

class RatingSubmitTask extends AsyncTask<Void, Void, Void> {

    private final int stars;
    private final RatingChangeListener parent;
    /**
     * Set only by a ConnectException; other exceptions are not caught here.
     */
    private boolean failed;

    RatingSubmitTask(RatingChangeListener parent, int stars) {
        this.parent = parent;
        this.stars = stars;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A connection failure is reported below instead of the confirmation.
            final PackageRatePostRequest request = new PackageRatePostRequest(stars, parent.fragment.packageObject.getID());
            request.execute(parent.fragment.getActivity());
        } catch (ConnectException e) {
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showRatingMessage(aVoid);
    }

    protected void showRatingMessage(Void aVoid) {
        // No dialog once the fragment has lost its activity. Three stars give "You have given  3
        // stars to:" with the package name on the next line; 1 gives "star".
        if (parent.fragment.getActivity() != null && failed) {
            AlertDialogHelper.create(parent.fragment.getActivity(), "Your rating could not be sent.", AlertStyles.ERROR).show();
        } else if (parent.fragment.getActivity() != null) {
            StringBuilder message = new StringBuilder();
            message.append("You have given  ").append(stars).append((stars > 1) ? " stars" : " star").append(" to:").append("\n")
                    .append(parent.fragment.packageObject.getName());
            AlertDialogHelper.create(parent.fragment.getActivity(), message.toString(), AlertStyles.CONFIRM).show();
        }
    }
}
