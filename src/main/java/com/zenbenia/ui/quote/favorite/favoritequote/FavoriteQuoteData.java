package com.zenbenia.ui.quote.favorite.favoritequote;

/**
 * The view state of the favorites chart grid: one or two columns, and whether the charts show the
 * minute line (the first type tab) or K-line bars.
 */
public class FavoriteQuoteData {

    private static FavoriteQuoteData sInstance;

    private boolean mIsDoubleColumn = true;
    private boolean mIsMin = true;

    public static synchronized FavoriteQuoteData getInstance() {
        if (sInstance == null) {
            sInstance = new FavoriteQuoteData();
        }
        return sInstance;
    }

    public boolean isIsDoubleColumn() {
        return mIsDoubleColumn;
    }

    public void setIsDoubleColumn(boolean isDoubleColumn) {
        mIsDoubleColumn = isDoubleColumn;
    }

    public boolean isMin() {
        return mIsMin;
    }

    public void setIsMin(boolean isMin) {
        mIsMin = isMin;
    }
}
