/*
 * Shrinks the activity's first content view to the area left visible above the soft keyboard and
 * restores it when the keyboard hides. apply creates an instance, and the only reference to it
 * lives in the layout listener it registers. The first layout pass records the full height. Each
 * later pass calls adjustLayout, which changes the height only when the visible height has
 * changed.
 */
package com.jalrivik.linebus.customer.login;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {


    private View contentView;
    private int statusBarHeight;
    private FrameLayout.LayoutParams contentParams;
    private int fullHeight;
    private int lastVisibleHeight;
    private boolean firstLayout = true;

    private SoftKeyboardResizer(Activity activity) {

        int resourceId = activity.getResources()
                                 .getIdentifier("status_bar_height", "dimen", "android");
        // If the dimension does not exist, getIdentifier returns 0 and getDimensionPixelSize
        // throws.
        statusBarHeight = activity.getResources()
                                  .getDimensionPixelSize(resourceId);

        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver()
                   .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                       @Override
                       public void onGlobalLayout() {
                           Logger.logDebugTag("AndroidBug5497Workaround", "布局变化");

                           if (firstLayout) {
                               fullHeight = contentView.getHeight();
                               // Only the first pass is measured, before any keyboard appears, to
                               // get the height that is restored later.
                               firstLayout = false;
                           }
                           adjustLayout();
                       }
                   });
        // Assigned before any callback can run, since the callbacks arrive on later layout passes.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void apply(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by the keyboard or the system bars.
        return r.bottom - r.top;
    }

    private void adjustLayout() {
        Logger.logDebugTag("AndroidBug5497Workaround", "resize");
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            Logger.logDebugTag("AndroidBug5497Workaround", visibleHeight + "?=" + lastVisibleHeight);
            int rootViewHeight = contentView.getRootView()
                                            .getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // A gap larger than a quarter of the root counts as an open keyboard. With a root of
            // 2000 and a visible height of 1100, the gap is 900, which is above 500, so the height
            // becomes 1100, plus the status bar height on API 19 and later.
            if (heightDifference > (rootViewHeight / 4)) {
                if (Build.VERSION.SDK_INT >= 19) {
                    contentParams.height = rootViewHeight - heightDifference + statusBarHeight;
                } else {
                    contentParams.height = rootViewHeight - heightDifference;
                }
            } else {
                contentParams.height = fullHeight;
            }
            contentView.requestLayout();
            // Remembering the height skips work on passes where nothing changed, including the
            // pass that this requestLayout causes.
            lastVisibleHeight = visibleHeight;
        }
    }
}
