package com.jalrivik.linebus.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.ShadowLoadingWebView;
import com.jalrivik.linebus.customer.model.VideoParam;
import com.luckystar.customer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** The ways into the app through LauncherActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadingWebView.class)
public class LauncherActivityTest {
    private static final Proxy NOBODY = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));
    private final ProxySelector direct = ProxySelector.getDefault();
    /** Requests to a path that ends so go through a proxy nobody runs: the network fails for them. */
    private volatile String failing = "\n";

    @Before
    public void setUp() throws Exception {
        Host.resetServer();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return String.valueOf(uri.getPath()).endsWith(failing) ? List.of(NOBODY) : direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(direct);
    }

    @Test
    public void startShowsTheMainPageWithConfigAndRefreshedSession() throws Exception {
        prefs().edit().putString("authCode", "ac-1001-first").apply();
        Host.launch();
        Intent main = Host.nextStarted(20000);
        assertScreen(MainActivity.class, main);

        SharedPreferences prefs = prefs();
        assertEquals("tenant-rider-portal-01", JSON.parseObject(prefs.getString("config", "{}")).getString("tid"));
        assertEquals("Ada", prefs.getString("firstName", null));
        assertEquals("ada.rider@rider-portal.example", prefs.getString("email", null));
        assertEquals(1, prefs.getInt("isLogin", 0));
        assertNotEquals("ac-1001-first", prefs.getString("authCode", null));
        assertTrue(Host.admin("accounts", null).contains(prefs.getString("authCode", null)));
        assertFalse(prefs.getString("accessToken", "").isEmpty());

        Activity activity = Host.start(main);
        Host.run(300);
        ShadowLoadingWebView page = Shadow.extract(((ViewGroup) activity.findViewById(R.id.viewContent)).getChildAt(0));
        assertEquals("file:///android_asset/page/view/index.html", page.page());
        assertTrue(loaded(page, "javascript:Global.setDefaultData(").contains("\"tid\":\"tenant-rider-portal-01\""));
        assertTrue(loaded(page, "javascript:Global.setDefaultData(").contains("\"channelId\":\"channel-customer-app-01\""));
        assertTrue(loaded(page, "javascript:Global.setUserData(").contains("\"firstName\":\"Ada\""));
    }

    @Test
    public void networkFailureAtStartOffersRetryOfTheConfigLoad() throws Exception {
        failing = "/api/configuration/app";
        Host.launch();
        Dialog dialog = awaitDialog();
        assertEquals("Network access failed, please try again.", text(dialog, R.id.alert_message));
        assertEquals("", prefs().getString("config", ""));

        failing = "\n";
        dialog.findViewById(R.id.alert_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertScreen(MainActivity.class, Host.nextStarted(20000));
        assertNotEquals("", prefs().getString("config", ""));
    }

    @Test
    public void failedVersionCheckOffersRetry() throws Exception {
        failing = "/api/app/version/check";
        Host.launch();
        Dialog dialog = awaitDialog();
        assertEquals("Network access failed, please try again.", text(dialog, R.id.alert_message));
        assertNotEquals("", prefs().getString("config", ""));

        failing = "\n";
        dialog.findViewById(R.id.alert_ok_btn).performClick();
        assertScreen(MainActivity.class, Host.nextStarted(20000));
    }

    @Test
    public void forcedUpdateOffersOnlyOkWhichOpensTheDownloadAndFinishes() throws Exception {
        newVersion(true);
        Activity launcher = Host.launch();
        Dialog dialog = awaitDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_ok_btn).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.alert_btn_layout).getVisibility());

        dialog.findViewById(R.id.alert_ok_btn).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.rider-portal.example/download/LuckyStar-Android-2.0.apk", download.getDataString());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void optionalUpdateOffersOkOrSkipAndSkipGoesOn() throws Exception {
        newVersion(false);
        Host.launch();
        Dialog dialog = awaitDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.alert_ok_btn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_btn_layout).getVisibility());
        assertEquals("OK", text(dialog, R.id.alert_right_btn));
        assertEquals("Skip", text(dialog, R.id.alert_left_btn));

        dialog.findViewById(R.id.alert_left_btn).performClick();
        assertScreen(MainActivity.class, Host.nextStarted(20000));
    }

    @Test
    public void videoLinksOpenAMutedPlayerOrMain() throws Exception {
        String link = "gunther://play?videoUrl=http%3A%2F%2F127.0.0.1%3A80%2Fmedia%2Fa.mpd&title=Trip"
                + "&settingsUrl=trip.json&preRoll=http%3A%2F%2F127.0.0.1%3A80%2Fmedia%2Fad.mp4&length=90&type=";
        Intent started = launch(link + "1");
        assertScreen(PlayerObletraActivity.class, started);
        VideoParam video = (VideoParam) started.getExtras().get(started.getExtras().keySet().iterator().next());
        assertEquals("http://127.0.0.1:80/media/a.mpd", video.getUrl());
        assertEquals("Trip", video.getTitle());
        assertEquals("trip.json", video.getName());
        assertEquals("http://127.0.0.1:80/media/ad.mp4", video.getAdUrl());
        assertEquals(90, (int) video.getStartPosition());
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(parcel.dataSize() - 4);
        assertEquals("muted, the parcel's last field", 1, parcel.readInt());

        assertScreen(PlayerActivity.class, launch(link + "0"));
        assertScreen(MainActivity.class, launch("gunther://play?title=Trip&type=1"));
    }

    @Test
    public void videoLinkRulesForTypeAndLength() throws Exception {
        assertVideo("type=1&length=90", true, 90);
        assertVideo("type=01&length=0", true, 0);
        assertVideo("type=2&length=-5", false, 0);
        assertVideo("type=yes&length=undefined", false, 0);
        assertVideo("length=1.5", false, 0);
        assertNull(parse("gunther://play?videoUrl=&type=1&length=90"));
    }

    @Test
    public void dynamicLinksOpenMainThenTheirTarget() throws Exception {
        for (String target : new String[]{"ad-info", "verification-successful"}) {
            Intent page = launch("https://links.example/open?target=" + target);
            assertScreen(ABaseActivity.class, page);
            assertEquals("file:///android_asset/page/view/promotions/" + target + ".html", page.getStringExtra("url"));
            // Robolectric hands back the latest start first: MainActivity was started before the page.
            assertScreen(MainActivity.class, Host.nextStarted(5000));
        }
        assertScreen(MainActivity.class, launch("https://links.example/open?target=sale"));
        assertScreen(MainActivity.class, Host.nextStarted(5000));
    }

    /** Opens a link as the system does: resolved by the manifest's filters, then launched. */
    private static Intent launch(String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Host.start(intent);
        return Host.nextStarted(20000);
    }

    private static VideoParam parse(String link) throws Exception {
        Method parse = LauncherActivity.class.getDeclaredMethod("parseVideoUri", Uri.class);
        parse.setAccessible(true);
        return (VideoParam) parse.invoke(Robolectric.buildActivity(LauncherActivity.class).get(), Uri.parse(link));
    }

    private static void assertVideo(String query, boolean autoPlay, int startPosition) throws Exception {
        VideoParam video = parse("gunther://play?videoUrl=v.mpd&" + query);
        assertEquals(query, autoPlay, video.isAutoPlay());
        assertEquals(query, startPosition, (int) video.getStartPosition());
    }

    private static void newVersion(boolean forced) throws IOException {
        Host.admin("versions", "{\"LuckyStar-Android\":[{\"verNo\":\"1.0\"},{\"verNo\":\"2.0\",\"forceUpdate\":" + forced
                + ",\"downloadUrl\":\"{base}/download/LuckyStar-Android-2.0.apk\"}]}");
    }

    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Host.run(20);
        }
        throw new AssertionError("no dialog shown");
    }

    private static void assertScreen(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started == null ? null : started.getComponent().getClassName());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String loaded(ShadowLoadingWebView page, String prefix) {
        return page.loaded.stream().filter(url -> url.startsWith(prefix)).findFirst().orElse("");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
    }
}
