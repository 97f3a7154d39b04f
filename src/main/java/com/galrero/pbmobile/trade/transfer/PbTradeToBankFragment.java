package com.galrero.pbmobile.trade.transfer;

import android.view.View;

import com.galrero.pbmobile.R;

/**
 * Transfer from the trade account to the bank: the bank-to-trade page with the amount, titles
 * and confirm button of an outgoing transfer. Its available amount is the trade account's
 * transferable funds (requestZJ) rather than a bank balance query.
 */
public class PbTradeToBankFragment extends PbBankToTradeFragment {

    @Override
    protected void initBankView() {
        mPbTv_ZZTitle.setText(R.string.IDS_ZhuanChuJinE);
        mPbEdit_ZhuanRuJinE.setHint(R.string.IDS_ZhuanChuJinE_Hint);

        mPbTv_KZZJTitle.setText(R.string.IDS_KeZhuanZiJin);
        mPbTv_ChaXunYE.setVisibility(View.GONE);

        mPbBtn_Confirm.setText(R.string.IDS_QueRenZhuanChu);
        mPbBtn_Confirm.setOnClickListener(v -> processTransfer(false));
    }

    @Override
    protected void requestBankInfo() {
        super.requestBankInfo();
        requestZJ();
    }
}
