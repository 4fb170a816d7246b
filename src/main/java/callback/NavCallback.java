package callback;

import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

/**
 * The host's module switching (MainActivity): the fragments behind the menu ids and the main area.
 */
public interface NavCallback {

    /** The module fragment of a menu id, or null for an unknown id. */
    BaseFragment createFragment(int menuId);

    RefreshContentFragment createChildFragment(int menuId);

    /** Shows the module of the menu id in the main area. */
    void showModule(int menuId);

    void showMainFragment(String title, boolean showHome);

    /** Enables the main area again after a module switch, or disables it while one runs. */
    void setMainAreaEnabled(boolean enabled);

    void onMenuSelected(String child, boolean showHome);
}
