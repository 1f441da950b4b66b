/*
 * Connects an H5 page shown in a Page view to native screens, dialogs, permissions, location,
 * calendar and analytics. The page either calls a public @JavascriptInterface method directly or
 * calls method(json), which reads a "method" name and a "data" string and dispatches to a handler;
 * private handlers are reachable only that way, since WebView exposes public methods alone.
 * Handlers parse their payload, start activities from the stored context or show dialogs, and
 * answer by loading "javascript:callBack(...)" URLs into the same page. Handlers cast the context
 * to Activity, BaseActivity or ABaseActivity, so the bridge must be built with such an activity.
 * The only state kept between calls is calendarParams, written by addCalendarEvent and read by the
 * public showAddCalendarResult in the same or a later call.
 */
package com.jalrivik.linebus.customer.webbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.android.gms.analytics.h_2;
import com.google.android.gms.analytics.k;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.App;
import com.jalrivik.linebus.customer.activity.ABaseActivity;
import com.jalrivik.linebus.customer.activity.BaseActivity;
import com.jalrivik.linebus.customer.activity.MainActivity;
import com.jalrivik.linebus.customer.activity.MapForStationDetailsActivity;
import com.jalrivik.linebus.customer.activity.MapForStationSelectActivity;
import com.jalrivik.linebus.customer.activity.MapForTrackActivity;
import com.jalrivik.linebus.customer.activity.PlayerActivity;
import com.jalrivik.linebus.customer.activity.PlayerObletraActivity;
import com.jalrivik.linebus.customer.activity.ScanActivity;
import com.jalrivik.linebus.customer.activity.WebActivity;
import com.jalrivik.linebus.customer.model.VideoParam;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.BirthdayPicker;
import com.jalrivik.linebus.customer.login.CalendarHelper;
import com.jalrivik.linebus.customer.login.CardDateSelector;
import com.jalrivik.linebus.customer.login.CommonUtils;
import com.jalrivik.linebus.customer.login.DatePickerCard;
import com.jalrivik.linebus.customer.login.DateUtils;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.PrefsStore;
import com.jalrivik.linebus.customer.login.UpdateChecker;
import com.jalrivik.linebus.customer.login.UpdateManager;
import com.jalrivik.linebus.customer.view.component.AlertDialogView;
import com.jalrivik.linebus.customer.view.component.ToastHelper;
import com.jalrivik.linebus.customer.view.page.Page;

import e.a.a.e_2;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 用于处理h5页面调用app的交互
 */
public class WebViewJsBridge
        implements CardDateSelector.DateSelectedListener,
        BirthdayPicker.OnBirthdaySelectedListener,
        DatePickerCard.OnDateConfirmListener {

    /**
     * Target of every callback script via loadUrl; also supplies the window token, view and post
     * queue for keyboard and title work.
     */
    private Page page;
    /**
     * Used to start activities and build dialogs; many handlers cast it to Activity, BaseActivity
     * or ABaseActivity.
     */
    private Context context;
    /**
     * Last addCalendarEvent payload; only the most recent one is kept, so a second request
     * replaces the first before showAddCalendarResult reads it.
     */
    private String calendarParams = "";
    public WebViewJsBridge(Context context, Page page) {
        super();
        this.context = context;
        this.page = page;
    }

    /**
     * Single entry point for most page calls; data is forwarded unchanged to the matching handler,
     * and an unknown method name falls through to default and gets no callback.
     */
    @JavascriptInterface
    public void method(String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        String method = JsonBody.I("method");
        String data = JsonBody.I("data");
        // Every call except log is logged with its raw JSON; log is skipped because log() already
        // writes its msg under the same tag, which would log that call twice.
        if (!method.equals("log")) {
            Logger.logInfoTag("coachline-customer-info", json);
        }
        switch (method) {
            // openIndexPage, openSalesPage, the verification and ad pages, both login cases and
            // exit take no payload, so their data is dropped.
            case "openPage":
                openPage(data);
                break;
            case "openIndexPage":
                openIndexPage();
                break;
            case "openSalesPage":
                openSalesPage();
                break;
            case "back":
                back(data);
                break;
            case "getAppVersion":
                getAppVersion(data);
                break;
            case "showScan":
                showScan(data);
                break;
            // Routes to the month/year card selector, not to the public showDateSelector method of
            // the same name, which opens a full day picker.
            case "showDateSelector":
                showCardDateSelector(data);
                break;
            case "addCalendarEvent":
                addCalendarEvent(data);
                break;
            case "isAddCalendar":
                isAddCalendar(data);
                break;
            case "log":
                log(data);
                break;
            case "alert":
                alert(data);
                break;
            case "showMessage":
                showMessage(data);
                break;
            case "confirm":
                confirm(data);
                break;
            case "playVideo":
                playVideo(data);
                break;
            case "toWifiSettingPage":
                toWifiSettingPage(data);
                break;
            case "checkVersion":
                checkVersion(data);
                break;
            case "checkMovieWifi":
                checkMovieWifi(data);
                break;
            case "reloadMovieWifi":
                reloadMovieWifi(data);
                break;
            case "openVerificationPage":
                openVerificationPage();
                break;
            case "closeVerificationPage":
                closeVerificationPage();
                break;
            case "openAdInfoPage":
                openAdInfoPage();
                break;
            case "closeAdInfoPage":
                closeAdInfoPage();
                break;
            case "googleAnalyticsAction"://自定义事件
                googleAnalyticsAction(data);
                break;
            case "googleAnalyticsViewProduct": //谷歌统计-浏览商品详情
                googleAnalyticsViewProduct(data);
                break;
            case "googleAnalyticsReviewProduct": //谷歌统计-点击商品详情
                googleAnalyticsReviewProduct(data);
                break;
            case "googleAnalyticsTransact":
                googleAnalyticsTransact(data);
                break;
            case "googleLogin":
                loginWithGoogle();
                break;
            case "facebookLogin":
                loginWithFacebook();
                break;
            case "exit":
                closePage();
                break;
            // Note the crossed names: openStationMapView opens the station select map and
            // openSimpleStationMapView the station details map.
            case "openStationMapView":
                openStationSelectMap(data);
                break;
            case "openSimpleStationMapView":
                openStationDetailMap(data);
                break;
            case "openTrackerMapView":
                openTrackMap(data);
                break;
            case "firebaseAnalytics":
                firebaseAnalytics(data);
                break;
            // Opens WebActivity with the raw data, unlike openPage, which builds ABaseActivity
            // extras.
            case "popWebPage":
                openWebPage(data);
                break;
            case "setTitleBarTitle":
                applyTitleBarTitle(data);
                break;
            default:
                break;
        }
    }

    /**
     * 打开H5页面
     *
     * @param json
     */
    @JavascriptInterface
    public void openPage(String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);
        String url = jsonObject.I("url");//H5页面地址
        String title = jsonObject.I("title");//H5页面标题
        // These four ints are forwarded as extras without interpretation; only noAnimation is
        // acted on here.
        int titleBarType = jsonObject.A("titleBarType");
        int leftBtnType = jsonObject.A("leftBtnType");
        int rightBtnType = jsonObject.A("rightBtnType");
        int lightBar = jsonObject.A("lightBar");
        int noAnimation = jsonObject.A("noAnimation");
        String param = jsonObject.I("params");

        // Maps known page paths to analytics codes by exact match; an unmatched url leaves
        // pageCode empty and no hit is sent, so "/view/index.html?x=1" gets no code.
        String pageCode = "";
        if (url.equals("/view/index.html")) pageCode = "home-page";
        else if (url.equals("/view/promotions/ad-info.html")) pageCode = "home-point-AD-page";
        else if (url.equals("/view/promotions/verification-successful.html"))
            pageCode = "check-movie-list";
        else if (url.equals("/view/sale-index.html")) pageCode = "ticket-home";
        else if (url.equals("/view/schedule-list.html")) pageCode = "ticket-schedule";
        else if (url.equals("/view/schedule-detail.html")) pageCode = "ticket-schedule-detail";
        else if (url.equals("/view/schedule-review.html")) pageCode = "ticket-review";
        else if (url.equals("/view/schedule-login.html")) pageCode = "ticket-review-login";
        else if (url.equals("/view/payment.html")) pageCode = "ticket-checkout";
        else if (url.equals("/view/payment-terms.html")) pageCode = "ticket-checkout-terms";
        else if (url.equals("/view/order-complete.html")) pageCode = "ticket-complete";
        else if (url.equals("/view/my-account-index.html")) pageCode = "myaccount-home";
        else if (url.equals("/view/login.html")) pageCode = "login";
        else if (url.equals("/view/register.html")) pageCode = "signup";
        else if (url.equals("/view/terms/terms.html")) pageCode = "terms";
        else if (url.equals("/view/my-booking-list.html")) pageCode = "myaccount-mybookings";
        else if (url.equals("/view/my-account-points.html")) pageCode = "myaccount-rewardpoints";
        else if (url.equals("/view/my-account-about.html")) pageCode = "myaccount-about";
        else if (url.equals("/view/schedule-feature.html")) pageCode = "myaccount-about-features";
        else if (url.equals("/view/about/faq.html")) pageCode = "myaccount-about-faq";
        else if (url.equals("/view/bus-tracker.html")) pageCode = "tracker-search";
        else if (url.equals("/view/bus-tracker-detail.html")) pageCode = "tracker-detail";
        else if (url.equals("movie-index")) pageCode = "movie-connect";
        else if (url.equals("/view/card-index.html")) pageCode = "vipcard";

        if (!pageCode.equals("")) {
            // Q0 receives the page code and O0 a freshly built h_2, the same Q0-then-O0 order the
            // analytics handlers use.
            App.getInstance().getTracker().Q0(pageCode);
            App.getInstance().getTracker().O0(new h_2().c());
        }
        Intent intent = new Intent(this.context, ABaseActivity.class);
        if (url.startsWith("http"))
            intent.putExtra("url", url);
        else if (url.equals("movie-index"))
            intent.putExtra("url", "http://cinema.example/en/html/main.html");
        else if (url.equals("movie-detail"))
            intent.putExtra("url", "http://cinema.example//coachline_app/view/movie-detail.html");
        else if (url.equals("movie-list"))
            intent.putExtra("url", "http://cinema.example//coachline_app/view/movie-list.html");
        else
            intent.putExtra("url", "file:///android_asset/page" + url);
        // Tests whether the fixed asset path contains url, so any url that is a substring of it
        // matches, e.g. "/view/sale/sale-index.html"; the sale check runs first, then the three
        // login paths, then movie-index, and with no match no defaultBgResId extra is set.
        if ("file:///android_asset/page/view/sale/sale-index.html".contains(url)) {
            intent.putExtra("defaultBgResId", R.drawable.sale_page_bg);
        } else if (("file:///android_asset/page/view/login/login.html").contains(url) ||
                ("file:///android_asset/page/view/schedule-login.html").contains(url) ||
                ("file:///android_asset/page/view/login/register.html").contains(url)) {
            intent.putExtra("defaultBgResId", R.drawable.login_page_bg);
        } else if (url.equals("movie-index")) {
            intent.putExtra("defaultBgResId", R.drawable.movie_page_bg);
        }
        intent.putExtra("title", title);
        intent.putExtra("titleBarType", titleBarType);
        intent.putExtra("leftBtnType", leftBtnType);
        intent.putExtra("rightBtnType", rightBtnType);
        intent.putExtra("param", param);
        intent.putExtra("lightBar", lightBar);
        // Enter animation index is 3, or 7 when noAnimation is exactly 1; 0 or any other value
        // keeps 3, and the exit index is always 2.
        int animInIndex = 3;
        if (noAnimation == 1) {
            animInIndex = 7;
        }
        intent.putExtra("animInIndex", animInIndex);
        intent.putExtra("animOutIndex", 2);
        this.context.startActivity(intent);
    }
    /**退出页面*/
    private void closePage(){
        // Passes -1, the same value back() passes when its index is 1 or -1.
        ActivityStack.getInstance().finishTop(-1);
    }

    /**
     * 打开首页
     */
    @JavascriptInterface
    private void openIndexPage() {
        // MainActivity is started from this context before finishAll runs on the stack.
        Intent intent = new Intent(this.context, MainActivity.class);
        this.context.startActivity(intent);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * 打开售票首页
     */
    @JavascriptInterface
    private void openSalesPage() {
        // Starts no activity; the page left showing is whatever finishAbove(1) leaves on the
        // stack.
        ActivityStack.getInstance().finishAbove(1);
    }

    /**
     * 关闭当前页面
     *
     * @param value
     */
    @JavascriptInterface
    public void back(String value) {
        e_2 jsonObject = e.a.a.a_2.i(value);
        int index = jsonObject.A("index");
        // Sign is ignored: -2 and 2 both become 2, so finishTop gets -2; an index of 0 passes 0.
        if (index < 0) {
            index = Math.abs(index);
        }
        e.a.a.a_2 params = jsonObject.H("params");
        // Without a params object the previously stored backData stays in PrefsStore; otherwise it
        // is replaced by the output of params.a().
        if (params != null) {
            PrefsStore.getInstance().putString(context,
                    "backData", params.a());
        }
        ActivityStack.getInstance()
                     .finishTop(-index);
    }

    /**
     * 启动二维码扫描页面
     *
     * @param json
     */
    @JavascriptInterface
    private void showScan(String json) {

        e_2 JsonBody = e.a.a.a_2.i(json);
        String callBack = JsonBody.I("callBack");
        String params = JsonBody.I("params");
        // Registered through the static ScanActivity.setResultCallback before the activity starts,
        // so it is in place for the result; it captures this bridge's page.
        ScanActivity.setResultCallback(new ScanActivity.ScanResultCallback() {
            @Override
            public void onScanResult(String value, String jsCallBack,String params) {
                // Only the two arguments go through escapeJsString, after stripQuotes on the
                // value; jsCallBack is inserted as the function name, and finishTop(-1) follows
                // the script.
                page.loadUrl("javascript:" + jsCallBack + "('" + escapeJsString(CommonUtils.getInstance().stripQuotes(value)) + "', '" + escapeJsString(params) + "');");
                ActivityStack.getInstance().finishTop(-1);
            }
        });

        // The scan screen uses fixed title-bar and animation settings; only callBack and params
        // come from the page.
        Intent intent = new Intent(this.context, ScanActivity.class);
        intent.putExtra("jsCallBack", callBack);
        intent.putExtra("title", "Scan");
        intent.putExtra("titleBarType", 1);
        intent.putExtra("leftBtnType", 1);
        intent.putExtra("rightBtnType", 0);
        intent.putExtra("params", params);
        intent.putExtra("lightBar", 1);
        intent.putExtra("animInIndex", 3);
        intent.putExtra("animOutIndex", 2);
        this.context.startActivity(intent);
    }

    /**
     * 将文本转为单引号JS字符串字面量的内容
     */
    private static String escapeJsString(String s) {
        // String.valueOf turns a null argument into the text "null", so null reaches the page as
        // that word instead of failing.
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == '-' || c == '_' || c == ',' || c == ':' || c == '/') {
                sb.append(c);
            } else {
                // Locale.ROOT keeps the four lowercase hex digits ASCII on any device locale; a
                // surrogate pair becomes two escapes, which JS joins again.
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 检查电影Wifi，回调固定返回"1"
     *
     * @param json
     */
    @JavascriptInterface
    public void checkMovieWifi(final String json) {
        // Performs no check: with a non-empty callBack the page always gets '1'; without one
        // nothing happens.
        e_2 jsonObject = e.a.a.a_2.i(json);
        final String callBack = jsonObject.I("callBack");
        // JavascriptInterface calls arrive on a WebView background thread, so loadUrl is moved to
        // the UI thread.
        if (!TextUtils.isEmpty(callBack)) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.loadUrl("javascript:" + callBack + "('1');");
                }
            });
        }
    }

    /**
     * Wifi设置页面
     *
     * @param json
     */
    @JavascriptInterface
    private void toWifiSettingPage(String json) {
        // json is ignored; the settings screen is opened from the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 刷新Wifi状态
     *
     * @param json
     */
    @JavascriptInterface
    public void reloadMovieWifi(String json) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // json is ignored; the page reloads its current URL on the UI thread.
                page.reloadCurrentUrl();
            }
        });
    }

    //版本升级
    @JavascriptInterface
    private void checkVersion(String json) {
        // Acts only when data is exactly the string "checkVersion"; any other payload is ignored.
        if ("checkVersion".equals(json)) {
            final UpdateChecker checker = new UpdateChecker(context);
            checker.checkForUpdate();
            checker.setCallback(new UpdateChecker.UpdateCallback() {
                @Override
                public void onUpdateChecked(final boolean hasUpdate) {
                    // No dialog appears without an update; the dialog is built on the main looper.
                    if(hasUpdate){
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //操作页面
                                final AlertDialogView dialog = new AlertDialogView(context);
                                dialog.setMessage("Update complete,Please restart this page");
                                dialog.showOkButton("Confirm", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirm removes the top ActivityStack entry, then
                                        // dismisses; the message asks the user to restart the
                                        // page.
                                        ActivityStack.getInstance().remove(ActivityStack.getInstance().top());
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    //打开广告页面
    @JavascriptInterface
    private void openAdInfoPage() {
        // Fixed ad page with empty title, title bar type 0 and animation indexes 7 and 8, unlike
        // openPage's 3 and 2.
        Intent intent = new Intent(this.context, ABaseActivity.class);
        intent.putExtra("url", "file:///android_asset/page/view/promotions/ad-info.html");
        intent.putExtra("title", "");
        intent.putExtra("titleBarType", 0);
        intent.putExtra("leftBtnType", 1);
        intent.putExtra("rightBtnType", 0);
        intent.putExtra("lightBar", 1);
        intent.putExtra("animInIndex", 7);
        intent.putExtra("animOutIndex", 8);
        this.context.startActivity(intent);
    }

    //关闭广告页面
    @JavascriptInterface
    private void closeAdInfoPage() {
        // Removes whatever is on top of ActivityStack, not a specific ad page;
        // closeVerificationPage does the same.
        ActivityStack.getInstance().remove(ActivityStack.getInstance().top());
    }

    //打开验证成功页面
    @JavascriptInterface
    private void openVerificationPage() {
        // Same fixed title-bar and animation settings as openAdInfoPage, with the verification
        // page url.
        Intent intent = new Intent(this.context, ABaseActivity.class);
        intent.putExtra("url", "file:///android_asset/page/view/promotions/verification-successful.html");
        intent.putExtra("title", "");
        intent.putExtra("titleBarType", 0);
        intent.putExtra("leftBtnType", 1);
        intent.putExtra("rightBtnType", 0);
        intent.putExtra("lightBar", 1);
        intent.putExtra("animInIndex", 7);
        intent.putExtra("animOutIndex", 8);
        this.context.startActivity(intent);
    }

    //关闭验证成功页面
    @JavascriptInterface
    private void closeVerificationPage() {
        // Same stack call as closeAdInfoPage, acting on whatever entry is on top.
        ActivityStack.getInstance().remove(ActivityStack.getInstance().top());
    }

    //获取设备位置信息
    @JavascriptInterface
    public void getLatLng(final String callBack) {
        // Without the permission it is asked for, and the page gets what was stored before.
        if (((BaseActivity) this.context).checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2203, this.context.getResources().getString(R.string.msg_permission_location))) {
            storeLastLocation();
        }
        String latStr = PrefsStore.getInstance().getString(this.context, "lat");
        String lngStr = PrefsStore.getInstance().getString(this.context, "lng");
        // Built by concatenation with string values, e.g. lat 1.3 and lng 103.8 give
        // {"lat":"1.3","lng":"103.8"}; the text is then wrapped in single quotes for the callback.
        String latLng = "{\"lat\":\"" + latStr + "\",\"lng\":\"" + lngStr + "\"}";
        // Posted through the page's own queue, so loadUrl runs on the UI thread.
        this.page.post(new Runnable() {
            @Override
            public void run() {
                page.loadUrl("javascript:" + callBack + "('" + latLng + "');");
            }
        });
    }

    /**
     * 保存设备最新的位置到lat/lng
     */
    private void storeLastLocation() {
        LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        // getProviders(true) lists only enabled providers; each one's cached fix is compared by
        // getTime and the newest wins, e.g. gps at 10:00 and network at 10:05 picks network.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        // With no cached fix from any provider, the stored lat and lng keep their earlier values.
        if (latest != null) {
            PrefsStore.getInstance().putString(context, "lat", String.valueOf(latest.getLatitude()));
            PrefsStore.getInstance().putString(context, "lng", String.valueOf(latest.getLongitude()));
        }
    }

    //获取app版本号
    @JavascriptInterface
    private void getAppVersion(String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        final String callBack = JsonBody.I("callBack");
        final String version = (new UpdateManager(context)).getVersionName();
        // Both version and callBack must be non-empty; the version is sent quoted, e.g.
        // cb('2.1.0').
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(callBack)) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.loadUrl("javascript:" + callBack + "('" + version + "');");
                }
            });
        }

    }

    /**
     * 是否添加日历
     *
     * @param json
     */
    @JavascriptInterface
    private void isAddCalendar(final String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        final String callBack = JsonBody.I("callBack");
        if (!TextUtils.isEmpty(callBack)) {
            // The whole payload, not one field, goes to hasEvent; the count is read on the calling
            // thread and passed unquoted, e.g. cb(1).
            final int count = CalendarHelper.getInstance().hasEvent(this.context, json);
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.loadUrl("javascript:" + callBack + "(" + count + ");");
                }
            });
        }
    }

    /**
     * 添加日历事件，需先获得日历读写权限
     *
     * @param json
     */
    @JavascriptInterface
    private void addCalendarEvent(String json) {
        /**
         * 保存参数
         */
        calendarParams = json;

        //添加系统日历
        if (((BaseActivity) this.context).checkAndRequestPermission(Manifest.permission.READ_CALENDAR, 2201, this.context.getResources().getString(R.string.msg_permission_calendar))) {
            Logger.logDebug("权限calendar read 已授予成功");
            if (((BaseActivity) this.context).checkAndRequestPermission(Manifest.permission.WRITE_CALENDAR, 2202, this.context.getResources().getString(R.string.msg_permission_calendar))) {
                Logger.logDebug("权限calendar write 已授予成功");
                showAddCalendarResult();
            }
        }
    }


    /**
     * 展示添加日历结果
     */
    public void showAddCalendarResult() {
        e_2 JsonBody = e.a.a.a_2.i(this.calendarParams);
        final String callBack = JsonBody.I("callBack");
        // The event is added on every run, even with an empty callBack; the dialog and callback
        // appear only when both eventId and callBack are non-empty.
        final String eventId = CalendarHelper.getInstance().addEvent(this.context, this.calendarParams);

        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(callBack)) {
            final AlertDialogView dialog = new AlertDialogView(this.context);
            dialog.setTitleAndMessage(null, "Add Success.");
            dialog.showOkButton("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback takes no arguments and runs only after OK is tapped.
                            page.loadUrl("javascript:" + callBack + "();");
                        }
                    });
                }
            });
        }
    }

    /**
     * 展示提示窗
     *
     * @param json
     */
    @JavascriptInterface
    public void alert(String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        final String callBack = JsonBody.I("callBack");      //回调函数名
        String msg = JsonBody.I("msg");     //提示信息
        String btnName = JsonBody.I("btnName");     //按钮名称
        final AlertDialogView dialog = new AlertDialogView(this.context);
        // The dialog has no title; msg and btnName come straight from the payload.
        dialog.setTitleAndMessage(null, msg);
        dialog.showOkButton(btnName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With an empty callBack, OK only closes the dialog.
                if (!TextUtils.isEmpty(callBack)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            page.loadUrl("javascript:" + callBack + "();");
                        }
                    });
                }
            }
        });
    }

    /**
     * 确认提示面板
     *
     * @param json
     */
    @JavascriptInterface
    private void confirm(String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        final String callBack = JsonBody.I("callBack");      //回调函数名
        final String msg = JsonBody.I("msg");     //提示信息
        final String title = JsonBody.I("title");     //标题内容
        final String okTitle = JsonBody.I("okTitle");     //确认按钮标题
        final String cancelTitle = JsonBody.I("cancelTitle"); //取消按钮标题
        final AlertDialogView dialog = new AlertDialogView(this.context);
        // "###" is replaced before "##", so "###" becomes a double quote rather than a single
        // quote plus "#"; e.g. "Say ###hi###" becomes Say "hi". A null title stays null.
        dialog.setTitleAndMessage(title == null ? null : title.replaceAll("###", "\"").replaceAll("##", "'"), msg.replaceAll("###", "\"").replaceAll("##", "'"));
        // The right button reports 1 and the left button 0 to the same callBack, each after
        // dismissing the dialog.
        dialog.setRightButton(okTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(callBack)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            page.loadUrl("javascript:" + callBack + "(1);");
                        }
                    });
                }
            }
        });
        dialog.showLeftButton(cancelTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(callBack)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            page.loadUrl("javascript:" + callBack + "(0);");
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开designated line 地图
     *
     * @param json
     */
    private void openStationDetailMap(final String json) {
        // The three map handlers pass the raw data string unparsed as the params extra.
        Intent intent = new Intent(this.context, MapForStationDetailsActivity.class);
        intent.putExtra("params", json);
        this.context.startActivity(intent);
    }
    /**
     * 打开route 站点地图
     *
     * @param json
     */
    private void openStationSelectMap(final String json) {
        Intent intent = new Intent(this.context, MapForStationSelectActivity.class);
        intent.putExtra("params", json);
        this.context.startActivity(intent);
    }

    /**
     * 打开追踪地图
     *
     * @param json
     */
    private void openTrackMap(final String json) {
        Intent intent = new Intent(this.context, MapForTrackActivity.class);
        intent.putExtra("params", json);
        this.context.startActivity(intent);
    }

    /**
     * 播放
     *
     * @param json
     */
    private void playVideo(final String json) {

        e_2 JsonBody = e.a.a.a_2.i(json);

        boolean isDrm = JsonBody.s("isDrm");

        String url = JsonBody.I("url");
        String title = JsonBody.I("title");
        // length supplies the start position; when it yields null, playback starts at 0.
        Integer startPosition = JsonBody.C("length");
        startPosition = startPosition == null ? Integer.valueOf(0) : startPosition;
        VideoParam videoParam = new VideoParam();
        videoParam.setUrl(url);
        videoParam.setStartPosition(startPosition);

        // With isDrm, PlayerObletraActivity gets settingsUrl as the name and autoplay on;
        // otherwise PlayerActivity gets the title and autoplay off.
        if (isDrm) {
            String settingsUrl = JsonBody.I("settingsUrl");
            videoParam.setName(settingsUrl);
            videoParam.setAutoPlay(true);
            this.context.startActivity(PlayerObletraActivity.createObletraPlayerIntent(this.context, videoParam));
        } else {
            videoParam.setTitle(title);
            videoParam.setAutoPlay(false);
            this.context.startActivity(PlayerActivity.createPlayerIntent(this.context, videoParam));
        }
    }

    @JavascriptInterface
    public void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; the number is placed in the tel: URI as given.
        Intent intent = new Intent(android.content.Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        this.context.startActivity(intent);
    }

    /**
     * 输出H5日志
     *
     * @param json
     */
    @JavascriptInterface
    public void log(final String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);
        String msg = jsonObject.I("msg");
        // Only msg is logged; any other payload fields are dropped.
        Logger.logInfoTag("coachline-customer-info", msg);
    }

    /**
     * 打开H5界面
     *
     * @param json
     */
    private void openWebPage(final String json) {
        Intent intent = new Intent(this.context, WebActivity.class);
        // The raw data string goes to WebActivity unparsed.
        intent.putExtra("params", json);
        this.context.startActivity(intent);
    }

    /**
     * 设置标题
     *
     * @param json
     */
    private void applyTitleBarTitle(String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        final String msg = JsonBody.I("title");
        // Posted to the page's queue because the title bar is a view and must change on the UI
        // thread.
        this.page.post(new Runnable() {
            @Override
            public void run() {
                page.setBarTitle(msg);
            }
        });
    }

    @JavascriptInterface
    public void toast(String message, int duration) {
        // Called directly by the page with two arguments; duration is handed to ToastHelper
        // unchanged.
        Toast toast = ToastHelper.makeToast((Activity) this.context, message, duration);
        toast.show();
    }

    @JavascriptInterface
    public void showMessage(final String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);
        String msg = jsonObject.I("msg");
        // Always uses the short duration, unlike toast, which takes one.
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the page's window token; HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
        // with SHOW_FORCED.
        imm.hideSoftInputFromWindow(this.page.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 弹出键盘
     */
    @JavascriptInterface
    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made by the user, so the system may decline it.
        imm.showSoftInput(this.page, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * firebase统计
     */
    @JavascriptInterface
    private void firebaseAnalytics(String json) {
        Logger.logInfo("firebaseAnalyticsData: " + json);
        //处理数据
        e_2 jsonObject = e.a.a.a_2.i(json);
        // Returns without logging when the payload or its params object is missing, so an event
        // without params is never sent.
        if (jsonObject == null) {
            return;
        }
        String event = jsonObject.I("event");
        e_2 params = jsonObject.H("params");

        if (params == null) {
            return;
        }
        Bundle bundle = new Bundle();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            // Every value is sent as its toString, e.g. {"qty":2} gives the string "2" under key
            // qty.
            Map.Entry item = (Map.Entry) iterator.next();
            bundle.putString((String) item.getKey(), item.getValue().toString());
        }
        App.getInstance().getFirebaseAnalytics().logEvent(event, bundle);
    }

    /**
     * 自定义事件
     *
     * @param json
     */
    @JavascriptInterface
    public void googleAnalyticsAction(final String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);
        String category = jsonObject.I("category");
        String action = jsonObject.I("action");
        String label = jsonObject.I("label");
        k tracker = App.getInstance().getTracker();
        com.google.android.gms.analytics.e_2 builder = new com.google.android.gms.analytics.e_2();
        builder.g(category);
        builder.f(action);
        builder.h(label);
        // One hit is built from category, action and label and handed to the same tracker openPage
        // uses.
        tracker.O0(builder.c());
    }

    /**
     * 浏览商品详情
     *
     * @param json
     */
    @JavascriptInterface
    public void googleAnalyticsViewProduct(String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);

        String scheduleId = jsonObject.I("scheduleId");
        String busLineName = jsonObject.I("busLineName");
        String cityDetail = jsonObject.I("cityDetail");
        // Product fields come from the payload plus the fixed "CoachLine"; h_2.a adds the product
        // with the list name "Search Results".
        com.google.android.gms.analytics.l.a_2 product = new com.google.android.gms.analytics.l.a_2()
                .d(scheduleId)
                .e(busLineName)
                .c(cityDetail)
                .b("CoachLine");
        com.google.android.gms.analytics.g_2 builder = new h_2()
                .a(product, "Search Results");
        k tracker = App.getInstance().getTracker();
        //设置自定义屏幕
        App.getInstance().getTracker().Q0("Impression Screen");
        tracker.O0(builder.c());
    }

    /**
     * 点击商品详情
     *
     * @param json
     */
    @JavascriptInterface
    public void googleAnalyticsReviewProduct(String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);

        String scheduleId = jsonObject.I("scheduleId");
        String busLineName = jsonObject.I("busLineName");
        String cityDetail = jsonObject.I("cityDetail");

        com.google.android.gms.analytics.l.a_2 product = new com.google.android.gms.analytics.l.a_2()
                .d(scheduleId)
                .e(busLineName)
                .c(cityDetail)
                .b("CoachLine");
        // A "click" b_2 with list "Search Results" is attached with the product; Q0 then gets
        // "searchResults".
        com.google.android.gms.analytics.l.b_2 viewProductBuilder = new com.google.android.gms.analytics.l.b_2("click");
        viewProductBuilder.c("Search Results");
        com.google.android.gms.analytics.g_2 builder = new h_2()
                .b(product)
                .e(viewProductBuilder);

        k tracker = App.getInstance().getTracker();
        App.getInstance().getTracker().Q0("searchResults");
        tracker.O0(builder.c());

    }

    /**
     * 交易统计
     *
     * @param json
     */
    @JavascriptInterface
    public void googleAnalyticsTransact(String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);

        String orderId = jsonObject.I("orderId");
        String totalPrice = jsonObject.I("totalPrice");
        String productList = jsonObject.I("productList");

        // totalPrice is a string parsed with Double.valueOf, e.g. "25.00"; the two remaining
        // values are fixed at 0; a non-numeric total throws NumberFormatException and no hit is
        // sent.
        com.google.android.gms.analytics.l.b_2 transaction = new com.google.android.gms.analytics.l.b_2("purchase")
                .e(orderId)
                .d("CoachLine App")
                .f(Double.valueOf(totalPrice))
                .h(0d)
                .g(0d);

        com.google.android.gms.analytics.g_2 builder = new h_2().e(transaction);
        // productList arrives as a string and is passed to g; the result is walked by index, each
        // element cast to e_2.
        e.a.a.b_2 array = e.a.a.a_2.g(productList);


        for (int i = 0; i < array.size(); i++) {
            e_2 JsonBody = (e_2) array.get(i);
            String scheduleId = JsonBody.I("scheduleId");
            String busLineName = JsonBody.I("busLineName");
            String cityDetail = JsonBody.I("cityDetail");
            String productName = JsonBody.I("type");
            // price is parsed with parseDouble and quantity with Integer.valueOf, e.g. "12.50" and
            // "2"; a non-numeric value throws and stops the whole transaction before O0.
            Double price = Double.parseDouble(JsonBody.I("price"));
            String quantity = JsonBody.I("quantity");

            com.google.android.gms.analytics.l.a_2 transactionProduct = new com.google.android.gms.analytics.l.a_2()
                    .d(scheduleId)
                    .e(busLineName)
                    .c(cityDetail)
                    .b("CoachLine")
                    .h(productName)
                    .f(price)
                    .g(Integer.valueOf(quantity));
            // Every product is added to the single builder, so one hit carries the transaction and
            // all its products.
            builder.b(transactionProduct);
        }
        k tracker = App.getInstance().getTracker();
        App.getInstance().getTracker().Q0("transaction");
        tracker.O0(builder.c());
    }

    /**
     * 跳转到google登录
     */
    private void loginWithGoogle() {
        ((ABaseActivity) this.context).startGoogleSignIn();
    }

    /**
     * 跳转到facebook登录
     */
    private void loginWithFacebook() {
        ((ABaseActivity) this.context).loginWithFacebook();
    }

    @JavascriptInterface
    private void showCardDateSelector(String json) {
        e_2 jsonObject = e.a.a.a_2.i(json);
        String year = jsonObject.I("year");
        String month = jsonObject.I("month");
        String callBack = jsonObject.I("callBack");
        CardDateSelector dialog = new CardDateSelector();
        // Shown before setDate, which gets month then year as strings; the choice returns through
        // onDateSelected with this callBack.
        dialog.show((Activity) context, this, callBack);
        dialog.setDate(month, year);
    }

    @Override
    public void onDateSelected(final int month, final int year, final String callBack) {
        //操作DOM
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Year comes first, then month, both unquoted numbers.
                page.loadUrl("javascript:" + callBack + "(" + year + "," + month + ");");
            }
        });
    }

    /**
     * 显示DatePicker
     *
     * @param date
     * @param title
     * @param minDate
     * @param maxDate
     * @param callBack
     */
    @JavascriptInterface
    public void showDatePicker(String date, String title, String minDate, String maxDate, String callBack) {
        Date curDate = DateUtils.parseDate("MM/dd/yyyy", date);
        Date min = null;
        // A null or empty bound means no limit; dates use the MM/dd/yyyy pattern.
        if (minDate == null || minDate.equals("")) {
            min = null;
        } else {
            min = DateUtils.parseDate("MM/dd/yyyy", minDate);
        }
        Date max = null;
        if (maxDate == null || maxDate.equals("")) {
            max = null;
        } else {
            max = DateUtils.parseDate("MM/dd/yyyy", maxDate);
        }
        DatePickerCard dialog = new DatePickerCard();
        dialog.show((Activity) context, title, min, max, callBack);
        dialog.setDate(curDate);
        // The picker reports back through onDateConfirmed with the callBack given to show.
        dialog.setListener(this);
    }

    @JavascriptInterface
    public void showDateSelector(String json) {
        e_2 JsonBody = e.a.a.a_2.i(json);
        String year = JsonBody.I("year");
        String month = JsonBody.I("month");
        String day = JsonBody.I("day");
        String callBack = JsonBody.I("callBack");
        // Parts are joined month/day/year to match the MM/dd/yyyy pattern; the picker has no min
        // or max and a fixed "Expiration Date" title.
        Date curDate = DateUtils.parseDate("MM/dd/yyyy", (month + "/" + day + "/" + year));
        DatePickerCard dialog = new DatePickerCard();
        dialog.show((Activity) context, "Expiration Date", null, null, callBack);
        dialog.setDate(curDate);
        dialog.setListener(this);
    }

    @JavascriptInterface
    public void showBirthdaySelector(String year, String month, String day, String callBack) {
        BirthdayPicker dialog = new BirthdayPicker();
        dialog.show((Activity) context, this, callBack);
        // setDate takes month, day, year in that order; the choice returns through
        // onBirthdaySelected.
        dialog.setDate(month, day, year);
    }

    @Override
    public void onBirthdaySelected(final int month, final int day, final int year, final String callBack) {
        //操作DOM
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order is year, month, day, all unquoted numbers.
                page.loadUrl("javascript:" + callBack + "(" + year + "," + month + "," + day + ");");
            }
        });
    }

    @Override
    public void onDateConfirmed(final String month, final String day, final String year, final String callBack) {
        Logger.logInfoTag("coachline-customer-info", year + "/" + month + "/" + day);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The three strings are joined year/month/day into one quoted argument, the same
                // text logged just before.
                page.loadUrl("javascript:" + callBack + "('" + year + "/" + month + "/" + day + "');");
            }
        });
    }
}
