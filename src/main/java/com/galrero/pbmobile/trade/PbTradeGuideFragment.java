package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.home.IPbTradeHomePage;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.pbmobile.trade.transfer.PbTradeTransferActivity;
import com.galrero.pbmobile.utils.PbTradeLogoutUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * The trade tab of a logged-in account whose type has no trade home (types other than 8 and 9):
 * the account and the entries to its trade functions. It has no 资金查询: the funds page serves types 8
 * and 9 only.
 */
public class PbTradeGuideFragment extends PbBaseFragment implements IPbTradeHomePage {

    private String loginType;
    private TextView accountView;
    private View exerciseEntry;
    private Button transferEntry;
    private View personalInfoEntry;

    @Override
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    @Override
    public View initView() {
        mPagerId = 902000;
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        accountView = new TextView(mActivity);
        accountView.setTextSize(18);
        accountView.setGravity(Gravity.CENTER);
        accountView.setPadding(0, 16, 0, 32);
        root.addView(accountView);
        addEntry(root, "委托下单", v -> jumpToOrderPager());
        transferEntry = addEntry(root, "银期转账", v -> startActivity(new Intent(mActivity, PbTradeTransferActivity.class)));
        exerciseEntry = addEntry(root, "期权行权", v -> startActivity(new Intent(mActivity, PbTradeOtherActivity.class).putExtra("pageId", 802204)));
        addEntry(root, "修改密码", v -> startActivity(new Intent(mActivity, PbTradePwdChangeActivity.class)));
        personalInfoEntry = addEntry(root, "个人信息", v -> startActivity(new Intent(mActivity, PbPersonalInfoActivity.class)));
        addEntry(root, "退出登录", v -> PbTradeLogoutUtils.procLogout(true, false));
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(root);
        return scroll;
    }

    /**
     * The order page of the account's login type, as the trade tab's container opens it
     * (PbTradeMainFragment.jumpToOrderPager). This tab stands in the main page without that
     * container, so one is attached here, off the page, for the activity it opens the page
     * from, and removed again once it has.
     */
    private void jumpToOrderPager() {
        PbTradeMainFragment container = new PbTradeMainFragment();
        getChildFragmentManager().beginTransaction().add(container, null).commitNow();
        container.jumpToOrderPager();
        getChildFragmentManager().beginTransaction().remove(container).commitNow();
    }

    private Button addEntry(LinearLayout root, String name, View.OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(name);
        button.setOnClickListener(listener);
        root.addView(button);
        return button;
    }

    @Override
    public void onResume() {
        super.onResume();
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (accountView != null && user != null) {
            accountView.setText(PbDataTools.getLoginTypeTradeName(user.getLoginType()) + "  " + user.getAccount());
            transferEntry.setText(PbDataTools.getMoneyTransferTitleByTradeLoginType(user.getLoginType())); // as the page's title
            // the exercise page (802204) serves option accounts (type 6) only
            exerciseEntry.setVisibility("6".equals(user.getLoginType()) ? View.VISIBLE : View.GONE);
            // the personal info page handles the replies of stock and option accounts (types 0 and 6) only
            personalInfoEntry.setVisibility("0".equals(user.getLoginType()) || "6".equals(user.getLoginType()) ? View.VISIBLE : View.GONE);
        }
    }
}
