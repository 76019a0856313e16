/*
 * Fetches the link list for one package on a background thread by running a PackageLinkRequest for
 * the package's ID.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.LinkArray;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.net.ConnectException;

public class PackageLinkTask extends AsyncTask<Void, Void, LinkArray> {

    private final PackageObject packageObject;
    private final Context context;

    public PackageLinkTask(PackageObject packageObject, Context context){
        this.packageObject = packageObject;
        this.context = context;
    }

    @Override
    protected LinkArray doInBackground(Void... voids) {
        return fetchLinks(voids);
    }

    /**
     * A connection failure is printed and swallowed, so the task then yields null and its consumer
     * must handle that.
     */
    protected LinkArray fetchLinks(Void... voids) {
        LinkArray result = null;
        try {
            result = (LinkArray) new PackageLinkRequest(packageObject.getID()).execute(context);
        } catch (ConnectException e) {
            e.printStackTrace();
        }
        return result;
    }
}
