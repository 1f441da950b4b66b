package com.Obletra.VideoPlayer;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.Obletra.VideoPlayer.model.MediaSource;

/**
 * Base class owning one view of the player UI. Lifecycle is
 * hide()/show(long timeout), where show() auto-hides the view after timeout
 * milliseconds by posting to a Handler when the current item is enabled.
 */
public abstract class ViewController {

	View view;
	RelativeLayout container;
	MediaPlayerWrapper listener;
	Runnable hideRunnable;
	Handler handler;
	Context context;
	long timeout;
	public boolean notifyOnHide;

	public ViewController(Context context, MediaPlayerWrapper listener) {
		this.context = context;
		this.listener = listener;
	}

	public void hide() {
		try {
			if (view != null) view.setVisibility(RelativeLayout.GONE);
		} catch(Exception e) {
			Logger.error("ViewController", e.toString());
			throw e;
		}
	}

	/**
	 * Requires view to be set. Unlike show() and hide(), this method has no null check.
	 */
	public boolean isVisible() {
		return view.getVisibility() == RelativeLayout.VISIBLE;
	}
	
	public void setListener(MediaPlayerWrapper listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Returns false when there is no shared fragment or no current item. Otherwise it returns the
	 * item's enabled flag.
	 */
	public boolean isAvailable()
	{
		PlayerFragment playerFragment = PlayerFragment.sharedInstance;
		if (playerFragment == null) return false;
		MediaSource item = playerFragment.currentItem;
		if (item == null) return false;
		return item.enabled;
	}
	
	/**
	 * Any pending auto-hide is cancelled first, so calling show() again restarts the timeout
	 * instead of stacking hides. When isAvailable() is false the view stays visible with nothing
	 * scheduled.
	 */
	public void show(long timeout) {
		if (view == null) return;
		this.timeout = timeout;
		view.setVisibility(RelativeLayout.VISIBLE);
		if (handler != null)
			handler.removeCallbacks(hideRunnable);

		// Only schedule the auto-hide if the current item is enabled
		if (isAvailable()) {
			handler = new Handler();
			hideRunnable = new Runnable() {
				@Override public void run() {
					// The timed hide uses INVISIBLE, which keeps the view's layout space. hide()
					// uses GONE.
					view.setVisibility(RelativeLayout.INVISIBLE);
					if (listener != null && notifyOnHide) listener.hideSystemUI();
				}
			};
			handler.postDelayed(hideRunnable, timeout);
		}
	}
}
