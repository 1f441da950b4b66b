package com.Obletra.VideoPlayer;

/**
 * Contains the identifiers for all color resources used by this library
 */
public final class ColorResources {

    /**
     * These IDs must equal the build's generated R values, or lookups resolve wrongly.
     */
    public static final int black = 0x7f04001e;
    public static final int logoBackgroundColor = 0x7f040052;
    public static final int subtitleBackgroundColor = 0x7f040075;
    public static final int subtitleTextColor = 0x7f040076;

}
