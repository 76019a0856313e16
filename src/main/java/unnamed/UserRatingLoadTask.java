/*
 * Fetches the rating for the fragment's package in the background and hands it to onPostExecute,
 * which CommentsFragment supplies. A connection failure is ignored and yields null.
 */
package unnamed;

import android.os.AsyncTask;

import java.net.ConnectException;

class UserRatingLoadTask extends AsyncTask<Void, Void, Rating> {

    final CommentsFragment fragment;

    UserRatingLoadTask(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Rating doInBackground(Void... voids) {
        Rating rating = null;
        try {
            PackageRateRequest request = new PackageRateRequest(fragment.packageObject);
            // The request's untyped result is cast to Rating.
            rating = (Rating) request.execute(fragment.getActivity());
        } catch (ConnectException ignored) {
        }
        return rating;
    }
}
