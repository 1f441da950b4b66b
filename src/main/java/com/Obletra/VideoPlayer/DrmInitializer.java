/*
 * Contract for DRM setup: initialize starts work for an asset URL, and outcomes arrive through
 * DrmInitCallback, so setCallback should be called before initialize.
 */
package com.Obletra.VideoPlayer;

import android.content.Context;

/**
 * Common interface for all drm initializers.
 */
interface DrmInitializer {

    boolean initialize(Context context, String assetUrl);

    void setCallback(DrmInitCallback callback);

    interface DrmInitCallback
    {
        void onResult(int result, String message);
        void onError(DrmError error);
    }
}
