package com.jalrivik.linebus.customer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jalrivik.linebus.customer.view.page.Page;
import com.jalrivik.linebus.customer.webbridge.WebViewJsBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The device's part in the video tests: the window creates a surface for each shown SurfaceView that waits for
 * one, the decoder (Robolectric's MediaPlayer shadow) plays the media it is told of, and the page calls the bridge.
 */
final class VideoDevice {
    static final String MEDIA = "http://127.0.0.1:80/media/";
    static final String SETTINGS = "http://127.0.0.1:80/services/s3services/mobile/settings";

    private static final Set<SurfaceHolder> created = Collections.newSetFromMap(new IdentityHashMap<>());

    private VideoDevice() { }

    /** The decoder can play this URL, for this long (ms). */
    static void playable(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The page's bridge call {"method":"playVideo","data":json}. */
    static void playVideo(String json) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewJsBridge sdk = (WebViewJsBridge) shadowOf(new Page(host, null)).getJavascriptInterface("sdk");
        sdk.method("{\"method\":\"playVideo\",\"data\":" + org.json.JSONObject.quote(json) + "}");
    }

    /** Runs the main looper (its clock stands still) while background threads work, until the condition holds. */
    static void await(Activity activity, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            createSurfaces(activity.getWindow().getDecorView());
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
                    .extract(view)).getFakeSurfaceHolder();
            if (!holder.getCallbacks().isEmpty() && created.add(holder)) {
                for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
