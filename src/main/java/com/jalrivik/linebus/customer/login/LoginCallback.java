package com.jalrivik.linebus.customer.login;

/**
 * Reports a login attempt as either success or failure.
 */
public interface LoginCallback
{
    public void onSuccess();

    public void onFailure();
}
