/*
 * Posted to the UI thread by VersionCheckThread when the request returned nothing. It builds an
 * AlertDialogView on the thread's context with a retry message and an OK button wired to
 * RetryFallbackClickListener.
 */
package com.jalrivik.linebus.customer.login;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.view.component.AlertDialogView;

class ShowNetworkErrorFallbackRunnable implements Runnable
{
    final VersionCheckThread thread;

    ShowNetworkErrorFallbackRunnable(VersionCheckThread thread)
    {
        this.thread = thread;
    }

    @Override
    public void run()
    {
        final AlertDialogView alert = new AlertDialogView(thread.context);
        alert.setMessage("Network access failed, please try again.");
        alert.showOkButton(thread.context.getResources().getString(R.string.OK), new RetryFallbackClickListener(this, alert));
    }
}
