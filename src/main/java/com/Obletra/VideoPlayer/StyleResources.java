package com.Obletra.VideoPlayer;

/**
 * Contains the identifiers for all style resources used by this library.
 */
public final class StyleResources {

    /**
     * These IDs must equal the generated R style values of the build.
     */
    public static final int AppBaseTheme = 0x7f0c0005;
    public static final int AppTheme = 0x7f0c0006;
    public static final int ObletraMediaPlayer = 0x7f0c00d0;
    public static final int MyTheme = 0x7f0c00b5;
}
