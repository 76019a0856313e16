package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CommentListToken extends TypeToken<ArrayList<PackageComment>> {
		final PackageCommentsRequest packageCommentsRequest;

		CommentListToken(PackageCommentsRequest packageCommentsRequest) {
			this.packageCommentsRequest = packageCommentsRequest;
		}
	}
