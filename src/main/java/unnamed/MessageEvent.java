/*
 * Immutable event pairing message text with an AlertStyles value that decides how the main screen
 * presents it.
 */
package unnamed;

/**
 * Bus event: a message for the user, shown by the main screen in the given style.
 */
public class MessageEvent {
    private final String message;
    private final AlertStyles style;

    public MessageEvent(String message, AlertStyles style) {
        this.message = message;
        this.style = style;
    }

    public String getMessage() {
        return message;
    }

    public AlertStyles getStyle() {
        return style;
    }
}
