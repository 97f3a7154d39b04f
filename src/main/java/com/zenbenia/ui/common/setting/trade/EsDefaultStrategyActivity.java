/*
 * Settings screen for choosing one of four default stop-loss strategies, marking the chosen row
 * with a check icon. The stored code is read from preferences into mDefaultStrategy, and when the
 * widgets are set up that field decides which check is shown. Each row tap sets the field, redraws
 * the checks and writes the new code back to preferences. The field is the only state shared
 * between loading, display and saving.
 */
package com.zenbenia.ui.common.setting.trade;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.R2;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;

public class EsDefaultStrategyActivity extends EsBaseActivity {

    @BindView(R2.id.rl_stop_lose)
    RelativeLayout mRlStopLose;
    @BindView(R2.id.rl_stop_surplus)
    RelativeLayout mRlStopSurplus;
    @BindView(R2.id.rl_both)
    RelativeLayout mRlStopBoth;
    @BindView(R2.id.rl_dynamic_tracking)
    RelativeLayout mRlDynamicTracking;

    @BindView(R2.id.et_stop_both)
    EsIconTextView mTvCheckStopBoth;
    @BindView(R2.id.et_stop_lose)
    EsIconTextView mTvCheckStopLose;
    @BindView(R2.id.et_stop_surplus)
    EsIconTextView mTvCheckStopSurplus;
    @BindView(R2.id.et_dynamic_tracking)
    EsIconTextView mTvCheckDynamicTracking;

    @BindView(R2.id.toolbar_default)
    EsBaseToolBar mToolBar;

    /**
     * Holds the selected strategy code; the tap handlers only ever set 1 to 4, but the loaded
     * value is whatever the preferences helper returns.
     */
    private int mDefaultStrategy;

    @Override
    protected void initData() {
        super.initData();
        // initViewValue reads this field, so the saved choice is shown only if this value is
        // loaded before the widgets are set up.
        mDefaultStrategy =
                EsSPHelperProxy.getStopLossDefaultStrategy(getApplicationContext());
    }

    @Override
    protected int getContentView() {
        return R.layout.es_activity_stop_loss_default_strategy_setting;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        initViewValue();
    }

    private void initViewValue() {
        mToolBar.setSimpleBack(getString(R.string.es_activity_stop_loss_default_strategy));
        updateCheckUI(mDefaultStrategy);
    }

    // Strategy codes: 1 both, 2 stop loss, 3 take profit, 4 dynamic tracking
    private void updateCheckUI(int strategy) {
        // Hiding all four first means at most one check is visible; a code outside 1 to 4, such as
        // 0, leaves every check hidden.
        mTvCheckStopBoth.setVisibility(View.GONE);
        mTvCheckStopLose.setVisibility(View.GONE);
        mTvCheckStopSurplus.setVisibility(View.GONE);
        mTvCheckDynamicTracking.setVisibility(View.GONE);

        switch (strategy) {
            case 1:
                mTvCheckStopBoth.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTvCheckStopLose.setVisibility(View.VISIBLE);
                break;
            case 3:
                mTvCheckStopSurplus.setVisibility(View.VISIBLE);
                break;
            case 4:
                mTvCheckDynamicTracking.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick(R2.id.rl_both)
    public void stopBoth() {
        // Each handler redraws before saving; with 3 stored, tapping this row hides the
        // take-profit check, shows the both check and stores 1.
        mDefaultStrategy = 1;
        updateCheckUI(mDefaultStrategy);
        EsSPHelperProxy.setStopLossDefaultStrategy(getApplicationContext(), mDefaultStrategy);
    }

    @OnClick(R2.id.rl_stop_lose)
    public void stopLose() {
        mDefaultStrategy = 2;
        updateCheckUI(mDefaultStrategy);
        EsSPHelperProxy.setStopLossDefaultStrategy(getApplicationContext(), mDefaultStrategy);
    }

    @OnClick(R2.id.rl_stop_surplus)
    public void stopSurplus() {
        mDefaultStrategy = 3;
        updateCheckUI(mDefaultStrategy);
        EsSPHelperProxy.setStopLossDefaultStrategy(getApplicationContext(), mDefaultStrategy);
    }

    @OnClick(R2.id.rl_dynamic_tracking)
    public void stopDynamicTracking() {
        // Uses code 4, matching case 4 in updateCheckUI, so the dynamic tracking check becomes the
        // only one shown.
        mDefaultStrategy = 4;
        updateCheckUI(mDefaultStrategy);
        EsSPHelperProxy.setStopLossDefaultStrategy(getApplicationContext(), mDefaultStrategy);
    }
}
