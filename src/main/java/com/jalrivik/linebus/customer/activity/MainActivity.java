/*
 * Root screen that shows the bundled index page in a Page added to the content layout, and stores
 * that Page in the inherited page field as well. A receiver registered in onCreate and
 * unregistered in onDestroy forwards the paramsJson extra of ecm.push.action.movie broadcasts to
 * SmartBar.pushCallBack on that page, escaped for a single-quoted JS string. Leaving with the back
 * key takes two presses within three seconds: the first shows a notice and schedules a message
 * that resets exitPending.
 */
package com.jalrivik.linebus.customer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.view.page.Page;

public class MainActivity extends BaseActivity {
    private Page webPage;

    /**
     * True between a first back press and the what=2 message that clears it 3000 ms later.
     */
    private boolean exitPending = false;
    private Handler exitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                Logger.logInfoTag("gunther-customer-info", "isExit = false");
                exitPending = false;
            }
            return false;
        }
    });
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra("paramsJson");
            // Broadcasts without paramsJson are ignored.
            if (action != null) {
                webPage.loadUrl("javascript:SmartBar.pushCallBack('" + escapeJs(action) + "');");
            }
        }
    };

    // Escapes a value so it can be placed inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 创建加载指定网页的Page并添加到内容区域
     *
     * @param url 网页路径
     * @return 新的Page
     */
    private Page createPage(String url) {

        // The local name shadows the field; onCreate assigns the returned Page to the field.
        Page webPage = new Page(this, null);
        webPage.setUrl(url);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout viewContent = findViewById(R.id.viewContent);

        // Added full-size to viewContent, so the page fills the content area.
        viewContent.addView(webPage, lp);

        return webPage;
    }

    /**
     * 点击back键退出app
     */
    @Override
    public void onBackPressed() {
        Logger.logInfoTag("gunther-customer-info", String.valueOf(exitPending));
        // Example: a press at 0 s shows the toast, and a press at 2 s exits via super. A press at
        // 4 s only shows the toast again, because the message cleared the flag at 3 s.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.msg_exit_notice), Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(2, 3000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both fields refer to the same Page, so code using the inherited page and code using
        // webPage act on one view.
        page = webPage = createPage("file:///android_asset/page/view/index.html");

        ActivityStack.getInstance().push(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ecm.push.action.movie");
        registerReceiver(pushReceiver, intentFilter, PUSH_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume reloads with back data, including the first one after onCreate.
        webPage.reloadWithBackData();
    }
}
