/*
 * Exercises the page-to-native bridge of the web screens for navigation, alert and confirm
 * dialogs, toasts and logging, with Pages registered as a shadow and supplying the statically
 * imported helpers. Each test builds a stack of activities and sends method calls as JSON text to
 * the bridge of one of them. It then checks which activities are finishing, which intent was
 * started next, what the latest dialog shows, or which javascript URL was loaded last.
 */
package com.jalrivik.linebus.customer.webbridge;

import static com.jalrivik.linebus.customer.webbridge.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.activity.ABaseActivity;
import com.jalrivik.linebus.customer.activity.MainActivity;
import com.jalrivik.linebus.customer.login.PrefsStore;
import com.luckystar.customer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.class)
public class BridgeNavigationDialogsTest {
    /**
     * One method carries both annotations, so reset runs on entry and again on exit, and JUnit
     * runs the exit call even after a failed assertion.
     */
    @Before
    @After
    public void setUp() {
        Pages.reset();
    }

    /**
     * Builds and fully sets up a web screen on the index page. Each call pushes one more screen,
     * and the navigation test relies on the order of these calls for its stack.
     */
    private static ABaseActivity screen() {
        return Robolectric.buildActivity(ABaseActivity.class, new Intent()
                .putExtra("url", "file:///android_asset/page/view/index.html").putExtra("title", "Tickets")).setup().get();
    }

    @Test
    public void navigationRunsOnTheScreenStack() throws Exception {
        MainActivity main = Pages.main();
        ABaseActivity first = screen();
        ABaseActivity second = screen();
        ABaseActivity third = screen();
        // The page calls the bridge on the WebView's own thread; the title is set on the UI thread.
        FutureTask<Void> title = new FutureTask<>(() -> sdk(third).method(json("{'method':'setTitleBarTitle','data':{'title':'Seats'}}")), null);
        new Thread(title, "JavaBridge").start();
        // get blocks until the bridge call on the other thread has returned. idle then runs what
        // that call posted to the main looper, before the title is read.
        title.get();
        idle();
        assertEquals("Seats", ((TextView) third.findViewById(R.id.titleTxt1)).getText().toString());

        // Index 0 closes nothing. Index 2 closes the two topmost screens, third and second, leaves
        // first open, and stores the params as JSON text under backData.
        sdk(third).method(json("{'method':'back','data':{'index':0}}"));
        assertFalse(third.isFinishing());
        sdk(third).method(json("{'method':'back','data':{'index':2,'params':{'seat':'3A'}}}"));
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        assertEquals("{\"seat\":\"3A\"}", PrefsStore.getInstance().getString(main, "backData"));

        ABaseActivity sales = screen();
        // openSalesPage ends only the screen it was called from. exit then ends first but not the
        // main screen beneath it.
        sdk(sales).method(json("{'method':'openSalesPage'}"));
        assertTrue(sales.isFinishing());
        assertFalse(first.isFinishing());
        sdk(first).method(json("{'method':'exit'}"));
        assertTrue(first.isFinishing());
        assertFalse(main.isFinishing());

        // openIndexPage starts a new main activity and finishes the current one.
        sdk(main).method(json("{'method':'openIndexPage'}"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void promotionAndVerificationPagesOpenWithoutTitleBarAndClose() throws Exception {
        MainActivity main = Pages.main();
        String[][] pages = {{"openAdInfoPage", "closeAdInfoPage", "promotions/ad-info.html"},
                {"openVerificationPage", "closeVerificationPage", "promotions/verification-successful.html"}};
        // Each row holds the open method, the close method, and the page path under the asset view
        // directory that the started intent must carry.
        for (String[] page : pages) {
            sdk(main).method(json("{'method':'" + page[0] + "'}"));
            Intent intent = next();
            assertEquals("file:///android_asset/page/view/" + page[2], intent.getStringExtra("url"));
            // Host.start launches the intent so the promo screen itself can be checked: it has no
            // title bar, enters with the slide-from-bottom animation, and closing it leaves main
            // running.
            Activity promo = Host.start(intent);
            assertEquals(View.GONE, promo.findViewById(R.id.commonTitleBar).getVisibility());
            assertEquals(R.anim.slide_bottom_in, shadowOf(promo).getPendingTransitionEnterAnimationResourceId());
            sdk(promo).method(json("{'method':'" + page[1] + "'}"));
            assertTrue(promo.isFinishing());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void dialogsAnswerThePageCallbacks() {
        MainActivity main = Pages.main();
        sdk(main).method(json("{'method':'alert','data':{'msg':'Seat saved','btnName':'Fine','callBack':'Global.done'}}"));
        // The alert's message comes from msg and its button label from btnName. Clicking OK must
        // dismiss it and call callBack with no arguments.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Seat saved", text(main, R.id.alert_message));
        assertEquals("Fine", text(main, R.id.alert_ok_btn));
        alert.findViewById(R.id.alert_ok_btn).performClick();
        Pages.idle();
        assertEquals("javascript:Global.done();", last());
        assertFalse(alert.isShowing());

        int[] buttons = {R.id.alert_right_btn, R.id.alert_left_btn};
        // Pass 0 clicks the right button, labelled with okTitle, and expects argument 1. Pass 1
        // clicks the left button, labelled with cancelTitle, and expects 0, so the expected answer
        // is 1 - i.
        for (int i = 0; i < 2; i++) {
            // In these texts a run of three # stands for a double quote and a run of two for an
            // apostrophe. ###on### can only come out as "on" if the three-hash runs are replaced
            // before the two-hash ones; replacing ## first would leave stray # characters.
            sdk(main).method(json("{'method':'confirm','data':{'title':'Go##s ###on###','msg':'Say ###yes## it##s',"
                    + "'okTitle':'Yes','cancelTitle':'No','callBack':'Global.answer'}}"));
            assertEquals("Go's \"on\"", text(main, R.id.alert_title));
            assertEquals("Say \"yes' it's", text(main, R.id.alert_message));
            assertEquals(i == 0 ? "Yes" : "No", text(main, buttons[i]));
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            Pages.idle();
            assertEquals("javascript:Global.answer(" + (1 - i) + ");", last());
        }

        // A confirm without a title or callBack still shows its message.
        sdk(main).method(json("{'method':'confirm','data':{'msg':'Go on?','okTitle':'Yes','cancelTitle':'No'}}"));
        assertEquals("Go on?", text(main, R.id.alert_message));

        sdk(main).method(json("{'method':'showMessage','data':{'msg':'Saved'}}"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        sdk(main).toast("Hello", Toast.LENGTH_LONG);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Hello", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // A duration other than the two toast constants falls back to LENGTH_SHORT.
        sdk(main).toast("Hi", 7);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        sdk(main).method(json("{'method':'log','data':{'msg':'page ready'}}"));
        // The log method writes msg as a log line under a fixed tag.
        assertTrue(ShadowLog.getLogsForTag("coachline-customer-info").stream().anyMatch(l -> l.msg.equals("page ready")));
    }
}
