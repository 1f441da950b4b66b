/*
 * Posted to the UI thread by VersionCheckThread when reading its reply raised d_2. It shows the
 * same retry dialog as the fallback variant, but its OK button uses RetryClickListener, which also
 * starts a new check.
 */
package com.jalrivik.linebus.customer.login;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.view.component.AlertDialogView;

class ShowNetworkErrorRunnable implements Runnable
{
    final VersionCheckThread thread;

    ShowNetworkErrorRunnable(VersionCheckThread thread)
    {
        this.thread = thread;
    }

    @Override
    public void run()
    {
        final AlertDialogView alert = new AlertDialogView(thread.context);
        alert.setMessage("Network access failed, please try again.");
        alert.showOkButton(thread.context.getResources().getString(R.string.OK), new RetryClickListener(this, alert));
    }
}
