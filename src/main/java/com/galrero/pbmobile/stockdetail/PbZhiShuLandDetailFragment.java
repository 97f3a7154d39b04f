/*
 * Builds and runs the landscape detail page for an index. initFragmentView sets up the title bar,
 * the chart frame, the trend/kline indicator for "ZS", the bottom bar and the network state, in
 * that order, since initBottomLayout needs the frame found by initTrendKline. The sub-chart on/off
 * state is stored through PbContractDetailUtil and applied to trend and kline views when the
 * switch is toggled and whenever one of those views is created. The bottom-right menu offers only
 * the draw-line button, and the page reports no five-level quotes.
 */
package com.galrero.pbmobile.stockdetail;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailGeGuLanHeadPankou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;

/**
 * 商品指数页-横向显示时的fragment
 */
public class PbZhiShuLandDetailFragment extends PbHQDetailComFragment implements ReferenceHandlerInterface {

    /**
     * Receives the option record and base stock info in updateHeadPanel, and sends list and
     * rotation requests back to this page.
     */
    protected PbHqDetailGeGuLanHeadPankou mLandscapeTitle;
    private PbHqLandBottomRightMenuPanel bottomRightMenu;
    private PbThemeImageView subViewSwitch;
    private PbThemeImageView themeImageView;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_zhishu_landscape;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        initTitleView();
        initTrendKline();
        initTrendKlineRGLayout("ZS");
        initBottomLayout();
        initConnectLayout();
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // 取参数
        Bundle bundle = getArguments();
        parseBundle(bundle);
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The title bar is refreshed with the current record and base info, and then the right
        // menu is reset without performing its actions.
        updateHeadPanel();
        if (bottomRightMenu != null) {
            bottomRightMenu.resetStateWithoutOperating();
        }
    }

    private void updateHeadPanel() {
        if (mLandscapeTitle != null) {
            mLandscapeTitle.setData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }

    protected void initTitleView() {
        mLandscapeTitle = (PbHqDetailGeGuLanHeadPankou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        // Opening or closing the list is passed to the detail activity, and the rotate button uses
        // this class's switchOrientation so that the list switcher is closed first.
        mLandscapeTitle.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean isShow) {
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(isShow);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });
        // The list switcher is shown only when the activity supports a contract list, and its open
        // state is copied only when it is visible.
        if (mDetailActivity != null) {
            mLandscapeTitle.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if (mLandscapeTitle.getListSwitcherVisible()) {
                mLandscapeTitle.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
        mLandscapeTitle.setIsZhiShu(true);
    }

    @Override
    public void switchOrientation() {
        // The list switcher is closed before the base class rotates the page, so it is not left
        // open.
        if (mLandscapeTitle != null) {
            mLandscapeTitle.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }


    protected void initTrendKline() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        // The frame takes long clicks as well, unlike the portrait frame, which sets only click
        // and focus.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        if (mTrendLineView != null) {
            // New views take the stored sub-chart state, so views built after a toggle match the
            // switch.
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int klineType) {
        super.createKlineViewIfNull(klineType);
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    protected void initBottomLayout() {
        // mBottomLayout is measured with unspecified size specs (0, 0), and its height becomes the
        // frame's bottom margin so the chart ends above the bar; a 120 px bar gives a margin of
        // 120. The frame's layout params must be RelativeLayout params.
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        mBottomLayout.measure(0, 0);
        frameParams.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(frameParams);

        subViewSwitch = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        boolean showSubView = PbContractDetailUtil.isLandscapeSubViewShow();
        subViewSwitch.setChecked(showSubView);
        // Charts that already exist are synced to the stored state; charts created later are
        // synced in createTrendViewIfNull and createKlineViewIfNull.
        applyLandscapeSubView(showSubView);
        subViewSwitch.setOnCheckedChangeListener((boolean isChecked, boolean callBySelf) ->
                {
                    onSubViewSwitchChanged(isChecked, callBySelf);
                }
        );
        bottomRightMenu = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        // Quick-trade and line-trade buttons are turned off by the two false arguments, and the
        // draw-line button appears only when isNeedShowDrawLine() is true. Only its callback does
        // anything.
        bottomRightMenu.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
                                       @Override
                                       public void onQuickTradeBtnClick(boolean isOpen) {
                                       }

                                       @Override
                                       public void onLinTradeBtnClick(boolean isOpen) {
                                       }

                                       @Override
                                       public void onDrawLineBtnClick(boolean isOpen) {
                                           onDrawLineClick(isOpen);
                                       }

                                       @Override
                                       public void onDeleteLineTradeBtnClick() {
                                       }
                                   }
                , false, false, isNeedShowDrawLine());


    }

    /**
     * Both arguments are ignored: the stored state is read and flipped. If it was open,
     * newOpenState is false, both charts hide their sub-view, and the closed state is stored.
     */
    private void onSubViewSwitchChanged(boolean isChecked, boolean callBySelf) {
        boolean currentIsOpen = PbContractDetailUtil.isLandscapeSubViewShow();
        boolean newOpenState = !currentIsOpen;
        applyLandscapeSubView(newOpenState);
        if (newOpenState) {
            PbContractDetailUtil.openLandscapeSubView();
        } else {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    private void applyLandscapeSubView(boolean open) {
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(open);
        }
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(open);
        }
    }


    @Override
    boolean isPortrait() {
        return false;
    }

    @Override
    protected int getFragmentPagerId() {
        // This fixed id identifies the landscape index page, separate from the portrait page's id.
        return 801307;
    }

    @Override
    protected boolean hasWudang() {
        return false;
    }
}
