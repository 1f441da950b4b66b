/*
 * Splash screen that loads configuration and then decides where to go. onCreate sets the update
 * skip listener and calls loadConfig, which shows a loading view and hands messageHandler to
 * LoginManager. The handler reacts to what 0 by routing the launch Intent, 1 by showing a retry
 * dialog, and 2 by checking for an update. Routing sends a gunther-scheme URI to a video player, a
 * links.example host through dynamic-link handling, and everything else to MainActivity after a
 * short delay. Each exit to MainActivity or a promotion page is followed by ActivityStack
 * finishAll.
 */
package com.jalrivik.linebus.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.LoginManager;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.UpdateChecker2;
import com.jalrivik.linebus.customer.model.VideoParam;
import com.jalrivik.linebus.customer.view.component.AlertDialogView;
import com.jalrivik.linebus.customer.view.component.LoadingView;

import e.c.b.c.k.e_2;
import e.c.b.c.k.g_2;

public class LauncherActivity extends AppCompatActivity {
    private UpdateChecker2 updater = null;
    /**
     * Set only in playVideo. onResume then calls ActivityStack remove on this launcher when the
     * user comes back from the player.
     */
    private boolean videoLaunched = false;
    /**
     * Set to this in onCreate and used wherever the handler and loadConfig need the activity as a
     * Context.
     */
    private Context activityContext;

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    routeLaunchIntent();
                    break;

                case 1:
                    LoadingView.hide(activityContext);

                    final AlertDialogView dialog = new AlertDialogView(LauncherActivity.this);
                    // The OK button retries from the start: it closes the dialog and calls
                    // loadConfig again, which shows the loading view again, as many times as the
                    // failure repeats.
                    dialog.setMessage("Network access failed, please try again.");
                    dialog.showOkButton(getResources().getString(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            loadConfig();
                        }
                    });
                    break;
                case 2:
                    // updater is assigned in onCreate before loadConfig first runs, so it is
                    // already set when this message arrives.
                    updater.checkForUpdate(activityContext);
                    break;
            }
            return false;
        }
    });

    private void loadConfig() {
        // The loading view shown here is hidden by message 0 through routeLaunchIntent, or by
        // message 1 before the dialog appears.
        LoadingView.show(activityContext, findViewById(android.R.id.content));
        LoginManager.getInstance().fetchConfig(getApplicationContext(), messageHandler);
    }

    private void routeLaunchIntent() {
        LoadingView.hide(activityContext);
        Uri intentUri = getIntent().getData();
        // A gunther URI whose videoUrl is empty makes parseVideoUri return null and falls through
        // to openMain. A links.example host starts MainActivity right away and only then resolves
        // the link.
        if (intentUri != null && intentUri.getScheme().equals("gunther")) {
            VideoParam param = parseVideoUri(intentUri);
            if (param != null) {
                playVideo(param);
                return;
            }
        }else if(intentUri != null && intentUri.getHost().equals("links.example")){

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishAll();
            handleDynamicLink();
            return ;
        }
        openMain();
    }

    /***
     * 读取链接中的 target 参数并打开对应页面
     */
    private void handleDynamicLink(){
        FirebaseAnalytics.getInstance(this);
        g_2<e.c.e.d.b_2> gLinkResult = e.c.e.d.a_2.b().a(getIntent());
        // The listeners are not bound to this launcher: it is finished before the link resolves.
        //成功
        gLinkResult.f(new e_2<e.c.e.d.b_2>() {
            @Override
            public void d(e.c.e.d.b_2 pendingDynamicLinkData) {
                // A null link result sends nothing. A target such as ad-info becomes ad-info.html
                // and selects the page in openPage, while a link without a target goes to
                // openMain.
                if (pendingDynamicLinkData != null) {
                    final Uri UriData = pendingDynamicLinkData.a();
                    Logger.logInfo("UriData:" + UriData.toString());
                    final String targetUriData = UriData.getQueryParameter("target");
                    Logger.logInfo("targetUriData:" + targetUriData);
                    if (targetUriData!=null){
                        // The activity opened here starts on top of the MainActivity already
                        // started in routeLaunchIntent.
                        openPage(targetUriData+".html");
                    }else{
                        openMain();
                    }
                }
            }
        });
        //失败
        gLinkResult.d(new e.c.b.c.k.d_2() {
            @Override
            public void c(Exception exception) {
                // Failures are only logged; the MainActivity started before the lookup stays the
                // destination.
                Logger.logError("getDynamicLink:onFailure");
            }
        });
    }

    private void openAdInfo(){
        // Promotion page opened in ABaseActivity with an empty title, so that screen hides its
        // title bar and uses the 7/8 animation pair.
        Intent intentAdinfo = new Intent(this, ABaseActivity.class);
        intentAdinfo.putExtra("url", "file:///android_asset/page/view/promotions/ad-info.html");
        intentAdinfo.putExtra("title","");
        intentAdinfo.putExtra("titleBarType",0);
        intentAdinfo.putExtra("leftBtnType",1);
        intentAdinfo.putExtra("rightBtnType",0);
        intentAdinfo.putExtra("lightBar",1);
        intentAdinfo.putExtra("animInIndex", 7);
        intentAdinfo.putExtra("animOutIndex", 8);
        startActivity(intentAdinfo);
        ActivityStack.getInstance().finishAll();
    }

    private void openMain(){
        // MainActivity starts half a second after routing. finishAll runs after startActivity
        // inside the same delayed Runnable.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                startActivity(intent);
                ActivityStack.getInstance().finishAll();
            }
        }, 500);
    }
    private void playVideo(VideoParam param) {
        // Launch videos always start muted. isAutoPlay, set from type=1, selects
        // PlayerObletraActivity; otherwise PlayerActivity is used.
        param.setMuted(true);
        Intent intent = param.isAutoPlay() ?
                PlayerObletraActivity.createObletraPlayerIntent(LauncherActivity.this, param) :
                PlayerActivity.createPlayerIntent(LauncherActivity.this, param);
        // Flag read by onResume once the user returns here from the player.
        videoLaunched = true;
        startActivity(intent);
    }

    private void openVerificationSuccess(){
        Intent intent = new Intent(this, ABaseActivity.class);
        intent.putExtra("url", "file:///android_asset/page/view/promotions/verification-successful.html");
        intent.putExtra("title","");
        intent.putExtra("titleBarType",0);
        intent.putExtra("leftBtnType",1);
        intent.putExtra("rightBtnType",0);
        intent.putExtra("lightBar",1);
        intent.putExtra("animInIndex", 7);
        intent.putExtra("animOutIndex", 8);
        startActivity(intent);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * 解析视频参数，并将其转换为Bean
     */
    private VideoParam parseVideoUri(Uri intentUri) {
        VideoParam video = new VideoParam();
        String title = intentUri.getQueryParameter("title");
        String videoUrl = intentUri.getQueryParameter("videoUrl");
        String settingsUrl = intentUri.getQueryParameter("settingsUrl");
        String adUrl = intentUri.getQueryParameter("preRoll");
        String type = intentUri.getQueryParameter("type");    // 是否自动播放,1:自动播放

        // Only videoUrl is required. Returning null sends routeLaunchIntent on to openMain.
        if(TextUtils.isEmpty(videoUrl))
            return null;
        // 视频前要播放的广告Url，也就是：preroll Url
        video.setAdUrl(adUrl);
        // 视频Url
        video.setUrl(videoUrl);
        // settingsUrl is stored through setName.
        video.setName(settingsUrl);

        if (!TextUtils.isEmpty(title)) {
            video.setTitle(title);
        }

        // type must parse to exactly 1: "1" or "01" enables autoplay, "2" does not, and "abc"
        // throws, is logged, and leaves autoplay false.
        boolean isAutoPlay = false;
        try {
            if (!TextUtils.isEmpty(type)){
                if (Integer.parseInt(type) == 1) {
                    isAutoPlay = true;
                }
            }
        }catch (Exception exception) {
            Logger.logException(exception.getMessage(),exception);
        }
        video.setAutoPlay(isAutoPlay);
        String length = intentUri.getQueryParameter("length");
        // The start position is 0 unless length passes both b_2 checks and parses to a positive
        // int, in which case that int is used; 0 or -5 gives 0.
        video.setStartPosition((j.a.a.a.b_2.a(length,"undefined")||!j.a.a.a.b_2.c(length)|| Integer.parseInt(length)<=0)?0:Integer.parseInt(length));
        return video;
    }

    public void openPage(String pageName) {
        // Only the two promotion file names map to pages. Any other name, including a target with
        // no matching case, goes to openMain.
        switch (pageName){
            case "ad-info.html":
                openAdInfo();
                break;
            case "verification-successful.html":
                openVerificationSuccess();
                break;
            default:
                openMain();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 opens MainActivity whatever the resultCode; other codes get the default
        // handling.
        if(requestCode==999)
        {
            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
            ActivityStack.getInstance().finishAll();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        activityContext = this;
        ActivityStack.getInstance().push(this);

        updater = UpdateChecker2.getInstance();
        // Skipping an update calls refreshSession with the same messageHandler that loadConfig
        // uses.
        updater.setSkipListener(new UpdateChecker2.SkipListener() {
            @Override
            public void onSkip() {
                LoginManager.getInstance().refreshSession(getApplicationContext(), messageHandler);
            }
        });

        loadConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, including when playVideo starts the player over this screen.
        updater.dismissDialog();
    }

    /**
     * 播放视频时用
     */
    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume videoLaunched is still false; it only becomes true after playVideo.
        if(videoLaunched)
            ActivityStack.getInstance().remove(this);
    }
}
