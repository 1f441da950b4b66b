package com.jalrivik.linebus.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric: waits for the stand-in server, launches activities as the
 * system would and runs the main looper (and its clock) while the app's background work finishes.
 */
public final class Host {
    public static final String ADMIN = "http://127.0.0.1:80/_admin/";

    private Host() { }

    public static void awaitServer() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Clears what the stand-in server was posted and reloads its data. */
    public static void resetServer() throws Exception {
        awaitServer();
        admin("reset", "{}");
    }

    public static String admin(String path, String postBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ADMIN + path).openConnection();
        if (postBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Launches the app as the system launches its launcher activity. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until an activity is started, and returns its intent (null when none in time). */
    public static Intent nextStarted(long timeoutMs) throws InterruptedException {
        for (long waited = 0; waited < timeoutMs; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper and its clock for the given time while background threads work. */
    public static void run(long ms) throws InterruptedException {
        for (long waited = 0; waited < ms; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
