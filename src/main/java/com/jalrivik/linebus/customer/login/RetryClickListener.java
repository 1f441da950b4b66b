/*
 * Handles the OK button of the network-error dialog shown after a version-check failure: it closes
 * the dialog and starts a fresh version check with the same context.
 */
package com.jalrivik.linebus.customer.login;

import android.view.View;

import com.jalrivik.linebus.customer.view.component.AlertDialogView;

class RetryClickListener implements View.OnClickListener
{
    final ShowNetworkErrorRunnable runnable;
    final AlertDialogView dialog;

    RetryClickListener(ShowNetworkErrorRunnable runnable, AlertDialogView dialog)
    {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
        UpdateChecker2.getInstance().checkForUpdate(runnable.thread.context);
    }
}
