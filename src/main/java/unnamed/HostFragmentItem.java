/*
 * Page entry whose fragment is a script editor opened on the app's log file. The path comes from
 * the current activity's application each time a fragment is created.
 */
package unnamed;

import android.app.Fragment;

import com.sytanex.twoborange3.Activities.Main.Singleton;

public class HostFragmentItem extends FragmentPage
{
    public HostFragmentItem(String className)
    {
        super(className);
    }

    @Override
    public Fragment createFragment()
    {
        String logFilePath =
                BackupHelper.getLogFilePath(Singleton.getActivity().getApplication());
        return ScriptEditorFragment.newInstance(logFilePath);
    }
}
