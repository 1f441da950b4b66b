// Stand-in for play-services Tasks' Task (obfuscated name e.c.b.c.k.g_2 used by the app): holds a result or
// an exception once set, and calls the matching listeners on the main thread (posted to the main Looper).
package e.c.b.c.k;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class g_2<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<e_2<? super T>> successListeners = new ArrayList<>();
    private final List<d_2> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** addOnSuccessListener */
    public synchronized g_2<T> f(Activity activity, e_2<? super T> listener) {
        successListeners.add(listener);
        if (complete) dispatch();
        return this;
    }

    /** addOnSuccessListener, not bound to an activity */
    public g_2<T> f(e_2<? super T> listener) {
        return f(null, listener);
    }

    /** addOnFailureListener, not bound to an activity */
    public g_2<T> d(d_2 listener) {
        return d(null, listener);
    }

    /** addOnFailureListener */
    public synchronized g_2<T> d(Activity activity, d_2 listener) {
        failureListeners.add(listener);
        if (complete) dispatch();
        return this;
    }

    public synchronized void setResult(T value) {
        result = value;
        complete = true;
        dispatch();
    }

    public synchronized void setException(Exception e) {
        exception = e;
        complete = true;
        dispatch();
    }

    // Each listener is called once, on the main thread.
    private void dispatch() {
        final List<e_2<? super T>> successes = new ArrayList<>(successListeners);
        final List<d_2> failures = new ArrayList<>(failureListeners);
        successListeners.clear();
        failureListeners.clear();
        final T value = result;
        final Exception error = exception;
        mainHandler.post(() -> {
            if (error == null) {
                for (e_2<? super T> l : successes) l.d(value);
            } else {
                for (d_2 l : failures) l.c(error);
            }
        });
    }
}
