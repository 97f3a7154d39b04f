/*
 * View side of the search: isShow says whether to show the list, and contractList holds the
 * matched contracts.
 */
package com.zenbenia.ui.quote.search;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.BaseView;

import java.util.List;

public interface SearchView extends BaseView {
    void updateShowRecyclerviewUI(boolean isShow, List<Contract> contractList);
}
