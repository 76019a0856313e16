package unnamed;

import com.sytanex.twoborange3.Activities.Main.Singleton;

import java.util.Arrays;

/**
 * Holds the components that can be uninstalled from /system and removes them while /system is
 * remounted.
 */
public class PartitionMounter
{
    private LogBuffer logger;
    private InstallableComponent[] components;
    public PartitionMounter(InstallableComponent[] installableComponents, LogBuffer logger)
    {
        this.logger = logger;
        // A copy, so later changes to the caller's array do not change this list.
        components = Arrays.copyOf(installableComponents, installableComponents.length);
    }

    /**
     * Components are removed only if the first remount succeeds. Afterwards the current activity
     * always finishes, even if nothing was installed.
     */
    public void remountPartitions()
    {
        boolean hasError = remountReadWrite();
        if (!hasError)
        {
            for(InstallableComponent component: components)
            {
                if(component.isInstalled()){
                    component.remove();
                }
            }
            remountReadOnly();
            Singleton.getActivity().finish();
        }
    }


    /**
     * Returns true for an empty array. Each isInstalled call also writes a log line.
     */
    public boolean allInstalled()
    {
        boolean result = false;
        for(InstallableComponent component: components)
        {
            if(!component.isInstalled())
            {
                return result;
            }
        }
        result = true;
        return result;
    }

    private void remountReadOnly()
    {
        boolean read_only = BackupHelper.remountReadOnly("/system/");
        if (!read_only)
        {
            logger.log("Can't mount as RO partition /system/");
        }
    }

    private boolean remountReadWrite()
    {
        boolean hasError = false;
        boolean read_write = BackupHelper.remountReadWrite("/system");
        if (!read_write)
        {
            hasError = true;
            logger.log("Can't mount as RW partition /system/");
        }
        return hasError;
    }
}
