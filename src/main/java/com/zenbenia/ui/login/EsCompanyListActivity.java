/*
 * Lists trade companies to pick from at login, and can split them into four groups by two tests:
 * local or foreign by whether the trade API is "DipperTradeApi", and formal or informal by a
 * simulate-trade flag of 'R'. initData reads the customCompanyList meta-data flag; when it is off,
 * the whole list is shown and both tab rows are hidden. When it is on, differFutureCompany fills
 * the four lists, initCompanyUI selects the tabs that hold the first saved login account, and each
 * tab click changes one axis. updateCompanyList then reads the selected tabs to choose which list
 * becomes mListData. Tapping a company returns it under "cloudCompany" with result code 1.
 */
package com.zenbenia.ui.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.trade.bean.CloudTradeCompany;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.login.data.EsSiteListData;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/login/companyListactivity")
public class EsCompanyListActivity extends EsBaseSiteActivity {

    @BindView(2131493355)
    RelativeLayout mRlLocal;
    @BindView(2131493352)
    RelativeLayout mRlForeign;

    @BindView(2131493353)
    RelativeLayout mRlFormal;
    @BindView(2131493354)
    RelativeLayout mRlInFormal;

    @BindView(2131493422)
    TextView mTvFormalTrade;
    @BindView(2131493423)
    TextView mTvInFormalTrade;

    @BindView(2131493356)
    TextView mTvForeign;
    @BindView(2131493357)
    TextView mTvLocal;

    @BindView(2131493426)
    View mFormalUnder;
    @BindView(2131493427)
    View mInFormalUnder;

    private static final String DIFFER_COMPANY_PACKAGENO = "000735";
    @BindView(2131493350)
    LinearLayout mLlFuture;
    @BindView(2131493351)
    LinearLayout mLlTrade;

    /**
     * Each company from the source list lands in exactly one of these four lists.
     */
    private final List<CloudTradeCompany> mLocalFormalCompanyList = new ArrayList<>();
    private final List<CloudTradeCompany> mLocalInformalCompanyList = new ArrayList<>();
    private final List<CloudTradeCompany> mForeignFormalCompanyList = new ArrayList<>();
    private final List<CloudTradeCompany> mForeignInformalCompanyList = new ArrayList<>();

    /**
     * The saved login account at this index decides the initial tabs; it is fixed at the first
     * saved account.
     */
    private final int initCompanyListIndex = 0;

    /**
     * Set in initData; initWidget branches on this value to choose between the tabbed layout and
     * the plain list.
     */
    private boolean enableDifferCompany = true;

    public EsCompanyListActivity() {
    }

    @Override
    protected int getContentView() {
        return R.layout.es_activity_company_list;
    }

    @Override
    protected void initData() {
        super.initData();
        EsDataApi.getPackageNo();
        enableDifferCompany = isEnableDifferCompany();
        List<CloudTradeCompany> originalCompanyList = EsDataApi.getCloudTradeCompanyData("", "");
        // When splitting, mListData is not set here; initCompanyUI sets it from the chosen tab
        // pair.
        if (enableDifferCompany) {
            differFutureCompany(originalCompanyList);
        } else {
            mListData = new EsSiteListData(originalCompanyList);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (enableDifferCompany) {
            initCompanyUI();
            // The cast requires mSiteList to use a LinearLayoutManager; any other manager would
            // throw a ClassCastException here.
            turnToCompany((LinearLayoutManager) mSiteList.getLayoutManager());
        } else {
            mLlFuture.setVisibility(View.GONE);
            mLlTrade.setVisibility(View.GONE);
        }
    }

    /**
     * 获取MetaData中的customCompanyList属性值，判断是否内外需要区分期货公司
     */
    public boolean isEnableDifferCompany() {
        // Defaults to false, so a missing package entry, missing meta-data or a missing key all
        // turn splitting off.
        boolean customCompanyList = false;
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return customCompanyList;
        }
        if (appInfo != null && appInfo.metaData != null) {
            customCompanyList = appInfo.metaData.getBoolean("customCompanyList",false);
        }
        return customCompanyList;
    }

    /**
     * 判断当前账号属于哪个期货公司列表,选中对应的TextView，并显示对应的期货公司列表
     */
    private void initCompanyUI() {
        EsLoginAccountData esLoginDataUtil = EsLoginAccountData.getInstance();
        // With no saved accounts the local and formal tabs are chosen and the local formal list is
        // shown.
        if (esLoginDataUtil.getmListSavedLoginData().size() > initCompanyListIndex) {
            EsLoginAccountData.LoginAccount loginAccount =
                    esLoginDataUtil.getmListSavedLoginData().get(initCompanyListIndex);
            // The lists are tried in a fixed order: local formal, local informal, foreign formal,
            // then foreign informal. The first list holding the account's company and address type
            // wins, and setAccountCompanyList also points mListData at it. If none matches, this
            // code selects no tab.
            if (setAccountCompanyList(loginAccount.getCompanyNo(), loginAccount.getAddrTypeNo(),
                    mLocalFormalCompanyList)) {
                setTradeType(mTvFormalTrade);
                setFutureType(mTvLocal);
            } else if (setAccountCompanyList(loginAccount.getCompanyNo(), loginAccount.getAddrTypeNo(),
                    mLocalInformalCompanyList)) {
                setTradeType(mTvInFormalTrade);
                setFutureType(mTvLocal);
            } else if (setAccountCompanyList(loginAccount.getCompanyNo(), loginAccount.getAddrTypeNo(),
                    mForeignFormalCompanyList)) {
                setTradeType(mTvFormalTrade);
                setFutureType(mTvForeign);
            } else if (setAccountCompanyList(loginAccount.getCompanyNo(), loginAccount.getAddrTypeNo(),
                    mForeignInformalCompanyList)) {
                setTradeType(mTvInFormalTrade);
                setFutureType(mTvForeign);
            }

        } else {
            mListData = new EsSiteListData(mLocalFormalCompanyList);
            setTradeType(mTvFormalTrade);
            setFutureType(mTvLocal);
        }
        // Rebuilds mListData from whichever tabs are selected and passes it on through
        // updateListData.
        updateCompanyList();
    }

    /**
     * 列表点击处理，点击事件返回处理
     */
    @Override
    public void OnClick(View view, int position) {
        Intent intent = new Intent();
        List<CloudTradeCompany> listData = mListData.getCloudTradeCompanies();
        if (listData != null && position < listData.size()) {
            intent.putExtra("cloudCompany", listData.get(position));
            setResult(1, intent);
            finish();
        }
    }

    /**
     * 点击事件处理， 正式交易
     */
    @OnClick(2131493353)
    public void chooseFormal (){
        setTradeType(mTvFormalTrade);
        updateCompanyList();
    }

    /**
     * 点击事件处理， 非正式交易
     */
    @OnClick(2131493354)
    public void chooseInFormal(){
        setTradeType(mTvInFormalTrade);
        updateCompanyList();
    }

    /**
     * 点击事件处理， 国外期货
     */
    @OnClick(2131493352)
    public void foreignFuture(){
        setFutureType(mTvForeign);
        updateCompanyList();
    }

    /**
     * 点击事件处理， 国内期货
     */
    @OnClick(2131493355)
    public void localFuture(){
        setFutureType(mTvLocal);
        updateCompanyList();
    }

    /**
     * 当点击国内或国外期货时，切换setSelected状态
     */
    private void setFutureType(View textView){

        // Dispatches on the view id, so a view with neither id leaves the state unchanged. The
        // selection is set on both the label and its container, but updateCompanyList reads only
        // the labels.
        if (textView.getId() == R.id.es_activity_company_tv_foreign_future) {

            mTvForeign.setSelected(true);
            mRlForeign.setSelected(true);

            mTvLocal.setSelected(false);
            mRlLocal.setSelected(false);
        } else if (textView.getId() == R.id.es_activity_company_tv_local_future) {

            mTvForeign.setSelected(false);
            mRlForeign.setSelected(false);

            mTvLocal.setSelected(true);
            mRlLocal.setSelected(true);
        }
    }

    /**
     * 当点击正式交易或非正式交易时，切换setSelected状态
     */
    private void setTradeType(View textView){

        // After either branch exactly one trade label is selected and exactly one underline is
        // visible.
        if (textView.getId() == R.id.es_activity_password_tv_formal_trade) {

            mTvFormalTrade.setSelected(true);
            mTvInFormalTrade.setSelected(false);
            mFormalUnder.setVisibility(View.VISIBLE);
            mInFormalUnder.setVisibility(View.GONE);

        } else if (textView.getId() == R.id.es_activity_password_tv_informal_trade) {

            mTvFormalTrade.setSelected(false);
            mTvInFormalTrade.setSelected(true);
            mFormalUnder.setVisibility(View.GONE);
            mInFormalUnder.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 判断公司是国内期货/国外期货和正式交易/非正式交易，将其公司添加对应的列表中
     */
    private void differFutureCompany(List<CloudTradeCompany> originalCompanyList){
        /** 先清空对应的列表 */
        mLocalFormalCompanyList.clear();
        mLocalInformalCompanyList.clear();
        mForeignFormalCompanyList.clear();
        mForeignInformalCompanyList.clear();

        // For example, a company with API "DipperTradeApi" and flag 'R' goes to foreign formal,
        // while any other API with flag 'X' goes to local informal. A null API counts as local,
        // because equals is called on the literal.
        for (CloudTradeCompany companyList : originalCompanyList) {

            char simulateTrade = companyList.getSimulateTrade();

            if (!"DipperTradeApi".equals(companyList.getTradeApi())) {

                if (simulateTrade == 'R') {

                    mLocalFormalCompanyList.add(companyList);
                } else {

                    mLocalInformalCompanyList.add(companyList);
                }
            } else {

                if (simulateTrade == 'R') {

                    mForeignFormalCompanyList.add(companyList);
                } else {

                    mForeignInformalCompanyList.add(companyList);
                }
            }
        }
    }

    /**
     * 根据当前选中状态，将companyList指向对应的新对象
     */
    private void updateCompanyList(){

        // Relies on one label from each pair being selected, which setFutureType and setTradeType
        // keep once each has run. If no pair matches, mListData is left as it was, but
        // updateListData is still called.
        if (mTvLocal.isSelected() && mTvFormalTrade.isSelected()) {

            mListData = new EsSiteListData(mLocalFormalCompanyList);
        } else if (mTvLocal.isSelected() && mTvInFormalTrade.isSelected()) {

            mListData = new EsSiteListData(mLocalInformalCompanyList);
        } else if (mTvForeign.isSelected() && mTvFormalTrade.isSelected()) {

            mListData = new EsSiteListData(mForeignFormalCompanyList);
        } else if (mTvForeign.isSelected() && mTvInFormalTrade.isSelected()) {

            mListData = new EsSiteListData(mForeignInformalCompanyList);
        }
        updateListData();

    }

    /**
     * 通过当前账户的CompanyNo和AddrTypeNo判断是否是在对应的期货公司列表中
     */
    private boolean setAccountCompanyList(String companyNo, String AddrTypeNo, List<CloudTradeCompany> companyList) {

        // Stops at the first company whose number and address type both match, and as a side
        // effect sets mListData to a new EsSiteListData over that whole list. companyNo and
        // AddrTypeNo must be non-null, since equals is called on them.
        boolean isFind = false;
        for (CloudTradeCompany cloudTradeCompany : companyList) {
            if (companyNo.equals(cloudTradeCompany.getCompanyNo()) && AddrTypeNo.equals(cloudTradeCompany.getAddrTypeNo())) {
                isFind = true;
                mListData = new EsSiteListData(companyList);
                break;
            }
        }
        return isFind;
    }
}
