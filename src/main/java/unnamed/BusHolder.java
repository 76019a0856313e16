/*
 * Holds the one process-wide MainThreadBus, created when the class loads.
 */
package unnamed;

public final class BusHolder {

    private static final MainThreadBus bus = new MainThreadBus();

    public static MainThreadBus getBus() {
        return bus;
    }

}
