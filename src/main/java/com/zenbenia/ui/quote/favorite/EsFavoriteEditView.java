package com.zenbenia.ui.quote.favorite;

import com.zenbenia.ui.BaseView;

/**
 * The favorites screen as the edit presenter drives it.
 */
public interface EsFavoriteEditView extends BaseView {

    void restoreUIAfterDelete();

    void updateThemeUI(boolean isNightTheme);
}
