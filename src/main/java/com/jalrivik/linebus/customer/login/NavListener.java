package com.jalrivik.linebus.customer.login;

/**
 * Receives the taps on a TitleBar's left and right buttons.
 */
public interface NavListener
{
    public void onLeftClick();

    public void onRightClick();
}
