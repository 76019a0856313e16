/*
 * Fills a package detail view from a PackageObject with its name, description, average rating and,
 * when present, a clickable shortened website link.
 */
package unnamed;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.R;

public class PackageDetailBinder {

    public static void bindPackageDetail(View view, PackageObject packageObject) {
        TextView shortDescription = (TextView) view.findViewById(R.id.packageDetailShortDescription);
        ((TextView) view.findViewById(R.id.packageDetailTitle)).setText(packageObject.getName());
        shortDescription.setText(packageObject.getDescription());
        ((RatingBar) view.findViewById(R.id.packageDetailRatingBarAverage)).setRating(packageObject.getRating());

        String websiteUrl = packageObject.getWebsite();
        
        // With no website, the website view is left as it was.
        if(websiteUrl != null) {
            TextView websiteLink = (TextView) view.findViewById(R.id.packageDetailWebsite);
                      
            
    		// LinkMovementMethod makes the anchor in the HTML text clickable.
    		websiteLink.setMovementMethod(LinkMovementMethod.getInstance());
    		String label = websiteUrl.replace("http://", "");
    		if (label.length() > 20) {
    			label = label.substring(0, 20) + "...";
    		}
    		// The link target keeps the full URL; only the shown label is shortened.
    		String link = "<a href='" + websiteUrl + "'>" + label + "</a>";
    		websiteLink.setText(Html.fromHtml(link));
        }
    }
}
