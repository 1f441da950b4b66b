// Stand-in for the video engine (obfuscated e.c.b.a.i0.g_2): the manifest fetcher; fetches the URL on a background thread
// through its data source, parses it, and hands the result or the IOException to the callback on the given looper.
package e.c.b.a.i0;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class g_2<T> {
    private final String url;
    private final e.c.b.a.h0.l dataSource;
    private final Parser<T> parser;

    public g_2(String url, e.c.b.a.h0.l dataSource, Parser<T> parser) {
        this.url = url;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    /** Loads the manifest once; the callback runs on the looper. */
    public void p(Looper looper, final e_2<T> callback) {
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result;
                    try (InputStream in = dataSource.open(url)) {
                        result = parser.parse(url, in);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.b(result);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e);
                        }
                    });
                }
            }
        }, "manifest-fetcher").start();
    }

    /** Turns the fetched bytes into the manifest. */
    public interface Parser<T> {
        T parse(String url, InputStream in) throws IOException;
    }

    public interface e_2<T> {
        /** the load failed */
        void a(IOException e);

        /** the manifest was loaded */
        void b(T manifest);
    }
}
