/*
 * Drives the update check and the dialog that follows it. checkForUpdate starts a
 * VersionCheckThread, which posts the server's answer back to handleUpdateResult on the UI thread.
 * With no new version the registered SkipListener is called at once; otherwise a dialog offers the
 * download. A forced update shows only OK, which opens the download URL and finishes the activity,
 * while an optional update also offers Skip, which calls the same SkipListener. The listener and
 * the last dialog live on the shared instance, so setSkipListener has to be called before a check
 * completes.
 */
package com.jalrivik.linebus.customer.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalrivik.linebus.customer.view.component.AlertDialogView;

public class UpdateChecker2
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UpdateChecker2 instance = null;

    public interface SkipListener
    {
        void onSkip();
    }

    private SkipListener skipListener;
    /**
     * Holds the most recently shown dialog so that dismissDialog can close it; each
     * showUpdateDialog call replaces it.
     */
    private AlertDialogView dialog = null;

    /**
     * Both branches give OK the same action: dismiss, open the download URL, then finish the
     * context, which therefore has to be an Activity.
     */
    private void showUpdateDialog(final Context context, final boolean forceUpdate, final String downloadUrl)
    {
        dialog = new AlertDialogView(context);
        dialog.setTitle("New Version");
        dialog.setMessage("Please click OK to download new version");

        if (forceUpdate == true)
        {
            dialog.showOkButton("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Only environment 1 falls back to the Play Store page for this package when
                    // no app can handle the download URL; in the other branches an
                    // ActivityNotFoundException is not caught.
                    if (ServerConfig.environmentId == 1)
                    {
                        String pkgName = context.getPackageName();

                        try
                        {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                            context.startActivity(intent);
                        }
                    }
                    else if (ServerConfig.environmentId == 2)
                    {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                    }
                    else
                    {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                    }

                    ((Activity)context).finish();
                }
            });
        }
        else
        {
            // For an optional update, OK goes on the right button and Skip on the left, so the
            // user can carry on without updating.
            dialog.setRightButton("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (ServerConfig.environmentId == 1)
                    {
                        String pkgName = context.getPackageName();

                        try
                        {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                            context.startActivity(intent);
                        }
                    }
                    else if (ServerConfig.environmentId == 2)
                    {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                    }
                    else
                    {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                    }

                    ((Activity)context).finish();
                }
            });
            dialog.showLeftButton("Skip", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip ends in the same onSkip call as the no-update path in
                    // handleUpdateResult, so the listener handles both cases the same way.
                    skipListener.onSkip();
                }
            });
        }
    }

    /**
     * Called on the UI thread through ShowUpdateRunnable. forceUpdate and url are used only when
     * hasNewVersion is true.
     */
    final void handleUpdateResult(Context context, boolean hasNewVersion, boolean forceUpdate, String url)
    {
        if (hasNewVersion == true)
        {
            showUpdateDialog(context, forceUpdate, url);
        }
        else
        {
            skipListener.onSkip();
        }
    }

    public static UpdateChecker2 getInstance()
    {
        if (instance == null)
        {
            instance = new UpdateChecker2();
        }

        return instance;
    }

    /**
     * Each call starts a separate thread, so a retry from either error dialog is a full new check.
     */
    public void checkForUpdate(Context context)
    {
        VersionCheckThread t = new VersionCheckThread(this, context);
        t.start();
    }

    /**
     * Does nothing when no dialog has been shown yet; otherwise it dismisses the last one shown.
     */
    public void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    public void setSkipListener(SkipListener ls)
    {
        skipListener = ls;
    }
}
