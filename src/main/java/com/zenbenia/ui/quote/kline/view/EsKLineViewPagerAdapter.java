/*
 * Serves a fixed list of views that the caller builds ahead of time as ViewPager pages. Pages are
 * only attached and detached here, so the same view object is shown again when its page comes
 * back.
 */
package com.zenbenia.ui.quote.kline.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The pages of the K-line page's lower part (news, panel, minute chart, K-line chart), each a
 * ready view.
 */
public class EsKLineViewPagerAdapter extends PagerAdapter {

    private final List<View> mViews;

    public EsKLineViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // Adding a view that already has a parent throws, so a view that is still attached is
        // returned as it is.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
