/*
 * Full-area loading spinner: the constructor inflates the loading layout and starts its rotation.
 * The static show and hide keep one shared instance and the container it was added to, and do
 * their view work on the Activity's UI thread, so the context passed must be an Activity.
 */
package com.jalrivik.linebus.customer.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luckystar.customer.R;

public class LoadingView extends RelativeLayout {

    /**
     * The group named in the last show() call; hide() removes the spinner from it.
     */
    private static ViewGroup container;
    /**
     * The spinner added most recently; null before the first show().
     */
    private static LoadingView instance;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.loading, this, true);

        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_loading);

        // A linear interpolator keeps the rotation at a constant speed instead of easing at each
        // turn.
        loadingAnim.setInterpolator(new LinearInterpolator());

        ImageView loadingImg = findViewById(R.id.loading_image);

        loadingImg.startAnimation(loadingAnim);
    }

    /**
     * Does nothing before the first show(); otherwise the removal runs on the Activity's UI
     * thread.
     */
    public static void hide(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((container != null) && (instance != null)) {
                    container.removeView(instance);
                }
            }
        });
    }

    public static void show(final Context context, final ViewGroup viewGroup) {
        // Set at once, while the add waits on the UI thread; the queued runnable reads this field
        // when it runs.
        container = viewGroup;

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A spinner still shown is taken away first, so hide() removes the only one.
                if (instance != null && instance.getParent() != null) {
                    ((ViewGroup) instance.getParent()).removeView(instance);
                }
                instance = new LoadingView(context, null);

                container.addView(instance);
            }
        });
    }
}
