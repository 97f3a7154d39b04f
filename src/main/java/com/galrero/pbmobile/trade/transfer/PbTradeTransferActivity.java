/*
 * Hosts a three-tab screen: money from the bank into the trading account, money from the trading
 * account out to the bank, and the day's transfer records. onPreCreated runs setup in a fixed
 * order. initData reads the login type that the title and tab names need. initHeader creates the
 * indicator and refresh button that initPagerFromIntent then uses. initPagerFromIntent picks
 * pagerType, which showInitialFragment uses to add the first fragment. Tab clicks go through
 * switchPager and switchFragment. These hide the fragment in currentFragment and add or show the
 * target, so pagerType and currentFragment always name the visible page. When the trade connection
 * comes back, onJYConnected makes a transfer fragment reload its bank data.
 */
package com.galrero.pbmobile.trade.transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.hq.PbNetConnectTip;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述:交易--资金划转Activity
 */
public class PbTradeTransferActivity extends PbBaseActivity {
    /**
     * Page ids double as the indicator's view types and as the allowed range 0..2 for the "type"
     * intent extra.
     */
    public static final int PAGER_BANK_TO_TRADE = 0;
    public static final int PAGER_TRADE_TO_BANK = 1;
    public static final int PAGER_QUERY = 2;

    private View refreshButton;//刷新按钮
    private PbHqIndicatorLayout indicatorLayout;//切换

    private TextView titleView;                 //标题View
    private PbUser currentUser;				    //当前用户类
    /**
     * Changed only in initPagerFromIntent and switchPager, and kept equal to the page of
     * currentFragment.
     */
    private int pagerType = PAGER_BANK_TO_TRADE;        //当前界面类型
    /**
     * Stays empty when no user is logged in; it picks the title and the third-party wording in the
     * tab names.
     */
    private String loginType = "";

    /**
     * 切换Fragment
     */
    private Fragment currentFragment;
    /**
     * Taken from getSupportFragmentManager on first use by addOrShowFragment or switchFragment.
     */
    private FragmentManager fragmentManager4;
    /**
     * Each page fragment is created on first use and kept. Later switches hide and show the same
     * instance, so its state survives tab changes.
     */
    private PbBankToTradeFragment bankToTradeFragment;//银行转入
    private PbTradeToBankFragment tradeToBankFragment;//转出到银行
    private PbBankQueryFragment bankQueryFragment;//当日流水

    // 上报内容
    @Override
    protected String getStatisticsTitle() {
        // Reads the current user again instead of using the field, and returns null when nobody is
        // logged in.
        String title = null;
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            title = PbDataTools.getMoneyTransferTitleByTradeLoginType(currentUser.getLoginType());
        }
        return title;
    }

    /**
     * Order matters: loginType must exist before the header texts, and the indicator and refresh
     * button must exist before initPagerFromIntent. pagerType must be set before
     * showInitialFragment picks the first fragment.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_transfer_activity);
        initData();
        initHeader();
        initPagerFromIntent();
        initThemeColors();
        showInitialFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新交易网连接状态
        if (netConnectTip != null) {
            // Re-reads the trade connection state so the tip matches the current link each time
            // the screen comes back.
            netConnectTip.readJYConnectState();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initThemeColors() {
        PbThemeManager.getInstance()
                .setBackgroundColorByResIdWithPbColorId(this,
                        R.id.pb_trade_transfer_head,
                        "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,
                R.id.tv_public_head_middle_name,
                "c_1_4");
    }

    private void initData() {
        // The same page id serves as owner and receiver for this screen.
        mPagerId = 802020;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            loginType = currentUser.getLoginType();
        }
    }

    private void initHeader() {
        View backRtn = findViewById(R.id.img_public_head_left_back);
        //返回
        backRtn.setVisibility(View.VISIBLE);
        backRtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //刷新
        refreshButton = findViewById(R.id.img_public_head_right_update);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh goes only to the query fragment; switchPager and initPagerFromIntent
                // show this button only on the query page.
                if (pagerType == PAGER_QUERY || bankQueryFragment != null) {
                    bankQueryFragment.refresh();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);

        // The title comes from the login type, so an empty loginType gives whatever title
        // PbDataTools returns for it.
        String title = PbDataTools.getMoneyTransferTitleByTradeLoginType(loginType);
        titleView.setText(title);
        initTransferRGLayout();
        initNetWorkStateLayout();
    }

    protected void initTransferRGLayout() {
        indicatorLayout = findViewById(R.id.pb_trade_transfer_indicator);
        // The two lists are read by position: name i labels type i, so "银行转"+X maps to 0, X+"转银行"
        // to 1 and "当日流水" to 2. Both lists must keep the same order as the page constants.
        indicatorLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String tripartitePart = PbDataTools.getMoneyTransferThreePartNameByTradeLoginType(loginType);
                String[] mvtFutureTypeForexNames = {"银行转" + tripartitePart, tripartitePart + "转银行", "当日流水"};
                return new ArrayList<>(Arrays.asList(mvtFutureTypeForexNames));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] mvtFuturesRadioGroupViewIds = {PAGER_BANK_TO_TRADE, PAGER_TRADE_TO_BANK, PAGER_QUERY};
                return new ArrayList<>(Arrays.asList(mvtFuturesRadioGroupViewIds));
            }
        });
        // Every tab click ends in switchPager, which ignores a click on the page already shown.
        indicatorLayout.setOnCheckedChangeListener(this::onTabChecked);
    }

    private void onTabChecked(int tab) {
        switchPager(tab);
    }

    private void initPagerFromIntent() {
        Bundle mBundle = getIntent().getExtras();
        int tempType = PAGER_BANK_TO_TRADE;
        if (null != mBundle) {
            // Bundle.getInt returns 0 when the key is absent, so a missing "type" opens the
            // bank-to-trade page.
            tempType = mBundle.getInt("type");
        }
        // Out-of-range values fall back to page 0; for example type 5 or -1 both open
        // bank-to-trade.
        if (tempType >= PAGER_BANK_TO_TRADE
                && tempType <= PAGER_QUERY) {
            pagerType = tempType;
        } else {
            pagerType = PAGER_BANK_TO_TRADE;
        }

        // pagerType is set before the indicator is checked. If that check fires the tab listener,
        // switchPager sees the same page and returns without adding a second fragment.
        indicatorLayout.setDefaultViewType(pagerType);
        indicatorLayout.setCheckedByViewType(pagerType);
        if (pagerType == PAGER_QUERY) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }


    protected void initNetWorkStateLayout() {
        // Only the trade-network callback does work; the quote-network callback is empty and no
        // state layout is supplied.
        netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {

            @Override
            public PbNetConnectTip getStateLayout() {
                return null;
            }

            @Override
            public Context getAttachContext() {
                return PbTradeTransferActivity.this;
            }

            @Override
            public boolean isPrepared() {
                // Callbacks are treated as ready only while this activity is not destroyed.
                return (!PbTradeTransferActivity.this.isDestroyed());
            }

            @Override
            public void onHQNetConnected() {
            }

            @Override
            public void onJYNetConnected() {
                onJYConnected();
            }
        });
        netConnectTip.findNetLayoutView(this);
    }

    /**
     * On a transfer page, that page's fragment reloads bank info and redraws. On the query page,
     * no query refresh happens; whichever transfer fragment was created is reloaded, bank-to-trade
     * first.
     */
    public void onJYConnected() {
        if (pagerType == PAGER_BANK_TO_TRADE) {
            if (bankToTradeFragment != null) {
                bankToTradeFragment.requestBankInfo();
                bankToTradeFragment.updateBankView();
            }
        } else if (pagerType == PAGER_TRADE_TO_BANK) {
            if (tradeToBankFragment != null) {
                tradeToBankFragment.requestBankInfo();
                tradeToBankFragment.updateBankView();
            }
        } else {
            if (bankToTradeFragment != null) {
                bankToTradeFragment.requestBankInfo();
                bankToTradeFragment.updateBankView();
            } else if (tradeToBankFragment != null) {
                tradeToBankFragment.requestBankInfo();
                tradeToBankFragment.updateBankView();
            }
        }
    }

    /**
     * Lazily creates the target fragment and swaps it in through switchFragment, then records the
     * new pagerType. An unknown page id leaves everything unchanged, because pagerType stays as
     * before.
     */
    private void switchPager(int pager) {
        if (pagerType == pager) {
            return;
        }
        switch (pager) {
            case PAGER_BANK_TO_TRADE:
                if (bankToTradeFragment == null) {
                    bankToTradeFragment = new PbBankToTradeFragment();
                }
                switchFragment(currentFragment, bankToTradeFragment, null);
                pagerType = PAGER_BANK_TO_TRADE;
                break;
            case PAGER_TRADE_TO_BANK:
                if (tradeToBankFragment == null) {
                    tradeToBankFragment = new PbTradeToBankFragment();
                }
                switchFragment(currentFragment, tradeToBankFragment, null);
                pagerType = PAGER_TRADE_TO_BANK;
                break;
            case PAGER_QUERY:
                if (bankQueryFragment == null) {
                    bankQueryFragment = new PbBankQueryFragment();
                }
                switchFragment(currentFragment, bankQueryFragment, null);
                pagerType = PAGER_QUERY;
                break;
        }
        // The refresh button is shown only on the query page, because only the query fragment
        // takes a refresh.
        if (pagerType == PAGER_QUERY) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fragment for the pagerType chosen from the intent. On first creation
     * currentFragment is null, so the fragment is added directly instead of swapped.
     */
    private void showInitialFragment() {
        switch (pagerType) {
            case PAGER_BANK_TO_TRADE:
                if (bankToTradeFragment == null) {
                    bankToTradeFragment = new PbBankToTradeFragment();
                }
                removeFragment(bankToTradeFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, bankToTradeFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_transfer, bankToTradeFragment);
                }
                break;
            case PAGER_TRADE_TO_BANK:
                if (tradeToBankFragment == null) {
                    tradeToBankFragment = new PbTradeToBankFragment();
                }
                removeFragment(tradeToBankFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, tradeToBankFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_transfer, tradeToBankFragment);
                }
                break;
            case PAGER_QUERY:
                if (bankQueryFragment == null) {
                    bankQueryFragment = new PbBankQueryFragment();
                }
                removeFragment(bankQueryFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, bankQueryFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_transfer, bankQueryFragment);
                }
                break;
        }
    }

    private void removeFragment(Fragment fragment) {
    }

    /**
     * 添加或者显示fragment
     *
     * @param containerViewId 容器
     * @param fragment        要显示的Fragment
     */
    private void addOrShowFragment(int containerViewId, Fragment fragment) {
        // Shows the fragment if it is already added, otherwise adds it under its class name as
        // tag, and makes it currentFragment.
        if (fragmentManager4 == null) {
            fragmentManager4 = getSupportFragmentManager();
        }
        // The class name as tag lets switchFragment find an older instance of the same page with
        // findFragmentByTag.
        String tag = fragment.getClass().getName();
        FragmentTransaction fragmentTransaction = fragmentManager4.beginTransaction();
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(containerViewId, fragment, tag);
        }
        currentFragment = fragment;
        // commitAllowingStateLoss does not throw if the activity state was already saved; the
        // change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 切换fragment
     *
     * @param from   从哪个fragment
     * @param to     到那个fragment
     * @param bundle Fragment切换需要传递的参数
     */
    private void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        // With nothing shown yet, the target is simply added or shown; no hide is needed.
        if (null == from) {
            addOrShowFragment(R.id.pb_framelayout_trade_transfer, to);
            currentFragment = to;
            return;
        }
        if (fragmentManager4 == null) {
            fragmentManager4 = getSupportFragmentManager();
        }
        String fromTag = from.getClass().getName();
        String toTag = to.getClass().getName();
        // Pages are compared by class name, so switching to the fragment already shown does
        // nothing.
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }
        // Extra arguments are merged into any existing arguments of the target rather than
        // replacing them; a null or empty bundle is ignored.
        if (bundle != null && !bundle.isEmpty()) {
            Bundle arguments = to.getArguments();
            if (arguments == null) {
                to.setArguments(new Bundle(bundle));
            } else {
                arguments.putAll(bundle);
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager4.beginTransaction();
        // Fade animations apply to enter, exit and both back-stack directions.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs earlier committed transactions first, so isAdded and findFragmentByTag below see
        // their results.
        fragmentManager4.executePendingTransactions();
        if (!to.isAdded()) {  // 先判断是否被add过
            // A different instance already registered under the same tag is removed in this
            // transaction. Otherwise the container would hold two fragments of the same page.
            Fragment existingTo = fragmentManager4.findFragmentByTag(toTag);
            if (null != existingTo) {
                fragmentTransaction.remove(existingTo);
            }
            fragmentTransaction.hide(from).add(R.id.pb_framelayout_trade_transfer, to, toTag);
        } else {
            fragmentTransaction.hide(from).show(to);
        }
        // currentFragment is updated before commit so the next switch hides this page.
        currentFragment = to;
        fragmentTransaction.commitAllowingStateLoss();
    }
}
