/*
 * A ViewPager that treats any HorizontalListView child as scrollable. A horizontal drag that
 * starts on such a list scrolls the list instead of turning the page.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class PbViewPager extends ViewPager
{

    public PbViewPager(@NonNull Context context) {
        super(context);
    }

    public PbViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // Returning true for any dx makes the pager leave the gesture to the list, even when the
        // list is at either end.
        if (v instanceof HorizontalListView)
            return true;
        return super.canScroll(v, checkV, dx, x, y);
    }

}
