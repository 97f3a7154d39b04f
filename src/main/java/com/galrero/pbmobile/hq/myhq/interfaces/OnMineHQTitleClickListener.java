package com.galrero.pbmobile.hq.myhq.interfaces;

/**
 * A market page inside "my quotes": told which market of its config to show, at once
 * (setMineHQCurrentIndex, before it is shown), once it is next shown (showMineHQPageByIndex),
 * or on a tap of a "my quotes" title (onMineHQTitleItemClick).
 */
public interface OnMineHQTitleClickListener {

    void onMineHQTitleItemClick(int index);

    void setMineHQCurrentIndex(int index);

    void showMineHQPageByIndex(int index);
}
