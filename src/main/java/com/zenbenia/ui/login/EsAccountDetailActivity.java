/*
 * Shows one logged-in trading account's funds for a chosen currency, and lets the user switch
 * currency, log out, or go back to the trading screens. initData reads companyNo, userNo and
 * addrNo from the launching intent, finds the saved account in EsLoginAccountData and picks one
 * MoneyData entry in getMoneyData. initWidget then fills the header from that account and entry
 * and calls updatePersonalMoneyInfo, which draws fixed fields of the entry's MoneyField array. The
 * account, the chosen entry and its mDataExes array are shared state that the currency picker
 * result and trade events with action 102 refresh later. The EventBus subscription lasts only from
 * onResume to onPause, so trade events posted while the screen is paused are not received.
 */
package com.zenbenia.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.MoneyField;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Other code can open this screen by route path. It expects string extras "companyNo", "userNo"
 * and "addrNo".
 */
@Route(path = "/login/accountDetailActivity")
public class EsAccountDetailActivity extends EsBaseActivity {
    /**
     * The empty defaults apply when the intent has no extras. tradeEvent matches incoming events
     * against these three values.
     */
    private String mCompanyNo = "";
    private String mUserNo = "";
    private String mAddrNo = "";

    private EsLoginAccountData.LoginAccount mAccount;
    /**
     * True only when both EsDataApi.isDipperTradeStar and isEstarTradeApi return false. It picks
     * both the floating-profit label and the MoneyField index that supplies its value.
     */
    private boolean mIsInnerSystem = false;

    @BindView(R.id.textview_account_detail_name)
    TextView mTextViewName;

    @BindView(R.id.textview_account_detail_detail)
    TextView mTextViewDetail;


    @BindView(R.id.textview_account_detail_head)
    TextView titlehead;

    @BindView(R.id.activity_account_detail_toolbar)
    EsBaseToolBar toolbar;

    @BindView(R.id.activity_account_detail_tv_currency)
    TextView tv_currency;//账户币种

    @BindView(R.id.activity_account_detail_ll_choose_currency)
    LinearLayout ll_choose_current;

    @BindView(R.id.activity_account_detail_tv_now_right_and_interests)
    TextView tv_now_right_and_interest;//当前权益

    @BindView(R.id.activity_account_detail_tv_cash_deposit)
    TextView tv_cash_deposit;//入金

    @BindView(R.id.activity_account_detail_tv_service_charge)
    TextView tv_service_charge;//手续费

    @BindView(R.id.activity_account_detail_tv_earnings_rate)
    TextView tv_earnings_rae;//收益率

    @BindView(R.id.activity_account_detain_float_profit)
    TextView tv_float_profit_label;//浮动盈亏

    @BindView(R.id.activity_account_detail_tv_float_profit)
    TextView tv_float_profit;//浮动盈亏

    @BindView(R.id.activity_account_detail_tv_risk_ratio)
    TextView tv_risk_ratio;//风险率

    @BindView(R.id.activity_account_detail_rl_buy_into)
    RelativeLayout rl_but_into;//买入

    @BindView(R.id.activity_account_detail_rl_sell_out)
    RelativeLayout rl_sell_out;//卖出

    @BindView(R.id.activity_account_detail_rl_delegate)
    RelativeLayout rl_delegate;//委托

    @BindView(R.id.activity_account_detail_rl_hold_position)
    RelativeLayout rl_hold_position;//持仓

    @BindView(R.id.tv_account_detail_logout)
    TextView tv_detail_logout;

    /**
     * Field array of the selected MoneyData. updatePersonalMoneyInfo reads indexes 10, 11, 22, 24,
     * 33, 51 and 54 from it.
     */
    MoneyField[] mDataExes;

    /**
     * Currency entries for this account. onActivityResult maps the picker's choice back to an
     * entry in this list.
     */
    List<MoneyData> mMoneyDataList;
    /**
     * Entry whose currency is shown. It stays null until getMoneyData selects a non-null entry.
     */
    MoneyData mMoneyData;


    @Override
    protected int getContentView() {
        return R.layout.es_activity_account_detail;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mUserNo = bundle.getString("userNo");
            mCompanyNo = bundle.getString("companyNo");
            mAddrNo = bundle.getString("addrNo");
            // The lookup is keyed by user, company and address. When no saved record exists, the
            // method stops here, and initWidget also returns early on the null account.
            mAccount = EsLoginAccountData.getInstance().getLoginData(mUserNo,mCompanyNo,mAddrNo);

            if (mAccount == null)
                return;

            // Decided once per screen. Both initWidget and updatePersonalMoneyInfo branch on this
            // value, so the label and the number always come from the same case.
            mIsInnerSystem = !EsDataApi.isDipperTradeStar(mAccount) && !EsDataApi.isEstarTradeApi(mAccount.getTradeApi());
            getMoneyData();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initWidget() {
        super.initWidget();
        initToolbar();

        if (mAccount == null)
            return;

        // Only the first character of the company name goes into the header view.
        titlehead.setText(mAccount.getCompanyName().substring(0, 1));
        mTextViewName.setText(mAccount.getUserNo());
        mTextViewDetail.setText(getString(R.string.es_activity_account_detail_commpany) + mAccount.getCompanyName()
                + getString(R.string.es_activity_account_detail_address) + mAccount.getAddrTypeName());

        // Shown as group, underscore, currency: group G1 with currency USD reads "G1_USD", the
        // same form the picker sends back. When no entry was chosen, the text view keeps its
        // layout default.
        if(mMoneyData!=null)
        tv_currency.setText(mMoneyData.getCurrencyGroupNo()+"_" +mMoneyData.getCurrencyNo());

        // The label must match the index used in updatePersonalMoneyInfo: 22 for this case, 24
        // otherwise.
        if (mIsInnerSystem){
            tv_float_profit_label.setText(R.string.es_login_item_trade_position_floating_pnl);
        }else {
            tv_float_profit_label.setText(R.string.es_login_item_trade_position_floatprofittbt);
        }

        updatePersonalMoneyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void initToolbar() {
        toolbar.setSimpleBack(getString(R.string.es_activity_account_detail_title));
    }


    /**
     * Picks the entry to show: the one whose currency and group both equal the account's saved
     * pair, otherwise the first entry. Example: saved G1/USD with list [G1/HKD, G1/USD] gives the
     * second entry; saved G2/EUR gives the first. An empty list, or a null first entry with no
     * match, leaves mMoneyData and mDataExes unchanged.
     */
    private void getMoneyData() {
        mMoneyDataList = EsDataApi.getMoneyData(mAccount.getCompanyNo(), mAccount.getUserNo(), mAccount.getAddrTypeNo());

        //获取分币种信息，若选中某币种，则显示该币种的详细信息；
        if (mMoneyDataList.size() > 0) {
            boolean isFind = false;
            for (MoneyData data : mMoneyDataList) {
                // Null entries are skipped during matching. They can still be chosen by the
                // first-entry fallback, which the null check below handles.
                if (data == null)
                    continue;
                //保存的数据中有之前选中的币种
                if (mAccount.getCurrencyNo().equals(data.getCurrencyNo())
                        && mAccount.getCurrencyGroupNo().equals(data.getCurrencyGroupNo())) {
                    mMoneyData = data;
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                //未找到则选中第一个币种
                mMoneyData = mMoneyDataList.get(0);
            }

            if (mMoneyData == null)
                return;

            // The choice is written back into the account, so the picker opens on it and later
            // calls match it first.
            mAccount.setCurrencyNo(mMoneyData.getCurrencyNo());
            mAccount.setCurrencyGroupNo(mMoneyData.getCurrencyGroupNo());
            mDataExes = mMoneyData.getDataEx();
        }
    }

    //根据资金信息来设置页面的资金信息
    private void updatePersonalMoneyInfo() {

        // An array of 50 or fewer fields counts as no data and every value shows a placeholder.
        // The floating profit uses two dashes and the rest use three.
        if (mDataExes == null || mDataExes.length <= 50) {
            tv_now_right_and_interest.setText("---");
            tv_cash_deposit.setText("---");
            tv_service_charge.setText("---");
            tv_earnings_rae.setText("---");
            tv_float_profit.setText("--");
            tv_risk_ratio.setText("---");
            return;
        }

        if (mDataExes[33] != null) {
            // "#0.00" always gives two decimals and at least one integer digit: 1234.5 shows
            // "1234.50" and 0.456 shows "0.46".
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_now_right_and_interest.setText(df.format(mDataExes[33].getValue()) + "");//当前权益
        } else {
            tv_now_right_and_interest.setText("---");//当前权益
        }

        if (mDataExes[10] != null) {
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_cash_deposit.setText(df.format(mDataExes[10].getValue()) + "");//入金
        } else {
            tv_cash_deposit.setText("---");//入金
        }

        if (mDataExes[11] != null) {
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_service_charge.setText(df.format(mDataExes[11].getValue()) + "");//手续费
        } else {
            tv_service_charge.setText("---");//手续费
        }

        if (mDataExes[54] != null) {
            // The stored value is a fraction, so 0.1234 shows "12.34%". The default locale decides
            // the decimal separator.
            tv_earnings_rae.setText(String.format(Locale.getDefault(),"%.2f%%",mDataExes[54].getValue() * 100));
        } else {
            tv_earnings_rae.setText("---");//收益率
        }

        // The same choice as the label set in initWidget: index 22 for this case, otherwise index
        // 24.
        if (mIsInnerSystem){
            if (mDataExes[22] != null) {
                DecimalFormat df = new DecimalFormat("#0.00");
                tv_float_profit.setText(df.format(mDataExes[22].getValue()) + "");//浮动盈亏
            } else {
                tv_float_profit.setText("--");//浮动盈亏
            }
        }else {
            if (mDataExes[24] != null) {
                DecimalFormat df = new DecimalFormat("#0.00");
                tv_float_profit.setText(df.format(mDataExes[24].getValue()) + "");//浮动盈亏TBT
            } else {
                tv_float_profit.setText("--");//浮动盈亏TBT
            }
        }

        if (mDataExes[51] != null) {
            // Formatted as a percentage in the same way as the earnings rate: 0.5 shows "50.00%".
            tv_risk_ratio.setText(String.format(Locale.getDefault(),"%.2f%%",mDataExes[51].getValue()*100));
        } else {
            tv_risk_ratio.setText("---");//风险率
        }

    }

    @OnClick({R.id.activity_account_detail_ll_choose_currency, R.id.tv_account_detail_logout,
              R.id.activity_account_detail_rl_buy_into, R.id.activity_account_detail_rl_sell_out,
                R.id.activity_account_detail_rl_delegate,R.id.activity_account_detail_rl_hold_position})
    public void onClick(View view) {
        if (R.id.activity_account_detail_ll_choose_currency == view.getId()) {
            // The list is read again, so the picker opens only if entries exist now. The current
            // choice goes out as "group_currency" under request code 110, and onActivityResult
            // acts only on result code 101.
            mMoneyDataList = EsDataApi.getMoneyData(mAccount.getCompanyNo(), mAccount.getUserNo(), mAccount.getAddrTypeNo());

            if (mMoneyDataList != null && mMoneyDataList.size() > 0) {
                Intent intent = new Intent(this, EsChooseCurrentNoActivity.class);
                String currencyNo = mAccount.getCurrencyGroupNo()+ "_" + mAccount.getCurrencyNo();
                intent.putExtra("currencyNo", currencyNo);
                startActivityForResult(intent, 110);
            } else {
                ToastHelper.show(this, R.string.es_activity_account_detail_no_money_info);
            }

        } else if (R.id.tv_account_detail_logout == view.getId()) {
            logOut();
        }else if(R.id.activity_account_detail_rl_buy_into == view.getId() || R.id.activity_account_detail_rl_sell_out==view.getId()
                ||  R.id.activity_account_detail_rl_delegate==view.getId() ||  R.id.activity_account_detail_rl_hold_position==view.getId()){
            // All four trading entries take this same path. The screen closes, this account
            // becomes the current one, and EsEventMessage(11, 3) is posted for subscribers
            // elsewhere.
            finish();

            EsLoginAccountData.getInstance().setCurrentAccount(mCompanyNo, mUserNo, mAddrNo);
            EsEventMessage message = new EsEventMessage(11, 3);
            EventBus.getDefault().post(message);
        }
    }

    //退出表态
    private void logOut() {
        // Asks for confirmation first. On confirm, a tradeLogout return of 0 counts as success:
        // the notification singleton records the changed trade login state and the user logout,
        // then the screen closes. Any other return dismisses the dialog, keeps the screen and
        // shows an error toast.
        final EsCustomDialog dialog = EsCustomDialog.create(this);
        dialog.setTitle(getString(R.string.es_activity_account_detail_tips))
                .setContent(getString(R.string.es_activity_account_detail_logout_confirm))
                .setCancelable(true)
                .setClickListener(new EsCustomDialog.EsDialogClickListener(){
                    @Override
                    public void onConfirm() {
                        //点击注销按钮
                        if (EsDataApi.tradeLogout(mAccount.getAddrTypeNo(),mAccount.getCompanyNo(),
                                mAccount.getUserNo()) == 0) {
                            EsNetStateNotification.getInstance()
                                    .tradeLoginEvent(0,mAccount.getCompanyNo()
                                            ,mAccount.getUserNo(),mAccount.getAddrTypeNo(),0);

                            EsNetStateNotification.getInstance().userLogout(mAccount.getCompanyNo(),
                                    mAccount.getUserNo(),mAccount.getAddrTypeNo());

                            finish();
                        }else {
                            dialog.dismiss();
                            ToastHelper.show(EsAccountDetailActivity.this,R.string.es_activity_account_detail_logout_error);
                        }
                    }
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned text has the form "group_currency". Only a split into exactly two parts
        // updates the account and persists it with addNewSavedAccount followed by setSavedData.
        // Example: "G1_USD" sets group G1 and currency USD.
        if (resultCode == 101) {
            //更新选币种信息后的页面数据显示
            String currentNo = data.getStringExtra("currencyNo");
            tv_currency.setText(currentNo);

            String[] strNo = currentNo.split("_");
            if(strNo.length == 2){
                mAccount.setCurrencyGroupNo(strNo[0]);
                mAccount.setCurrencyNo(strNo[1]);
                EsLoginAccountData.getInstance().addNewSavedAccount(mAccount);

                EsLoginAccountData.getInstance().setSavedData();
            }

            // The index starts at 0, so a choice with no match shows the first entry. The loop
            // does not stop early, so when entries repeat, the last match is used.
            int index = 0;
            for(int i=0;i<mMoneyDataList.size();i++){
                if(mMoneyDataList.get(i)!=null &&
                        currentNo.equals(mMoneyDataList.get(i).getCurrencyGroupNo() + "_"
                                                    + mMoneyDataList.get(i).getCurrencyNo())){
                    index = i;
                }
            }

            // Only the field array is replaced here. mMoneyData keeps the entry chosen earlier.
            mDataExes =  mMoneyDataList.get(index).getDataEx();
            updatePersonalMoneyInfo();
        }
    }

    /**
     * Runs on the main thread because it updates views. Action 102 for this exact company, user
     * and address reselects the entry and redraws it. getMoneyData prefers the account's saved
     * currency, so a currency chosen in the picker stays selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event){
        int type = event.getAction();
        String companyNo = event.getCompanyNo();
        String userNo = event.getUserNo();
        String address = event.getAddressNo();

        if (type == 102 && mUserNo.equals(userNo)
                && mCompanyNo.equals(companyNo) && mAddrNo.equals(address)) {
            //更新资金信息
            getMoneyData();
            updatePersonalMoneyInfo();
        }
    }
}
