/*
 * Robolectric tests, run with Pages as an added shadow, that drive the app's web screens and check
 * the URLs and javascript: calls their pages receive. A test usually starts the main screen with
 * Pages.main(), makes a bridge call through sdk(...), takes the started intent with next() and
 * launches it with Host.start. It then reads the recorded loads through loaded and last().
 * Page-finished events are fired by hand through finish, and the main looper's clock is moved
 * explicitly, so the order of these steps decides which scripts have already run.
 */
package com.jalrivik.linebus.customer.activity;

import static com.jalrivik.linebus.customer.webbridge.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.login.PrefsStore;
import com.jalrivik.linebus.customer.view.component.LoadingView;
import com.jalrivik.linebus.customer.view.page.Page;
import com.jalrivik.linebus.customer.webbridge.Pages;
import com.luckystar.customer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.class)
public class WebScreensTest {
    @Before
    @After
    public void setUp() {
        Pages.reset();
    }

    /**
     * Fires onPageFinished on the page's own WebViewClient, then moves the main looper clock 500
     * ms so any work posted with a delay of up to 500 ms runs before the caller asserts.
     */
    private static void finish(Page page, String url) {
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void mainScreenLoadsIndexHandsDataAndBackDataAndRelaysMoviePush() {
        // The stored backData is handed to Global.onReload when the main screen starts and is then
        // cleared to an empty string, as the assertions below check.
        PrefsStore.getInstance().putString(RuntimeEnvironment.getApplication(), "backData", "{\"pageFrom\":\"map\"}");
        MainActivity main = Pages.main();
        Page page = page(main);
        assertTrue(loaded.contains("file:///android_asset/page/view/index.html"));
        assertEquals("javascript:Global.onReload({\"pageFrom\":\"map\"});", last());
        assertEquals("", PrefsStore.getInstance().getString(main, "backData"));

        // setDefaultData, setUserData and Global.init appear only after the page-finished event,
        // and init is the last of them.
        finish(page, "file:///android_asset/page/view/index.html");
        assertTrue(loaded.stream().anyMatch(u -> u.startsWith("javascript:Global.setDefaultData('")
                && u.contains("\"companyPhone\":\"5550100\"") && u.contains("\"requestUrlRoot\":\"https://")));
        assertTrue(loaded.stream().anyMatch(u -> u.startsWith("javascript:Global.setUserData('")));
        assertEquals("javascript:Global.init();", last());

        // The single quote in the payload comes back escaped as \' because the JSON is passed
        // inside a single-quoted JavaScript string: {"id":"it's"} becomes '{"id":"it\'s"}'.
        main.sendBroadcast(new Intent("ecm.push.action.movie").putExtra("paramsJson", "{\"id\":\"it's\"}"));
        Pages.idle();
        assertEquals("javascript:SmartBar.pushCallBack('{\"id\":\"it\\'s\"}');", last());

        // The file page's scripts reach no other origin.
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void pushFromAnotherAppIsNotRelayed() throws Exception {
        // The same action sent from another installed package's context must not be relayed; the
        // check is that the last load is not a pushCallBack call.
        MainActivity main = Pages.main();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);
        main.createPackageContext("com.example.other", 0).sendBroadcast(
                new Intent("ecm.push.action.movie").putExtra("paramsJson", "{}"));
        Pages.idle();
        assertFalse(last().startsWith("javascript:SmartBar.pushCallBack("));
    }

    @Test
    public void mainScreenExitsOnlyOnASecondBackWithinThreeSeconds() {
        // Trace: the press at 0 ms shows the exit toast. The press at 3001 ms is past the
        // three-second window, so it only counts as a new first press. The press at 5901 ms is
        // 2900 ms after that one, inside the window, and finishes the activity.
        MainActivity main = Pages.main();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.msg_exit_notice), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3001, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openPageScreenTakesItsExtrasAndRelaysTitleBarAndPush() throws Exception {
        MainActivity main = Pages.main();
        // rightBtnType 4 gives a right button titled Done, and params becomes the argument of
        // Global.init once the page finishes.
        sdk(main).method(json("{'method':'openPage','data':{'url':'/view/promotions/ad-info.html','title':'Promo',"
                + "'leftBtnType':1,'rightBtnType':4,'params':{'id':'7'}}}"));
        ABaseActivity screen = (ABaseActivity) Host.start(next());
        Page page = page(screen);
        assertTrue(loaded.contains("file:///android_asset/page/view/promotions/ad-info.html"));
        assertEquals("Promo", text(screen, R.id.titleTxt1));
        assertEquals("Done", text(screen, R.id.rightTextBtn));
        assertEquals(Color.parseColor("#EEEEEE"),
                ((ColorDrawable) ((ImageView) screen.findViewById(R.id.imgDefaultBg)).getDrawable()).getColor());
        assertEquals(R.anim.slide_right_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());

        finish(page, "file:///android_asset/page/view/promotions/ad-info.html");
        assertEquals("javascript:Global.init({\"id\":\"7\"});", last());
        // On this local page the title-bar buttons call into the page instead of closing the
        // screen.
        screen.findViewById(R.id.leftBtn).performClick();
        assertEquals("javascript:Global.onLeftBtnClick();", last());
        screen.findViewById(R.id.rightBtn).performClick();
        assertEquals("javascript:Global.onRightBtnClick();", last());
        // A remote https page opened directly by intent closes on its left button, and only that
        // activity finishes, not the local screen opened before it.
        ABaseActivity remote = (ABaseActivity) Host.start(new Intent(main, ABaseActivity.class)
                .putExtra("url", "https://www.rider-portal.example/").putExtra("title", "Account"));
        remote.findViewById(R.id.leftBtn).performClick();
        assertTrue(remote.isFinishing());
        assertFalse(screen.isFinishing());

        // The type, amount and balance extras reach Global.pushNotification as three quoted
        // strings in that order.
        screen.sendBroadcast(new Intent("com.jalrivik.linebus.customer.UPDATE_PUSH_INFO")
                .putExtra("type", "topup").putExtra("amount", "5").putExtra("balance", "20"));
        Pages.idle();
        assertEquals("javascript:Global.pushNotification('topup','5','20')", last());
    }

    @Test
    public void popWebPageShowsThePageAndClosesOnItsRightButton() throws Exception {
        MainActivity main = Pages.main();
        sdk(main).method(json("{'method':'popWebPage','data':{'url':'file:///android_asset/page/view/sale/paypal-cancel.html','title':'Terms'}}"));
        // next() holds the intent the popWebPage call started; here it is built into a WebActivity
        // through Robolectric rather than through Host.start.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, next()).setup();
        WebActivity web = controller.get();
        assertEquals("Terms", text(web, R.id.titleTxt1));
        assertTrue(loaded.contains("file:///android_asset/page/view/sale/paypal-cancel.html"));
        // Leaving for another app and coming back keeps the page.
        controller.pause().resume();
        assertFalse(web.isFinishing());
        web.findViewById(R.id.rightBtn).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void twoLoadsShowOneSpinnerThatHideRemoves() {
        // Two showLoading calls must not stack two spinners, since a single hideLoading has to
        // leave no LoadingView child once the looper idles.
        Page page = page(Pages.main());
        page.showLoading();
        page.showLoading();
        page.hideLoading();
        Pages.idle();
        for (int i = 0; i < page.getChildCount(); i++) {
            assertFalse(page.getChildAt(i) instanceof LoadingView);
        }
    }

    @Test
    public void pageHandsPaymentPhoneMailAndPdfLinksOn() {
        MainActivity main = Pages.main();
        Page page = page(main);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The payment screens open in their own activity; this page stays where it is.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://pay.example/paypal-pay?orderId=42&state=ok"));
        // The paypal-pay path maps to the bundled paypal-pay.html page, and the orderId from the
        // query string, 42, travels in the param extra.
        Intent pay = next();
        assertEquals(ABaseActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("file:///android_asset/page/view/sale/paypal-pay.html", pay.getStringExtra("url"));
        assertEquals("42", e.a.a.a_2.i(pay.getStringExtra("param")).I("orderId"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://pay.example/paypal-cancel"));
        assertEquals("file:///android_asset/page/view/sale/paypal-cancel.html", next().getStringExtra("url"));

        // Each phone, mail or PDF link is claimed by the client, which returns true, and is
        // started as an intent with the matching action and the unchanged URL as its data.
        String[][] links = {{"tel:5550100", Intent.ACTION_DIAL}, {"mailto:help@rider-portal.example", Intent.ACTION_SENDTO},
                {"https://www.rider-portal.example/terms.pdf", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(page, link[0]));
            Intent intent = next();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }
    }

    @Test
    public void moviePageLoadsOnlyAfterTheHostAnswersElseItsErrorPage() throws Exception {
        Host.awaitServer();
        MainActivity main = Pages.main();
        sdk(main).openPage(json("{'url':'http://media.example/','title':'Movies'}"));
        Host.start(next());
        // The URL without a port is loaded as given, while the same host on port 9 gets the movie
        // Wi-Fi error asset page in its place and its own URL never loads.
        awaitLoaded("http://media.example/");

        sdk(main).openPage(json("{'url':'http://media.example:9/','title':'Movies'}"));
        Host.start(next());
        awaitLoaded("file:///android_asset/page/view/movie/movie-wifi-error.html");
        assertFalse(loaded.contains("http://media.example:9/"));
    }

    /**
     * Polls in 100 ms rounds through Host.run(100), stopping once the URL is in loaded or after
     * 200 rounds, that is 20000 counted ms. The assertion message is the URL, so a timeout names
     * what never loaded.
     */
    private static void awaitLoaded(String url) throws InterruptedException {
        for (int waited = 0; waited < 20000 && !loaded.contains(url); waited += 100) {
            Host.run(100);
        }
        assertTrue(url, loaded.contains(url));
    }
}
