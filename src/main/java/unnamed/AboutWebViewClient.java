/*
 * Attached to the about screen's WebView so that links followed in either tab open in place.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Having a WebViewClient at all keeps link clicks inside this WebView instead of handing them to a
 * browser.
 */
class AboutWebViewClient extends WebViewClient {

    final AboutFragment fragment;

    AboutWebViewClient(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The default returns false, which lets the WebView load the link itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
