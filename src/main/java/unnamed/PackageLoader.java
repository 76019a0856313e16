/*
 * Fetches one page of packages off the main thread for the package list. The last-uploads,
 * online-script and search actions ask the server, passing page, page size, category and search
 * text. Any other action reads the local database by category and ignores page and page size. A
 * failure, or a loader that has been abandoned, yields null.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.sytanex.twoborange3.EnumPkg.CatChoice;
import com.sytanex.twoborange3.EnumPkg.PackageAction;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.net.ConnectException;
import java.sql.SQLException;
import java.util.List;

public class PackageLoader extends AsyncTaskLoader {
    private final CatChoice category;
    private final String searchQuery;
    private final int page;
    private final int pageSize;
    private final PackageAction action;
    private boolean abandoned = false;

    @Override
    public Object loadInBackground() {
        return loadPackages();
    }

    public PackageLoader(final Context context, final CatChoice category, final String searchQuery, final int page, final int pageSize, final PackageAction action) {
        super(context);
        this.category = category;
        this.searchQuery = searchQuery;
        this.page = page;
        this.pageSize = pageSize;
        this.action = action;
    }

    public List<PackageObject> loadPackages() {
        // Set by onAbandon, so a loader that was abandoned through onLoaderReset returns nothing.
        if (abandoned) {
            return null;
        } else if (action.equals(PackageAction.last_uploads) || action.equals(PackageAction.online_script) || action.equals(PackageAction.search_package)) {
            List<PackageObject> packages = null;
            try {
                final DevicePackagesRequest request =
                        new DevicePackagesRequest(pageSize, page, category == CatChoice.all ? null : category.toString(), searchQuery);
                packages = (List<PackageObject>) request.execute(getContext());
            } catch (ConnectException e) {
                // no result when the server can't be reached
            }
            return packages;
        }
        List<PackageObject> packages = null;
        try {
            packages = PackageDatabase.getInstance(getContext()).getPackages(category);
        } catch (final SQLException sqlex) {
            // no result when the database query fails
        }
        return packages;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // AsyncTaskLoader does not load on its own, and nothing is cached here, so each start of
        // loading reruns loadInBackground.
        forceLoad();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        abandoned = true;
    }
}
