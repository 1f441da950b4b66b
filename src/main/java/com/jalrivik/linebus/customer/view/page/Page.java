/*
 * Hosts the app's HTML pages in a WebView and bridges them to native code and a title bar. Loads
 * go through setUrl: movie-host URLs are first probed by a background UrlFetcher, which later
 * loads the page or an offline page, while other URLs load at once. When a page finishes, a
 * delayed task pushes app config, then stored user data, then calls Global.init, so page scripts
 * must define Global. Navigation hooks divert PayPal, phone, mail and PDF links. Asset pages are
 * served from an installed copy under filesDir when one exists.
 */
package com.jalrivik.linebus.customer.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrivik.linebus.customer.activity.ABaseActivity;
import com.jalrivik.linebus.customer.webbridge.JsBridge;
import com.jalrivik.linebus.customer.webbridge.WebViewJsBridge;
import com.jalrivik.linebus.customer.login.AppUtil;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.CommonUtils;
import com.jalrivik.linebus.customer.login.ServerConfig;
import com.jalrivik.linebus.customer.login.PrefsStore;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.NetworkUtil;
import com.jalrivik.linebus.customer.login.NavListener;
import com.jalrivik.linebus.customer.view.component.LoadingView;
import com.jalrivik.linebus.customer.view.component.TitleBar;

import e.a.a.a_2;
import e.a.a.e_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Page extends WebView implements NavListener {

    /**
     * Must be an Activity, because onPageFinished casts it to read the launching intent.
     */
    protected Context context;
    protected TitleBar titleBar;
    /**
     * Created on the thread that builds the view; UrlFetcher posts its result tasks here from its
     * background thread.
     */
    Handler handler = new Handler();
    /**
     * True while a loading indicator is up for a remote or movie load; checked before showing
     * another, and cleared on finish, on movie errors and when a fetch completes.
     */
    boolean loading;
    /**
     * Last URL given to setUrl; loadPlainUrl, onLeftClick and reloadCurrentUrl read it.
     */
    private String url;
    private WebViewJsBridge sdkInterface = null;
    /**
     * onJsAlert only defers to the base client, so alerts keep their default behaviour.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    };
    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            // Clearing the flag lets the next remote load show its indicator again.
            loading = false;
            // Delay before data is pushed: 100 ms normally, 450 ms when the brand contains Meizu
            // or the URL is on the movie host.
            int time = 100;
            //魅族手机和影视页面延时更长
            if (Build.BRAND.contains("Meizu"))
                time = 450;
            if (isMovieUrl(url))
                time = 450;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // setDefaultData and setUserData are both called before Global.init runs.
                    pushDefaultData();
                    setUserDefaultData(context);
                    // The param extra is, for example, the string a paypal-pay interception
                    // attaches; the cast fails if context is not an Activity.
                    String param = ((Activity) context).getIntent().getStringExtra("param");
                    String initData = null;
                    if (param != null && !param.equals(""))
                        initData = toJsonLiteral(param);
                    // initData goes in unquoted as a JS literal, with each single quote turned
                    // into \' first. A missing, empty or unconvertible param calls Global.init
                    // with no argument.
                    if (initData != null)
                        loadUrl("javascript:Global.init("+initData.replaceAll("'", "\\\\'")+");");
                    else loadUrl("javascript:Global.init();");


                }
            }, time);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Remote loads get an indicator that auto-hides after 5000 ms, and the flag stops a
            // second one while one is up.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                //如果不是加载本地资源，显示加载框，5000毫秒后消失
                if(!loading){
                    loading = true;
                    Page.this.showLoadingTimed(5000);
                }
            }
            // This runs after the http(s) check, so for a URL starting with the movie host the
            // flag is already set and nothing more is shown. Only a non-http URL containing the
            // host gets the untimed indicator here.
            if (isMovieUrl(url)) {
                if(!loading){
                    showLoading();
                    loading = true;
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logErrorTag("错误页面:",failingUrl+" ==>"+description);
            // On movie URLs the indicator is always dropped. Connect, timeout, host-lookup and IO
            // errors swap in the bundled offline page, and other codes load nothing.
            if (isMovieUrl(failingUrl)) {
                loading = false;
                hideLoading();

                if (errorCode==WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_IO )
                    loadUrl("file:///android_asset/page/view/movie/movie-wifi-error.html");

            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // An installed page package (filesDir/page) is shown in place of the pages in the assets.
            if (url.startsWith("file:///android_asset/page/")) {
                File file = new File(context.getFilesDir(), Uri.parse(url).getPath().substring("/android_asset/".length()));
                if (file.isFile()) {
                    try {
                        // The MIME type comes from the URL's extension. If opening the file fails,
                        // the error is logged and the request falls back to the asset.
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", new FileInputStream(file));
                    } catch (IOException e) {
                        Logger.logException(e.getMessage(), e);
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("---------------"+url);
            // Checks are substring tests run in order, so a URL containing paypal-cancel wins over
            // any later match. Each handled case returns true so the WebView does not load it
            // itself.
            Intent intent = null;
            // 1.拦截paypal取消页面
            if (url.contains("paypal-cancel")) {
                // Opens the bundled cancel page in a new ABaseActivity, with the title, asset url,
                // and bar and animation settings as extras.
                intent = new Intent(context, ABaseActivity.class);
                intent.putExtra("title", "PayPal");
                intent.putExtra("url", "file:///android_asset/page/view/sale/paypal-cancel.html");
                intent.putExtra("titleBarType", 1);
                intent.putExtra("leftBtnType", 0);
                intent.putExtra("rightBtnType", 0);
                intent.putExtra("lightBar", 1);
                intent.putExtra("animInIndex", 3);
                intent.putExtra("animOutIndex", 2);
                context.startActivity(intent);
                return true;
            }
            //2.拦截paypal支付页面
            else if (url.contains("paypal-pay")) {
                intent = new Intent(context, ABaseActivity.class);
                // The PayPal URL's query parameters are wrapped in an e_2, and its a() string
                // travels as the param extra, the name onPageFinished reads for Global.init.
                Map paramsUrl = CommonUtils.parseQuery(url);
                a_2 jsonBody = new e_2(paramsUrl);
                String jsonBodyString = jsonBody.a();
                intent.putExtra("title", "Your payment is Paying");
                intent.putExtra("url", "file:///android_asset/page/view/sale/paypal-pay.html");
                intent.putExtra("titleBarType", 1);
                intent.putExtra("leftBtnType", 0);
                intent.putExtra("rightBtnType", 0);
                intent.putExtra("lightBar", 1);
                intent.putExtra("animInIndex", 3);
                intent.putExtra("animOutIndex", 2);
                intent.putExtra("param", jsonBodyString);
                context.startActivity(intent);
                return true;
            }
            //拦截电话跳转到dial
            else if (url.contains("tel:")) {
                // Hands the tel: URL to the dialer without placing the call.
                Intent extIntent = new Intent(Intent.ACTION_DIAL);
                extIntent.setData(Uri.parse(url));
                context.startActivity(extIntent);

                return true;
            }
            //拦截邮件跳转
            else if (url.contains("mailto:")) {
                // ACTION_SENDTO with the mailto: URI lets a mail app compose to that address.
                Intent extIntent = new Intent(Intent.ACTION_SENDTO);
                extIntent.setData(Uri.parse(url));
                context.startActivity(extIntent);

                return true;
            }
            //拦截pdf
            else if(url.endsWith(".pdf")) {
                // Only URLs ending exactly in .pdf match; one with a query after .pdf falls
                // through to the WebView.
                Uri u = Uri.parse(url);
                Intent extIntent = new Intent(Intent.ACTION_VIEW, u);
                context.startActivity(extIntent);

                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private View.OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed, so default handling continues.
            return false;
        }
    };

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
        // Both bridges get this Page, and sdk and user become the JavaScript globals that page
        // scripts call. The sdk bridge is also kept for getSdkJsInterface.
        sdkInterface = new WebViewJsBridge(context, this);
        addJavascriptInterface(sdkInterface, "sdk");
        addJavascriptInterface(new JsBridge(context, this), "user");
    }

    private void initSettings() {
        setBackgroundColor(Color.TRANSPARENT);
        // Fixes text zoom at 100% so the system font size does not rescale page layout.
        getSettings().setTextZoom(100);
        getSettings().setAllowUniversalAccessFromFileURLs(false);


        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        getSettings().setDomStorageEnabled(true);

        // Pages are always fetched fresh, not from the HTTP cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        setOnLongClickListener(longClickListener);
        setWebChromeClient(chromeClient);
        setWebViewClient(viewClient);
        // From API 16 up, the same setting is applied again through reflection; any exception is
        // logged and setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(getSettings(), false);
                }
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * Returns a() of what a_2.d makes of param when that is an a_2. Any other result or exception
     * yields null, and onPageFinished then calls Global.init with no argument.
     */
    private String toJsonLiteral(String param) {
        try {
            Object parsed = a_2.d(param);
            if (parsed instanceof a_2)
                return ((a_2) parsed).a();
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * A substring test, so the host matches anywhere in the URL, including in a query string.
     */
    private boolean isMovieUrl(String url) {
        return url.contains("http://media.example");
    }

    /**
     * Builds one map from ServerConfig, AppUtil and the stored config entry and passes it to
     * Global.setDefaultData inside a single-quoted JS string.
     */
    private void pushDefaultData() {
        // Read before it is set to 1 at the end, so the page sees the previous value on this push.
        int isStarted = PrefsStore.getInstance().getInt(context, "isStarted");
        Map map = new HashMap();
        map.put("envType", ServerConfig.environmentId);
        map.put("requestUrlRoot", ServerConfig.getBaseUrl());
        map.put("movieUrlRoot", "http://media.example");
        map.put("trackerUrlRoot", ServerConfig.trackBaseUrl);
        map.put("appVersion", AppUtil.getAppVersion(context));
        map.put("isStarted", isStarted);
        map.put("tid", ServerConfig.getInstance().getSessionToken());
        map.put("channelId", ServerConfig.getInstance().getPushToken());
        // The stored config string must convert to an e_2. Its entries are copied under page-side
        // keys, e.g. phone becomes companyPhone and haveLuggage becomes isUsedLuggage.
        e_2 configBody = (e_2) a_2.d(PrefsStore.getInstance().getString(context, "config"));
        map.put("timeZone", configBody.get("timeZone"));
        map.put("timeZoneId", configBody.get("timeZoneId"));
        map.put("companyPhone", configBody.get("phone"));
        map.put("companyEmail", configBody.get("email"));
        map.put("isUsedLuggage", configBody.get("haveLuggage"));
        map.put("passengerConfig", configBody.get("passengerConfig"));
        map.put("seatConfig", configBody.get("seatConfig"));
        map.put("accountConfig", configBody.get("accountConfig"));
        map.put("paymentConfig", configBody.get("paymentConfig"));
        map.put("pointConfigDto", configBody.get("pointConfigDto"));
        map.put("luggageConfig", configBody.get("luggageConfig"));
        map.put("trackerConfig", configBody.get("trackerConfig"));
        map.put("rescheduleConfig", configBody.get("rescheduleConfig"));
        map.put("encryptModel", configBody.get("encryptModel"));
        map.put("agreementConfig", configBody.get("agreementConfig"));
        map.put("cmsConfig", configBody.get("cmsConfig"));
        map.put("deviceId", AppUtil.getDeviceId(context));
        String json = new e_2(map).a();
        //换行符替换为空格
        json = json.replaceAll("\\\\n", " ");
        //去掉单引号，避免破坏js字符串
        json = json.replaceAll("'", "");
        // Example: JSON text a\nb's, with an escaped newline, arrives as a bs. setDefaultData
        // receives a string, not an object.
        loadUrl("javascript:Global.setDefaultData('" + json + "');");
        PrefsStore.getInstance().putInt(context, "isStarted", 1);
        Logger.logInfoTag("******* ****setDefaultData： ",json);
    }

    /**
     * Sends only the non-empty stored profile and session fields, plus two numeric flags, to
     * Global.setUserData. Runs after every page finish and on reloadWithBackData.
     */
    private void setUserDefaultData(Context context) {
        String id = PrefsStore.getInstance().getString(context, "id");
        String accessToken = PrefsStore.getInstance().getString(context, "accessToken");
        String account = PrefsStore.getInstance().getString(context, "account");
        String firstName = PrefsStore.getInstance().getString(context, "firstName");
        String lastName = PrefsStore.getInstance().getString(context, "lastName");
        String phone = PrefsStore.getInstance().getString(context, "phone");
        String purePhone = PrefsStore.getInstance().getString(context, "purePhone");
        String email = PrefsStore.getInstance().getString(context, "email");
        String sessionId = PrefsStore.getInstance().getString(context, "sessionId");
        String authCode = PrefsStore.getInstance().getString(context, "authCode");
        int thirdPartyLogin = PrefsStore.getInstance().getInt(context, "thirdPartyLogin");
        int isLogin = PrefsStore.getInstance().getInt(context, "isLogin");
        Map map = new HashMap();
        if (!TextUtils.isEmpty(id))
            map.put("id", id);
        if (!TextUtils.isEmpty(accessToken))
            map.put("accessToken", accessToken);
        if (!TextUtils.isEmpty(account))
            map.put("account", account);
        if (!TextUtils.isEmpty(firstName))
            map.put("firstName", firstName);
        if (!TextUtils.isEmpty(lastName))
            map.put("lastName", lastName);
        if (!TextUtils.isEmpty(phone))
            map.put("phone", phone);
        if (!TextUtils.isEmpty(purePhone))
            map.put("purePhone", purePhone);
        if (!TextUtils.isEmpty(email))
            map.put("email", email);
        if (!TextUtils.isEmpty(sessionId))
            map.put("sessionId", sessionId);
        if (!TextUtils.isEmpty(authCode))
            map.put("authCode", authCode);


        // String.valueOf of an int is never empty, so the stored int is always sent as text, e.g.
        // 1 becomes "1".
        map.put("thirdPartyLogin", !TextUtils.isEmpty(String.valueOf(thirdPartyLogin)) ? String.valueOf(thirdPartyLogin) : String.valueOf(0));
        map.put("isLogin", !TextUtils.isEmpty(String.valueOf(isLogin)) ? String.valueOf(isLogin) : String.valueOf(0));
        String mapString = new e_2(map).toString();

        //转义反斜杠和单引号，使其能放在js单引号字符串中
        String json = mapString.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
        // added for each quote would be doubled too. Example: O'Neil becomes O\'Neil.
        loadUrl("javascript:Global.setUserData('" + json + "');");

    }


    @Override
    public void onLeftClick() {
        // On an https page the left button closes the top activity with RESULT_OK; other pages get
        // Global.onLeftBtnClick. setUrl must have run first, since url is dereferenced.
        if (url.startsWith("https://")) {
            hideLoading();
            ActivityStack.getInstance().finishTop(Activity.RESULT_OK);
        } else {
            loadUrl("javascript:Global.onLeftBtnClick();");
        }
    }

    @Override
    public void onRightClick() {
        loadUrl("javascript:Global.onRightBtnClick();");
    }

    public WebViewJsBridge getSdkJsInterface() {
        return sdkInterface;
    }

    public void hideLoading() {
        LoadingView.hide(context);
    }

    /**
     * Loads the url field saved by setUrl and does not read its argument. Movie URLs load only
     * when a network is available; otherwise the offline page is shown.
     */
    public void loadPlainUrl(String url) {
        if (isMovieUrl(this.url)) {
            Logger.logDebug("-----------------movie begin-------------------"+1);
            if(NetworkUtil.isNetworkAvailable(context) ){
                Logger.logDebug("-----------------movie begin-------------------"+3);
                super.loadUrl(this.url);
                Logger.logDebug("-----------------movie begin-------------------"+4);
            } else {
                loadUrl("file:///android_asset/page/view/movie/movie-wifi-error.html");
            }
        } else {
            super.loadUrl(this.url);
        }
    }

    /**
     * Refreshes user data, then passes the stored backData text unquoted to Global.onReload, so it
     * has to be a valid JS expression. Removing the entry afterwards delivers it once.
     */
    public void reloadWithBackData() {
        setUserDefaultData(context);
        String backData = PrefsStore.getInstance().getString(context, "backData");

        loadUrl("javascript:Global.onReload("+backData+");");

        PrefsStore.getInstance().remove(context, "backData");
    }

    /**
     * Movie URLs show an untimed indicator and are probed by UrlFetcher on a new thread, which
     * later posts the real load or the offline page to handler.
     */
    public void setUrl(String url) {
        this.url = url;
        if (isMovieUrl(url)) {
            Logger.logDebug("-----------------movie begin-------------------");
            if(!loading){
                loading = true;
                Page.this.showLoading();
            }
            new Thread(new UrlFetcher(this, url)).start();
        } else {
            loadPlainUrl(url);
        }
    }

    public void reloadCurrentUrl() {
        // Takes the setUrl path again, so a movie URL is probed again.
        setUrl(this.url);
    }

    public void showLoading() {
        LoadingView.show(context, this);
    }

    /**
     * Hides the indicator after delayMillis even if the load is still running.
     */
    public void showLoadingTimed(int delayMillis) {
        LoadingView.show(context, this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingView.hide(context);
            }
        }, delayMillis);
    }

    public void setBarTitle(String title) {
        // Needs setTitleBar first, because titleBar starts null.
        titleBar.setTitle(title, false);
    }

    public void setTitleBar(TitleBar titleBar) {
        // Registers this page for the bar's clicks, which arrive as onLeftClick and onRightClick.
        this.titleBar = titleBar;
        titleBar.setNavListener(this);
    }

}
