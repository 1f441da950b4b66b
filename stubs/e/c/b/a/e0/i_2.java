// Stand-in for the video engine (obfuscated e.c.b.a.e0.i_2): the streaming DRM session manager. With no content decryption
// module here, the key request it builds carries the manifest's DRM init data (its PSSH box); it hands the request to the
// callback on the playback looper and reports keys loaded or the failure to its listener on the event handler, and to the
// player. Nothing is decrypted.
package e.c.b.a.e0;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

public class i_2<T> {
    /** The Widevine scheme UUID. */
    public static final UUID r = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private final UUID uuid;
    private final Handler playbackHandler;
    private final h_2 callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final c_2 eventListener;
    private boolean opened;

    private i_2(UUID uuid, Looper playbackLooper, h_2 callback, HashMap<String, String> optionalKeyRequestParameters,
                Handler eventHandler, c_2 eventListener) {
        this.uuid = uuid;
        this.playbackHandler = new Handler(playbackLooper);
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** newWidevineInstance */
    public static i_2<e_2> s(Looper playbackLooper, h_2 callback, HashMap<String, String> optionalKeyRequestParameters,
                             Handler eventHandler, c_2 eventListener) throws j_2 {
        return new i_2<>(r, playbackLooper, callback, optionalKeyRequestParameters, eventHandler, eventListener);
    }

    /** A property of the platform's DRM for this scheme, "" when the platform has none. */
    public String p(String key) {
        try {
            MediaDrm mediaDrm = new MediaDrm(uuid);
            try {
                String value = mediaDrm.getPropertyString(key);
                return value == null ? "" : value;
            } finally {
                mediaDrm.close();
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Opens the session once: the key request goes to the callback on the playback looper; the outcome goes to the
     * listener on the event handler, then to onKeysLoaded or onError.
     */
    public void open(final byte[] initData, final Runnable onKeysLoaded, final Consumer<Exception> onError) {
        if (opened) {
            return;
        }
        opened = true;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.b(uuid, new d_2.a_2(initData, ""));
                } catch (final Exception e) {
                    if (eventHandler != null && eventListener != null) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventListener.a(e);
                            }
                        });
                    }
                    onError.accept(e);
                    return;
                }
                if (eventHandler != null && eventListener != null) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.b();
                        }
                    });
                }
                onKeysLoaded.run();
            }
        });
    }

    public interface c_2 {
        /** DRM session manager error */
        void a(Exception e);

        /** DRM keys loaded */
        void b();
    }
}
