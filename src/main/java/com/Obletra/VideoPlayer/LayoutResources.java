/*
 * Holds fixed layout resource identifiers, which must match the ids from the build.
 */
package com.Obletra.VideoPlayer;

public final class LayoutResources {

    public static final int fragment_player = 0x7f090034;
    public static final int remote_controls = 0x7f09004c;

}
