package com.zenbenia.ui.quote.champion;

/**
 * One slice of the position pie chart: its label (the member), its size and its colour ("#RRGGBB").
 */
public class CakeValue {

    private final String itemType;
    private final float itemValue;
    private final String colors;

    public CakeValue(String itemType, float itemValue, String colors) {
        this.itemType = itemType;
        this.itemValue = itemValue;
        this.colors = colors;
    }

    public String getItemType() {
        return itemType;
    }

    public float getItemValue() {
        return itemValue;
    }

    public String getColors() {
        return colors;
    }
}
