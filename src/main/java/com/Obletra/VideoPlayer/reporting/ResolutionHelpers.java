/*
 * Fits a video to the full physical screen while keeping its aspect ratio, by resizing the player
 * view's layout parameters. It returns the x and y offsets that centre the view. fitVideoToScreen
 * compares the width-to-height ratios of video and screen, fills the screen along the limiting
 * dimension and centres along the other.
 */
package com.Obletra.VideoPlayer.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerView;

public class ResolutionHelpers {

    @SuppressLint("NewApi")
    public static Pair<Float, Float> fitVideoToScreen(Context context, int videoWidth, int videoHeight, PlayerView playerView) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        // getRealMetrics covers the whole display, including system bar areas. It needs API 17,
        // hence the lint suppression.
        display.getRealMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        double videoRatio = videoWidth / (double)videoHeight;
        double screenRatio = screenWidth / (double)screenHeight;

        // The view's current position is kept for any axis that is not recalculated, including
        // both axes when the ratios are equal.
        float x = playerView.getX();
        float y = playerView.getY();

        Logger.info("ResolutionHelpers", "MediaPlayerWrapper: " +
                "videoWidth = " + videoWidth +
                " videoHeight = " + videoHeight +
                " videoRatio: " + videoRatio);

        Logger.info("ResolutionHelpers", "MediaPlayerWrapper: " +
                "screenWidth = " + screenWidth +
                " screenHeight = " + screenHeight +
                " screenRatio: " + screenRatio);

        ViewGroup.LayoutParams surfaceViewLayoutParams = playerView.getLayoutParams();

        // Example: a 1920x1080 video (1.78) on a 1080x1920 screen (0.5625) takes this branch.
        // Width is 1080, height (int)(1080 / 1.78) = 607, and y = (1920 - 607) / 2 = 656 by
        // integer division.
        if (videoRatio > screenRatio) {
            surfaceViewLayoutParams.width = screenWidth;
            surfaceViewLayoutParams.height = (int)(screenWidth / videoRatio);
            y = (screenHeight - surfaceViewLayoutParams.height) / 2;
        } else if (videoRatio < screenRatio) {
            surfaceViewLayoutParams.width = (int)(screenHeight * videoRatio);
            surfaceViewLayoutParams.height = screenHeight;
            x = (screenWidth - surfaceViewLayoutParams.width) / 2;
        }

        Logger.info("ResolutionHelpers", String.format("MediaPlayerWrapper: " +
                "surfaceViewLayoutParams.width = %d " +
                "surfaceViewLayoutParams.height = %d",
                surfaceViewLayoutParams.width,
                surfaceViewLayoutParams.height));

        playerView.setLayoutParams(surfaceViewLayoutParams);

        // The offsets computed above are never negative, so these clamps only affect coordinates
        // kept from the view.
        if (y < 0) {
            y = 0;
        }

        if (x < 0) {
            x = 0;
        }

        return new Pair(x, y);
    }
}
