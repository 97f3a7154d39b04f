/*
 * Puts a view into history mode over a list of trade dates at an index, with another view passed
 * as follower; it can then be moved or closed, and gives a trading day's last base.
 */
package com.galrero.pbmobile.customui.render;

import java.util.ArrayList;

/**
 * 从K线进入历史分时：打开、随十字移动、退出
 */
public interface IPTrendHistoryEvent {
    void gotoHistoryMode(ArrayList<Integer> tradeDates, int index, IPTrendHistoryEvent follower);

    void moveToIndex(int index);

    void quitHistoryMode();

    int getTrendLastBase(int tradeDate);
}
