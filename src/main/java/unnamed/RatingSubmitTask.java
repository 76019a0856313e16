package unnamed;

import android.os.AsyncTask;

import java.net.ConnectException;

class RatingSubmitTask extends AsyncTask<Void, Void, Void> {

    private final int stars;
    private final RatingChangeListener parent;

    RatingSubmitTask(RatingChangeListener parent, int rate) {
        this.parent = parent;
        this.stars = rate;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A connection failure is swallowed, and the confirmation below is still shown.
            final PackageRatePostRequest prr = new PackageRatePostRequest(stars, parent.fragment.packageObject.getID());
            prr.execute(parent.fragment.getActivity());
        } catch (ConnectException ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showRatingMessage(aVoid);
    }

    protected void showRatingMessage(Void aVoid) {
        // Skipped once the fragment is detached. "star" is used for 0 and 1, "stars" above that.
        if (parent.fragment.getActivity() != null) {
            StringBuilder message = new StringBuilder();
            message.append("You have given  ").append(stars).append((stars > 1) ? " stars" : " star").append(" to:").append("\n")
                    .append(parent.fragment.packageObject.getName());
            AlertDialogHelper.create(parent.fragment.getActivity(), message.toString(), AlertStyles.CONFIRM).show();
        }
    }
}
