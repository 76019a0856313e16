/*
 * Shows a WebView under two action bar tabs, one with the license text from a raw resource and one
 * with a forum thread, plus a Changelog action. onCreateView builds the WebView and adds the tabs.
 * Adding the first tab to an action bar selects it, which calls onTabSelected and loads the
 * licenses, so the WebView must exist before the tabs are added. onDestroyView takes the tabs off
 * again, since the action bar belongs to the activity and outlives this view.
 */
package unnamed;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;

/**
 * About screen with two action bar tabs: the bundled license text and the XDA thread.
 */
public class AboutFragment extends BaseFragment implements ActionBar.TabListener {

    /**
     * Created in onCreateView and loaded by onTabSelected; one WebView serves both tabs.
     */
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Not retained, so the WebView and tabs are rebuilt with each new view.
        setRetainInstance(false);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBaseColor(R.color.dark_gray);
        // Must exist before the tabs are added below, because adding the first tab already loads a
        // page into it.
        webView = new WebView(getActivity());

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A fixed mobile user agent, so remote pages are served in their mobile layout.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        webView.setWebViewClient(new AboutWebViewClient(this));

        // Tab mode and tabs are added here and removed again in onDestroyView. Without that they
        // would stay on the shared action bar.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab licensesTab = getActivity().getActionBar().newTab().setText("Licenses")
                .setTabListener(this);
        ActionBar.Tab xdaTab = getActivity().getActionBar().newTab().setText("XDA")
                .setTabListener(this);
        getActivity().getActionBar().addTab(licensesTab);
        getActivity().getActionBar().addTab(xdaTab);

        return webView;
    }

    /**
     * The raw license HTML is Base64-encoded for loadData's "base64" mode, so characters like '#'
     * and '%' in the text are not read as URL syntax.
     */
    private String getLicensesBase64() {
        try {
            // readStream turns the raw resource into a string, which is encoded as UTF-8 bytes
            // before Base64. On either exception the returned text is an error message instead of
            // Base64.
            return Base64.encodeToString(NetworkUtils.readStream(getResources().openRawResource(R.raw.licenses)).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            return e.getLocalizedMessage();
        } catch (ConnectException e) {
            return "Issue in transforming in Base64 the license file: " + e.getLocalizedMessage();
        }
    }

    @Override
    public String getTitle() {
        return ActionChoice.about.toText();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem changelog = menu.add("Changelog");
        // Shown on the bar with its label when there is room, otherwise in the overflow menu.
        changelog.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        changelog.setIcon(R.drawable.version);
        changelog.setOnMenuItemClickListener(new ChangelogMenuClickListener(this));

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onDestroyView() {
        // Tabs are removed before the mode is switched back, so nothing from this screen is left
        // on the action bar.
        getActivity().getActionBar().removeAllTabs();
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); //back to single menu
        super.onDestroyView();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tabs are told apart by their label, so this must match the text given to xdaTab.
        if (tab.getText().toString().equals("XDA")) {
            webView.loadUrl("http://forum.xda-developers.com/showthread.php?p=35845283/");
        } else
            webView.loadData(getLicensesBase64(), "text/html; charset=UTF-8", "base64");
    }

    /**
     * Both tabs share the WebView, so nothing is cleared on leaving a tab; the next selection
     * replaces the page.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Reselecting a tab keeps the page as it is, without reloading.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
