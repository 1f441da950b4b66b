package com.Obletra.VideoPlayer.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.widget.TextView;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControls;
import com.Obletra.VideoPlayer.model.MediaTracks;

import e.c.b.a.q;

import java.util.Locale;

/**
 * Builds an ExoPlayer instance based on a manifest, surface, and license url.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CencPlayer {

    //variables

    private Context context;
    private Surface surface;
    private TextView[] subtitleViews;
    private PlayerControls.ErrorListener eventListener;
    private MediaTracks extraListener;
    private e.c.b.a.h_2 player;
    private String licenseUrl;
    private String contentUrl;
    private final String userAgent;

    //constructors

	/**
	 * Constructor for CencPlayer, fills a Player instance with content
	 *
	 * @param context      Pass in the main Activity Context
	 * @param surface      Surface to display content
	 * @param licenseUrl   Url of license server
	 * @param contentUrl   Url of a manifest or media file to play
	 * @param eventListener  Class that receives event callbacks, such as playback errors
	 * @param extraListener  Class that receives event callbacks from many Player classes
	 */
	public CencPlayer(Context context, Surface surface, String licenseUrl, String contentUrl, TextView[] subtitleViews,
	                  PlayerControls.ErrorListener eventListener, MediaTracks extraListener) {
		this.context = context;
		this.surface = surface;

		this.licenseUrl = licenseUrl;
		this.contentUrl = contentUrl;
		this.subtitleViews = subtitleViews;
		this.eventListener = eventListener;

		// A default MediaTracks replaces a null listener, so the getChunkSourceListener,
		// getAudioRendererListener and similar calls in the build methods never run on null.
		if (extraListener != null) {
			Logger.debug("CencPlayer", "Additional ExoPlayer event listeners were found. Adding event listeners to ExoPlayer events.");
			this.extraListener = extraListener;
		} else {
			Logger.debug("CencPlayer", "No additional ExoPlayer event listeners were found. Using default event listeners.");
			this.extraListener = new MediaTracks();
		}

		userAgent = CencUtils.buildUserAgent(context, "ObletraMediaPlayer");
		// The first argument, 3, equals the number of renderers passed to i() in setupExoPlayer.
		player = e.c.b.a.h_2.b_2.a(3, 1000, 5000);
	}

	private e.c.b.a.m buildAudioRenderer(e.c.b.a.d0.f.d_2 manifest, e.c.b.a.k allocator, Handler handler, e.c.b.a.e0.i_2<e.c.b.a.e0.e_2> mediaDrm) {
		// Unlike the video path, no bandwidth meter is passed to this factory.
		e.c.b.a.h0.k headerDataSourceFactory = new e.c.b.a.h0.k(userAgent, null);
		e.c.b.a.d0.e_2 trackSelector = e.c.b.a.d0.e_2.b();
		e.c.b.a.c0.j_2.c_2 formatEvaluator = new e.c.b.a.c0.j_2.c_2();
		e.c.b.a.d0.a_2 chunkSource = new e.c.b.a.d0.a_2(manifest, trackSelector, headerDataSourceFactory, formatEvaluator);
		// 3932160 bytes is 60 segments of the 65536-byte allocator built in setupExoPlayer.
		e.c.b.a.c0.f_2 audioSampleSource = new e.c.b.a.c0.f_2(chunkSource, allocator, 3932160, handler, new ChunkSourceForwarder(extraListener.getChunkSourceListener()), 1);
		// A null session manager means buildDrmSessionManager found no protected content, so the
		// shorter constructor is used.
		if (mediaDrm != null) {
			AudioEventForwarder audioEventListener = new AudioEventForwarder(extraListener.getAudioRendererListener());
			return new e.c.b.a.m(audioSampleSource, e.c.b.a.n.a,
					mediaDrm, true, handler, audioEventListener);
		} else {
			return new e.c.b.a.m(audioSampleSource, e.c.b.a.n.a);
		}
	}

	private e.c.b.a.e0.i_2<e.c.b.a.e0.e_2> buildDrmSessionManager(e.c.b.a.d0.f.d_2 manifest, Handler handler) throws e.c.b.a.e0.j_2 {
		// Null signals clear content, and both renderer builders branch on it.
		if (!CencUtils.hasProtectedContent(manifest)) {
			return null;
		}
		HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl, contentUrl, handler);
		DrmSessionForwarder drmSessionManagerEventListener = new DrmSessionForwarder(extraListener.getDrmSessionListener());
		return e.c.b.a.e0.i_2.s(player.h(), httpDrmCallback, null, handler, drmSessionManagerEventListener);
	}

	private q buildVideoRenderer(e.c.b.a.d0.f.d_2 manifest, e.c.b.a.k allocator, Handler handler, e.c.b.a.e0.i_2<e.c.b.a.e0.e_2> mediaDrm) {
		// One meter instance is shared by the data source factory and formatEvaluator.
		e.c.b.a.h0.j_2 bandwidthMeter = new e.c.b.a.h0.j_2(handler, new BandwidthMeterForwarder(extraListener.getBandwidthListener()));
		e.c.b.a.h0.k headerDataSourceFactory = new e.c.b.a.h0.k(userAgent, null, bandwidthMeter);
		e.c.b.a.d0.e_2 trackSelector = e.c.b.a.d0.e_2.d(context, false, false);
		e.c.b.a.c0.j_2.a_2 formatEvaluator = new e.c.b.a.c0.j_2.a_2(bandwidthMeter, 800000, 10000, 25000, 25000, .75f);
		e.c.b.a.d0.a_2 chunkSource = new e.c.b.a.d0.a_2(manifest, trackSelector, headerDataSourceFactory, formatEvaluator);
		// 13107200 bytes is 200 segments of 65536 bytes, about 3.3 times the audio buffer.
		e.c.b.a.c0.f_2 videoSampleSource = new e.c.b.a.c0.f_2(chunkSource, allocator, 13107200, handler, new ChunkSourceForwarder(extraListener.getChunkSourceListener()), 0);
		if (mediaDrm != null) {
			// The level is only logged. The renderer is built the same way whatever it is.
			int securityLevel = CencUtils.getWidevineSecurityLevel(mediaDrm);
			Logger.info("CencPlayer", String.format(Locale.US, "Detected Widevine level %d", securityLevel));
			return new q(context, videoSampleSource,
					e.c.b.a.n.a, 1, 5000,
					mediaDrm, true, handler, new VideoTrackEventForwarder(extraListener.getVideoRendererListener()), 50);
		} else {
			return new q(context, videoSampleSource, e.c.b.a.n.a, 1);
		}
	}

	public e.c.b.a.h_2 getPlayer() {
		return player;
	}

	/**
	 * Use this method to complete initialization of a CencPlayer.
	 * Running this setup build playback pipeline and prepares playback.
	 *
	 * @param manifest Player manifest from which to read
	 */
	public void setupExoPlayer(e.c.b.a.d0.f.d_2 manifest) throws e.c.b.a.e0.j_2 {
		Logger.debug("CencPlayer", "setupExoPlayer() called");

		// Below API 18 the error is reported and nothing is built, so player never receives
		// renderers.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			eventListener.onError("Only Android version 4.3+ is supported", false, false);
			return;
		}
		e.c.b.a.f_2 allocator = new e.c.b.a.f_2(new e.c.b.a.h0.i_2(65536));
		// Handler(Callback) binds to the calling thread's Looper, so this method must run on a
		// thread that has one.
		Handler mainHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				Logger.info("CencPlayer", String.format("handleMessage: %s", message.toString()));
				// Only what 4 carrying a g_2 is handled. Its message goes to eventListener,
				// player.a() is called, and returning true ends handling. All other
				// messages return false.
				if (message.what == 4 && message.obj instanceof e.c.b.a.g_2) {
					eventListener.onError(((e.c.b.a.g_2) message.obj).getMessage(), false, true);
					player.a();
					return true;
				}
				return false;
			}
		});

		// Built first because both renderer builders take it. It is null when the manifest has no
		// protected content.
		e.c.b.a.e0.i_2<e.c.b.a.e0.e_2> mediaDrm = buildDrmSessionManager(manifest, mainHandler);
		q videoRenderer = buildVideoRenderer(manifest, allocator, mainHandler, mediaDrm);
		e.c.b.a.m audioRenderer = buildAudioRenderer(manifest, allocator, mainHandler, mediaDrm);

		e.c.b.a.g0.g_2 subtitleRenderer = SubtitleUtils.createSubtitleRenderer(manifest, subtitleViews, allocator, mainHandler, userAgent, context, extraListener);

		// This order gives renderer indices 0 video, 1 audio and 2 subtitles. Index 2 below and
		// k(1)/k(2) in CencUtils rely on it.
		player.i(videoRenderer, audioRenderer, subtitleRenderer);
		player.l(videoRenderer, 1, surface);

		SubtitleUtils.resetRenderer(player, 2);

		// Called last, after the renderers, surface and subtitle reset are in place.
		player.b(true);
	}
}
