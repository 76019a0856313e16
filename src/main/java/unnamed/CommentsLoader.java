/*
 * Loader for one fixed page of a package's comments. Page, page size and package id are set once
 * in the constructor, so another page needs a new loader. Every start forces a
 * PackageCommentsRequest in the background. Once onAbandon has set the flag, later loads skip the
 * request.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.net.ConnectException;
import java.util.List;

/**
 * Loads one page of a package's comments from the server. Returns null when abandoned or when the
 * server can't be reached.
 */
public class CommentsLoader extends AsyncTaskLoader<List<Comment>> {
    private final int page;
    private final int pageSize;
    private final int packageId;
    /**
     * Set on the main thread by onAbandon and read in loadInBackground; a load already past that
     * check still runs its request.
     */
    private boolean abandoned = false;

    public CommentsLoader(final Context context, final int page, final int pageSize, final int packageId) {
        super(context);
        this.page = page;
        this.pageSize = pageSize;
        this.packageId = packageId;
    }

    @Override
    public List<Comment> loadInBackground() {
        if (abandoned) {
            return null;
        }
        List<Comment> comments = null;
        try {
            // execute's result is cast unchecked to a list of Comment. Only ConnectException is
            // caught, so any other failure leaves this method.
            comments = (List<Comment>) new PackageCommentsRequest(pageSize, page, packageId).execute(getContext());
        } catch (ConnectException e) {
            // no result when the server can't be reached
        }
        return comments;
    }

    /**
     * No result is cached, so every start triggers a fresh load.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        abandoned = true;
    }
}
