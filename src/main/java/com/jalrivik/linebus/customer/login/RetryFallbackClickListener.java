/*
 * Handles the OK button of the dialog shown when the version check got no reply. It dismisses that
 * dialog and runs UpdateChecker2.checkForUpdate again with the thread's original context.
 */
package com.jalrivik.linebus.customer.login;

import android.view.View;

import com.jalrivik.linebus.customer.view.component.AlertDialogView;

class RetryFallbackClickListener implements View.OnClickListener
{
    final ShowNetworkErrorFallbackRunnable runnable;
    final AlertDialogView dialog;

    RetryFallbackClickListener(ShowNetworkErrorFallbackRunnable runnable, AlertDialogView dialog)
    {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0)
    {
        dialog.dismiss();
        UpdateChecker2.getInstance().checkForUpdate(runnable.thread.context);
    }
}
