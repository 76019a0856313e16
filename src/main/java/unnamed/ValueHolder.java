/*
 * Holds one string value given at construction and read through getValue.
 */
package unnamed;

public class ValueHolder
{
    String value;

    public ValueHolder(final String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
