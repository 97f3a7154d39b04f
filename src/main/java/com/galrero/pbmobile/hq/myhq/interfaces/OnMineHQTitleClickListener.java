package com.galrero.pbmobile.hq.myhq.interfaces;

/**
 * A "my quotes" page told which of its title entries was tapped.
 */
public interface OnMineHQTitleClickListener {

    void onMineHQTitleItemClick(int index);
}
