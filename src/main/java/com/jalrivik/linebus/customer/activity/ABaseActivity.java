/*
 * Hosts one web page screen that is set up entirely from Intent extras: onCreate reads url, title,
 * button types, background and animation indices, sets up the TitleBar, and hands the url to the
 * inherited page. Native events reach the page by loading javascript: URLs into it. A broadcast
 * receiver forwards push updates to Global.pushNotification, and the Facebook and Google sign-in
 * callbacks send a status-coded body to Global.onFacebookLoginData and Global.onGoogleLoginData.
 * Every value placed in those calls goes through escapeJs first. The receiver registered in
 * onCreate is unregistered in onDestroy, and the animation indices stored in onCreate are reused,
 * shifted, in onPause.
 */
package com.jalrivik.linebus.customer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.SoftKeyboardResizer;
import com.jalrivik.linebus.customer.view.component.TitleBar;

import e.a.a.e_2;

import java.util.Iterator;

import org.json.JSONObject;

public class ABaseActivity extends BaseActivity {
    /**
     * Animation indices read from the extras in onCreate (defaults 3 and 2) and kept so onPause
     * can derive the transition for leaving this screen.
     */
    private int animInIndex;
    private int animOutIndex;
    /**
     * Registered in onCreate for UPDATE_PUSH_INFO with PUSH_PERMISSION, so only senders holding
     * that permission reach it. Amount and balance may be absent; escapeJs then returns null and
     * string concatenation writes the text null into the JS argument.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                String amount = intent.getStringExtra("amount");
                String balance = intent.getStringExtra("balance");
                // Each extra is wrapped in single quotes, so escaping keeps a quote inside a value
                // from ending the argument early; for example, type top'up arrives in the JS call
                // as 'top\'up'.
                page.loadUrl("javascript:Global.pushNotification('"+escapeJs(type)+"','"+escapeJs(amount)+"','"+escapeJs(balance)+"')");
            }
        }
    };

    // Escapes a value so it can be placed inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first. If this came after the quote step, the backslash just
        // added would be doubled too. Example: a\b'c becomes a\\b\'c. Raw line breaks are escaped
        // because they would end the JS string literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Status convention shared with the page: 0 starts the profile request and leads to a body
     * with status 0 plus profile fields, and any other resultCode sends a body holding only status
     * 1.
     */
    @Override
    public void onFacebookLoginResult(int resultCode, AccessToken token) {

        if (resultCode==0){
            GraphRequest request = GraphRequest.newMeRequest(token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                            try {
                                // When response.h() is non-null, it is logged and the page gets
                                // status 1.
                                if (response.h() != null) {
                                    Logger.logInfoTag("facebook sign -->",response.h().toString());
                                    // Calling back in with 1 reuses the else branch, so the error
                                    // and exception paths send the same status-1 body as a failed
                                    // login.
                                    onFacebookLoginResult(1, token);
                                } else if (response.g().getResponseCode() == 200) {
                                    // Every returned field is logged as key=value before the body
                                    // is built.
                                    Iterator<String> iterator = jsonObject.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        Logger.logInfoTag("facebook sign -->",key + "=" + jsonObject.getString(key) + "  ");
                                    }

                                    e_2 jsonBody = new e_2();
                                    jsonBody.put("status",0);
                                    jsonBody.put("id",token.r());
                                    // Profile fields are copied only when present, so missing keys
                                    // are left out of the body rather than sent empty. first_name
                                    // and last_name are renamed to firstName and lastName for the
                                    // page.
                                    if(jsonObject.has("email")){
                                        jsonBody.put("email",jsonObject.getString("email"));
                                    }
                                    if(jsonObject.has("first_name")){
                                        jsonBody.put("firstName",jsonObject.getString("first_name"));
                                    }
                                    if(jsonObject.has("last_name")){
                                        jsonBody.put("lastName",jsonObject.getString("last_name"));
                                    }
                                    if(jsonObject.has("name")){
                                        jsonBody.put("name",jsonObject.getString("name"));
                                    }
                                    Logger.logInfoTag("facebook sign -->",jsonBody.a());
                                    // The body text is escaped because it is wrapped in single
                                    // quotes as the only argument of the JS call.
                                    page.loadUrl("javascript:Global.onFacebookLoginData('" + escapeJs(jsonBody.a()) + "')");
                                }
                            } catch (Exception e) {
                                // Any exception is logged, and the page gets status 1.
                                Logger.logException(e.getMessage(), e);
                                onFacebookLoginResult(1, token);
                            }

                        }
                    });
            Bundle parameters = new Bundle();
            // Of these requested fields, the callback copies only email, first_name, last_name and
            // name into the body.
            parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
            request.setParameters(parameters);
            request.i();
        }
        else {
            e_2 jsonBody = new e_2();
            jsonBody.put("status",1);
            page.loadUrl("javascript:Global.onFacebookLoginData('" + escapeJs(jsonBody.a()) + "')");
        }
    }

    @Override
    public void onGoogleSignInResult(GoogleSignInResult result) {
        // The branch below follows result.b(). On true, the account fields go to the page with
        // status 0; otherwise a body holding only status 1 is sent.
        Logger.logInfoTag("google sign -->","handleSignInResult:" + result.b());
        // 登录结果
        if(result.b()){
            Logger.logInfoTag("google sign -->","成功");
            // 登录成功
            GoogleSignInAccount acct = result.a();
            // When the account is null, nothing is sent, so the page gets no callback for this
            // attempt.
            if (acct!=null){
                //用户唯一标识
                Logger.logInfoTag("google sign -->","用户Id是:" + acct.x0());
                // Only whether an ID token exists is logged; its value is masked as ***.
                Logger.logInfoTag("google sign -->","用户IdToken是:" + (acct.y0() == null ? "null" : "***"));
                Logger.logInfoTag("google sign -->","fullName是:" + acct.M());
                Logger.logInfoTag("google sign -->","givenName是:" + acct.w0());//名字
                Logger.logInfoTag("google sign -->","familyName是:" + acct.v0());//姓氏
                Logger.logInfoTag("google sign -->","用户email是:" + acct.r0());
                // Keys match the Facebook body where they overlap (id, firstName, lastName,
                // email), plus fullName. Unlike the Facebook path, values are put without presence
                // checks.
                e_2 jsonBody = new e_2();
                jsonBody.put("status",0);
                jsonBody.put("id",acct.x0());
                jsonBody.put("fullName",acct.M());
                jsonBody.put("firstName",acct.w0());
                jsonBody.put("lastName",acct.v0());
                jsonBody.put("email",acct.r0());
                Logger.logInfoTag("google sign -->",jsonBody.a());
                page.loadUrl("javascript:Global.onGoogleLoginData('" + escapeJs(jsonBody.a()) + "')");

            }
        } else {
            //没有成功 显示错误码或者状态
            e_2 jsonBody = new e_2();
            jsonBody.put("status",1);
            Logger.logInfoTag("google sign -->",jsonBody.a());
            page.loadUrl("javascript:Global.onGoogleLoginData('" + escapeJs(jsonBody.a()) + "')");
            // The failure detail from result.y() is only logged and is not passed to the page.
            Logger.logInfoTag("google sign -->","没有成功" + result.y());
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes to page.onLeftClick instead of super.onBackPressed, so this activity
        // is not finished here.
        page.onLeftClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        ActivityStack.getInstance().push(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrivik.linebus.customer.UPDATE_PUSH_INFO");
        registerReceiver(pushReceiver, intentFilter, PUSH_PERMISSION, null);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // Defaults: leftBtnType 1 shows the back arrow, rightBtnType 0 matches no switch case so
        // no right button appears, and defaultBgResId -1 means a plain #EEEEEE background.
        int leftBtnType = getIntent().getIntExtra("leftBtnType", 1);
        int rightBtnType = getIntent().getIntExtra("rightBtnType", 0);
        int defaultBgResId = getIntent().getIntExtra("defaultBgResId", -1);

        ImageView imgDefaultBg = findViewById(R.id.imgDefaultBg);
        if (defaultBgResId == -1)
            imgDefaultBg.setImageDrawable(new ColorDrawable(Color.parseColor("#EEEEEE")));
        else
            imgDefaultBg.setImageResource(defaultBgResId);

        TitleBar titleBar = findViewById(R.id.commonTitleBar);
        View statusBar = findViewById(R.id.statusBar);

        if (leftBtnType == 1) {
            titleBar.setLeftBtn(R.drawable.title_back);
        }

        // An empty or missing title hides both the title bar and the status bar strip;
        // LauncherActivity passes title "" for its promotion pages to get this.
        if (TextUtils.isEmpty(title)) {
            statusBar.setVisibility(View.GONE);
            titleBar.hide();
        } else {
            titleBar.setTitle(title, false);
        }
        // Below KITKAT the status bar strip is hidden even when a title is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.GONE);
        }

        // Only values 1 to 6 add a right button, as either an icon or a text label; any other
        // value leaves it unset.
        switch (rightBtnType) {
            case 1:
                titleBar.setRightBtn(R.drawable.round_trip);
                break;
            case 2:
                titleBar.setRightBtn("Clear");
                break;
            case 3:
                titleBar.setRightBtn(R.drawable.btn_moive_change);
                break;
            case 4:
                titleBar.setRightBtn("Done");
                break;
            case 5:
                titleBar.setRightBtn("Track");
                break;
            case 6:
                titleBar.setRightBtn(R.drawable.track_map);
                break;
        }
        page = findViewById(R.id.commonPage);
        WebSettings settings = page.getSettings();
        // The suffix is appended to the default user agent, so loaded pages see the stock agent
        // followed by this marker.
        String agent = settings.getUserAgentString();
        settings.setUserAgentString(agent + " UBT/OCC Player/2.0/UBT-Android BUS_APP");
        page.setTitleBar(titleBar);
        page.setUrl(url);

        // LauncherActivity passes 7 and 8 here. With no extras the pair is 3 and 2, the same pair
        // MapForStationDetailsActivity uses.
        animInIndex = getIntent().getIntExtra("animInIndex", 3);
        animOutIndex = getIntent().getIntExtra("animOutIndex", 2);
        overrideActivityAnimation(animInIndex, animOutIndex);
        SoftKeyboardResizer.apply(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shift the animation indices for the transition away from this screen
        int outIndex = animOutIndex == 0 ? animOutIndex : animOutIndex - 1;
        int inIndex = animInIndex == 0 ? animInIndex : animInIndex + 1;
        overrideActivityAnimation(outIndex, inIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus is requested on every resume before reloadWithBackData, so key input goes to the
        // page after returning from another screen.
        page.setFocusable(true);
        page.requestFocus();
        page.reloadWithBackData();
    }
}
