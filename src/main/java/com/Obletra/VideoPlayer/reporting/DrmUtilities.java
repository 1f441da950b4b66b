/*
 * Reports whether the Android DRM framework lists an engine whose lowercased name contains the
 * substring tested in isWidevineClassicSupported. The static initializer runs once when the class
 * loads and keeps nothing.
 */
package com.Obletra.VideoPlayer.reporting;

import android.content.Context;
import android.drm.DrmManagerClient;

import com.Obletra.VideoPlayer.Logger;

import java.util.Locale;
import java.util.UUID;

public class DrmUtilities {

    // DRM scheme UUIDs, constructed but not kept
    static {
        new UUID(-1301668207276963122L, -6645017420763422227L);
        new UUID(-7348484286925749626L, -6083546864340672619L);
    }

    public static boolean isWidevineClassicSupported(Context context) {
        Logger.debug("DrmUtilities", "isWidevineClassicSupported() called");

        // The client is released right after listing the engines, before the loop, because only
        // the returned names are needed.
        DrmManagerClient drmClient = new DrmManagerClient(context);
        String[] engines = drmClient.getAvailableDrmEngines();
        drmClient.release();

        for (String engine : engines) {
            // Lowercasing with Locale.US keeps the match independent of the device locale. The
            // first match returns true, and an empty engine list falls through to false.
            if (engine.toLowerCase(Locale.US).contains("widevine")) {
                Logger.debug("DrmUtilities", "isWidevineClassicSupported() returned: true");
                return true;
            }
        }

        Logger.debug("DrmUtilities", "isWidevineClassicSupported() returned: false");
        return false;
    }

}
