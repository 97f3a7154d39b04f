/*
 * Places a side panel (PbFFWuDangView) to the right of an anchor view inside a RelativeLayout and
 * toggles it with a small open button and close button. initContainer must run first: it stores
 * the root and anchor and builds the open button, while the panel and close button are built
 * lazily on the first open. showWuDang chooses open or closed from a saved preference kept
 * separately for trend and non-trend screens, and each openWudang or closeWudang writes that
 * preference back. Data refreshes reach the panel only while it is visible, and clicks are
 * reported through PbWuDangCallbackListener.
 */
package com.galrero.pbmobile.customui.render.wudangview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbOnStockChange;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbWuDangImpl implements PbOnStockChange, PbWudangInterface, PbOnThemeChangedListener {
    /**
     * Built once by createCloseLayout and made visible only while the panel is open.
     */
    protected RelativeLayout closeOutterLayout;
    /**
     * Visible while the panel is closed; hidden with INVISIBLE, which keeps its layout space.
     */
    protected RelativeLayout openOutterLayout;
    /**
     * Null until the first openWudang; visibility checks treat null as not shown.
     */
    protected PbFFWuDangView mRightView;
    protected DisplayMetrics mScreenSize;
    Context context;
    RelativeLayout rootLayout;
    View anchorView;
    /**
     * Data source handed to the panel; showWuDang does nothing until it is set.
     */
    IPChengJiao chengJiaoSource;
    boolean compact;
    private boolean forStock;//是否用于个股界面
    /**
     * Selects which of the two saved open/closed preferences is read and written.
     */
    boolean isTrend;

    @Override
    public void setForStock(boolean forStock) {
        this.forStock = forStock;
        if (mRightView != null) {
            mRightView.setForStock(forStock);
        }
    }

    public void setIsTrend(boolean trend) {
        isTrend = trend;
    }

    @Override
    public void onStockChange() {
        // Refreshes first, then re-applies the record check and preference only if the panel is
        // showing, so a new stock with no record hides the panel and both buttons.
        updateWuDangView(true);
        if (mRightView != null && mRightView.getVisibility() == View.VISIBLE) {
            showWuDang();
        }
    }


    @Override
    public void onThemeChanged() {
        if (mRightView != null) {
            mRightView.onThemeChanged();
        }
    }

    public PbWuDangImpl(Context ctx, boolean compact) {
        // Defaults to the trend-screen preference.
        this(ctx, compact, true);
    }

    public boolean isWuDangVisible() {
        if (mRightView != null) {
            return mRightView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public PbWuDangImpl(Context ctx, boolean compact, boolean isTrend) {
        context = ctx;
        this.compact = compact;
        mScreenSize = PbViewTools.getScreenSize(ctx);
        setIsTrend(isTrend);
    }

    @Override
    public void initContainer(RelativeLayout rootContainer, View anchor) {
        // Must precede any open: openWudang builds the panel from rootLayout and anchorView.
        rootLayout = rootContainer;
        anchorView = anchor;
        initOpenButton();
    }

    @Override
    public void setIPChengJiao(IPChengJiao ipChengJiao) {
        chengJiaoSource = ipChengJiao;
        // A panel created later receives the source in addWudangView instead.
        if (mRightView != null) {
            mRightView.setIPChengjiao(chengJiaoSource);
        }
    }

    @Override
    public void updateWuDangView(boolean bShowSingleLine) {
        if (mRightView != null && mRightView.getVisibility() == View.VISIBLE) {
            mRightView.updateData(bShowSingleLine);
        }
    }

    @Override
    public void updateWuDangPrices() {
        if (mRightView != null && mRightView.getVisibility() == View.VISIBLE) {
            mRightView.updateWuDangPrices();
        }
    }

    @Override
    public void hideWuDang() {
        closeWudang();
    }


    @Override
    public void showWuDang() {
        showWuDang(isTrend);
    }

    public void showWuDang(boolean isTrend) {
        // Without a data source nothing changes, not even button states.
        if (chengJiaoSource == null) {
            return;
        }
        if (chengJiaoSource.getStockRecord() == null) {
            // No record means neither panel nor buttons are shown, and the saved preference is
            // left untouched.
            resetWudangState();
            return;
        }

        boolean bShowWudang = PbHQConfigJson.getInstance().isShowWuDangFromPrefSetting(isTrend);
        if (bShowWudang) {
            openWudang();
        } else {
            closeWudang();
        }
    }

    @Override
    public void setNoWudang() {
        resetWudangState();
    }

    private void resetWudangState() {
        // Unlike closeWudang, this hides both buttons and writes no preference.
        setCloseButtonVisible(false);
        if (mRightView != null) {
            mRightView.setVisibility(View.GONE);
        }
        hideOpenButton();
    }

    private void closeWudang() {
        if (mRightView != null)
            mRightView.setVisibility(View.GONE);
        setCloseButtonVisible(false);
        showOpenButton();
        // Records the closed state for the current isTrend mode so the next showWuDang keeps it
        // closed.
        PbHQConfigJson.getInstance().setWudangOpenToPrefSetting(false, isTrend);
    }


    private void openWudang() {
        // The first open builds the panel and close button; addWudangView also fires onViewAdded
        // and onOpen.
        if (mRightView == null)
            addWudangView(rootLayout, anchorView);
        mRightView.setHaveFiveDang();
        setCloseButtonVisible(true);
        hideOpenButton();
        mRightView.setVisibility(View.VISIBLE);
        PbHQConfigJson.getInstance().setWudangOpenToPrefSetting(true, isTrend);
    }

    private Context getContext() {
        return context;
    }

    private void showOpenButton() {
        if (openOutterLayout != null) {
            openOutterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideOpenButton() {
        if (openOutterLayout != null) {
            openOutterLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void onDrawLineViewShow(boolean show) {
        // Order matters: closeWudang shows the open button, so it is hidden again afterwards while
        // the draw-line view is up.
        if (show) {
            hideWuDang();
            hideOpenButton();
        } else {
            showOpenButton();
        }
    }

    private void setCloseButtonVisible(boolean show) {
        if (closeOutterLayout != null) {
            if (show) {
                closeOutterLayout.setVisibility(View.VISIBLE);
            } else {
                closeOutterLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void createCloseLayout(RelativeLayout rl, View anchor) {
        // Built only once; later calls keep the existing close button.
        if (closeOutterLayout != null)
            return;
        int interval = PbViewTools.dip2px(getContext(), 12.0F);
        closeOutterLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()),
                PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()));

        rl_lp.addRule(RelativeLayout.ALIGN_END, anchor.getId());
        // The negative end margin pushes the square past the anchor's end while the icon's equal
        // right margin pulls the image back, so the image lines up with the anchor's end and the
        // touch area extends beyond it.
        rl_lp.setMargins(0, 0, -interval, 0);
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        closeOutterLayout.setLayoutParams(rl_lp);

        PbImageView imageView = new PbImageView(getContext());
        imageView.setImageResource("pb_close_wudang");
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.setMargins(0, 0, interval, 0);
        imageView.setLayoutParams(rlp);
        closeOutterLayout.addView(imageView);
        // The whole square layout is the click target, not only the image.
        closeOutterLayout.setOnClickListener(v -> onCloseClick(v));
        rl.addView(closeOutterLayout);
    }

    PbWuDangCallbackListener callbackListener;

    public void setCallbackListener(PbWuDangCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    private void onCloseClick(View v) {
        closeWudang();
        if (callbackListener != null) {
            callbackListener.onClose();
        }
    }

    private void createOpenLayout(RelativeLayout rl) {
        if (openOutterLayout != null)
            return;
        openOutterLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()),
                PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()));
        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The horizontal margin is applied to the icon inside the layout; the square itself sits
        // flush at the parent's end.
        int interval = PbFFConstants.getHorizontalMargin(getContext());
        rl_lp.setMargins(0, 0, 0, 0);
        openOutterLayout.setLayoutParams(rl_lp);

        PbImageView imageView = new PbImageView(getContext());
        imageView.setImageResource("pb_open_wudang");
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.setMargins(0, 0, interval, 0);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(rlp);
        openOutterLayout.addView(imageView);
        openOutterLayout.setOnClickListener(v -> onOpenClick(v));
        rl.addView(openOutterLayout);
    }

    private void onOpenClick(View v) {
        openWudang();
        if (callbackListener != null) {
            callbackListener.onOpen();
        }
    }

    private int getWudangWidth() {
        // Panel width is 116 dp in compact mode, otherwise 124 dp, converted to pixels.
        if (compact) {
            return PbViewTools.dip2px(getContext(), 116.0F);
        } else {
            return PbViewTools.dip2px(getContext(), 124.0F);
        }
    }

    protected void addWudangView(RelativeLayout rl, View anchor) {
        if (mRightView != null)
            return;
        // The panel gets a fixed width at the parent's end and full height; the anchor is
        // stretched to MATCH_PARENT and constrained LEFT_OF the panel, so it fills what remains.
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(0, 0);
        rl_lp.width = getWudangWidth();
        rl_lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mRightView = new PbFFWuDangView(getContext(), compact);
        mRightView.setForStock(forStock);
        // The id must be set before the anchor's LEFT_OF rule refers to it.
        mRightView.setId(R.id.detail_right_view_five_id);
        mRightView.setIPChengjiao(chengJiaoSource);
        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.addRule(RelativeLayout.LEFT_OF, mRightView.getId());
        anchorView.setLayoutParams(lp);
        rl.addView(mRightView, rl_lp);
        createCloseLayout(rl, anchor);
        // When the first open comes from onOpenClick, onOpen is reported here and again in
        // onOpenClick, so listeners see it twice.
        if (callbackListener != null) {
            callbackListener.onViewAdded();
            callbackListener.onOpen();
        }
        // Clicks inside the panel are forwarded as onMoreDetailClick.
        mRightView.setViewClickListener(() -> {
            onMoreDetailClick();
        });
    }

    private void onMoreDetailClick() {
        if (callbackListener != null) {
            callbackListener.onMoreDetailClick();
        }

    }

    private void initOpenButton() {
        createOpenLayout(rootLayout);
    }

    /**
     * Lets the host screen react to the panel being created, opened, closed by the user, or
     * clicked for more detail.
     */
    public interface PbWuDangCallbackListener {
        void onViewAdded();

        void onOpen();

        void onClose();

        void onMoreDetailClick();
    }
}
