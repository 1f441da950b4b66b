/*
 * Holds fixed integer identifiers for the view ids this library looks up. Each value must equal
 * the id the build assigned to that view. If resources are generated again with other numbers, a
 * lookup through these constants finds the wrong view or none, and nothing here detects the
 * mismatch.
 */
package com.Obletra.VideoPlayer;

/**
 * Contains the identifiers for all of the id resources used by this library
 */
public final class IdResources {
    public static final int BumperPlayerView = 0x7f070001;
    public static final int ObletraMediaPlayerView1 = 0x7f070007;
    public static final int audio_language = 0x7f07002a;
    public static final int caption1 = 0x7f070047;
    public static final int caption2 = 0x7f070048;
    public static final int caption3 = 0x7f070049;
    public static final int caption4 = 0x7f07004a;
    public static final int closed_caption = 0x7f070054;
    public static final int company_logo = 0x7f070063;
    public static final int remoteControlControls = 0x7f0700d3;
    public static final int statusMessageTextView = 0x7f070100;
    public static final int currentPosition = 0x7f070068;
    public static final int progressBar = 0x7f0700ce;
    public static final int speed = 0x7f0700f6;
    public static final int volume_control = 0x7f070127;
}
