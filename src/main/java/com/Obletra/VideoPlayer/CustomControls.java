/*
 * Extends the platform media controller with extra image buttons along its top edge: a subtitle
 * button and a video-stream/audio-language button on the left, and a volume button on the right.
 * Callers first pass in icons, track data and the MediaPlayerWrapper through the setters.
 * setAnchorView then pads the controller clear of the navigation bar and adds the buttons. Each
 * button appears only when its icon was set, and the left ones also need the stored track data to
 * offer a choice. Clicks go to the wrapper's dialog methods or raise the system volume panel, and
 * the wrapper is told to hide the system UI once the controller window is gone.
 */
package com.Obletra.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.Obletra.VideoPlayer.playback.CencUtils;

import e.c.b.a.h_2;

import java.util.List;

import org.w3c.dom.NodeList;

/**
 * MediaController subclass that adds buttons for subtitle selection,
 * video stream or audio language selection and volume, and pads itself
 * to clear the navigation bar.
 */
class CustomControls extends MediaController {

	/**
	 * Dereferenced without a null check by the button clicks and by onWindowVisibilityChanged, so
	 * it must be set before either can happen.
	 */
	private MediaPlayerWrapper controlListener;
	private NodeList subtitleTracks;
    private NodeList videoStreams;
	private List<String> audioLanguages;
	private Drawable subtitleIcon;
	private Drawable audioIcon;
	private Drawable volumeIcon;
	private Context context;
	/**
	 * Only read through the CencUtils checks that decide which buttons to show.
	 */
	private h_2 trackInfo;
	private Resources resources;

	public CustomControls(Context context)
	{
		super(context);
		this.context = context;
		this.resources = context.getResources();
	}
	
	/**
	 * True when there is something to pick: more than one video stream, more than one audio
	 * language, or a positive CencUtils answer for trackInfo. A single entry counts as no choice,
	 * so one stream and one language give false unless CencUtils says otherwise.
	 */
	private boolean hasVideoOrAudioChoices()
	{
		boolean hasVideoChoice = videoStreams != null && videoStreams.getLength() > 1;
		if (hasVideoChoice || CencUtils.hasMultipleAudioTracks(trackInfo)) {
			return true;
		}
		return audioLanguages != null && audioLanguages.size() > 1;
	}
	
	private boolean hasSubtitleOptions()
	{
		// Unlike the audio check, a single subtitle track is already enough (getLength() > 0), and
		// so is a positive CencUtils answer.
		return (subtitleTracks != null && subtitleTracks.getLength() > 0) || CencUtils.hasSubtitles(trackInfo);
	}

	public void addSubtitleButton() {
		if (!hasSubtitleOptions()) return;
		Logger.info("CustomControls", "CustomControls createSubtitlePicker called");
		// FrameLayout params, because MediaController is a FrameLayout; gravity and margins pin
		// the button over the controller bar.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		// Padding enlarges the touch area around the icon. At density 2.0 this is (int)(12*2+0.5)
		// = 24 px on each side.
		int px = DeviceUtils.dpToPx(12, context);
		params.leftMargin = DeviceUtils.dpToPx(16, context);
		params.topMargin = DeviceUtils.dpToPx(4, context);
		ImageView imgBtn = new ImageView(context);
		imgBtn.setImageDrawable(subtitleIcon);
		imgBtn.setPadding(px, px, px, px);
		// Focusable so the button can be reached with D-pad or keyboard navigation, not only by
		// touch.
		imgBtn.setFocusable(true);
		this.addView(imgBtn, params);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("CustomControls", "CustomControls imgBtn OnClick called");
				controlListener.showSubtitleDialog();
			}
		});
	}

	public void addAudioButton() {
		if (!hasVideoOrAudioChoices()) return;

		Logger.info("CustomControls", "CustomControls createVideoStreamOrAudioLanguagePicker called");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		int px = DeviceUtils.dpToPx(12, context);
		// Uses the same check as addSubtitleButton. If the subtitle button holds the 16 dp slot,
		// this button moves to 64 dp; otherwise it takes the 16 dp slot itself.
		int settingsMargin = hasSubtitleOptions() ? 64 : 16;
		params.leftMargin = DeviceUtils.dpToPx(settingsMargin, context);
		params.topMargin = DeviceUtils.dpToPx(4, context);
		ImageView imgBtn = new ImageView(context);
		imgBtn.setImageDrawable(audioIcon);
		imgBtn.setPadding(px, px, px, px);
		imgBtn.setFocusable(true);
		this.addView(imgBtn, params);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("CustomControls", "CustomControls imgBtn OnClick called");
				controlListener.showAudioDialog();
			}
		});
	}

	public void addVolumeButton() {

		// Requires the context to be an Activity; any other Context throws ClassCastException
		// here.
		final Activity activity = (Activity) context;
		Logger.info("CustomControls", "CustomControls createVolumeSlider called");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		int px = DeviceUtils.dpToPx(12, context);
		params.rightMargin = DeviceUtils.dpToPx(16, context);
		params.topMargin = DeviceUtils.dpToPx(4, context);
		ImageView imgBtn = new ImageView(context);
		imgBtn.setImageDrawable(volumeIcon);
		imgBtn.setPadding(px, px, px, px);
		imgBtn.setFocusable(true);
		this.addView(imgBtn, params);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("CustomControls", "CustomControls imgBtn OnClick called");
				AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME leaves the music stream level unchanged, while FLAG_SHOW_UI brings
				// up the system volume panel so the user can adjust it there.
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
				        AudioManager.FLAG_SHOW_UI);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Logger.info("CustomControls", "dispatchKeyEvent called");
		// Back is consumed for both key down and key up. It only hides the controller and is not
		// passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hide();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@SuppressLint("NewApi")
	public int getNavigationBarHeight()
	{
		boolean hasNavBar = hasNavigationBar();
		if (!hasNavBar) return 0;
		int orientation = resources.getConfiguration().orientation;
		// Below 600 dp smallest width in landscape, the bar sits at the side: its height counts as 0
		// here and its width is reported by getNavigationBarWidth instead.
		boolean smallTablet = (resources.getConfiguration().smallestScreenWidthDp < 600);
		if (smallTablet && orientation != Configuration.ORIENTATION_PORTRAIT) {
			return 0;
		}
		// getIdentifier returns 0 when the platform lacks this dimension name, and that case falls
		// through to 0.
		String identifier = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
	    int id = resources.getIdentifier(identifier, "dimen", "android");
	    if (id > 0) {
	        return resources.getDimensionPixelSize(id);
	    }
	    return 0;
	}
	
	@SuppressLint("NewApi")
	public int getNavigationBarWidth(){
	    boolean hasNavBar = hasNavigationBar();
	    if (!hasNavBar) {
	    	return 0;
	    }
	    int orientation = resources.getConfiguration().orientation;
	    boolean smallTablet = (resources.getConfiguration().smallestScreenWidthDp < 600);
	    // Mirrors getNavigationBarHeight: a width is reported only in non-portrait below 600 dp
	    // smallest width, which is exactly when the height is 0, so at most one of the two
	    // paddings is non-zero.
	    if (smallTablet && orientation != Configuration.ORIENTATION_PORTRAIT) {
		    int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
		    if (id > 0) {
		        return resources.getDimensionPixelSize(id);
		    }
	    }
	    return 0;
	}
	
	public boolean hasNavigationBar(){
	    // Reads the framework boolean config_showNavigationBar. If the resource is not found, the
	    // bar is treated as absent and both padding getters return 0.
	    int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
	    if (id > 0) {
	        return resources.getBoolean(id);
	    }
	    return false;
	}

	public void setAudioIcon(Drawable audioIcon) {
		this.audioIcon = audioIcon;
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public void setTrackInfo(h_2 trackInfo) {
		this.trackInfo = trackInfo;
	}
	
	public void setAudioLanguages(List<String> audioLanguages) {
		this.audioLanguages = audioLanguages;
	}

	public void setControlListener(MediaPlayerWrapper controlListener) {
		this.controlListener = controlListener;
	}

	public void setSubtitleIcon(Drawable subtitleIcon) {
		this.subtitleIcon = subtitleIcon;
	}

	public void setSubtitleTracks(NodeList subtitleTracks) {
		this.subtitleTracks = subtitleTracks;
	}

    public void setVideoStreams(NodeList videoStreams) {
        this.videoStreams = videoStreams;
    }

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Hide the system UI again once the controller window is gone
		if (visibility == View.GONE) {
			// Needs controlListener to be set, as it is not null-checked.
			controlListener.hideSystemUI();
		}
	}

	public void setVolumeIcon(Drawable volumeIcon) {
		this.volumeIcon = volumeIcon;
	}

	// when anchor view has been set
	@Override
	public void setAnchorView(View view)
	{
		// Runs first because the base implementation rebuilds its child views here; padding and
		// buttons added afterwards survive.
		super.setAnchorView(view);
		// add proxy layout view
		LinearLayout layoutView = new LinearLayout(context);
		FrameLayout.LayoutParams anchorParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		anchorParams.gravity = Gravity.RIGHT;
		// Right and bottom padding keep the controls clear of the navigation bar. On a phone in
		// landscape only the right side gets padding; in portrait only the bottom does.
		this.setPadding(0, 0, getNavigationBarWidth(), getNavigationBarHeight());
		this.addView(layoutView, anchorParams);

		// Both left buttons depend on subtitleIcon being set. Each then applies its own track
		// check and may still add nothing.
		if (subtitleIcon != null) {
			addSubtitleButton();
            addAudioButton();
		}

        if (volumeIcon != null) {
            PlayerFragment ppf = PlayerFragment.sharedInstance;
            // A null shared PlayerFragment counts as auto-play disabled, so no volume button is
            // added.
            boolean autoPlayEnabled = ppf != null && ppf.isAutoPlayEnabled();
            if (autoPlayEnabled) {
                addVolumeButton();
            }
        }
	}
}
