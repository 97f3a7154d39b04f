/*
 * Builds the portrait detail page for a stock-option contract on top of the futures-option
 * portrait fragment. It swaps in its own layout and bottom area, and that area has two parts: buy
 * and sell buttons, and a menu panel whose buttons are sent back here and matched by their label
 * text. Whether trade is allowed decides both the buttons' visibility and how many buttons the
 * panel may show. Buy, sell and the trade menu item all check registration first and then hand the
 * current option record to the quick-trade manager. Three view-id hooks return 0, and onResume
 * restarts quote querying only while the page is not hidden.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGPQQ;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;

import java.util.ArrayList;

public class PbGPQiQuanPortDetailFragment extends PbQHQiQuanPortDetailFragment implements View.OnClickListener {

    private static final String logTag = "PbGPQiQuanDetailPFragment";

    private View buyButton;
    private View sellButton;
    private View drawLineView;

    private View shareView;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_gupiaoqiquan_portrait;
    }

    @Override
    protected void initBottomPanel()
    {
        // refreshBottomPanel at the end reads these buttons and the panel, so all of them must be
        // looked up and wired before it runs.
        buyButton = mView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = mView.findViewById(R.id.btn_detail_buttom_sell);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        mBottomMenuPanel.setBottomCallback((PbHqBottomBtnData btnItem) ->
            onBottomBtnClick(btnItem)
        );
        refreshBottomPanel();
    }

    /**
     * Matches the tapped item by its label, so the labels built in getBottomMenuPanelData must
     * come from these same string resources. A label that matches no branch does nothing.
     */
    private void onBottomBtnClick(PbHqBottomBtnData btnItem) {
        Resources res = getResources();
        if (res.getString(R.string.hq_detail_mingxi).equals(btnItem.textStr)){
            showMorePage(0);
        }else if (res.getString(R.string.hq_detail_trade).equals(btnItem.textStr)){
            // If the register page has to be shown, trade is skipped entirely.
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000))
                return;
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mDataManager.getPbOptionRecord(), 802201);
        }else if (btnItem.textStr.equals(res.getString(R.string.hq_detail_draw_line))){
            onDrawLineClick(true);
        }else if (btnItem.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))){
            onSelfStockGroupClick();
        }else if (btnItem.textStr.equals(res.getString(R.string.hq_detail_share))){
            mBottomMenuPanel.onShareClick(getActivity());
        }
    }

    @Override
    protected ArrayList<PbHqBottomBtnData> getBottomMenuPanelData()
    {
        // Builds the items in a fixed order: trade, draw line, self-stock group, detail, share.
        // For example, with trade shown, draw line hidden and share unsupported, the list is
        // trade, group, detail.
        ArrayList<PbHqBottomBtnData> menuBar = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowTrade()) {
            menuBar.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", res.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowDrawLine()) {
            menuBar.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }

        menuBar.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        menuBar.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));

        if (mBottomMenuPanel.supportShare()) {
            menuBar.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        return menuBar;
    }

    @Override
    protected void refreshBottomPanel()
    {
        // Both null checks allow this to run before initBottomPanel has set the fields; in that
        // case only the panel part (if it exists) is updated.
        if (buyButton != null && sellButton != null)
        {
            if (isNeedShowTrade())
            {
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
            }
            else
            {
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
        if (mBottomMenuPanel != null)
        {
            // The panel may show 3 buttons while buy is visible and 5 otherwise. That includes the
            // case where buyButton is null, which gives 5.
            mBottomMenuPanel.setMaxBtn(buyButton != null && buyButton.getVisibility() != View.GONE ? 3 : 5);
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks on buttons hidden by refreshBottomPanel. The sides differ only in the
        // buy/sell flag passed to quickTrade.
        if (v.getVisibility() != View.VISIBLE)
            return;

        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {//买入
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000))
                return;
            PbQuickTradeManager.getInstance().quickTrade(true, mDataManager.getPbOptionRecord(), mPagerId);
        } else if (id == R.id.btn_detail_buttom_sell) {//卖出
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000))
                return;
            PbQuickTradeManager.getInstance().quickTrade(false, mDataManager.getPbOptionRecord(), mPagerId);
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        // The menu holder is created once with the record current at that time, then reused on
        // later calls.
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderGPQQ(activity, mDataManager.getPbOptionRecord());
        }
        return mMenuHolder.getRootView();
    }

    @Override
    protected int getFragmentPagerId() {
        return 801203;
    }

    @Override
    int getMiniPankouViewId() {
        return 0;
    }

    @Override
    int getLineTradeViewId() {
        return 0;
    }

    @Override
    int getQuickTradePopViewId() {
        return 0;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Quote querying resumes only when the fragment is visible.
        if (!isHidden())
            checkHQQuerying(true);
    }

}
