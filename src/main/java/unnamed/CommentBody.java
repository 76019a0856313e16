/*
 * Carries a comment's text as a POST body; the request link is transient, so Gson leaves it out of
 * the JSON.
 */
package unnamed;

class CommentBody {
	final transient PostCommentRequest postCommentRequest;
	private String	text;

	public CommentBody(PostCommentRequest postCommentRequest, String text) {
		this.postCommentRequest = postCommentRequest;
		this.text = text;
	}
}
