/*
 * Shows a package's details with its comments, a star rating and a box to post a comment, and
 * loads comments page by page as the user scrolls. Scrolling near the end makes onScroll restart a
 * loader under a new id, and onCreateLoader builds a CommentsLoader for the current page.
 * onCommentsLoaded appends unseen comments to the list behind the adapter and advances the page.
 * After a short page it removes the scroll listener and the loading footer. The loading flag
 * allows one request at a time, and the rating and comment tasks read packageObject from here.
 */
package unnamed;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

import java.util.List;

public class CommentsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener {

    /**
     * Package-visible because the rating, comment and rating-load tasks read its ID and name.
     */
    PackageObject packageObject;
    /**
     * Zero-based page asked for next; it grows only when a page brings at least one comment.
     */
    private int page;
    private View footerView;
    /**
     * True until the first result arrives; that result sets up the footers and the adapter once.
     */
    private boolean firstLoad = true;
    private boolean loading = false;
    /**
     * Loader id, incremented per request so each page gets a fresh loader; the previous one, if
     * any, is destroyed.
     */
    private int loaderId = 0;
    /**
     * The same list instance is handed to the adapter, so adding here and notifying updates the
     * rows.
     */
    private List<Comment> commentList = Lists.newArrayList();

    @Override
    public void onLoadFinished(Loader objectLoader, Object data) {
        // The callbacks are raw, so the loader and data are cast to the comment types that
        // onCreateLoader's CommentsLoader produces.
        onCommentsLoaded((Loader<List<Comment>>) objectLoader, (List<Comment>) data);
    }

    public static CommentsFragment newInstance(PackageObject packageObject) {
        Bundle args = new Bundle();
        if (packageObject == null) {
            // Checked after the Bundle is made, so a null package fails here with a message rather
            // than later in onCreateView.
            throw new NullPointerException("Fragment initialized with null " + PackageObject.class.getSimpleName());
        }
        args.putSerializable("package object", packageObject);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps page, commentList and packageObject across rotation, so the arguments
        // are read only on the first create.
        setRetainInstance(true);
        // load arguments from building
        Bundle args = getArguments();
        if (args != null) {
            packageObject = (PackageObject) args.getSerializable("package object");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_comment, container, false);
        PackageDetailBinder.bindPackageDetail(relativeLayout, packageObject);
        //packageObject ItemDrawer binding

        Button send = (Button) relativeLayout.findViewById(R.id.fragmentCommentSendButton);
        send.setOnClickListener(createSendListener());
        RatingBar ratingBar = (RatingBar) relativeLayout.findViewById(R.id.fragmentCommentRatingBarUser);
        // The fetch runs in the background, so the listener attached next is already in place when
        // the result arrives; onPostExecute takes it off around setRating.
        loadUserRating(ratingBar);
        ratingBar.setOnRatingBarChangeListener(createRatingListener());

        relativeLayout.findViewById(R.id.fragmentCommentTextToSend).setOnClickListener(new ShowKeyboardListener(this));

        // Stored so onCommentsLoaded can hand this layout to ActivityLocker.lock without holding
        // it itself.
        Singleton.setView(relativeLayout);
        return relativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //infinite scrolling enabled
        getListView().setOnScrollListener(this);
    }

    @Override
    public String getTitle() {
        return "Comments";
    }

    private RatingBar.OnRatingBarChangeListener createRatingListener() {
        return new RatingChangeListener(this);
    }

    /**
     * Starts the rating request without waiting for it: the bar shows the rating when it comes. A
     * failure or no rating gives 0 stars.
     */
    private void loadUserRating(final RatingBar ratingBar) {
        new UserRatingLoadTask(this) {
            @Override
            protected void onPostExecute(Rating rating) {
                // Set with the listener off, so the loaded rating is not sent back as a new one.
                RatingBar.OnRatingBarChangeListener listener = ratingBar.getOnRatingBarChangeListener();
                ratingBar.setOnRatingBarChangeListener(null);
                ratingBar.setRating(rating == null ? 0 : rating.getValue());
                ratingBar.setOnRatingBarChangeListener(listener);
            }
        }.execute();
    }

    private View.OnClickListener createSendListener() {
        return new SendCommentClickListener(this);
    }

    @Override
    public Loader<List<Comment>> onCreateLoader(int id, Bundle bundle) {
        // Turned back off at the end of onCommentsLoaded.
        ActionBarHelper.setLoading(true);
        // Pages hold 10 comments; onCommentsLoaded compares with the same 10 to decide whether
        // more pages remain.
        return new CommentsLoader(getActivity(), page, 10, packageObject.getID());
    }

    // Called when a previously created loader has finished loading.
    public void onCommentsLoaded(Loader<List<Comment>> loader, List<Comment> data) {
        // Uses the layout registered through Singleton in onCreateView.
        ActivityLocker.lock(Singleton.getView(), false, null);
        if (firstLoad) {
            firstLoad = false;
            // The footers are added before setListAdapter, which older ListView versions require.
            addFooter();
            CommentListAdapter adapter = new CommentListAdapter(getActivity(), commentList);
            // A blank, unselectable footer placed after the loading footer; it stays when the
            // loading footer is removed.
            View emptyView = new View(getActivity());
            // Failures in footer or animation setup are ignored so the adapter is still set.
            try {
                getListView().addFooterView(emptyView, null, false);
                ListAnimations.applyEntranceAnimation(getListView());
            } catch (Exception ignored) {
            }
            setListAdapter(adapter);
        }
        if (getView() != null) {
            if (data != null && data.size() > 0) {
                page++;
                for (Comment comment : data) {
                    // Comments already present by equals are skipped, so a page delivered twice
                    // adds no duplicate rows.
                    if (!commentList.contains(comment)) {
                        commentList.add(comment);
                    }
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
            // A null result or a page of other than 10 comments ends paging: no more scroll
            // requests and no loading footer. When the total is a multiple of 10, only one more
            // request finds the end.
            if (data == null || data.size() != 10) {
                getListView().setOnScrollListener(null);
                getListView().removeFooterView(footerView);
            }
        }
        // A result arriving without a view is dropped, and the next scroll asks for its page again.
        ActionBarHelper.setLoading(false);
        // Clearing the flag lets the next onScroll near the end start another request.
        loading = false;
    }

    @Override
    public void onLoaderReset(Loader objectLoader) {
        objectLoader.abandon();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //load the next page a few items before the end of the list
        boolean hasReachedAlmostEnd = firstVisibleItem + visibleItemCount + 4 >= totalItemCount;
        if (hasReachedAlmostEnd && !loading) {
            // Set before the request so scroll callbacks during the load start no second one.
            loading = true;
            //launch the next loading
            if (loaderId > 0) {
                getActivity().getLoaderManager().destroyLoader(loaderId);
            }
            // Pre-increment gives ids 1, 2, ..., so the destroy above is skipped only on the first
            // request.
            getActivity().getLoaderManager().restartLoader(++loaderId, null, this);
        }
    }

    protected void addFooter() {
        // Inflated without a parent; the list attaches it as a non-selectable footer.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_row_loading, null);
        try {
            getListView().setFooterDividersEnabled(true);    //Add a divider between the last comment and the loading footer
            getListView().addFooterView(footerView, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
