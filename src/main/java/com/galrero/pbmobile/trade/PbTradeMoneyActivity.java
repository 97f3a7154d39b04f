/*
 * Shows the funds page for the current user, with the content fragment chosen by login type: "8"
 * gives PbTradeMoneyFragment and "9" gives PbWPTradeMoneyFragment. Any other or missing type
 * leaves no fragment, and every fragment call is then skipped. The fragment is driven through
 * IPbTradeMoney: requestMoney runs at creation and on every resume, and updateZJView runs on
 * resume and when handler responses or pushes for module 90002 arrive. The header shows the
 * account masked by PbTradeDetailUtils.secrityAccount.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONObject;

public class PbTradeMoneyActivity extends PbBaseActivity implements ReferenceHandlerInterface {
    private PbUser user;
    private String loginType;
    private PbTextView accountTitleView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_money_activity);
        // initData must run before initViews, because initHeader reads user and initMoneyFragment
        // reads loginType.
        initData();
        initViews();
        if (mCurrentFragment != null) {
            ((IPbTradeMoney) mCurrentFragment).requestMoney();
        }
    }

    private void initData() {
        mPagerId = 802010;
        // The handler is given this activity as its ReferenceHandlerInterface, and that interface
        // declares the onData callbacks below.
        mBaseHandler = new ReferencePbHandler(this);
        user = PbJYDataManager.getInstance().getCurrentUser();
        // With no current user, loginType stays null, so no fragment is created and the header
        // gets no account text.
        if (user != null) {
            loginType = user.getLoginType();
        }
    }

    private void initViews() {
        initHeader();
        initMoneyFragment();
        initNetWorkStateLayout();
    }

    private void initHeader() {
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountTitleView = (PbTextView) findViewById(R.id.tv_title_account);
        if (user != null) {
            String account = user.getAccount();
            String secrityAccount = PbTradeDetailUtils.secrityAccount(account);
            accountTitleView.setText("(资金账号：" + secrityAccount + ")");
        }
    }

    /**
     * Fetched lazily on first use in addOrShowFragment.
     */
    private FragmentManager fragmentManager = null;
    private void initMoneyFragment() {
        // Calling equalsIgnoreCase on the literal makes a null loginType simply fail both checks
        // instead of throwing.
        if ("8".equalsIgnoreCase(loginType)) {
            mCurrentFragment = new PbTradeMoneyFragment();
        } else if ("9".equalsIgnoreCase(loginType)) {
            mCurrentFragment = new PbWPTradeMoneyFragment();
        }

        if (mCurrentFragment != null) {
            addOrShowFragment(R.id.fl_money_content, mCurrentFragment);
        }
    }


    private void addOrShowFragment(int containerId, Fragment targetFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The class name is the tag, so there is one tag per fragment class in the container.
        String tag = targetFragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(containerId, targetFragment, tag);
        }
        // 容错处理 使用 commitAllowingStateLoss
        transaction.commitAllowingStateLoss();

    }

    protected void initNetWorkStateLayout() {
        initNetWorkState(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the trade connection state and refreshes the funds view each time the page
        // comes back, and asks for the funds again (a transfer made meanwhile changes them).
        if (netConnectTip != null) {
            netConnectTip.readJYConnectState();
        }
        if (mCurrentFragment != null) {
            ((IPbTradeMoney) mCurrentFragment).updateZJView();
            ((IPbTradeMoney) mCurrentFragment).requestMoney();
        }
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
        // Only module 90002 with function 6012 triggers a refresh. Pushes in onDataPush also accept
        // 9701.
        if (moduleId == 90002 && functionNO == 6012) {
            //执行数据查询命令（即为刷新数据）
            if (mCurrentFragment != null) {
                ((IPbTradeMoney) mCurrentFragment).updateZJView();
            }

        }
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
        // Unlike onDataAllReturn, a push with function 9701 also refreshes the view; no new
        // request is sent here.
        if (moduleId == 90002 && (functionNO == 6012 || functionNO == 9701)) {
            //执行数据查询命令（即为刷新数据）
            if (mCurrentFragment != null) {
                ((IPbTradeMoney) mCurrentFragment).updateZJView();
            }
        }
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData) {

    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {

    }
}
