/*
 * Title bar inflated from the title_bar layout and set up by setters after construction; each
 * setter looks up its views by id on every call. A button shows either an image or text, with the
 * other made invisible, and each call installs a new click listener in place of the old one. The
 * WithText and WithImage variants run the same work through runOnUiThread on the construction
 * context, so the bar must be built with an Activity.
 */
package com.jalrivik.linebus.customer.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.NavListener;

/**
 * Title bar whose left button calls navListener.onLeftClick and whose right button calls onRightClick.
 */
public class TitleBar extends RelativeLayout {

    /**
     * Cast to Activity for runOnUiThread, which throws if the bar was built with another kind of
     * context.
     */
    private Context activityContext;
    /**
     * Read when a button is clicked, not when it is set up, so setting it after the buttons still
     * takes effect; while null, clicks do nothing.
     */
    private NavListener navListener;
    private RelativeLayout leftButton;
    private RelativeLayout rightButton;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        activityContext = context;

        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
    }

    public void hide() {
        // GONE also frees the bar's space in the parent layout.
        setVisibility(View.GONE);
    }

    public void setNavListener(NavListener navListener) {
        this.navListener = navListener;
    }

    public void setTitle(String title, boolean isUrl) {
        // Each branch makes only its own view visible and never hides the other one.
        if (isUrl) {
            ImageView logoImg = findViewById(R.id.titleLogo);

            logoImg.setVisibility(View.VISIBLE);
        } else {
            TextView titleTxt = findViewById(R.id.titleTxt1);

            titleTxt.setText(title);
            titleTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * imgSrc is a drawable resource id. The text view is made INVISIBLE rather than GONE, so it
     * keeps its space.
     */
    public void setLeftBtn(int imgSrc) {
        leftButton = findViewById(R.id.leftBtn);

        final TextView leftBtnTxt = findViewById(R.id.leftTextBtn);
        final ImageView leftBtnImg = findViewById(R.id.leftImgBtn);

        leftBtnImg.setImageResource(imgSrc);

        leftButton.setVisibility(View.VISIBLE);
        leftBtnTxt.setVisibility(View.INVISIBLE);
        leftBtnImg.setVisibility(View.VISIBLE);

        // A new listener replaces any set earlier, so calling this again attaches no second
        // handler.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navListener != null) {
                    navListener.onLeftClick();
                }
            }
        });
    }

    public void setLeftBtn(String text) {
        leftButton = findViewById(R.id.leftBtn);

        final TextView leftBtnTxt = findViewById(R.id.leftTextBtn);
        final ImageView leftBtnImg = findViewById(R.id.leftImgBtn);

        leftButton.setVisibility(View.VISIBLE);
        leftBtnTxt.setVisibility(View.VISIBLE);
        leftBtnImg.setVisibility(View.INVISIBLE);

        leftBtnTxt.setText(text);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navListener != null) {
                    navListener.onLeftClick();
                }
            }
        });
    }

    /**
     * runOnUiThread runs at once when called on the UI thread and otherwise posts the work to it.
     */
    public void setLeftBtnWithText(final String text) {
        ((Activity)activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLeftBtn(text);
            }
        });
    }

    public void setRightBtn(int imgSrc) {
        rightButton = findViewById(R.id.rightBtn);

        final TextView rightBtnTxt = findViewById(R.id.rightTextBtn);
        final ImageView rightBtnImg = findViewById(R.id.rightImgBtn);

        rightBtnImg.setImageResource(imgSrc);

        rightButton.setVisibility(View.VISIBLE);
        rightBtnTxt.setVisibility(View.INVISIBLE);
        rightBtnImg.setVisibility(View.VISIBLE);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the image variant flips the image's selected state, and it does so before
                // notifying, so the listener sees the new state.
                rightBtnImg.setSelected(!rightBtnImg.isSelected());

                if (navListener != null) {
                    navListener.onRightClick();
                }
            }
        });
    }

    public void setRightBtn(String text) {
        rightButton = findViewById(R.id.rightBtn);

        final TextView rightBtnTxt = findViewById(R.id.rightTextBtn);
        final ImageView rightBtnImg = findViewById(R.id.rightImgBtn);

        rightButton.setVisibility(View.VISIBLE);
        rightBtnTxt.setVisibility(View.VISIBLE);
        rightBtnImg.setVisibility(View.INVISIBLE);

        rightBtnTxt.setText(text);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navListener != null) {
                    navListener.onRightClick();
                }
            }
        });
    }

    public void setRightBtnWithImage(final int imgSrc) {
        ((Activity)activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRightBtn(imgSrc);
            }
        });
    }

    public void setRightBtnWithText(final String text) {
        ((Activity)activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRightBtn(text);
            }
        });
    }

    /**
     * Does the same as setTitle(text, false), but on the UI thread.
     */
    public void setTitleWithText(final String text) {
        ((Activity)activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView titleTxt = findViewById(R.id.titleTxt1);

                titleTxt.setText(text);
                titleTxt.setVisibility(View.VISIBLE);
            }
        });
    }
}
