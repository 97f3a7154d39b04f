package com.zenbenia.ui.quote.kline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;

/**
 * The K-line page's title bar: back, the contract (with its last price and change as a second row
 * when the quote panel is scrolled away), and the right icons: tools, favorite, F10 / quick trade,
 * draw-line orders. Portrait and full screen use their own layout and ids. It opens and closes the
 * quick trade window and the draw-line window.
 */
public class EsKlineToolbar extends EsBaseToolBar {

    private static final int[] PORTRAIT_IDS = {R.id.es_kline_toolbar_left, R.id.es_kline_toolbar_title,
            R.id.es_kline_toolbar_subtitle, R.id.es_kline_toolbar_right_first, R.id.es_kline_toolbar_right_second,
            R.id.es_kline_toolbar_right_third, R.id.es_kline_toolbar_right_fourth};
    private static final int[] FULL_IDS = {R.id.es_kline_full_toolbar_left, R.id.es_kline_full_toolbar_title,
            R.id.es_kline_full_toolbar_subtitle, R.id.es_kline_full_toolbar_right_first,
            R.id.es_kline_full_toolbar_right_second, R.id.es_kline_full_toolbar_right_third,
            R.id.es_kline_full_toolbar_right_fourth};

    private TextView mTitleView;
    private TextView mSubTitleView;
    private EsIconTextView mLeftView;
    private EsIconTextView[] mRightViews;
    private boolean mIsDoubleTitle;
    private boolean mIsLandLayout;
    private EsKLineTradePopUpWindow mTradePopUpWindow;
    private EsKLineDrawLineWindow mDrawLineWindow;

    public EsKlineToolbar(Context context) {
        super(context);
    }

    public EsKlineToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from EsBaseToolBar's constructor: this bar has its own layout in place of the base
     * one.
     */
    @Override
    protected void init(Context context) {
        inflate(context, EsKLineData.getInstance().isLand());
    }

    private void inflate(Context context, boolean isLand) {
        removeAllViews();
        mIsLandLayout = isLand;
        // back, title, second title row, then the four right icons
        int[] ids = isLand ? FULL_IDS : PORTRAIT_IDS;
        LayoutInflater.from(context).inflate(isLand ? R.layout.es_kline_full_toolbar_view
                : R.layout.es_kline_toolbar_view, this);
        mLeftView = findViewById(ids[0]);
        mTitleView = findViewById(ids[1]);
        mSubTitleView = findViewById(ids[2]);
        mRightViews = new EsIconTextView[4];
        for (int i = 0; i < mRightViews.length; i++) {
            mRightViews[i] = findViewById(ids[3 + i]);
        }
        mLeftView.setOnClickListener(this);
        for (EsIconTextView view : mRightViews) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Rebuilds the bar for the new orientation.
     */
    public void changeScreen() {
        boolean isLand = EsKLineData.getInstance().isLand();
        if (isLand != mIsLandLayout) {
            inflate(getContext(), isLand);
        }
        updateContract(mIsDoubleTitle);
    }

    /**
     * The contract's name; with isDoubleTitle its price and change under it.
     */
    public void updateContract(boolean isDoubleTitle) {
        mIsDoubleTitle = isDoubleTitle;
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract != null) {
            mTitleView.setText(contract.getContractName());
            updateFavorite(contract);
        }
        setShowingQuoteTitleData();
    }

    /**
     * Fills the second title row (in full screen always shown) from the current quote.
     */
    public void setShowingQuoteTitleData() {
        boolean show = mIsDoubleTitle || mIsLandLayout;
        mSubTitleView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            updateBetData();
        }
    }

    /**
     * A new quote: the open quick trade window's prices and close key, and the second title row
     * when it shows.
     */
    public void updateBetData() {
        if (mTradePopUpWindow != null && mTradePopUpWindow.isShowing()) {
            mTradePopUpWindow.updateBetData();
        }
        QuoteBetData betData = EsKLineData.getInstance().getBetData();
        if (betData == null || mSubTitleView.getVisibility() != VISIBLE) {
            return;
        }
        double change = betData.priceUpOrDown();
        mSubTitleView.setText(betData.getLastPriceString() + "  " + betData.price2String(change));
    }

    /**
     * The bar takes the up colour on a rise, the down colour on a fall, grey when unchanged (the K-line page's own, as
     * it keeps its day look at night).
     */
    public void setBackground(double priceUpOrDown) {
        int color;
        if (priceUpOrDown > 0) {
            color = R.color.es_kline_toolbar_up_color;
        } else if (priceUpOrDown < 0) {
            color = R.color.es_kline_toolbar_down_color;
        } else {
            color = R.color.es_gray;
        }
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * The third icon opens F10 on the news tab and quick trade elsewhere.
     */
    public void setRightIcons() {
        mRightViews[0].setText(R.string.es_kline_toolbar_tools);
        mRightViews[2].setText(EsKLineData.getInstance().getTabCurrentIndex() == 0
                ? R.string.es_kline_toolbar_f10 : R.string.es_kline_toolbar_quick_trade);
        mRightViews[3].setText(R.string.es_kline_toolbar_draw_line);
        updateFavorite(EsKLineData.getInstance().getContract());
    }

    private void updateFavorite(Contract contract) {
        boolean isFavorite = contract != null && EsFavoriteListData.getInstance().isFavoriteContract(contract);
        mRightViews[1].setText(isFavorite ? R.string.es_icon_search_favorite_delete : R.string.es_icon_search_favorite_add);
    }

    /**
     * Adds the contract to the favorites, or takes it out when it is one.
     */
    public void updateFavoriteIcon(Contract contract) {
        if (contract == null) {
            return;
        }
        if (EsFavoriteListData.getInstance().isFavoriteContract(contract)) {
            EsFavoriteListData.getInstance().removeFavoriteContract(contract, true);
        } else {
            EsFavoriteListData.getInstance().addFavoriteContract(contract, true);
        }
        updateFavorite(contract);
    }

    // ************************* 快速交易 *************************

    public boolean isInQuickTrade() {
        return mTradePopUpWindow != null && mTradePopUpWindow.isShowing();
    }

    /**
     * Without a trade account logged in, the login opens instead, as for the bottom trade key.
     */
    public void showQuickTrade() {
        if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
            EsKLineData.getInstance().setToLogin(true);
            EsUIApi.startLoginActivity(2);
            return;
        }
        if (mTradePopUpWindow == null) {
            mTradePopUpWindow = new EsKLineTradePopUpWindow(getContext());
        }
        mTradePopUpWindow.setLoginAccount(EsLoginAccountData.getInstance().getCurrentAccount());
        mTradePopUpWindow.showAlone(getRootView());
    }

    public void exitQuickTrade() {
        if (mTradePopUpWindow != null && mTradePopUpWindow.isShowing()) {
            mTradePopUpWindow.dismiss();
        }
    }

    /**
     * Orders changed: the quick trade window's cancel buttons and the draw lines follow, and the
     * draw-line window shows its line's order anew.
     */
    public void updateTradeOrder() {
        if (isInQuickTrade()) {
            mTradePopUpWindow.setCancelOperation();
        }
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        if (line != null && mDrawLineWindow != null && mDrawLineWindow.isShowing()) {
            EsKLineData.getInstance().getDrawLineOrder();
            EsKLineData.getInstance().selectDrawLine(getContext(), line.getType());
        }
    }

    // ************************* 画线下单 *************************

    /**
     * Enters draw-line mode with its window, or leaves it when already in it.
     */
    public void showDrawModel() {
        if (EsKLineData.getInstance().isDrawLineModel()) {
            exitDrawLineDialog();
            return;
        }
        if (!EsKLineData.getInstance().setDrawModel(true)) {
            return;
        }
        if (mDrawLineWindow == null) {
            mDrawLineWindow = new EsKLineDrawLineWindow(getContext());
        }
        mDrawLineWindow.show(getRootView());
    }

    /**
     * Closes the draw-line window and leaves draw-line mode.
     */
    public void exitDrawLineDialog() {
        if (mDrawLineWindow != null) {
            mDrawLineWindow.dismiss();
        }
        EsKLineData.getInstance().setDrawModel(false);
    }

    @Override
    public void onClick(View v) {
        if (mToolbarClickListener != null) {
            mToolbarClickListener.onClick(v.getId());
        }
    }
}
