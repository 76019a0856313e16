package unnamed;

/**
 * A main fragment that reports a progress; ActionBarHelper.refreshMenu shows it in the window
 * progress bar.
 */
public interface ProgressProvider {

    /**
     * @return progress in percent (0-100)
     */
    int getProgress();
}
