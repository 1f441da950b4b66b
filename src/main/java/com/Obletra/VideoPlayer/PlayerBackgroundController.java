/*
 * Creates a full-size background layer for the player and adds it to a container supplied by the
 * caller. setContainer stores the container and builds the layer in one step, so each call adds
 * another layer. The layer starts invisible and becomes the base class's view, so the inherited
 * show and hide act on it.
 */
package com.Obletra.VideoPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Adds a full-size layout carrying the player background drawable to the
 * container. The layout starts out invisible and is shown and hidden through
 * the ViewController base class.
 */
public class PlayerBackgroundController extends ViewController {

    private RelativeLayout backgroundLayout;

    public PlayerBackgroundController(Context context, MediaPlayerWrapper listener) {
    	super(context, listener);
    }
    
    @SuppressLint("NewApi")
	private void addBackgroundLayout()
	{
        backgroundLayout = new RelativeLayout(context);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	// setBackground exists from API 16 on; older releases use setBackgroundDrawable with the
    	// same drawable.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundLayout.setBackground(context.getResources().getDrawable(DrawableResources.playerbackground));
        } else {
            backgroundLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableResources.playerbackground));
    	}
        backgroundLayout.setVisibility(RelativeLayout.INVISIBLE);
        // Registered in the inherited field so that show() and hide() act on this layout.
        view = backgroundLayout;
    	container.addView(backgroundLayout, params);
    }
    
    public void setContainer(RelativeLayout container)
    {
    	this.container = container;
    	addBackgroundLayout();
    }
}
