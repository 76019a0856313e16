/*
 * Captures ArrayList<Comment> as a runtime Type so Gson can parse the list of comments returned to
 * PackageCommentsRequest.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CommentListToken extends TypeToken<ArrayList<Comment>> {
		final PackageCommentsRequest packageCommentsRequest;

		CommentListToken(PackageCommentsRequest packageCommentsRequest) {
			this.packageCommentsRequest = packageCommentsRequest;
		}
	}
