package com.galrero.pbmobile.home;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;

/**
 * A navigator tab that is one H5 module page with no native title bar (news, and the base of the
 * home, wealth and discover tabs). initCurrentUrl sets the page; it loads when the view is made
 * and again when the url changes afterwards. The page's JS has the engine's bridge and
 * FunctionNavigator; the quotes it subscribes reach it while the tab is shown.
 */
public class PbH5ComNoNativeTitleFragment extends PbBaseWebViewFragment {

    protected String mCurrentUrl;

    public void initCurrentUrl(String url) {
        boolean changed = !TextUtils.equals(url, mCurrentUrl);
        mCurrentUrl = url;
        if (changed && mPbWebView != null) {
            loadCurrentUrl();
        }
    }

    protected String getDefaultUrl() {
        return null;
    }

    @Override
    public View initView() {
        if (mPagerId == 0) {
            mPagerId = 780001;
        }
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mPbWebView = new PbWebView(mActivity);
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, mActivity);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.addJavascriptInterface(new FunctionNavigator(getActivity()), "FunctionNavigator");
        mPbWebView.setHQListener(mHQlistenerH5);
        if (TextUtils.isEmpty(mCurrentUrl)) {
            mCurrentUrl = getDefaultUrl();
        }
        loadCurrentUrl();
        return mPbWebView;
    }

    private void loadCurrentUrl() {
        if (!TextUtils.isEmpty(mCurrentUrl)) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(mCurrentUrl));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && mPbWebView != null) {
            mPbWebView.onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPbWebView != null) {
            mPbWebView.onPageHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPbWebView == null) {
            return;
        }
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            mPbWebView.onPageShow();
        }
    }

    @Override
    protected void handleMessage(Message message) {
    }
}
