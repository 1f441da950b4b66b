/*
 * Runs the sdk and user bridges of one web screen under Robolectric and checks what each bridge
 * call leads to: a player started, a settings intent, a page package downloaded and unpacked,
 * analytics hits, social sign-in answers, stored login data, and device services. Before each test
 * a new ABaseActivity is started on the index page, and its Page view and the JavaScript interface
 * registered as sdk are kept in fields. Calls go through send, which builds the JSON text a page
 * would send. Answers are read from the last URL the Page was told to load, with arg unpacking a
 * javascript call whose single argument is quoted JSON. Work the bridge posts or runs in the
 * background is let through by idling the main looper or by Host.run in steps.
 */
package com.jalrivik.linebus.customer.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.k;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrivik.linebus.customer.App;
import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.activity.ABaseActivity;
import com.jalrivik.linebus.customer.activity.PlayerActivity;
import com.jalrivik.linebus.customer.activity.PlayerObletraActivity;
import com.jalrivik.linebus.customer.login.ServerConfig;
import com.jalrivik.linebus.customer.login.UpdateChecker;
import com.jalrivik.linebus.customer.login.UpdateManager;
import com.jalrivik.linebus.customer.model.VideoParam;
import com.jalrivik.linebus.customer.view.page.Page;
import com.luckystar.customer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The sdk/user bridge jobs of a web screen: video, movie Wi-Fi, version, analytics, sign-in, device. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {
    /**
     * These three fields are replaced before every test by openWebScreen.
     */
    private ABaseActivity activity;
    private Page page;
    private WebViewJsBridge sdk;

    @Before
    public void openWebScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ABaseActivity.class)
                .putExtra("url", "file:///android_asset/page/view/index.html").putExtra("title", "Bus");
        activity = (ABaseActivity) Host.start(intent);
        page = activity.findViewById(R.id.commonPage);
        // This is the object the Page registered under the name sdk, so calls made here reach the
        // same instance the page would use.
        sdk = (WebViewJsBridge) shadowOf(page).getJavascriptInterface("sdk");
    }

    /** sdk.method as the page calls it; data given as JSON text is sent as an object, other text as is. */
    private void send(String method, String data) {
        // The true argument makes fastjson keep insertion order, so method is written before data,
        // in the same order a page writes them.
        JSONObject body = new JSONObject(true);
        body.put("method", method);
        // Text starting with a brace is parsed leniently, so unquoted keys such as isDrm are
        // accepted. The checkVersion tests rely on other text being passed as a plain string.
        body.put("data", data != null && data.startsWith("{") ? JSON.parseObject(data) : data);
        sdk.method(body.toJSONString());
    }

    private String last() {
        // Answers reach the page as javascript: URLs loaded into the Page, so the last loaded URL
        // holds the latest answer.
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The JSON argument of a javascript:fn('...') call the page was told to load. */
    private JSONObject arg(String fn) {
        String url = last();
        // The URL must have the shape javascript:fn('...'), and on failure the assertion message
        // shows the actual URL.
        assertTrue(url, url.startsWith("javascript:" + fn + "('") && url.endsWith("')"));
        // 13 is the length of javascript: (11 characters) plus the opening parenthesis and quote,
        // and the last 2 characters are the closing quote and parenthesis. Escaped quotes are
        // restored before escaped backslashes, so it\'s becomes it's.
        return JSON.parseObject(url.substring(fn.length() + 13, url.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    private static VideoParam videoParam(Intent intent) {
        Bundle extras = intent.getExtras();
        // The player intent is read as carrying one extra, so its first key, whatever its name,
        // holds the VideoParam.
        return (VideoParam) extras.getParcelable(extras.keySet().iterator().next());
    }

    @Test
    public void playVideoStartsTheDrmOrThePlainPlayer() {
        // With isDrm true the DRM player starts. settingsUrl ends up as the param's name, playback
        // starts at once, and length becomes the start position.
        send("playVideo", "{isDrm:true,url:'http://127.0.0.1:80/media/a.mp4',title:'A',length:42,settingsUrl:'s.json'}");
        Intent drm = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerObletraActivity.class.getName(), drm.getComponent().getClassName());
        VideoParam v = videoParam(drm);
        assertEquals("http://127.0.0.1:80/media/a.mp4", v.getUrl());
        assertEquals("s.json", v.getName());
        assertTrue(v.isAutoPlay());
        assertEquals(42, (int) v.getStartPosition());

        // Without isDrm the plain player gets the title, no autoplay and a start position of 0.
        send("playVideo", "{isDrm:false,url:'http://127.0.0.1:80/media/b.mp4',title:'B'}");
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), plain.getComponent().getClassName());
        v = videoParam(plain);
        assertEquals("http://127.0.0.1:80/media/b.mp4", v.getUrl());
        assertEquals("B", v.getTitle());
        assertFalse(v.isAutoPlay());
        assertEquals(0, (int) v.getStartPosition());
    }

    @Test
    public void movieWifiChecksReloadsAndOpensSettings() {
        send("checkMovieWifi", "{callBack:'wifiCb'}");
        // The Wi-Fi check answers with the string 1.
        assertEquals("javascript:wifiCb('1');", last());
        send("reloadMovieWifi", "{}");
        // reloadMovieWifi loads the screen's own URL again.
        assertEquals("file:///android_asset/page/view/index.html", last());
        send("toWifiSettingPage", "{}");
        // The settings screen is started from posted work, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void checkVersionInstallsTheNewerPagePackage() throws Exception {
        Host.resetServer();
        // The installed version file, which is absent until a page package has been unpacked.
        File version = new File(activity.getFilesDir(), "page/version");
        send("getAppVersion", "{callBack:'ver'}");
        assertEquals("javascript:ver('1.0');", last());

        WebViewClient pages = shadowOf(page).getWebViewClient();
        // Before any install the interceptor returns null, which leaves the WebView to load the
        // asset itself.
        assertNull(pages.shouldInterceptRequest(page, "file:///android_asset/page/view/index.html"));
        send("checkVersion", "check");  // only the data "checkVersion" starts an update
        Host.run(1500);
        // After Host has run for 1500 ms there is still no version file, so data other than
        // checkVersion started no update.
        assertFalse(version.exists());

        send("checkVersion", "checkVersion");
        TextView message = null;
        // Polls for the result dialog in 100 ms steps, up to 300 steps or 30 seconds, because the
        // download and unpacking run in the background.
        for (int i = 0; i < 300 && message == null; i++) {
            Host.run(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            message = dialog == null ? null : dialog.findViewById(R.id.alert_message);
        }
        assertNotNull("no update dialog", message);
        assertEquals("Update complete,Please restart this page", message.getText().toString());
        // The downloaded archive stays in the cache directory under its version name, and the
        // version file now holds that version.
        assertTrue(new File(ServerConfig.cacheDir + "1.0.1.zip").exists());
        assertEquals("1.0.1", new String(Files.readAllBytes(version.toPath()), "UTF-8"));
        // The pages now come from the installed package; a page it lacks still comes from the assets.
        WebResourceResponse index = pages.shouldInterceptRequest(page, "file:///android_asset/page/view/index.html");
        assertTrue(new String(index.getData().readAllBytes(), "UTF-8").contains("Rider page package"));
        assertEquals("text/html", index.getMimeType());
        // A page the package lacks gives null again, so it is loaded from the assets.
        assertNull(pages.shouldInterceptRequest(page, "file:///android_asset/page/view/promotions/ad-info.html"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        // Clicking OK on the update dialog finishes the screen.
        assertTrue(activity.isFinishing());
        send("getAppVersion", "{callBack:'ver'}");
        assertEquals("javascript:ver('1.0.1');", last());

        // Nothing newer than 1.0.1 is held: no update, the installed package stays.
        LinkedBlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        // A second check is run directly. Its answer is handed over through a blocking queue, and
        // poll waits up to 20 seconds for it.
        UpdateChecker again = new UpdateChecker(activity);
        again.setCallback(answers::add);
        again.checkForUpdate();
        assertEquals(Boolean.FALSE, answers.poll(20, TimeUnit.SECONDS));
        assertEquals("1.0.1", new String(Files.readAllBytes(version.toPath()), "UTF-8"));
    }

    /** What the update reports once it has extracted the archive as a downloaded page package. */
    private Boolean extract(byte[] archive) throws Exception {
        // The cache directory is created first, because the archive is written there under the
        // name passed to startExtraction.
        new File(ServerConfig.cacheDir).mkdirs();
        Files.write(new File(ServerConfig.cacheDir + "2.0.zip").toPath(), archive);
        LinkedBlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        UpdateManager manager = new UpdateManager(activity);
        manager.setListener(answers::add);
        manager.startExtraction("2.0.zip");
        // Runs in steps of 100 ms, up to 30 seconds in all. poll then returns null if no answer
        // came.
        for (int i = 0; i < 300 && answers.isEmpty(); i++) {
            Host.run(100);
        }
        return answers.poll();
    }

    @Test
    public void aDamagedPagePackageIsNoUpdate() throws Exception {
        // Bytes that are not a zip at all make the extraction answer false.
        assertEquals(Boolean.FALSE, extract("not a zip".getBytes("UTF-8")));

        // An entry whose data can't be read: the update stops and leaves no part of it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("page/version"));
            zip.write("2.0".getBytes("UTF-8"));
        }
        byte[] archive = bytes.toByteArray();
        // The 30-byte local header is followed here by the 12-byte name with no extra field, so
        // index 42 is where the entry's compressed data begins.
        archive[30 + "page/version".length()] = (byte) 0xFF;  // the entry's first byte: no valid deflate block
        assertEquals(Boolean.FALSE, extract(archive));
        // The version file is still absent, so the failed extraction installed nothing.
        assertFalse(new File(activity.getFilesDir(), "page/version").exists());
    }

    @Test
    public void analyticsReachTheTrackerAndFirebase() {
        k tracker = App.getInstance().getTracker();
        send("googleAnalyticsAction", "{category:'ticket',action:'buy',label:'NY'}");
        // Each analytics call adds one hit map to tracker.hits, and the newest hit is the last
        // entry.
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        // Hit fields use Measurement Protocol keys: &t is the hit type, and &ec, &ea and &el are
        // category, action and label.
        assertEquals("event", hit.get("&t"));
        assertEquals("ticket", hit.get("&ec"));
        assertEquals("buy", hit.get("&ea"));
        assertEquals("NY", hit.get("&el"));

        send("googleAnalyticsViewProduct", "{scheduleId:'s1',busLineName:'Line 1',cityDetail:'NY-DC'}");
        hit = tracker.hits.get(tracker.hits.size() - 1);
        // A viewed product is sent as impression 1 of a list named Search Results, with id, name
        // and category taken from the page fields.
        assertEquals("Impression Screen", hit.get("&cd"));
        assertEquals("Search Results", hit.get("&il1nm"));
        assertEquals("s1", hit.get("&il1pi1id"));
        assertEquals("Line 1", hit.get("&il1pi1nm"));
        assertEquals("NY-DC", hit.get("&il1pi1ca"));

        send("googleAnalyticsReviewProduct", "{scheduleId:'s2',busLineName:'Line 2',cityDetail:'DC-NY'}");
        hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("searchResults", hit.get("&cd"));
        // A reviewed product becomes a click product action on the Search Results list.
        assertEquals("click", hit.get("&pa"));
        assertEquals("Search Results", hit.get("&pal"));
        assertEquals("s2", hit.get("&pr1id"));

        // productList is itself JSON text. Each of its items becomes one numbered product, so the
        // second item's type and quantity appear as &pr2va and &pr2qt.
        send("googleAnalyticsTransact", "{orderId:'o9',totalPrice:'55.5',productList:"
                + "'[{scheduleId:\"s1\",busLineName:\"L1\",cityDetail:\"NY-DC\",type:\"Adult\",price:\"30.5\",quantity:\"1\"},"
                + "{scheduleId:\"s1\",busLineName:\"L1\",cityDetail:\"NY-DC\",type:\"Child\",price:\"12.5\",quantity:\"2\"}]'}");
        hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("transaction", hit.get("&cd"));
        assertEquals("purchase", hit.get("&pa"));
        assertEquals("o9", hit.get("&ti"));
        assertEquals("55.5", hit.get("&tr"));
        assertEquals("Adult", hit.get("&pr1va"));
        assertEquals("30.5", hit.get("&pr1pr"));
        assertEquals("Child", hit.get("&pr2va"));
        assertEquals("2", hit.get("&pr2qt"));

        send("firebaseAnalytics", "{event:'search',params:{from:'NY',count:3}}");
        FirebaseAnalytics firebase = App.getInstance().getFirebaseAnalytics();
        assertEquals("search", firebase.events.get(firebase.events.size() - 1).first);
        Bundle params = firebase.events.get(firebase.events.size() - 1).second;
        assertEquals("NY", params.getString("from"));
        // Firebase event parameters arrive as strings, so the number 3 is read back as the text 3.
        assertEquals("3", params.getString("count"));
    }

    @Test
    public void socialSignInAnswersThePageAndLogoutSignsOut() {
        ShadowActivity screen = shadowOf(activity);
        // googleLogin takes no data and starts sign-in for a result under request code 9001.
        send("googleLogin", null);
        ShadowActivity.IntentForResult google = screen.getNextStartedActivityForResult();
        assertEquals(9001, google.requestCode);
        screen.receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-7").putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Ann O'Lee")
                .putExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME, "Ann").putExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME, "O'Lee")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "ann@mail.example"));
        // A successful result answers the page with status 0 and the account's id, names and
        // email. The apostrophe in the name survives the escaping.
        JSONObject g = arg("Global.onGoogleLoginData");
        assertEquals(0, g.getIntValue("status"));
        assertEquals("g-7", g.getString("id"));
        assertEquals("Ann O'Lee", g.getString("fullName"));
        assertEquals("Ann", g.getString("firstName"));
        assertEquals("O'Lee", g.getString("lastName"));
        assertEquals("ann@mail.example", g.getString("email"));
        send("googleLogin", null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in answers with status 1.
        assertEquals(1, arg("Global.onGoogleLoginData").getIntValue("status"));

        send("facebookLogin", null);
        ShadowActivity.IntentForResult facebook = screen.getNextStartedActivityForResult();
        // The Facebook log-in asks for the public_profile and email permissions.
        assertEquals("[public_profile, email]", facebook.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).toString());
        screen.receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-9")
                .putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"fb-9\",\"email\":\"ann@mail.example\",\"first_name\":\"Ann\","
                        + "\"last_name\":\"Lee\",\"name\":\"Ann Lee\"}"));
        // The profile is handled in posted work, so the main looper is idled before the answer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject f = arg("Global.onFacebookLoginData");
        assertEquals(0, f.getIntValue("status"));
        assertEquals("fb-9", f.getString("id"));
        assertEquals("ann@mail.example", f.getString("email"));
        assertEquals("Ann", f.getString("firstName"));
        assertEquals("Lee", f.getString("lastName"));
        assertEquals("Ann Lee", f.getString("name"));
        // A log-in whose profile the Graph request can't read answers the page as a failure.
        send("facebookLogin", null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, arg("Global.onFacebookLoginData").getIntValue("status"));
        send("facebookLogin", null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled Facebook log-in also answers with status 1.
        assertEquals(1, arg("Global.onFacebookLoginData").getIntValue("status"));

        // The page stores the profile; isLogin 2 signs out of Google and Facebook first.
        JsBridge user = (JsBridge) shadowOf(page).getJavascriptInterface("user");
        String profile = "id:'u1',accessToken:'t1',account:'ann',firstName:'Ann',lastName:'Lee',phone:'+1 555 0100',"
                + "purePhone:'5550100',email:'ann@mail.example',sessionId:'s1',authCode:'c1',thirdPartyLogin:1";
        // The user bridge takes the JSON text directly, unquoted keys included.
        user.method("{method:'saveUserInfo',data:{" + profile + ",isLogin:1}}");
        SharedPreferences prefs = activity.getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
        JSONObject sent = JSON.parseObject("{" + profile + "}");
        for (String key : sent.keySet()) {
            // Each field is stored under its own key in the common preferences file.
            // thirdPartyLogin is stored as an int and the other fields as strings.
            assertEquals(key, sent.getString(key), key.equals("thirdPartyLogin")
                    ? String.valueOf(prefs.getInt(key, -1)) : prefs.getString(key, null));
        }
        assertEquals(1, prefs.getInt("isLogin", 0));
        // With isLogin 1 nothing is signed out: Google has no sign-out yet and the Facebook token
        // is kept.
        assertEquals(0, App.getInstance().getGoogleApiClient().signOuts);
        assertNotNull(LoginManager.getInstance().accessToken);
        user.method("{method:'saveUserInfo',data:{" + profile + ",isLogin:2}}");
        assertEquals(2, prefs.getInt("isLogin", 0));
        // With isLogin 2, Google is signed out once and the Facebook access token is cleared.
        assertEquals(1, App.getInstance().getGoogleApiClient().signOuts);
        assertEquals(null, LoginManager.getInstance().accessToken);
    }

    private static Location fix(String provider, double lat, double lng, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    @Test
    public void deviceJobsLocationDialAndKeyboard() {
        // Without the permission it is asked for, and the page gets what is stored: nothing yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sdk.getLatLng("where");
        shadowOf(Looper.getMainLooper()).idle();
        // The location request goes out under code 2203. After the idle, the page gets empty lat
        // and lng strings.
        assertEquals(2203, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("javascript:where('{\"lat\":\"\",\"lng\":\"\"}');", last());

        // With it, the device's newest fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 40.75, -73.99, 1000));
        // The GPS fix has the later time, 2000 against 1000, so it is the one reported.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 42.3601, -71.0589, 2000));
        sdk.getLatLng("where");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:where('{\"lat\":\"42.3601\",\"lng\":\"-71.0589\"}');", last());

        // call opens the dialer rather than placing the call: the intent is ACTION_DIAL with a
        // tel: URI.
        sdk.call("5550100");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        sdk.showSoftInput();
        // The keyboard's visibility is read from the shadow input method manager after each bridge
        // call.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        sdk.hideSoftInput();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
