/*
 * Holds a piece of execution output text and whether the run has finished.
 */
package unnamed;

public class ExecutionEvent {

    private boolean done;
    private String text;

    public ExecutionEvent(boolean done, String text) {
        this.done = done;
        this.text = text;
    }

    public boolean isDone() {
        return done;
    }

    public String getText() {
        return text;
    }
}
