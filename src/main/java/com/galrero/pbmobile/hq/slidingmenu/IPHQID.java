package com.galrero.pbmobile.hq.slidingmenu;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * The quote tab's market list (titles and ids) and the switching between its market fragments.
 */
public interface IPHQID {

    ArrayList<String> getHQItems();

    ArrayList<Integer> getHQIDs();

    int getCurrentHQID();

    void switchHQFragment(FragmentManager fragmentManager, int hqid, boolean isForce);

    void switchSelfStockFragment(FragmentManager fragmentManager);
}
