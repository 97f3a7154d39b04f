/*
 * Builds a full-screen white overlay in code and adds it to the given container as soon as it is
 * constructed. The overlay holds a centered icon, an enter button at bottom center and a skip
 * button at top right. Each button first removes the overlay from the container and then runs its
 * own listener, so the caller only reacts to which button was tapped.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * The intro shown once after a new startup image: the image with a "enter" button (finish) and a
 * "skip" button, laid over the startup page in the given container.
 */
public class NewFutresManager {

    /**
     * onFinish and onSkip must be non-null, because the taps call them directly after the overlay
     * is removed.
     */
    public NewFutresManager(Activity activity, ViewGroup container, View.OnClickListener onFinish, View.OnClickListener onSkip) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(activity);
        image.setImageResource(R.drawable.pb_icon);
        image.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView enter = new TextView(activity);
        enter.setText("立即体验");
        enter.setGravity(Gravity.CENTER);
        enter.setTextColor(Color.WHITE);
        enter.setBackgroundColor(Color.parseColor("#3B7CD6"));
        // This padding is in raw pixels, not dp, so the button's size changes with screen density.
        enter.setPadding(48, 24, 48, 24);
        enter.setOnClickListener(v -> {
            container.removeView(layout);
            onFinish.onClick(v);
        });
        layout.addView(enter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        TextView skip = new TextView(activity);
        skip.setText("跳过");
        skip.setPadding(32, 32, 32, 32);
        skip.setOnClickListener(v -> {
            container.removeView(layout);
            onSkip.onClick(v);
        });
        layout.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // The overlay is added last and at full size, so it sits above the container's existing
        // children.
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
