/*
 * Carries the version-check outcome from VersionCheckThread onto the UI thread. There it passes
 * the context, both flags and the download URL to the checker's handleUpdateResult, so any dialog
 * is created on the main thread.
 */
package com.jalrivik.linebus.customer.login;

class ShowUpdateRunnable implements Runnable
{
    final VersionCheckThread thread;
    final boolean hasNewVersion;
    final boolean forceUpdate;
    final String downloadUrl;

    ShowUpdateRunnable(VersionCheckThread thread, boolean hasNewVersion, boolean forceUpdate, String downloadUrl)
    {
        this.thread = thread;
        this.hasNewVersion = hasNewVersion;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run()
    {
        thread.checker.handleUpdateResult(thread.context, hasNewVersion, forceUpdate, downloadUrl);
    }
}
