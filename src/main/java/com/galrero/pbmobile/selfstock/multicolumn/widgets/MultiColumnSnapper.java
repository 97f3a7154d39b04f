/*
 * Snaps a vertical RecyclerView so that a row's top edge lines up with the list's top reference
 * edge after a fling. findSnapView picks the child whose top is nearest that edge, and
 * calculateDistanceToFinalSnap gives the vertical scroll needed to line it up. Both use one
 * vertical OrientationHelper, built on first use.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 实现 整行一行一行的滚动，而不是逐个像素
 */
public class MultiColumnSnapper extends LinearSnapHelper {
    /**
     * Built for the first layout manager passed in and reused after that, so this snapper expects
     * one vertical list.
     */
    private OrientationHelper orientationHelper;

    private OrientationHelper getOrientationHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return orientationHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {
        // The x distance stays 0, so snapping never scrolls sideways.
        int[] out = new int[2];

        out[0] = 0;

        OrientationHelper helper = getOrientationHelper(layoutManager);

        // Distance from the target's top to the reference edge. The start after padding is used
        // when padding clips, otherwise the top edge of the view.
        if (layoutManager.getClipToPadding()) {
            int start = helper.getStartAfterPadding();
            // Example: with top padding 20 and a child top at 35, out[1] is 15, a scroll of 15px
            // up.
            out[1] = helper.getDecoratedStart(targetView) - start;
        } else {
            out[1] = helper.getDecoratedStart(targetView);
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        // An empty list has nothing to snap to, so no snap scroll runs.
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        OrientationHelper helper = getOrientationHelper(layoutManager);
        View closestChild = null;
        int point;
        // Uses the same reference edge as calculateDistanceToFinalSnap, so the chosen view is the
        // one needing the smallest scroll.
        if (layoutManager.getClipToPadding()) {
            point = helper.getStartAfterPadding();
        } else {
            point = 0;
        }

        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childPoint = helper.getDecoratedStart(child);
            int distance = Math.abs(childPoint - point);
            // The strict less-than keeps the earlier child on a tie, so the upper of two equally
            // distant rows wins.
            if (distance < closestDistance) {
                closestDistance = distance;
                closestChild = child;
            }
        }

        return closestChild;
    }
}
