package com.zenbenia.ui.quote.option;

import com.zenbenia.data.common.bean.OptionSeries;

/**
 * The option page's saved choices (kept as JSON by EsOptionListData): the last series shown, the
 * T-quote (true) or list page, and the strike order (true ascending).
 */
public class OptionConfig {

    private OptionSeries optionSeries;
    private boolean showTPage = true;
    private boolean sort = true;

    public OptionSeries getOptionSeries() {
        return optionSeries;
    }

    public void setOptionSeries(OptionSeries optionSeries) {
        this.optionSeries = optionSeries;
    }

    public boolean isShowTPage() {
        return showTPage;
    }

    public void setShowTPage(boolean showTPage) {
        this.showTPage = showTPage;
    }

    public boolean isSort() {
        return sort;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }
}
