package com.jalrivik.linebus.customer.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppUtil
{
    public static boolean hasPermission(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the activity off the ActivityStack (which also finishes it).
     */
    public static void cleanUp(Activity activity)
    {
        ActivityStack.getInstance().remove(activity);
    }

    /**
     * The installed versionName, sent as verNo to the version check.
     */
    public static String getVerNo(Context context)
    {
        return getAppVersion(context);
    }

    public static String getAppVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.logException(e.getMessage(), e);
            return null;
        }
    }

    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
