/*
 * Keeps two flags the view can poll. Quote login is seeded from the data layer at construction and
 * then moved by quote events. The news flag records whether any news event has arrived while the
 * presenter was registered.
 */
package com.zenbenia.ui.common.setting.cloudservice;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.BaseView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Follows the cloud services the app uses: whether the quote service is logged in (QuoteEvent 33 in, 3 and
 * 4 lost) and whether the news service answers.
 */
public class CloudServicePresenterImpl extends BasePresenter<BaseView> {

    private boolean mQuoteLogin;
    private boolean mNewsAnswered;

    public CloudServicePresenterImpl(BaseView view) {
        attactView(view);
        mQuoteLogin = EsDataApi.isQuoteLogin();
    }

    @Override
    public void register() {
        // Guarded so that a second register call does not register the presenter twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    public boolean isQuoteLogin() {
        return mQuoteLogin;
    }

    public boolean isNewsAnswered() {
        return mNewsAnswered;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event) {
        // Any news event counts, whatever its action, and the flag is never reset.
        mNewsAnswered = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        if (event.getAction() == 33) {
            mQuoteLogin = true;
        } else if (event.getAction() == 3 || event.getAction() == 4) {
            mQuoteLogin = false;
        }
    }
}
