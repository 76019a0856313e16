/*
 * Captures LinkArray as a runtime Type so Gson can parse the download links returned to
 * PackageLinkRequest.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.LinkArray;

class LinkArrayToken extends TypeToken<LinkArray> {
		final PackageLinkRequest packageLinkRequest;

		LinkArrayToken(PackageLinkRequest packageLinkRequest) {
			this.packageLinkRequest = packageLinkRequest;
		}
	}
