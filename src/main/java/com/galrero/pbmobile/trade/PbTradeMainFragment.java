/*
 * Hosts one child fragment in R.id.flayout_content_trade, chosen from the current trade data in
 * PbJYDataManager. It shows a login fragment when there is no trade data or its login flag is
 * false. Otherwise it shows PbTradeHomeFragment for login type "8" or "9" and PbTradeGuideFragment
 * for any other type. onCreate adds the first child and creates a PbNetConnectTip whose callbacks
 * forward connection events to the current child when it is a PbBaseFragment; onStart and onStop
 * register and unregister its broadcasts. Whenever this fragment becomes visible again,
 * refreshChildFragment re-evaluates the choice, and switchFragment hides the old child and adds or
 * shows the new one. jumpToOrderPager dispatches a PbUICommand whose page id is picked by login
 * type.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbNetConnectTip;
import com.galrero.pbmobile.trade.home.IPbTradeHomePage;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * 交易主页容器，根据登录状态在交易登录页与交易首页之间切换
 */
public class PbTradeMainFragment extends Fragment {

    private static final String TAG = "PbTradeMainFragment";

    /**
     * Cached so that returning to the login page reuses the same instance instead of creating a
     * new one.
     */
    private PbTradeLoginFragment loginFragment = null;

    /**
     * Holds either a PbTradeHomeFragment or a PbTradeGuideFragment; getChildFragment replaces it
     * only when the login type calls for the other class.
     */
    private IPbTradeHomePage homeFragment = null;

    private FragmentManager fragmentManager;

    /**
     * Stays null until the first switch; switchFragment uses null to take the plain add path
     * through addFragmentToContainer.
     */
    private Fragment currentFragment;

    PbNetConnectTip netConnectTip;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pb_trade_parent, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentFragment is still null here, so this first switch always goes through
        // addFragmentToContainer.
        Fragment fragment = getChildFragment();
        switchFragment(currentFragment, fragment, null);

        if (netConnectTip == null) {
            netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {
                @Override
                public Context getAttachContext() {
                    return getContext();
                }

                @Override
                public boolean isPrepared() {
                    return isAdded();
                }

                @Override
                public PbNetConnectTip getStateLayout() {
                    // Returns null when the shown child is not a PbBaseFragment, for example
                    // before any child has been set.
                    if (currentFragment instanceof PbBaseFragment) {
                        return ((PbBaseFragment) currentFragment).getNetConnectTip();
                    }
                    return null;
                }

                @Override
                public void onHQNetConnected() {
                    if (currentFragment instanceof PbBaseFragment) {
                        ((PbBaseFragment) currentFragment).onHQConnected();
                    }

                }

                @Override
                public void onJYNetConnected() {
                    if (currentFragment instanceof PbBaseFragment) {
                        ((PbBaseFragment) currentFragment).onJYConnected();
                    }
                }

            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here and registering in onStart means the broadcasts are only received
        // while this fragment is started.
        if (netConnectTip != null) {
            netConnectTip.unregisterJyBroadcast();
            netConnectTip.unregisterNetworkBroadcast();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (netConnectTip != null) {
            netConnectTip.registerJYBroadCast();
            netConnectTip.registerNetworkBroadCast();
        }
    }

    /**
     * 获取子fragment
     *
     * @return
     */
    public Fragment getChildFragment() {
        // Null trade data counts the same as logged out and leads to the login branch.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            String loginType = PbJYDataManager.getInstance().getCurrentTradeData().mLoginType;
            if ("8".equalsIgnoreCase(loginType) || "9".equalsIgnoreCase(loginType)) {
                // The instanceof check swaps classes when the type changes: a cached guide
                // fragment from type "6" is replaced by a new home fragment once the type becomes
                // "8".
                if (homeFragment == null || !(homeFragment instanceof PbTradeHomeFragment)) {
                    // 显示首页Fragment
                    homeFragment = new PbTradeHomeFragment();

                }

            } else {
                if (homeFragment == null || !(homeFragment instanceof PbTradeGuideFragment)) {
                    homeFragment = new PbTradeGuideFragment();
                }
            }
            return (Fragment) homeFragment;
        } else {
            // 显示登录Fragment
            if (loginFragment == null) {
                loginFragment = new PbTradeLoginFragment();
            }
            // Called on every evaluation, including when the cached instance is reused, so its
            // parameters are always reset to (false, false, -1).
            loginFragment.setLoginParam(false, false, -1);
            return loginFragment;
        }
    }


    public void jumpToOrderPager() {
        // Does nothing when logged out or when the login type is empty.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            //已经登录
            String loginType = PbJYDataManager.getInstance().getCurrentTradeData().mLoginType;
            if (TextUtils.isEmpty(loginType)) {
                return;
            }

            // Type "8" maps to page 802301, "6" to 802201, "0" or "5" to 802101, "7" to 802601,
            // "10" to 802701, and "9" to 802801. Any other type dispatches nothing. The same id is
            // also put in the intent's "pageId" extra.
            if (loginType.equalsIgnoreCase("8")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802301);
                PbUICommand command = new PbUICommand(802301, getActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (loginType.equalsIgnoreCase("6")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802201);
                PbUICommand command = new PbUICommand(802201, getActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802101);
                PbUICommand command = new PbUICommand(802101, getActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (loginType.equalsIgnoreCase("7")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802601);
                PbUICommand command = new PbUICommand(802601, getActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (loginType.equalsIgnoreCase("10")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802701);
                PbUICommand command = new PbUICommand(802701, getActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (loginType.equalsIgnoreCase("9")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802801);
                PbUICommand command = new PbUICommand(802801, getActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Computed before the super call, because super updates the hint; afterwards
        // getUserVisibleHint returns the new value.
        boolean change = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        PbLog.d(TAG, "setUserVisibleHint: change=" + change);
        // Acts only while resumed; a hint change before that is handled when onResume runs its own
        // visibility check.
        if (isResumed() && change) {
            PbLog.d(TAG, "setUserVisibleHint: resumed true && change true");
            if (getUserVisibleHint()) {
                refreshChildFragment();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * display: none / block
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            PbLog.d(TAG, "onHiddenChanged: hidden true");
            onInvisible();
        } else {
            PbLog.d(TAG, "onHiddenChanged: hidden false");
            refreshChildFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PbLog.d(TAG, "onResume: ");
        // The same hint-and-not-hidden check guards onPause, so refresh and hide stay paired for
        // the visible case.
        if (getUserVisibleHint() && !isHidden()) {
            refreshChildFragment();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        PbLog.d(TAG, "onPause: ");
        if (getUserVisibleHint() && !isHidden()) {
            onInvisible();
        }
    }

    private void refreshChildFragment() {
        PbLog.d(TAG, "onVisible: ");
        Fragment fragment = getChildFragment();
        switchFragment(currentFragment, fragment, null);
    }

    private void onInvisible() {

    }

    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle data) {
        if (fromFragment == null) {
            addFragmentToContainer(R.id.flayout_content_trade, toFragment);
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }

        // Tags are class names, so only class identity counts: logged in as "8" on both calls
        // means home to home, which returns without a transaction.
        String fromTag = fromFragment.getClass().getName();
        String toTag = toFragment.getClass().getName();
        Bundle bundle = data;
        PbLog.d(TAG, "fromTag：" + fromTag);
        PbLog.d(TAG, "toTag：  " + toTag);

        // 需要切换的Fragment 是否跟来源Fragment 一致 一致就直接 return
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }
        if (bundle != null && !bundle.isEmpty()) {
            toFragment.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            // Flushes earlier commits so that isAdded and findFragmentByTag below reflect them;
            // any exception is ignored.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {

        }

        if (!toFragment.isAdded()) {
            // 容错处理，先找下是否存在 存在直接移除
            Fragment fragment = fragmentManager.findFragmentByTag(toTag);
            if (null != fragment) {
                transaction.remove(fragment);
            }
            // The outgoing fragment is only hidden, not removed, so it keeps its state for a later
            // show.
            transaction.hide(fromFragment).add(R.id.flayout_content_trade, toFragment, toTag);

        } else {
            transaction.hide(fromFragment).show(toFragment);
        }
        // Updated before the commit, so the PbNetConnectTip callbacks target the new child at
        // once.
        currentFragment = toFragment;
        // 容错处理 使用 commitAllowingStateLoss
        transaction.commitAllowingStateLoss();
        PbLog.d(TAG, "turnToFragment: commit");
    }

    private void addFragmentToContainer(int containerId, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // An already attached fragment is only shown again, so it is never added twice.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        currentFragment = fragment;
        // 容错处理 使用 commitAllowingStateLoss
        transaction.commitAllowingStateLoss();
    }

}
