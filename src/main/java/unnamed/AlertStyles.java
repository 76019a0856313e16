/*
 * Five message kinds, each holding a fixed title text in the package-visible field title.
 */
package unnamed;

/**
 * How a message for the user looks: its title.
 */
public enum AlertStyles {
    ALERT("Warning"),
    CONFIRM("Done"),
    INFO("Information"),
    DEFAULT("Note"),
    ERROR("Error");

    final String title;

    AlertStyles(String title) {
        this.title = title;
    }
}
