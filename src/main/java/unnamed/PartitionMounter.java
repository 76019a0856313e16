/*
 * Removes a set of installed components from /system. It remounts the partition read-write,
 * removes each installed component, remounts read-only and finishes the current activity. It also
 * reports whether every component is present.
 */
package unnamed;

import com.sytanex.twoborange3.Activities.Main.Singleton;

import java.util.Arrays;

public class PartitionMounter
{
    private LogBuffer logger;
    private InstallableComponent[] components;
    public PartitionMounter(InstallableComponent[] installableComponents, LogBuffer logger)
    {
        this.logger = logger;
        // Copying keeps later changes to the caller's array from affecting this instance.
        components = Arrays.copyOf(installableComponents, installableComponents.length);
    }

    public void removeInstalledComponents()
    {
        boolean hasError = remountReadWrite();
        // remountReadWrite returns true on failure; in that case nothing is removed and the
        // activity stays open.
        if (!hasError)
        {
            for(InstallableComponent component: components)
            {
                if(component.isInstalled()){
                    component.remove();
                }
            }
            // A failed read-only remount is only logged; the activity still finishes.
            remountReadOnly();
            Singleton.getActivity().finish();
        }
    }


    public boolean allInstalled()
    {
        for(InstallableComponent component: components)
        {
            if(!component.isInstalled())
            {
                // Stops at the first missing component, so later components are not checked or
                // logged.
                return false;
            }
        }
        return true;
    }

    private void remountReadOnly()
    {
        if (!BackupHelper.remountReadOnly("/system/"))
        {
            logger.log("Can't mount as RO partition /system/");
        }
    }

    private boolean remountReadWrite()
    {
        boolean hasError = false;
        if (!BackupHelper.remountReadWrite("/system"))
        {
            hasError = true;
            logger.log("Can't mount as RW partition /system/");
        }
        return hasError;
    }
}
