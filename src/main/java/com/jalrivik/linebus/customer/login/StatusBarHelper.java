/*
 * Makes the given activity draw behind a transparent status bar. On API 19 to 22 it only sets the
 * translucent-status window flag. On 23 and later it clears that flag again and instead requests a
 * fullscreen layout and a transparent, system-drawn bar background. When AppEnvironment.platform
 * is 2, it also asks for dark status bar icons.
 */
package com.jalrivik.linebus.customer.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalrivik.linebus.customer.AppEnvironment;

public class StatusBarHelper
{
    Activity activity;

    public StatusBarHelper(Activity activity)
    {
        this.activity = activity;
    }


    @TargetApi(19)
    private void setTranslucentStatus(boolean on)
    {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }

    public void applyStatusBarStyle()
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            setTranslucentStatus(true);
        }

        if (Build.VERSION.SDK_INT >= 23)
        {
            Window w = activity.getWindow();
            // The translucent flag set just above has to be cleared here, because a window with
            // FLAG_TRANSLUCENT_STATUS ignores setStatusBarColor.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = w.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);

            // The second setSystemUiVisibility call replaces the flags set just above, so
            // LAYOUT_STABLE is not kept on this platform.
            if (AppEnvironment.platform == 2)
            {
                // dark status bar icons
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
