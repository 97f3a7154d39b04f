/*
 * Runs the contract search behind the search screen: updateRecyclerviewData stores the typed text
 * in mSearchKey and asks the model for matches. The matches come back later as a NewsEvent with
 * action 256 on an EventBus background thread, so register must have been called first.
 * dealSearchRet looks up each returned contract number and posts the list to the main thread for
 * the view. mSearchKey is shared across threads, and any result whose key no longer matches it is
 * dropped.
 */
package com.zenbenia.ui.quote.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.event.KLineEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class  SearchPresenterImpl extends BasePresenter<SearchView> implements SearchPresenter {
    private static final String TAG = "SearchPresenterImpl";

    private static final String KEY_SOURCE_ES_FAVORITE_FRAGMENT = "EsFavoriteFragment";

    private final EsSearchModel mModel;
    /**
     * Written on the UI thread and read on the EventBus background thread and in posted runnables,
     * hence volatile; it is the only record of which search is current.
     */
    private volatile String mSearchKey;
    /**
     * Bound to the main looper because results arrive on a background thread, while the view may
     * only be touched on the main thread.
     */
    private final Handler mHandler;

    public SearchPresenterImpl(@NonNull SearchView view) {
        mModel = new EsSearchModelImpl();
        mHandler = new Handler(Looper.getMainLooper());
        attactView(view);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getSearchSourceInfo(Intent intent) {
        return intent.getStringExtra("Source");
    }

    @Override
    public void updateRecyclerviewData(String content) {
        // The key is stored before the empty check, so clearing the text also makes any later
        // results for an older key stale.
        mSearchKey = content;

        // 如果是空字符串，直接返回空列表
        if ( TextUtils.isEmpty(mSearchKey)) {
            mView.updateShowRecyclerviewUI(true, new ArrayList<>());
            return;
        }

        //进行搜索
        mModel.getMatchContractData(mSearchKey);
    }

    @Override
    public void selectOptionFromSearch(String message, String data) {
        // 发送搜索结果选择事件（sender 6, action 10）
        EventBus.getDefault().post(new EsEventMessage(6, 10, message, data));
        KLineEvent esSenderEvent = new KLineEvent.Builder()
                .setSender(6)
                .setAction(10)
                .setContent(message)
                .setData(data)
                .buildEvent();
        EventBus.getDefault().post(esSenderEvent);
    }

    @Override
    public void jumpToKlineFromSearch(Context context, Contract contract, String source) {
        // 来源于自选界面时，跳转K线并添加到自选合约
        if ( source.equals(KEY_SOURCE_ES_FAVORITE_FRAGMENT)) {
            EsUIApi.startEsKLineActivity( contract.getContractNo());
            EsFavoriteListData.getInstance().addFavoriteContract(contract, false);
        }
    }

    /**
     * The key is checked twice, here and in each runnable, because the text can change between
     * posting and running. Example: "a" is searched, then "ab" is typed, and the "a" results are
     * discarded.
     */
    private void dealSearchRet(List<String> list, final String key, int count) {
        if ( !mSearchKey.equals(key)) return;

        // A count of zero or less hides the list and passes null rather than an empty list.
        if ( count <= 0 ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ( !key.equals(mSearchKey)) return;
                    mView.updateShowRecyclerviewUI(false, null);
                }
            });
            return;
        }

        // list中的各个合约号转Contract对象
        final ArrayList<Contract> contracts = new ArrayList<>(list.size());
        for (String s:list) {
            // 跳过查不到的合约
            Contract contract = EsDataApi.getContract(s);
            if ( contract == null) continue;
            contracts.add(contract);
        }

        //转给Ui处理
        EsLog.d(TAG, "dealSearchRet: size = " + contracts.size() + ", key = " + key + ", m key = " + mSearchKey);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( !key.equals(mSearchKey)) return;
                // If every lookup failed, an empty list is passed with the list hidden.
                boolean isShowRecycler = contracts.size() != 0;
                mView.updateShowRecyclerviewUI(isShowRecycler, contracts);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void newsEvent( NewsEvent event ) {
        // The key travels in the error-text field and the match count in the error-code field of
        // the event; other actions are ignored.
        if (event.getAction() == 256)
            dealSearchRet((List<String>)event.getData(), event.getSrvErrorText(), event.getSrvErrorCode());
    }
}
