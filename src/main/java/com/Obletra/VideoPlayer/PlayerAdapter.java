/*
 * Lets PositionProvider consumers read the playback position from a PlayerControls.
 * getCurrentPosition calls the player directly, so a null player throws there.
 */
package com.Obletra.VideoPlayer;

import android.view.View;

import com.Obletra.flixtercaptions.PositionProvider;

public class PlayerAdapter implements PositionProvider
{
    private PlayerControls player;


    public PlayerAdapter(View anchor, PlayerControls player){

        this.player = player;
    }


    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
