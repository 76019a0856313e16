package unnamed;

/**
 * Base of the list screens outside the side menu (packages, comments, folders).
 */
public abstract class BaseListFragment extends BaseTitledListFragment {
}
