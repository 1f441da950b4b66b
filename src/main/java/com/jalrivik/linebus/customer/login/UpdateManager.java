/*
 * Handles the outcome of an update download and reports a single true or false result to an
 * UpdateCallback. As a RequestTask listener, it either hands a downloaded package to the system
 * installer or unpacks a downloaded archive into the app's files directory through
 * ZipExtractorTask. The extractor's completion is forwarded to the callback. It also reports the
 * version in use, preferring a version string stored at page/version under the files directory
 * over the installed package's versionName.
 */
package com.jalrivik.linebus.customer.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UpdateManager implements RequestTask.RequestListener, ZipExtractorTask.ExtractListener {

    public interface UpdateCallback
    {
        public void onResult(boolean success);
    }

    private Context context = null;
    /**
     * Has to be set before a download or extraction finishes, since onComplete and the failure
     * branch of onDownloadAction call it with no null check.
     */
    private UpdateCallback listener = null;

    public UpdateManager(Context activity)
    {
        context = activity;
    }

    public void setListener(UpdateCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean extracted)
    {
        listener.onResult(extracted);
    }

    /**
     * Action 0 opens the cached file at cacheDir + fileName with the package installer, and 1
     * extracts it. Other values (a failed download) report no update. fileName is appended to
     * cacheDir with no separator added.
     */
    @Override
    public void onDownloadAction(int action, String fileName)
    {
        if (action == 0)
        {
            Intent myIntent = new Intent (Intent.ACTION_VIEW);
            myIntent.setDataAndType(Uri.fromFile(new File(ServerConfig.cacheDir + fileName)), "application/vnd.android.package-archive");
            context.startActivity(myIntent);
        }
        else if (action == 1)
        {
            startExtraction(fileName);
        }
        else
        {
            listener.onResult(false);
        }
    }

    /**
     * Returns the installed package's versionName, or null when the package manager cannot find
     * this package.
     */
    public String getCurrentVersion()
    {
        String versionName = null;

        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.logException(e.getMessage(), e);
        }

        return versionName;
    }

    /**
     * For example, if page/version holds 1.2.3, that text is returned; when the cached read yields
     * null, the installed versionName is used instead.
     */
    public String getVersionName()
    {
        String cachedVersion = readCachedVersion();

        if (cachedVersion == null)
        {
            return getCurrentVersion();
        }

        return cachedVersion;
    }

    /**
     * Returns null when the file is absent. Otherwise it returns the file's bytes decoded as
     * UTF-8, using a buffer sized from file.length(). For an empty file, read on the zero-length
     * buffer returns 0, the loop body never runs, and null comes back.
     */
    public String readCachedVersion()
    {
        File file = new File(context.getFilesDir() + "/page/version");

        if (file.exists() == false)
        {
            return null;
        }

        int length = (int) file.length();
        byte[] buf = new byte[length];
        FileInputStream ins = null;
        // keeps the last successfully read content even if a later read fails
        String result = null;

        try
        {
            ins = new FileInputStream(file);

            try {
                while (ins.read(buf) > 0)
                {
                    result = new String(buf, "UTF-8");
                }

                // The finally block below still closes the stream after this return.
                return result;
            } catch (IOException ex) {
                Logger.logException(ex.getMessage(), ex);
            }
        }
        catch (IOException ex)
        {
            Logger.logException(ex.getMessage(), ex);
        }
        finally
        {
            if (ins != null)
            {
                try
                {
                    ins.close();
                }
                catch (IOException ex)
                {
                    Logger.logException(ex.getMessage(), ex);
                }
            }
        }

        return result;
    }

    public void startExtraction(String fileName)
    {
        // Extracts the downloaded archive at cacheDir + fileName into the app's files directory;
        // progress arrives through this object's listener callbacks.
        ZipExtractorTask task = new ZipExtractorTask(ServerConfig.cacheDir + fileName, context.getFilesDir() + "/", context);
        task.setListener(this);
        task.execute();
    }

}
