/*
 * Begins a manifest load for contentUrl. Each call builds a new parser, a data source factory that
 * carries the shared user agent, and a loader, and p() receives the looper and the callback for
 * the result.
 */
package com.Obletra.VideoPlayer.playback;

import android.content.Context;
import android.os.Looper;

/**
 * Asynchronously loads a manifest and provides the result to the given callback.
 */
public class ManifestLoader {

    //méthode/fonction

	public static void loadManifest(String contentUrl, e.c.b.a.i0.g_2.e_2<e.c.b.a.d0.f.d_2> callback, Context context, Looper looper) {
		String userAgent = CencUtils.buildUserAgent(context, "ObletraMediaPlayer");
		e.c.b.a.d0.f.e_2 parser = new e.c.b.a.d0.f.e_2();
		e.c.b.a.h0.l headerDataSourceFactory = new e.c.b.a.h0.l(context, userAgent);
		e.c.b.a.i0.g_2<e.c.b.a.d0.f.d_2> loader = new e.c.b.a.i0.g_2<>(contentUrl, headerDataSourceFactory, parser);
		loader.p(looper, callback);
	}
}
