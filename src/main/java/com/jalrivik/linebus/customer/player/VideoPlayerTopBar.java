/*
 * Title bar for the video player: its back button and title text both report clicks to a
 * PlaybackObserver through onUpdate. The player shows or hides the content area and sets the
 * title.
 */
package com.jalrivik.linebus.customer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luckystar.customer.R;

public class VideoPlayerTopBar extends LinearLayout {
    private PlaybackObserver listener;
    private LinearLayout backButton;
    private TextView titleText;

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // setListener must be called before the first click, because listener is used
            // directly.
            listener.onUpdate();
        }
    };

    public VideoPlayerTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_player_top_bar, this, true);
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.title);
        backButton.setOnClickListener(backClickListener);
        // Clicking the title acts the same as clicking the back button.
        titleText.setOnClickListener(backClickListener);
    }

    /**
     * 隐藏播放内容区域信息
     */
    public void hideContent() {
        // INVISIBLE keeps the bar's space so the video area does not move.
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
    }

    /**
     * 显示播放内容区域信息
     */
    public void showContent() {
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * 设置播放的抬头监听器
     *
     * @param listener 播放监听器
     */
    public void setListener(PlaybackObserver listener) {
        this.listener = listener;
    }

    /**
     * 设置播放的抬头文字
     *
     * @param title 视频标题
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }
}
