/*
 * Delivers one queued event through bus.post when the main-thread handler of MainThreadBus runs
 * it.
 */
package unnamed;

class BusPostRunnable implements Runnable {
    final MainThreadBus bus;

    private final Object event;

    BusPostRunnable(MainThreadBus bus, Object event) {
        this.bus = bus;
        this.event = event;
    }

    @Override
    public void run() {
        bus.post(event);
    }
}
