/*
 * Posts a comment on a package: the constructor wraps the message in a CommentBody kept as
 * requestBody, and openConnection posts the payload it is given to /api/package/{id}/comment. The
 * body's link back to this request is transient, so only the text is serialised.
 */
package unnamed;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Posts a comment on a package
 */
public class PostCommentRequest extends ServerRequest {

	private int packageId;

	public PostCommentRequest(String message, int packageId) {
		this.requestBody = new CommentBody(this, message);
		this.packageId = packageId;
	}

	@Override
	public HttpURLConnection openConnection(String payLoad) throws ConnectException {
		return new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/package/" + packageId + "/comment").post(payLoad);
	}
}
