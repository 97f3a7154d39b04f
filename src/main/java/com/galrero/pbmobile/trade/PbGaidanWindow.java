/*
 * Shows a bottom popup for changing the price of an existing order and reports the user's choice
 * back through GaidunConfirmInterface. setWTInfo must run before showWindow, because the inner
 * GaiDanView reads the outer fields (name, direction, volume, quote, price step, original price)
 * while it builds itself. onHQPush refreshes the shared stockRecord, which both the mini quote
 * block and the price keyboard read. The confirm path runs from the confirm button through
 * checkPriceValid and a second confirmation dialog to onConfirm, carrying the original order JSON,
 * the chosen price and the keyboard's price mode.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.quick.PbQuickTradeMiniPankou;
import com.galrero.pbmobile.customui.quick.PbQuickTradePriceKeyBoard;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

/**
 * 改单弹窗
 */
public class PbGaidanWindow implements PbOnThemeChangedListener {

    /**
     * Used for showWindow's parent dimming: its window alpha is lowered while the popup is shown
     * and restored on dismissal.
     */
    Activity activity;

    /**
     * Handed back unchanged to the listener in onConfirm.
     */
    JSONObject entrustInfo;

    /**
     * Null until setWTInfo runs; onHQPush skips the quote lookup while it is null.
     */
    PbCodeInfo contractInfo;

    /**
     * Read through the keyboard's IPPriceData at call time, so a record replaced by onHQPush is
     * seen without re-binding.
     */
    PbStockRecord stockRecord;

    /**
     * Non-null only between showWindow and dismissal; onPopupDismissed clears both references.
     */
    GaiDanView gaiDanView;
    PopupWindow popupWindow;

    // 以下信息保存以便使用
    String direction;
    String contractName;
    String marketCode;
    String stockCode;

    boolean isBuy; // 是否买交易

    /**
     * Set from the market in setWTInfo and used to format entrustPrice.
     */
    int priceDecimals;
    /**
     * Stays 0.01 when there is no current trade data; otherwise it is replaced by the value read
     * from that data.
     */
    float miniPriceStep;

    /**
     * May be null; every callback site checks before calling it.
     */
    GaidunConfirmInterface confirmListener;

    /**
     * Compared as a string in buildConfirmMessage, so it must use the same formatting as the
     * keyboard's output to count as an unchanged price.
     */
    String entrustPrice;
    /**
     * Field "130" minus field "113", truncated to int; for example "10" and "3" give 7.
     */
    int entrustVolume;

    /**
     * Stores only the activity; setWTInfo must follow before showWindow.
     */
    public PbGaidanWindow(Activity aty) {
        activity = aty;
    }

    /**
     * Returns the contract used for quote lookups, possibly replaced by the code info of a
     * successfully filled record; null before setWTInfo.
     */
    public PbCodeInfo getHqSubsribeContract()
    {
        return contractInfo;
    }

    public interface GaidunConfirmInterface {
        void onConfirm(JSONObject wtInfo, String price, int priceMode);

        void onCancel();
    }

    /**
     * Derives all display and pricing state from one order JSON object. Market, market-side code
     * and a name come from PbTradeDetailUtils; the contract name falls back from that name to
     * field "64" and then to field "63". A quote lookup runs at once so the view has data when it
     * is first shown.
     */
    public void setWTInfo(JSONObject wtInfo) {
        entrustInfo = wtInfo;

        StringBuffer marketBuffer = new StringBuffer();
        StringBuffer contractNameBuffer = new StringBuffer();
        int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(wtInfo, marketBuffer, contractNameBuffer);

        marketCode = wtInfo.getAsString("54");
        stockCode = wtInfo.getAsString("63");
        contractName = "";
        if(!TextUtils.isEmpty(contractNameBuffer))
            contractName = contractNameBuffer.toString();
        if(TextUtils.isEmpty(contractName))
            contractName = wtInfo.getAsString("64");
        if(TextUtils.isEmpty(contractName))
            contractName = wtInfo.getAsString("63");

        direction = PbTradeDetailUtils.getTradeDirection(wtInfo);

        // isBuy is true only when the field equals "0"; any other value, including null, counts as
        // a sell.
        String directionCode = wtInfo.getAsString("112");
        if (String.valueOf('0').equalsIgnoreCase(directionCode)) {
            isBuy = true;
        } else {
            isBuy = false;
        }

        priceDecimals = PbTradeDetailUtils.getMarketReservedDecimal(market, marketBuffer.toString());

        entrustPrice = PbTradeDetailUtils.getPrice(wtInfo, priceDecimals);

        String vol = wtInfo.getAsString("130");
        String cancelVol = wtInfo.getAsString("113");
        entrustVolume = (int) (PbSTD.StringToValue(vol) - PbSTD.StringToValue(cancelVol));

        contractInfo = new PbCodeInfo((short) market, marketBuffer.toString());

        stockRecord = new PbStockRecord();
        // On a successful lookup the contract info is replaced by the one held in the filled
        // record, so later pushes in onHQPush query the same code info.
        if (PbTradeUtils.getQHStockHQData(stockRecord, contractInfo)) {
            contractInfo = stockRecord.getCodeInfo();
        }

        // Reset on every call so a stale step is not kept when the early return below is taken.
        miniPriceStep = 0.01f;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        String miniPrice = tradeData.getMiniPrice(marketCode, stockCode);
        miniPriceStep = PbSTD.StringToValue(miniPrice);
    }

    public void setConfirmListener(GaidunConfirmInterface listener) {
        confirmListener = listener;
    }

    /**
     * Changes the alpha of the whole activity window, not of the popup.
     */
    public void setBackgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0

        activity.getWindow().setAttributes(lp);
    }

    /**
     * Builds a new GaiDanView on each call, so the view shows the fields as they are at that
     * moment. The transparent background, together with focusable and outside-touchable, lets a
     * tap outside or back dismiss the popup, which then runs onPopupDismissed.
     */
    public void showWindow(Context context, View parentView) {
        gaiDanView = new GaiDanView(context);

        popupWindow = new PopupWindow(gaiDanView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true); //空白区域是否可点击

        // Dimmed here and restored to 1.0 in onPopupDismissed, whatever path closes the popup.
        setBackgroundAlpha(0.7f);
        popupWindow.setOnDismissListener(() -> onPopupDismissed());

        popupWindow.setTouchable(true);
        // Both offsets are 0, so the popup sits flush on the bottom edge of the parent view's
        // window.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, getDefaultOffsetX(), getDefaultOffsetY());
    }

    /**
     * Clearing the references makes isShowing return false and stops onHQPush and onThemeChanged
     * from reaching a dismissed view.
     */
    private void onPopupDismissed() {
        gaiDanView = null;
        popupWindow = null;
        setBackgroundAlpha(1.0f);
    }

    public boolean isShowing(){
        if(popupWindow!=null)
        {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Does nothing when the popup is absent or already hidden; dismissal triggers
     * onPopupDismissed.
     */
    public void dismissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onThemeChanged() {
        if(gaiDanView!=null)
        {
            gaiDanView.onThemeChanged();
        }
    }

    /**
     * Fills a fresh record and replaces stockRecord only when the lookup succeeds, so a failed
     * lookup keeps the last good quote. The view is refreshed only while it exists and is visible.
     */
    public void onHQPush()
    {
        PbStockRecord hq = new PbStockRecord();
        if(contractInfo!=null && PbTradeUtils.getQHStockHQData(hq, contractInfo))
        {
            stockRecord = hq;
            if (isGaiDanViewShowing()) {
                gaiDanView.updateHQData(stockRecord);
            }
            PbLog.d("PbQuickTrade", " new coming hq push");
        }

    }

    private boolean isGaiDanViewShowing()
    {
        return gaiDanView != null && gaiDanView.getVisibility() == View.VISIBLE;
    }

    /**
     * Both offsets return 0, leaving the popup anchored at the bottom.
     */
    private int getDefaultOffsetX()
    {
        return 0;
    }

    private int getDefaultOffsetY()
    {
        return 0;
    }

    /**
     * Inner view that reads the outer class's fields directly, so its content depends on setWTInfo
     * having run first.
     */
    class GaiDanView extends FrameLayout implements PbOnThemeChangedListener {
        View contentView;

        TextView contractNameView;
        TextView directionView;
        TextView volumeView;

        PbQuickTradeMiniPankou miniPankou;

        EditText priceEdit;
        TextView priceTipView;

        PbQuickTradePriceKeyBoard priceKeyBoard;

        TextView cancelButton;
        TextView confirmButton;

        public GaiDanView(Context context)
        {
            this(context,null);
        }

        public GaiDanView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            initViews(context);
        }

        /**
         * The layout is inflated into this FrameLayout. The keyboard gets its data source through
         * setInput before initPriceMode and setInputPrice are called. The edit is bound before the
         * original price is filled in.
         */
        private void initViews(Context context)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.pb_gaidan_view, this);

            // 合约名称 买/卖 委托数量
            contractNameView = (TextView) findViewById(R.id.pb_gaidan_contract_name);
            contractNameView.setText(contractName);

            directionView = (TextView) findViewById(R.id.pb_gaidan_direction);
            directionView.setText(direction);
            // The direction text takes one theme colour for buys and another for sells.
            if (isBuy)
            {
                PbThemeManager.getInstance().setTextColor(directionView, "c_21_2");
            }
            else
            {
                PbThemeManager.getInstance().setTextColor(directionView, "c_21_5");
            }
            volumeView = (TextView) findViewById(R.id.pb_gaidan_wtsl);
            // Shows the remaining volume computed in setWTInfo, followed by a unit suffix.
            volumeView.setText(entrustVolume + " 手");

            // 行情块
            miniPankou = (PbQuickTradeMiniPankou) findViewById(R.id.pb_gaidan_mini_pankou);
            // Hides the top background and two sub-views of the quote block before the first data
            // is set.
            miniPankou.initWindow(getContext());
            miniPankou.hideGrayTopBG();
            miniPankou.hideKCView();
            miniPankou.hideKMSLView();

            miniPankou.setHQData(stockRecord);

            // 改单价格
            priceEdit = (EditText) findViewById(R.id.pb_gaidan_price);

            cancelButton = (TextView) findViewById(R.id.pb_gaidan_cancel_bt);
            cancelButton.setOnClickListener((view)->onCancelClicked(view));

            confirmButton = (TextView) findViewById(R.id.pb_gaidan_confirm_bt);
            confirmButton.setOnClickListener((view)->onConfirmClicked(view));

            priceKeyBoard = (PbQuickTradePriceKeyBoard) findViewById(R.id.pb_gaidan_price_keyboard);

            priceKeyBoard.setInput(new PbQuickTradePriceKeyBoard.IPPriceData() {
                @Override
                public PbStockRecord getStockRecord() {
                    return stockRecord;
                }

                @Override
                public float getMiniPriceStep() {
                    return miniPriceStep;
                }

                @Override
                public EditText getPriceEdit() {
                    return priceEdit;
                }
            });
            priceKeyBoard.initPriceMode();

            View priceLayout = findViewById(R.id.pb_gaidan_price_rl);
            priceLayout.setBackground(PbThemeManager.getInstance().
                    createBackgroundRectShape(PbViewTools.dip2px(getContext(), 0.5f),
                            "c_24_6",
                            "c_21_2"));
            priceEdit.setHintTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            bindPriceEdit(priceEdit);
            // Pre-fills the editor with the original order price, so confirming without edits
            // resubmits the same price.
            priceKeyBoard.setInputPrice(entrustPrice);

            priceTipView = (TextView) findViewById(R.id.pb_gaidan_price_tip);
            priceTipView.setText("原委托价格: " + entrustPrice);
        }

        /**
         * Dismisses first, then tells the listener.
         */
        private void onCancelClicked(View button)
        {
            dismissWindow();
            if (confirmListener != null)
                confirmListener.onCancel();
        }

        private void onConfirmClicked(View button)
        {
            showPriceConfirmDialog();
        }

        private void bindPriceEdit(EditText edit) {
            edit.addTextChangedListener(new TradeTextWatcher(edit, null));
            edit.setOnTouchListener((view,event)->onPriceEditTouch(edit, view, event));
        }

        /**
         * With no quote the touch is consumed and nothing happens. On ACTION_UP, TYPE_NULL blocks
         * the system keyboard, the soft input is hidden and the custom price keyboard is shown.
         * Returning false lets the EditText's own touch handling (focus, cursor) still run.
         */
        private boolean onPriceEditTouch(EditText edit, View view, MotionEvent event) {
            if (stockRecord == null) {
                return true;
            }
            boolean result = false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                edit.setInputType(InputType.TYPE_NULL);
                edit.setHorizontallyScrolling(false);
                edit.setMaxLines(1);
                // Hide soft input method
                PbTradeDetailUtils.hideSoftInputMethod(edit, (Activity) getContext());
                // Calls setChaoYI on the keyboard before it is shown.
                priceKeyBoard.setChaoYI();
                showPriceKeyBoard();
            }
            return result;
        }

        private void showPriceKeyBoard() {
            if (priceKeyBoard != null) {
                priceKeyBoard.showKeyBoard();
            }
        }

        private String getPriceText()
        {
            return priceEdit.getText().toString();
        }

        @Override
        public void onThemeChanged() {
            priceKeyBoard.onThemeChanged();
        }

        public void updateHQData(PbStockRecord hq) {
            if (miniPankou != null) {
                miniPankou.setHQData(hq);
            }
        }

        /**
         * The price is coloured from msg.length() to msg.length() + price.length(), and the second
         * span runs from just after the first newline to the end. Example: msg has 10 characters
         * and price is "3520", so the first span is [10,14); ", 请确认?\n" has 7 characters, so index
         * is 21 and the second span covers the final warning line. Both spans come from
         * msg.length(), so the 11-character alternate message shifts them correctly.
         */
        private SpannableStringBuilder buildConfirmMessage(String price) {
            String msg = "将委托单的挂单价改为";
            if (price.equals(entrustPrice)) {
                msg = "新挂单价与原委托价同为";
            }
            String content = msg + price + ", 请确认?" + "\n\n将撤销原委托重新挂单!" + "\n";
            SpannableStringBuilder sb = new SpannableStringBuilder(content);  // 用来改变颜色
            sb.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_21_6")), msg.length(), msg.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index = msg.length() + price.length() + ", 请确认?\n".length();
            sb.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_21_4")), index, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        /**
         * Passes '0' for buys and '1' for sells to getPriceEditContent. The price mode is captured
         * now, so the value sent on confirmation is the one in force when the button was pressed.
         * Validation failure shows its own alert and returns before the confirmation dialog.
         */
        private void showPriceConfirmDialog() {
            char priceChar = '0';
            if (isBuy) {
                priceChar = '0';
            } else {
                priceChar = '1';
            }
            String price = priceKeyBoard.getPriceEditContent(priceChar);
            int priceMode = priceKeyBoard.getPriceMode();
            if (checkPriceValid(price)) {
                return;
            }

            SpannableStringBuilder sb = buildConfirmMessage(price);

            // Not cancelable and not closed by outside taps, so the user must pick one of the two
            // buttons.
            new PbAlertDialog(getContext())
                    .builder()
                    .setTitle("改价提示")
                    .setMsg(sb)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", (view) -> notifyConfirm(price, priceMode, view))
                    .setNegativeButton("取消", (view) -> notifyCancel(view))
                    .show();
        }

        /**
         * Sends the original order object unchanged with the new price and mode; the popup itself
         * is not dismissed here.
         */
        private void notifyConfirm(String price, int priceMode, View view)
        {
            if (confirmListener != null)
                confirmListener.onConfirm(entrustInfo, price, priceMode);
        }
        /**
         * Only notifies the listener; the popup stays on screen.
         */
        private void notifyCancel(View view)
        {
            if (confirmListener != null)
                confirmListener.onCancel();
        }

        // Returns true when the price is invalid and an alert has been shown
        private boolean checkPriceValid(String price) {

            // Modes 0, 1 and 2 get the stricter check; any other mode only rejects an empty price.
            int priceMode = priceKeyBoard.getPriceMode();
            if (priceMode == 0 ||
                    priceMode == 2 ||
                    priceMode == 1) {
                // Rejects an empty string, any text containing "--", or text equal to
                // PbSTD.IntToString(-999999999).
                if (TextUtils.isEmpty(price) || price.contains("--")
                        || price.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    new PbAlertDialog(getContext())
                            .builder()
                            .setTitle("提示")
                            .setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                    return true;
                }
            } else {
                if (TextUtils.isEmpty(price)) {
                    new PbAlertDialog(getContext())
                            .builder()
                            .setTitle("提示")
                            .setMsg("价格不能为空")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                    return true;
                }
            }

            return false;
        }
        /**
         * Keeps the cursor at the end of the price text after every change; setSelection alters no
         * text, so it does not re-trigger the watcher.
         */
        public class TradeTextWatcher implements TextWatcher {
            private EditText editText;

            public TradeTextWatcher(EditText editText, TextView textView) {
                this.editText = editText;
            }

            /**
             * This method is called after method calls {@link #onTextChanged(CharSequence, int, int, int) onTextChanged}
             */
            @Override
            public void afterTextChanged(Editable s) {
                int editLength = editText.getText().length();
                editText.setSelection(editLength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        }
    }
}
