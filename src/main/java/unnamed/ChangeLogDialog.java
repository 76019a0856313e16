/*
 * Builds and shows a change log dialog from the XML resource named "changelog" in the app's own
 * package. show resolves the resources and the id, buildHtml walks the XML and passes each release
 * element to readRelease, and readRelease turns that release's change elements into an HTML list.
 * The page is loaded into a WebView inside an AlertDialog with a custom title, a close button
 * handled by ChangeLogDismissListener and a rate button handled by RateClickListener. Parse and
 * I/O errors are logged, and whatever HTML was built before the error is still shown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.WebView;

import com.sytanex.twoborange3.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeLogDialog {

    Activity activity;

    public ChangeLogDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called with the parser on a release start tag. The loop runs until an end tag other
     * than a change end tag, which is the release's own end tag. For example, <release
     * version="2"><change>A</change></release> gives "<h1>Release: 2</h1><ul><li>A</li></ul>".
     */
    private String readRelease(XmlResourceParser parser)
            throws IOException, XmlPullParserException
    {
        String html = "<h1>Release: " + parser.getAttributeValue(null, "version") + "</h1><ul>";
        for (int eventType = parser.getEventType();
             eventType != XmlPullParser.END_TAG || parser.getName().equals("change");
             eventType = parser.next()
        ) {
            if(eventType==XmlPullParser.START_TAG && parser.getName().equals("change")) {
                // Assumes the change element holds its text directly, so a single next() lands on
                // that text.
                parser.next(); //enter tag content
                html += "<li>" + parser.getText() + "</li>";
            }
        }
        html += "</ul>";

        return html;
    }

    private String getStyleSheet() {
        return("<style type=\"text/css\">h1 { margin-left: 0px; font-size: 12pt; }" +
                "li { margin-left: 0px; font-size: 9pt;}ul { padding-left: 30px;}</style>");
    }

    /**
     * Releases are appended in document order, each as a heading followed by its list.
     */
    private String buildHtml(int changeLogID, Resources r) {
        String html = "<html><head>" + getStyleSheet() + "</head><body>";

        XmlResourceParser xml = r.getXml(changeLogID);

        try {
            for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next())
                if(eventType == XmlPullParser.START_TAG && xml.getName().equals("release"))
                    html += readRelease(xml);
        } catch (XmlPullParserException e) {
            Log.e("ChangeLogDialog", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("ChangeLogDialog", e.getMessage(), e);
        } finally {
            // The parser is closed whether parsing ended normally or with an error.
            xml.close();
        }
        html += "</body></html>";
        return html;
    }

    public void show() {
        String packageName = activity.getPackageName();
        Resources res;
        try {
            res = activity.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        int changelogID = res.getIdentifier("changelog", "xml", packageName);

        // Produces a two-line title, for example "Changelog\nv1.2 (build 34)".
        String title = "Changelog\nv" + DeviceInfo.getAppVersionName(activity)
                + " (build " + DeviceInfo.getAppVersionCode(activity) + ")";
        String html = buildHtml(changelogID, res);
        String clResource = res.getString(R.string.changelog_close);

        if(html.equals("")) {
            AlertDialogHelper.makeText(activity, "Could not load change log", AlertStyles.ALERT).show();
        } else {
            WebView webView = new WebView(activity);
            webView.loadData(html, "text/html", "utf-8");

            DialogTitleView view = new DialogTitleView(activity.getLayoutInflater(), title, R.drawable.sidebar_config);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setCustomTitle(view.getView())
                    .setView(webView)
                    .setNegativeButton(clResource, new ChangeLogDismissListener(this))
                    .setPositiveButton("RATE", new RateClickListener(this))
                    .create();

            // The animation style is set on the window before show() so that it applies when the
            // dialog opens.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            dialog.show();
        }
    }
}
