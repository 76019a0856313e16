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
        TextView shortDescription = ((TextView) view.findViewById(R.id.packageDetailShortDescription));
        ((TextView) view.findViewById(R.id.packageDetailTitle)).setText(packageObject.getName());
        shortDescription.setText(packageObject.getDescription());
        ((RatingBar) view.findViewById(R.id.packageDetailRatingBarAverage)).setRating(packageObject.getRating());

        String web_url = packageObject.getWebsite();
        
        // Without a website the link view keeps whatever text it already had.
        if(web_url != null) {
            TextView websiteLink = (TextView) view.findViewById(R.id.packageDetailWebsite);
                      
            
    		// Needed for the anchor in the HTML to be clickable.
    		websiteLink.setMovementMethod(LinkMovementMethod.getInstance());
    		String textembed = web_url.replace("http://", "");
    		// A 30-character label keeps its first 20 characters plus "...", 23 in all.
    		if (textembed.length() > 20) {
    			textembed = new StringBuilder(textembed.subSequence(0, 20).toString()).append("...").toString();
    		}
    		String newUrl = "<a href='" + web_url + "'>" + textembed + "</a>";
    		websiteLink.setText(Html.fromHtml(newUrl));
        }
    }
}
