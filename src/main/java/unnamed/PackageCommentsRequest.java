/*
 * Fetches one page of comments for a package with a GET to /api/package/{id}/comments, passing the
 * page as max and offset parameters; JsonRequest parses the reply into ArrayList<Comment> through
 * CommentListToken.
 */
package unnamed;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Gets list of comments for a given package
 */
public class PackageCommentsRequest extends JsonRequest {

	private int	pageSize;
	private int	page;
	private int	packageId;

	public PackageCommentsRequest(int pageSize, int page, int packageId) {
		this.pageSize = pageSize;
		this.page = page;
		this.packageId = packageId;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		// Example: page 0 with pageSize 10 gives offset 0, and page 3 gives offset 30.
		int offset = page * pageSize; // low level offset, not page index

		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(),
				"/api/package/" + packageId + "/comments");
		builder.addParam("max", String.valueOf(pageSize));
		builder.addParam("offset", String.valueOf(offset));
		
		return builder.open();
	}

	@Override
	protected Type getResponseType() {
		return new CommentListToken(this).getType();
	}
}
