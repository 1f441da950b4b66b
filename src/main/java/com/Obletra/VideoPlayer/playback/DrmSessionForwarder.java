/*
 * Logs DRM session manager errors and the keys-loaded event, then forwards each to the wrapped
 * listener when it is not null. CencPlayer builds one only for manifests with protected content.
 */
package com.Obletra.VideoPlayer.playback;

import com.Obletra.VideoPlayer.Logger;

class DrmSessionForwarder implements e.c.b.a.e0.i_2.c_2 {

    //objets

    private final e.c.b.a.e0.i_2.c_2 listener;

    //constructors et initialisations

	DrmSessionForwarder(e.c.b.a.e0.i_2.c_2 listener) {
		this.listener = listener;
	}

    //méthodes/fonctions

	@Override
	public void a(Exception e) {
		Logger.error("DrmSessionManagerEvent", String.format("drmSessionManagerError %s", e.toString()));

		if (listener != null)
			listener.a(e);
	}

	@Override
	public void b() {
		Logger.info("DrmSessionManagerEvent", "Drm Keys Loaded");

		if(listener!=null)
			listener.b();
	}
}
