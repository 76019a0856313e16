/*
 * Single-value rating, serialised by Gson as an object whose one field is value.
 */
package unnamed;

public class Rating {

	int	value;

	public Rating(int value) {
		super();
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
