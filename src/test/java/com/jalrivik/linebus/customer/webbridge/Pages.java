package com.jalrivik.linebus.customer.webbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalrivik.linebus.customer.activity.MainActivity;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.PrefsStore;
import com.jalrivik.linebus.customer.view.page.Page;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Test help for the web screens: a WebView shadow that keeps every URL a page is told to load (the
 * app's answers are javascript: URLs), the bridge as the page reaches it, and views of shown popups.
 */
@Implements(WebView.class)
public class Pages extends ShadowWebView {
    public static final List<String> loaded = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    /** Clears the screen stack and the loaded URLs, and stores the config the start-up flow stores. */
    public static void reset() {
        ActivityStack.getInstance().finishAll();
        loaded.clear();
        PrefsStore.getInstance().putString(RuntimeEnvironment.getApplication(), "config",
                "{\"phone\":\"5550100\",\"timeZone\":\"America/New_York\"}");
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static String last() {
        return loaded.get(loaded.size() - 1);
    }

    /** The page's JSON, written with ' for ". */
    public static String json(String text) {
        return text.replace('\'', '"');
    }

    public static WebViewJsBridge sdk(Activity activity) {
        return (WebViewJsBridge) shadowOf(page(activity)).getJavascriptInterface("sdk");
    }

    public static Page page(Activity activity) {
        return (Page) find(activity.getWindow().getDecorView(), Page.class);
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view in the newest window (popup or dialog) of the activity that has it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(Activity activity, int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) shown(activity, id)).getText().toString();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
