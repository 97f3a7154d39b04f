/*
 * Shows a landscape menu with quick-trade, line-trade and draw-line buttons, plus a delete button
 * for line trades. A click only reports the requested state to OnItemClickListener; the host then
 * calls the matching updateBtnFor method, which records operatingMode, swaps icons and hides the
 * other buttons while a mode is active. The quick and line trade buttons keep their current on/off
 * state as a Boolean tag. After construction all three buttons are hidden, so call setShowBtn and
 * then resetStateWithoutOperating.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.quick.PbLineTradeEditWindow;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbHqLandBottomRightMenuPanel extends LinearLayout {

	/**
	 * While the mode is anything other than MODE_NONE, resetStateWithoutOperating leaves the
	 * buttons as they are.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_QUICK_TRADE = 1;
	private static final int MODE_LINE_TRADE = 2;
	private static final int MODE_DRAW_LINE = 3;

	protected PbThemeImageView mIvLineTradeDel;

	private PbThemeImageView quickTradeButton;
	private PbThemeImageView lineTradeButton;
	private PbThemeImageView drawLineButton;
	OnItemClickListener itemClickListener;
	protected boolean mNeedShowCloudTrade;
	protected boolean mNeedShowQuickTrade;
	protected boolean mNeedShowDrawLine;
	private int operatingMode = MODE_NONE;

	private View rootView;

	public PbHqLandBottomRightMenuPanel(Context context) {
		super(context);
		initViews();
	}

	public PbHqLandBottomRightMenuPanel(Context context, @Nullable AttributeSet attrs){
		super(context, attrs);
		initViews();
	}

	private void initViews(){
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_land_right_bottom_menu, this);
		mIvLineTradeDel = rootView.findViewById(R.id.btn_detail_bottom_line_delete);
		mIvLineTradeDel.setOnClickListener(v -> onLineTradeDeleteClick(v));
		mIvLineTradeDel.setVisibility(GONE);
		lineTradeButton = rootView.findViewById(R.id.btn_detail_bottom_line);
		lineTradeButton.setVisibility(View.VISIBLE);
		// The Boolean tag must exist before any click or update, because every handler casts it.
		lineTradeButton.setTag(false);
		lineTradeButton.setOnClickListener(v -> onLineTradeClick(v));
		quickTradeButton = rootView.findViewById(R.id.btn_detail_bottom_quick_trade);
		quickTradeButton.setVisibility(View.VISIBLE);
		quickTradeButton.setTag(false);
		quickTradeButton.setOnClickListener(v -> onQuickTradeClick(v));
		drawLineButton = rootView.findViewById(R.id.btn_detail_bottom_draw_line);
		// This button has no tag, and its click always reports true.
		drawLineButton.setOnClickListener(v -> onDrawLineClick(v));
		// The show flags are still false here, so all three buttons start hidden.
		resetStateWithoutOperating();
	}

	private void onLineTradeDeleteClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onDeleteLineTradeBtnClick();
		}
	}

	private void onLineTradeClick(View v) {
		// Reports the opposite of the current tag but does not change it; the tag changes only
		// when the host calls updateBtnForLineTrade.
		boolean on = ! (boolean) v.getTag();
		if (itemClickListener != null) {
			itemClickListener.onLinTradeBtnClick(on);
		}
	}

	private void onQuickTradeClick(View v) {
		boolean on = !(boolean) quickTradeButton.getTag();
		if (itemClickListener != null) {
			itemClickListener.onQuickTradeBtnClick(on);
		}
	}

	private void onDrawLineClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onDrawLineBtnClick(true);
		}
	}

	public void updateBtnForQuickTrade(boolean isShowQuickTradeWindow) {
		operatingMode = isShowQuickTradeWindow ? MODE_QUICK_TRADE : MODE_NONE;
		// The mode is stored first, but icons and visibility change only when the state differs
		// from the tag, so a repeated call does nothing more.
		if (quickTradeButton != null && (boolean) quickTradeButton.getTag() != isShowQuickTradeWindow) {
			PbThemeManager.getInstance().setImageResource(quickTradeButton,
							isShowQuickTradeWindow ? "pb_hq_detail_landscape_quick_trade_checked"
									: "pb_hq_detail_landscape_quick_trade");
			// Other buttons are shown or hidden only if configured to show, so leaving the mode
			// never reveals a button that was turned off.
			if (mNeedShowCloudTrade) {
				lineTradeButton.setVisibility(isShowQuickTradeWindow ? View.GONE : View.VISIBLE);
			}
			if (mNeedShowDrawLine) {
				drawLineButton.setVisibility(isShowQuickTradeWindow ? GONE : VISIBLE);
			}
			quickTradeButton.setTag(isShowQuickTradeWindow);
		}
	}

	public void updateBtnForLineTrade(boolean isShowLineTradeWindow, PbLineTradeEditWindow lineTradeWindow) {
		operatingMode = isShowLineTradeWindow ? MODE_LINE_TRADE : MODE_NONE;
		if (lineTradeButton != null && (boolean) lineTradeButton.getTag() != isShowLineTradeWindow) {
			lineTradeButton.setTag(isShowLineTradeWindow);
			PbThemeManager.getInstance().setImageResource(lineTradeButton,
					isShowLineTradeWindow ? "pb_hq_detail_landscape_line_trade_checked"
							: "pb_hq_detail_landscape_line_trade");
			if (mNeedShowQuickTrade) {
				quickTradeButton.setVisibility(isShowLineTradeWindow ? GONE : VISIBLE);
			}
			if (mNeedShowDrawLine) {
				drawLineButton.setVisibility(isShowLineTradeWindow ? GONE : VISIBLE);
			}
			// The delete button appears only when the line-trade window is open and holds a line.
			showDeleteLineTrade(lineTradeWindow);
		}
	}

	public void updateBtnForDrawLine(boolean isDrawLine) {
		// Only records the mode, which blocks resetStateWithoutOperating; no icon or visibility
		// changes here.
		operatingMode = isDrawLine ? MODE_DRAW_LINE : MODE_NONE;
	}

	public void showDeleteLineTrade(PbLineTradeEditWindow lineTradeWindow) {
		if (lineTradeWindow != null && lineTradeWindow.isShowWindow() && lineTradeWindow.hasLineTrade()) {
			mIvLineTradeDel.setVisibility(View.VISIBLE);// 展示删除按钮
		} else {
			mIvLineTradeDel.setVisibility(View.GONE);
		}
	}

	/**
	 * Only stores the listener and flags; visibility changes on the next
	 * resetStateWithoutOperating call.
	 */
	public void setShowBtn(OnItemClickListener itemClickListener, boolean needShowCloudTrade, boolean needShowQuickTrade, boolean needShowDrawLine) {
		this.itemClickListener = itemClickListener;
		mNeedShowCloudTrade = needShowCloudTrade;
		mNeedShowQuickTrade = needShowQuickTrade;
		mNeedShowDrawLine = needShowDrawLine;
	}

	/**
	 * Returns early in any active mode, so the layout set up for an operation stays in place.
	 */
	public void resetStateWithoutOperating() {
		if (operatingMode == MODE_QUICK_TRADE) {
			return;
		}

		if (operatingMode == MODE_LINE_TRADE) {
			return;
		}

		if (operatingMode == MODE_DRAW_LINE) {
			return;
		}

		lineTradeButton.setVisibility(mNeedShowCloudTrade ? View.VISIBLE : View.GONE);
		quickTradeButton.setVisibility(mNeedShowQuickTrade ? View.VISIBLE : View.GONE);
		drawLineButton.setVisibility(mNeedShowDrawLine ? View.VISIBLE : View.GONE);
		mIvLineTradeDel.setVisibility(View.GONE);
	}

	public interface OnItemClickListener{
		/**
		 * Each flag is the new state the user asked for, not a state already applied.
		 */
		void onLinTradeBtnClick(boolean on);
		void onDrawLineBtnClick(boolean on);
		void onDeleteLineTradeBtnClick();
		void onQuickTradeBtnClick(boolean on);
	}
}
