package com.Obletra.VideoPlayer;

/**
 * Contains the identifiers for drawable resources that is shipped along with
 * this library.
 */
public final class DrawableResources {

    /**
     * These hard-coded IDs must equal the generated R values of the build. Otherwise lookups
     * return other drawables or fail.
     */
    public static final int fade_background = 0x7f060095;
    public static final int playerbackground = 0x7f0600b9;
    public static final int company_logo = 0x7f06008b;
    public static final int back = 0x7f06005d;
    public static final int ic_volume_up_white = 0x7f06009c;
    public static final int ic_closed_caption_white = 0x7f06009a;
    public static final int ic_mic_white = 0x7f06009b;
}
