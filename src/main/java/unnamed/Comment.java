/*
 * Plain value holder that exposes only getters. equals compares title and description null-safely,
 * and hashCode combines the same two fields, so equal comments also hash alike in hash-based
 * collections.
 */
package unnamed;

/**
 * One comment on a package, as GET /api/package/{id}/comments sends it (a JSON array of these).
 * <p>
 * JSON wire names:
 * <pre>
 * { "title": "header line, e.g. author and date", "description": "the comment text" }
 * </pre>
 * Two comments are equal when both texts match, which is how CommentsFragment drops the rows
 * that overlapping pages repeat.
 */
public class Comment {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comment)) {
            return false;
        }
        Comment other = (Comment) o;
        return (title == null ? other.title == null : title.equals(other.title))
                && (description == null ? other.description == null : description.equals(other.description));
    }

    @Override
    public int hashCode() {
        // Example: a title hash of 2 and a description hash of 5 give 31*2+5 = 67; a null field
        // counts as 0.
        return 31 * (title == null ? 0 : title.hashCode()) + (description == null ? 0 : description.hashCode());
    }
}
