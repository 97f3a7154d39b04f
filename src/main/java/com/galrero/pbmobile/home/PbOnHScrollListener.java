package com.galrero.pbmobile.home;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * A page whose list rows scroll their right-hand columns together: it keeps the header and row
 * scrollers, learns which one the user touched, and moves the others with it.
 */
public interface PbOnHScrollListener {

    void onHScrollChanged(int x, int y, int oldX, int oldY);

    void resetToPos();

    void clearHScrollView();

    void setTouchedView(PbCHScrollView touchedView);

    PbCHScrollView getTouchView();

    void addHScrollView(PbCHScrollView hScrollView);

    void addHViews(PbCHScrollView hScrollView);
}
