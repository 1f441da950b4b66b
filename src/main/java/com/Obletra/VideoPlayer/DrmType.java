/*
 * Lists the DRM schemes, plus the unencrypted MP4 case, that the player tells apart.
 */
package com.Obletra.VideoPlayer;

public enum DrmType {
    WIDEVINE_CLASSIC,
    WIDEVINE_MODULAR,
    MARLIN,
    UNENCRYPTED_MP4
}
