/*
 * Shows triggered price warnings in a list. onCreate reads the stored monitor orders from the
 * trade notification helper, turns each order into zero or more type/value messages, and hands
 * them to a RecyclerView adapter. The window height is then sized from the item count, capped at
 * four rows, so the list must be built before the layout parameters are set. The back key and
 * outside touches do not close the dialog; only the close icon dismisses it, and the cancel
 * listener is then called, so that listener must be set first.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorStateData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.bean.PriceWarningMessage;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EsTradeNotification;
import com.zenbenia.ui.view.EsIconTextView;
import com.zenbenia.ui.view.adapter.EsPriceWarningNoticeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的介绍　: 软预警通知
 */

public class EsPriceWarningNoticeDialog extends Dialog implements View.OnClickListener {

    private Context mContxt;

    private RecyclerView mRv;
    private EsIconTextView mItvClose;
    private EsPriceWarningNoticeAdapter mAdatper;
    private EsPriceWarningNoticeDialogListener mCancelListener;

    public EsPriceWarningNoticeDialog(@NonNull Context context) {
        super(context);
        this.mContxt = context;
    }

    public static EsPriceWarningNoticeDialog create(Context context) {
        return new EsPriceWarningNoticeDialog(context);
    }

    public interface EsPriceWarningNoticeDialogListener {

        void onCancel();
    }

    public void setCancelListener(EsPriceWarningNoticeDialogListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_price_warning_notice_dialog);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // bindView runs first, then initViewValue fills the adapter whose item count
        // initDialogLayoutParams reads.
        bindView();
        initViewValue();
        bindOnClick();
        initDialogLayoutParams();
    }

    private void initDialogLayoutParams() {
        final Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值

            if (EsSPHelper.getTheme(getContext())) {
                p.dimAmount = 0.2f;

            } else {
                p.dimAmount = 0.6f;
            }
            // Example: 6 messages count as 4, giving y235 + 4 × y147; the result never falls below
            // y550.
            int num = mAdatper.getItemCount();
            // 最多显示4条
            num = num > 4 ? 4 : num;
            //设置高度，判断是否小于最小高度
            p.height = Math.max(mContxt.getResources().getDimensionPixelSize(R.dimen.y235)
                            + num * mContxt.getResources().getDimensionPixelSize(R.dimen.y147),
                    mContxt.getResources().getDimensionPixelSize(R.dimen.y550));
            dialogWindow.setAttributes(p);
            //达到对话框背景透明的效果。
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initViewValue() {

        LinearLayoutManager mRvLayoutManager = new LinearLayoutManager(getContext());
        mRv.setLayoutManager(mRvLayoutManager);
        mRv.setHasFixedSize(true);

        List<MonitorOrder> data =
                EsTradeNotification.getInstance(getContext().getApplicationContext()).getPriceWarningData();

        List<PriceWarningMessage> dataAll = parseMonitorOrderMessage(data);
        mAdatper = new EsPriceWarningNoticeAdapter();
        mAdatper.setData(dataAll);
        mRv.setAdapter(mAdatper);
    }

    private List<PriceWarningMessage> parseMonitorOrderMessage(List<MonitorOrder> data) {

        List<PriceWarningMessage> messages = new ArrayList<>();

        // Only each order's last state is read. Orders with no states, or with a null last state,
        // produce no message.
        for (MonitorOrder monitorOrder : data) {

            MonitorStateData[] monitorStateDatas = monitorOrder.getData();

            if (monitorStateDatas.length == 0) {
                continue;
            }

            MonitorStateData monitorLastState = monitorStateDatas[monitorStateDatas.length - 1];
            if (monitorLastState == null) {
                continue;
            }

            // The contract may be missing from the quote data; the message then shows the raw
            // contract number instead of a name.
            Contract contract = EsDataApi.getQuoteContract(monitorOrder.getContractNo());

            String reason = monitorLastState.getValue();
            String reach = monitorLastState.getReason();


            // The state's value and reason strings hold parallel "|"-separated lists, and their
            // i-th parts are converted together. The reason must therefore split into at least as
            // many parts as the value.
            String[] reasons = reason.split("\\|");
            String[] reachs = reach.split("\\|");

            String message = null;

            for (int i = 0; i < reasons.length; i++) {
                message = EstarTransformation.convertPriceMonitorReachToStr(getContext(), contract, reachs[i], reasons[i]);


                // A converted message is kept only if it splits on ":" into exactly two parts, the
                // type and the value; text with no colon, or with two colons, is dropped.
                if (!TextUtils.isEmpty(message)) {
                    String[] typeAndValue = message.split(":");

                    if (typeAndValue.length == 2) {
                        PriceWarningMessage tempMessage;
                        if (contract == null) {
                            tempMessage = new PriceWarningMessage(monitorOrder.getContractNo());
                        } else {
                            tempMessage = new PriceWarningMessage(contract.getContractName());
                        }
                        tempMessage.setType(typeAndValue[0]);
                        tempMessage.setValue(typeAndValue[1]);
                        messages.add(tempMessage);
                    }
                }
            }
        }
        return messages;
    }

    private void bindOnClick() {
        mItvClose.setOnClickListener(this);
    }

    private void bindView() {
        mRv = findViewById(R.id.es_price_warning_notice_rv);
        mItvClose = findViewById(R.id.es_price_warning_notice_close);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then notifies the cancel listener.
        if (v.getId() == mItvClose.getId()) {
            this.dismiss();
            mCancelListener.onCancel();
        }
    }
}
