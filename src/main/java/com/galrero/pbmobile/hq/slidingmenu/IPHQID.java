package com.galrero.pbmobile.hq.slidingmenu;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * The quote tab's market list (titles and ids) and the switching between its market fragments.
 */
public interface IPHQID {
    int HQ_ID_GU_PIAO = 10;
    int HQ_ID_QI_HUO_AND_HANG_QING = 11;
    int HQ_ID_QI_QUAN = 12;
    int HQ_ID_XIAN_HUO = 13;
    int HQ_ID_GUI_JIN_SHU = 14;
    int HQ_ID_SELF_STOCK = 15;
    int HQ_ID_WAI_PAN = 18;
    int HQ_ID_WAI_PAN_DELAY = 23;

    ArrayList<String> getHQItems();

    ArrayList<Integer> getHQIDs();

    int getCurrentHQID();

    void switchHQFragment(FragmentManager fragmentManager, int hqid, boolean isForce);

    void switchSelfStockFragment(FragmentManager fragmentManager);
}
