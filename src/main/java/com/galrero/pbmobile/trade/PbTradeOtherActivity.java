/*
 * Shows one of five trade fragments in a single activity with a back button and title, chosen from
 * the intent's "pageId" extra and the user's login type. onCreate maps the page id to a tab index.
 * onStart creates that tab's fragment on first use and shows it, either adding it to the frame
 * layout or switching from the current one. currentFragment tracks the visible fragment, and the
 * network tip asks that fragment for its state layout. Only login types "6" and "8" show anything;
 * for other types or no user the frame stays empty.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbNetConnectTip;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbOptionAutoExerciseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeZSOrderFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbTradeOtherActivity extends PbBaseActivity {
    /**
     * Values for selectedTab; showTabFragment maps each one to a fragment and a title.
     */
    public static final int TRADE_XQ = 0;
    public static final int TRADE_QHQQ_XQ = 1;
    public static final int TRADE_GPQQ_ZDXQ = 2;
    public static final int TRADE_QHQQ_ZDC = 3;
    public static final int TRADE_QH_ZSKC = 4;           //期货走势开仓

    private FragmentManager fragmentManager3 = null;
    private Fragment currentFragment = null;
    private PbQQTradeXingQuanFragment qqFragment = null;
    private PbQHQQTradeXingQuanFragment qhqqFragment = null;
    private PbOptionAutoExerciseFragment optionExerciseFragment = null;
    private PbQhqqZDCsettingFragment zdcFragment = null;
    private PbTradeZSOrderFragment zsOrderFragment = null;
    /**
     * Starts at TRADE_XQ, so an unmatched page id or an intent without extras still shows the
     * TRADE_XQ fragment; for example, login type "8" with pageId 0 shows
     * PbQQTradeXingQuanFragment.
     */
    private int selectedTab = 0;
    private TextView titleView;
    private View backButton;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_XING_QUAN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_other_activity);
        initHeader();
        selectTabFromPageId();
        applyThemeColors();

        netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {
            @Override
            public Context getAttachContext() {
                return PbTradeOtherActivity.this;
            }

            @Override
            public boolean isPrepared() {
                return !isDestroyed();
            }

            @Override
            public PbNetConnectTip getStateLayout() {
                // The tip uses the visible fragment's own state layout; when there is no fragment
                // yet, or it is not a PbBaseFragment, this gives null.
                if (currentFragment instanceof PbBaseFragment) {
                    return ((PbBaseFragment) currentFragment).getNetConnectTip();
                }

                return null;
            }

            @Override
            public void onJYNetConnected() {

            }

            @Override
            public void onHQNetConnected() {

            }
        });

    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeOtherActivity.this, R.id.rl_jy_other,
                "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeOtherActivity.this, R.id.pb_qq_trade_other_head,
                "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeOtherActivity.this, R.id.tv_public_head_middle_name,
                "c_1_4");

    }

    @Override
    protected void onStart() {
        super.onStart();
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();

        // Runs on every start, not only the first. When the tab's fragment is already current,
        // switchFragment returns early because both tags match, so the fragment is not added twice
        // and only the title is set again.
        if (user != null) {
            if ("6".equals(user.getLoginType())) {
                showTabFragment();
            } else if ("8".equals(user.getLoginType())) {
                showTabFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only replaces getIntent(); the tab is chosen once in onCreate, so a new pageId does not
        // change the fragment shown.
        setIntent(intent);
    }


    private void initHeader() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Each fragment is created once and reused on later starts; a selectedTab outside the five
     * constants shows nothing and leaves the title unchanged.
     */
    private void showTabFragment() {
        switch (selectedTab) {
            case TRADE_XQ:
                if (qqFragment == null) {
                    qqFragment = new PbQQTradeXingQuanFragment();
                }
                showFragmentWithTitle(getResources().getString(R.string.IDS_QQ_XingQuan), qqFragment);
                break;
            case TRADE_QHQQ_XQ:
                if (qhqqFragment == null) {
                    qhqqFragment = new PbQHQQTradeXingQuanFragment();
                }
                showFragmentWithTitle(getResources().getString(R.string.IDS_QQ_XingQuan), qhqqFragment);
                break;
            case TRADE_GPQQ_ZDXQ:
                if (optionExerciseFragment == null) {
                    optionExerciseFragment = new PbOptionAutoExerciseFragment();
                }
                showFragmentWithTitle(getResources().getString(R.string.IDS_Auto_XingQuan), optionExerciseFragment);
                break;
            case TRADE_QHQQ_ZDC:
                if (zdcFragment == null) {
                    zdcFragment = new PbQhqqZDCsettingFragment();
                }
                showFragmentWithTitle(getResources().getString(R.string.IDS_QHQQ_ZDC), zdcFragment);
                break;
            case TRADE_QH_ZSKC:
                if (zsOrderFragment == null) {
                    zsOrderFragment = new PbTradeZSOrderFragment();
                }
                showFragmentWithTitle(getResources().getString(R.string.trademenu_zs_open), zsOrderFragment);
                break;
        }
    }

    /**
     * The first fragment is added directly; after that every change goes through switchFragment,
     * so the old fragment is hidden rather than removed.
     */
    private void showFragmentWithTitle(String title, Fragment fragment) {
        if (this.currentFragment != null) {
            switchFragment(currentFragment, fragment, null);
        } else {
            addOrShowFragment(R.id.pb_framelayout_trade_other_activity, fragment);
        }

        titleView.setText(title);
    }

    private void selectTabFromPageId() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            return;
        }

        // getInt returns 0 when the key is absent, which matches no case below.
        int pageId = extras.getInt("pageId");

        if (PbJYDataManager.getInstance().getCurrentUser() == null) {
            return;
        }

        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            switch (pageId) {
                case 802204:
                    setSelectedTab(TRADE_XQ);
                    break;
                case 802209:
                    setSelectedTab(TRADE_GPQQ_ZDXQ);
                    break;
                default:
                    break;
            }
        } else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            switch (pageId) {
                case 802310:
                    setSelectedTab(TRADE_QHQQ_XQ);
                    break;
                case 802311:
                    setSelectedTab(TRADE_QHQQ_ZDC);
                    break;
                // This case has no break and falls into default, which only breaks, so it behaves
                // like the other cases.
                case PbTradeZSOrderFragment.PAGE_ID:
                    setSelectedTab(TRADE_QH_ZSKC);
                default:
                    break;
            }
        }
    }

    /**
     * Same effect as a plain assignment; the tab takes effect only when onStart calls
     * showTabFragment.
     */
    private void setSelectedTab(int selectedTab) {
        if (this.selectedTab != selectedTab) {
            this.selectedTab = selectedTab;
        }
    }


    private void addOrShowFragment(int resId, Fragment fragment) {
        if (fragmentManager3 == null) {
            fragmentManager3 = getSupportFragmentManager();
        }

        // The class name is the tag, the same key switchFragment compares to decide whether a
        // switch is needed.
        String tag = fragment.getClass().getName();
        FragmentTransaction fragmentTransaction = fragmentManager3.beginTransaction();
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(resId, fragment, tag);
        }
        currentFragment = fragment;
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, though that change is then lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        if (from == null) {//当前无Fragment
            addOrShowFragment(R.id.pb_framelayout_trade_other_activity, to);
            currentFragment = to;
            return;
        }

        if (fragmentManager3 == null) {
            fragmentManager3 = getSupportFragmentManager();
        }

        String formTag = from.getClass().getName();

        String toTag = to.getClass().getName();
        // Because class names are compared, switching to another instance of the same class is
        // ignored; this is also what makes repeated onStart calls harmless.
        if (formTag.equalsIgnoreCase(toTag)) {
            return;
        }

        // Extra arguments are merged into the target's existing arguments; the only caller passes
        // null, so this step is skipped.
        if (bundle != null && !bundle.isEmpty()) {
            Bundle targetBundle = to.getArguments();
            targetBundle.putAll(bundle);
        }
        FragmentTransaction fragmentTransaction = fragmentManager3.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        // Runs pending transactions first so that isAdded below reflects earlier commits, such as
        // a fragment added by addOrShowFragment that has not yet been executed.
        fragmentManager3.executePendingTransactions();

        if (!to.isAdded()) {
            // The previous fragment is hidden, not removed, so its state and views remain for a
            // later switch back; the fade animations apply in both directions.
            fragmentTransaction.hide(from).add(R.id.pb_framelayout_trade_other_activity, to, toTag);
        } else {
            fragmentTransaction.hide(from).show(to);
        }

        currentFragment = to;
        fragmentTransaction.commitAllowingStateLoss();
    }

}
