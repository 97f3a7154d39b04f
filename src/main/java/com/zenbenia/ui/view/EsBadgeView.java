/*
 * A white-on-red TextView badge that hides itself when its text is null or "0", while mHideOnNull
 * is on, and that setTargetView places over another view. If the target's parent is a FrameLayout,
 * the badge is simply added to it. Otherwise the target is swapped out of its parent for a new
 * FrameLayout that holds the target and then the badge. Being added last, the badge draws on top,
 * in the end-top corner.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small badge (a dot or a count) laid over the corner of a target view.
 */
public class EsBadgeView extends TextView {

    /**
     * When true, setText hides the badge for null or "0" text.
     */
    private boolean mHideOnNull = true;

    public EsBadgeView(Context context) {
        this(context, null);
    }

    public EsBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        setLayoutParams(lp);
        // The 9 dip radius is turned into pixels by dip2Px.
        setBackground(9, Color.RED);
        // Starting at 0 means a new badge stays hidden until a count is set.
        setBadgeCount(0);
    }

    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dip2Px(dipRadius));
        drawable.setColor(badgeColor);
        setBackground(drawable);
    }

    public void setHideOnNull(boolean hideOnNull) {
        mHideOnNull = hideOnNull;
        // Re-applying the current text makes the new rule change the visibility at once.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only null or exactly "0" hides the badge; any other text, such as "10" or "99+", shows
        // it. TextView's constructor can reach this before the field initialiser has run, while
        // mHideOnNull is still false; setBadgeCount(0) in this class's constructor then settles
        // the visibility.
        if (mHideOnNull && (text == null || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeMargin(int dipMargin) {
        setBadgeMargin(dipMargin, dipMargin, dipMargin, dipMargin);
    }

    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Does nothing unless the current layout params carry margins, as the FrameLayout params
        // set in the constructor do.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(dip2Px(leftDipMargin), dip2Px(topDipMargin),
                    dip2Px(rightDipMargin), dip2Px(bottomDipMargin));
            setLayoutParams(lp);
        }
    }

    /**
     * Puts the badge over target: the target is wrapped in a FrameLayout that takes its place in its parent.
     */
    public void setTargetView(View target) {
        // Detaching first lets the badge move from one target to another, or be taken away by
        // passing null.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A FrameLayout already stacks its children, so the badge is just added on top of the
        // target.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // Reached only for a parent that is a ViewGroup but not a FrameLayout; a target with
            // no parent gets no badge.
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // Keeping the index puts the wrapper at the target's old place among its siblings.
            int groupIndex = parentContainer.indexOfChild(target);
            // The target must leave its old parent before it is added to the wrapper, because a
            // view can have only one parent.
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            // The wrapper takes over the target's params, so the parent lays it out as it did the
            // target, while the target is set to fill the wrapper.
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            badgeContainer.addView(target);
            // Added after the target, so it is drawn over it.
            badgeContainer.addView(this);
        }
    }

    private int dip2Px(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 9 dip at density 2.75 gives
        // 24.75 + 0.5 = 25.25, so 25 px.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
