package unnamed;

import android.os.Handler;
import android.os.Looper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class MainThreadBus extends Bus {

    private final Handler mainHandler;

    public MainThreadBus() {
        super(ThreadEnforcer.ANY);
        // The handler is bound to the main looper, so events posted from any thread are delivered
        // on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    // Posts directly on the main thread, otherwise hands the event over to it
    public void postToMain(final Object event) {
        // On the main thread delivery is immediate. From other threads it is queued and happens
        // later.
        if (Looper.myLooper() == Looper.getMainLooper())
            super.post(event);
        else
            mainHandler.post(new BusPostRunnable(this, event));
    }

    // Worker threads post UI events too: every post reaches the subscribers on the main thread
    @Override
    public void post(Object event) {
        postToMain(event);
    }


}
