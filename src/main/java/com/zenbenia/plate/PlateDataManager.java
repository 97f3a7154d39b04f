package com.zenbenia.plate;

import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.PlateContent;
import com.star.mobile.StarApiAndroid;

import java.util.List;

/**
 * The quote plates (the groups of the quote list) and what each holds, as the engine serves
 * them.
 */
public class PlateDataManager {
    private static final PlateDataManager INSTANCE = new PlateDataManager();

    public static PlateDataManager getInstance() {
        return INSTANCE;
    }

    public List<Plate> getPlates() {
        return StarApiAndroid.S_GetPlates();
    }

    public List<PlateContent> getPlateContents(String plateNo) {
        return StarApiAndroid.S_GetPlateContents(plateNo);
    }
}
