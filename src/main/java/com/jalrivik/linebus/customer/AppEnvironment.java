package com.jalrivik.linebus.customer;

/**
 * Build settings: environment picks the servers in ServerConfig (1 production, 2 dev, 3 beta),
 * platform 2 asks StatusBarHelper for dark status bar icons.
 */
public class AppEnvironment {
    public static int environment = 1;
    public static int platform = 1;
}
