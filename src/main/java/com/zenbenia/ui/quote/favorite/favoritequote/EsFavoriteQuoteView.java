package com.zenbenia.ui.quote.favorite.favoritequote;

import com.zenbenia.ui.BaseView;

/**
 * The favorites chart grid as its presenter drives it.
 */
public interface EsFavoriteQuoteView extends BaseView {

    void refreshQuoteItemUI(int position);
}
