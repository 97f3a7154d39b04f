/*
 * Runs the search screen through its presenter. Every edit of the text box sends the trimmed key
 * to the presenter, which answers through updateShowRecyclerviewUI; that method refills the
 * contract list the adapter shows. initData registers the presenter and reads the source, and
 * onDestroy unregisters it. A tapped result goes either to the K-line jump or, as a contract
 * number with the source, to selectOptionFromSearch, and then the screen closes.
 */
package com.zenbenia.ui.quote.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsMVPActivity;
import com.zenbenia.ui.quote.search.adapter.EsSearchListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract search: the typed key is matched as it changes; a tapped result goes back to the screen
 * that opened the search (its "Source"), or opens the K-line when the favorites opened it.
 */
public class EsSearchActivity extends EsMVPActivity<SearchPresenterImpl> implements SearchView {

    /**
     * This is both the fallback source and the value that picks the K-line jump on a tap.
     */
    private static final String KEY_SOURCE_ES_FAVORITE_FRAGMENT = "EsFavoriteFragment";

    private EditText mEtSearch;
    private RecyclerView mRvResult;
    private TextView mTvNoResult;
    private EsSearchListAdapter mAdapter;
    /**
     * Cleared and refilled in place, never replaced; the adapter is handed this instance, and tap
     * positions index into it.
     */
    private final ArrayList<Contract> mContracts = new ArrayList<>();
    private String mSource;

    @Override
    protected SearchPresenterImpl createPresenter() {
        return new SearchPresenterImpl(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.es_search_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter.register();
        mSource = mPresenter.getSearchSourceInfo(getIntent());
        // With no source in the intent, a tap opens the K-line, as it does for the favorites.
        if (mSource == null) {
            mSource = KEY_SOURCE_ES_FAVORITE_FRAGMENT;
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mEtSearch = findViewById(R.id.es_search_activity_et_search);
        mRvResult = findViewById(R.id.es_search_activity_rv_result);
        mTvNoResult = findViewById(R.id.es_search_activity_tv_no_result);
        findViewById(R.id.es_search_activity_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new EsSearchListAdapter();
        mAdapter.setContractArrayList(mContracts);
        mAdapter.setISearchListItemListener(new EsSearchListAdapter.ISearchListItemListener() {
            @Override
            public void onClick(View v, int adapterPosition) {
                // Drops a position outside the current list, such as -1.
                if (adapterPosition < 0 || adapterPosition >= mContracts.size()) {
                    return;
                }
                Contract contract = mContracts.get(adapterPosition);
                if (KEY_SOURCE_ES_FAVORITE_FRAGMENT.equals(mSource)) {
                    mPresenter.jumpToKlineFromSearch(EsSearchActivity.this, contract, mSource);
                } else {
                    mPresenter.selectOptionFromSearch(contract.getContractNo(), mSource);
                }
                // Both branches close the search screen after handing the contract on.
                finish();
            }

            @Override
            public void onLongClick(View v, int adapterPosition) {
            }
        });
        mRvResult.setLayoutManager(new LinearLayoutManager(this));
        mRvResult.setAdapter(mAdapter);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, and an emptied box still sends an empty key; trimming makes
                // " cu " and "cu" search the same.
                mPresenter.updateRecyclerviewData(s.toString().trim());
            }
        });
    }

    @Override
    public void updateShowRecyclerviewUI(boolean isShow, List<Contract> contractList) {
        // A null list leaves the results empty, and the list is refilled even when isShow is
        // false.
        mContracts.clear();
        if (contractList != null) {
            mContracts.addAll(contractList);
        }
        // isShow alone decides which of the list and the no-result text is visible.
        mRvResult.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTvNoResult.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class tears down.
        mPresenter.unRegister();
        super.onDestroy();
    }
}
