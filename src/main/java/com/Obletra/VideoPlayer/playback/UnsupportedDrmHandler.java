/*
 * Abstract base whose throwNotSupported uses only context and always throws a checked Exception
 * holding the marlin_not_supported string.
 */
package com.Obletra.VideoPlayer.playback;

import android.content.Context;
import android.widget.TextView;

import com.Obletra.VideoPlayer.PlayerControls;
import com.Obletra.VideoPlayer.StringResources;

public abstract class UnsupportedDrmHandler {
    public interface Listener {
    }

    public void throwNotSupported(Context context, PlayerControls.ErrorListener errorListener, final TextView textView, Listener listener) {
        throw sneakyThrow(new Exception(context.getString(StringResources.marlin_not_supported)));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at runtime, so the original exception propagates
        // unchanged.
        throw (T) thrown;
    }
}
