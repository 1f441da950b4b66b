/*
 * Builds the subtitle pipeline that shows cue text in a fixed set of TextView rows, plus a helper
 * that calls n on the player with -1 for a renderer index. createSubtitleRenderer chains a chunk
 * source, a sample source and a cue listener, styles each caption view with the subtitle colors,
 * and returns the g_2 object built from them. The listener hides every row on each call, then
 * fills one row per line of the first cue.
 */
package com.Obletra.VideoPlayer.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Obletra.VideoPlayer.ColorResources;
import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.model.MediaTracks;

import java.util.List;

class SubtitleUtils {
    public static void resetRenderer(e.c.b.a.h_2 player, int rendererIndex) {
        player.n(rendererIndex, -1);
    }

    private static e.c.b.a.g0.f_2 createCaptionListener(final TextView[] captionViews) {
        return new e.c.b.a.g0.f_2() {
            @Override
            public void a(List<e.c.b.a.g0.a_2> cues) {
                Logger.debug("TextTrackUtils", String.format("TextRenderer onCues - Number of cues: %d", cues.size()));

                // With a null array the listener only logs and leaves every view as it was.
                if (captionViews == null) {
                    return;
                }

                // Reset to clear after calls
                for (TextView view : captionViews) {
                    // Hiding every row first lets an empty cue list clear the screen and drops
                    // rows left over from a longer earlier cue.
                    view.setVisibility(View.INVISIBLE);
                }

                if (cues.size() > 0) {
                    e.c.b.a.g0.a_2 cueGroup = cues.get(0); // Display a single cue at a time
                    // Only the first cue is shown, split on newlines into one row per view; a cue
                    // of "Hi\nThere" with three views fills views 0 and 1 and leaves view 2
                    // hidden.
                    String[] subtitleRows = cueGroup.a_5.toString().split("\n");
                    if (subtitleRows.length > captionViews.length) {
                        Logger.warn("TextTrackUtils", String.format("More subtitle rows to display than caption views. SubtitleRows: %d CaptionViews: %d", subtitleRows.length, captionViews.length));
                    }
                    // Rows past the last view are dropped after the warning above.
                    for (int rowIndex = 0; rowIndex < subtitleRows.length && rowIndex < captionViews.length; rowIndex++) {
                        String subtitleRow = subtitleRows[rowIndex];
                        Logger.verbose("TextTrackUtils", String.format("TextRenderer onCues - Subtitle line %d: %s", rowIndex, subtitleRow));
                        captionViews[rowIndex].setText(subtitleRow);
                        captionViews[rowIndex].setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * captionViews[0] is read directly, so unlike the listener this needs a non-empty array whose
     * first view sits in a LinearLayout.
     */
    static e.c.b.a.g0.g_2 createSubtitleRenderer(e.c.b.a.d0.f.d_2 manifest, TextView[] captionViews, e.c.b.a.k defaultLoadControl, Handler mainHandler, String userAgent, Context context, MediaTracks mediaTracks) {
        e.c.b.a.c0.f_2.g_2 chunkSourceListener;
        // Without mediaTracks a null listener is handed to ChunkSourceForwarder.
        if (mediaTracks != null) {
            chunkSourceListener = mediaTracks.getChunkSourceListener();
        } else {
            chunkSourceListener = null;
        }

        e.c.b.a.h0.k httpDataSourceFactory = new e.c.b.a.h0.k(userAgent, null);

        e.c.b.a.d0.e_2 trackSelector = e.c.b.a.d0.e_2.c();
        e.c.b.a.c0.j_2.c_2 formatEvaluator = new e.c.b.a.c0.j_2.c_2();
        e.c.b.a.d0.a_2 textChunkSource = new e.c.b.a.d0.a_2(manifest, trackSelector, httpDataSourceFactory, formatEvaluator);
        e.c.b.a.c0.f_2 textSampleSource = new e.c.b.a.c0.f_2(textChunkSource, defaultLoadControl,
                131072, mainHandler, new ChunkSourceForwarder(chunkSourceListener),
                2);

        ((LinearLayout) captionViews[0].getParent()).setVisibility(View.VISIBLE);

        for (TextView captionView : captionViews) {
            captionView.setBackgroundColor(b.b.d.a.b_2.c(context, ColorResources.subtitleBackgroundColor));
            captionView.setTextColor(b.b.d.a.b_2.c(context, ColorResources.subtitleTextColor));
        }
        e.c.b.a.g0.f_2 captionListener = createCaptionListener(captionViews);
        Looper looper = context.getMainLooper();
        return new e.c.b.a.g0.g_2(textSampleSource, captionListener, looper, new e.c.b.a.g0.k.e_2());
    }
}
