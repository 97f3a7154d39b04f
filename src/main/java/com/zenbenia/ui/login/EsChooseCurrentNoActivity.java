/*
 * Shows the current login account's currencies as a list, lets the user tick one, and returns the
 * choice to the caller as a "group_currency" key. initData loads the account's MoneyData rows and
 * turns the incoming "currencyNo" extra into a row index. initWidget builds an adapter that ticks
 * the row at mCurrencyNoIndex and shows a group header only where the group changes. A row tap
 * moves the tick, and both the toolbar back icon and the hardware back key go through back(),
 * which packs the choice into result code 101 and finishes.
 */
package com.zenbenia.ui.login;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;
import com.zenbenia.ui.view.EsListView;

import java.util.List;

@Route(path = "/login/chooseCurrenNoActivity")
public class EsChooseCurrentNoActivity extends EsBaseActivity{

    /**
     * Currency rows in display order; stays null when there is no current account, and getCount
     * and back() then treat the list as empty.
     */
    List<MoneyData> mMoneyData;
    private EsListView mListView;
    private BaseAdapter mListAdapter;
    private EsBaseToolBar mBaseToolBar;

    private EsLoginAccountData.LoginAccount mAccount;
    /**
     * Index of the ticked row; it starts at 0, so the first row is ticked when the incoming key is
     * absent or not found.
     */
    private int mCurrencyNoIndex = 0;

    @Override
    protected int getContentView() {
        return R.layout.es_login_activity_choose_currency;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        mAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        if (mAccount == null) {
            return;
        }
        mMoneyData = EsDataApi.getMoneyData(mAccount.getCompanyNo(),
                mAccount.getUserNo(), mAccount.getAddrTypeNo());

        // With an empty list the index stays 0, and back() then takes its "_" branch because 0 is
        // not below a size of 0.
        if (mMoneyData.size() > 0){
            mCurrencyNoIndex =
                    getCurrencyNoIndex(intent.getStringExtra("currencyNo"), mMoneyData);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mBaseToolBar = findViewById(R.id.activity_choose_current_toolbar);
        mBaseToolBar.setLeftIcons(R.string.es_icon_toolbar_back);
        mBaseToolBar.setTitle(getString(R.string.es_activity_choose_currentno_title));
        mBaseToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if(id == R.id.toolbar_left_first) {
                    back();
                }
            }
        });
        mListView = findViewById(R.id.listView_choose_current);
        mListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                if (mMoneyData != null) {
                    return mMoneyData.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                // mMoneyData is non-null here whenever getCount reported rows, since no row is
                // requested otherwise.
                if (position < mMoneyData.size()) {
                    return mMoneyData.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder = new ViewHolder();
                View view = getLayoutInflater().inflate(R.layout.es_login_item_choose_currency,null);
                // The row id is set to its position so the click listener can recover which row
                // was tapped through view.getId().
                view.setId(position);
                viewHolder.mTvGroupNo = (TextView) view.findViewById(R.id.item_tv_choose_current_groupno);
                viewHolder.mTvCurrentNo = (TextView) view.findViewById(R.id.item_tv_choose_currentno);
                viewHolder.mIconTextView = view.findViewById(R.id.item_choose_current_check);
                if (mCurrencyNoIndex == position) {
                    viewHolder.mIconTextView.setText(R.string.es_icon_check);
                } else {
                    viewHolder.mIconTextView.setText("");
                }
                if (position < mMoneyData.size()) {
                    MoneyData currentMoneyData = mMoneyData.get(position);
                    // At position 0 this fresh object is never read, because the position == 0
                    // test short-circuits before the equals call.
                    MoneyData lastMoneyData = new MoneyData();
                    /*得到上一项数据*/
                    if (position > 0) {
                        lastMoneyData = mMoneyData.get(position - 1);
                    }
                    viewHolder.mTvCurrentNo.setText(currentMoneyData.getCurrencyNo());
                    // A header appears on the first row and wherever the group differs from the
                    // row above, so consecutive rows of one group share it; for groups A, A, B the
                    // headers appear on rows 0 and 2.
                    if ((position == 0) || !lastMoneyData.getCurrencyGroupNo().equals(currentMoneyData.getCurrencyGroupNo())) {
                        viewHolder.mTvGroupNo.setVisibility(View.VISIBLE);
                        viewHolder.mTvGroupNo.setText(currentMoneyData.getCurrencyGroupNo());
                    } else {
                        viewHolder.mTvGroupNo.setVisibility(View.GONE);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyStateChange(view.getId());
                    }
                });
                return view;
            }

            class ViewHolder{
                public TextView mTvGroupNo;
                public TextView mTvCurrentNo;
                public EsIconTextView mIconTextView;
            }
        };
        mListView.setAdapter(mListAdapter);
    }

    /**
     * 当 listView的Item的状态改变时调用此方法
     * @param position 改变的item的项
     */
    private void notifyStateChange(int position) {
        // Redraws every row so the tick moves to the new position; the choice only reaches the
        // caller when back() runs.
        this.mCurrencyNoIndex = position;
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds each row's "groupNo_currencyNo" key and returns the first index that equals the given
     * key; for "G1_USD" against rows G1/HKD, G1/USD the result is 1. A null key, a null list or no
     * match all give 0.
     */
    private int getCurrencyNoIndex(String currencyNo,List<MoneyData> moneyData) {
        if (currencyNo != null && moneyData != null) {
            for (int i = 0; i < moneyData.size(); i++) {
                if ((moneyData.get(i).getCurrencyGroupNo() + "_" +moneyData.get(i).getCurrencyNo()).equals(currencyNo)) {
                    return i;
                }
            }
        }
        else{
            return 0;
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key is handled, and returning true keeps the default back
        // handling from also finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode,event);
        }
    }

    public void back() {
        Intent intent = new Intent();
        // The key is built the same way getCurrencyNoIndex parses it, so the caller can pass it
        // back later and see the same row ticked.
        if (mMoneyData != null && mCurrencyNoIndex < mMoneyData.size()) {
            intent.putExtra("currencyNo",
                    mMoneyData.get(mCurrencyNoIndex).getCurrencyGroupNo()
                            + "_" + mMoneyData.get(mCurrencyNoIndex).getCurrencyNo());
        }
        else {
            intent.putExtra("currencyNo", "_");
        }
        // The caller receives the key with result code 101 and must check for that code.
        setResult(101,intent);
        finish();
    }
}
