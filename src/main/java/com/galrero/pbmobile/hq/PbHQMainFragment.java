/*
 * Shows one quote page at a time as a child fragment in R.id.flayout_content_hq. The constructor
 * builds parallel lists of page ids and titles from the globally supported login types, with page
 * 15 first. onCreate maps an optional argument page id through setHQPage, clears any restored
 * children, and then builds and shows the page. Later switches arrive through gotoPageId,
 * switchHQFragment and switchSelfStockFragment. Each of them goes through getChildFragment, which
 * also stores a trade login type in PbJYDataManager, and then switchFragment, which hides the
 * current child and adds or shows the next one. currentPageId and currentFragment are the state
 * that all of these paths share.
 */
package com.galrero.pbmobile.hq;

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
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;
import com.galrero.pbmobile.hq.slidingmenu.IPHQID;
import com.galrero.pbmobile.selfstock.PbSelfFragmentInHQ;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;

import java.util.ArrayList;

public class PbHQMainFragment extends Fragment implements IPHQID {
    private static final String TAG = "PbHQMainFragment";
    /**
     * Set by initHQPages, setHQPage and switchHQFragment, and read by updateLoginType and
     * createHQFragment. The starting value 0 matches no case, so createHQFragment treats it like
     * 15.
     */
    private int currentPageId = 0;// 当前页面
    public static final String BUNDLE_PAGE_ID = "PageID";//页面ID Key

    //保存可显示的行情页面标题及ID
    public ArrayList<String> sHQitems = new ArrayList<String>();//<标题>
    /**
     * sHQIds and sHQitems are filled in pairs, so the title at index i belongs to the id at index
     * i. switchSelfStockFragment depends on this pairing for its title lookup.
     */
    public ArrayList<Integer> sHQIds;//<行情ID>

    /**
     * Null until the first page is shown, which makes that first switch go through addFragment.
     * After that it holds whichever child switchFragment or addFragment last committed.
     */
    private Fragment currentFragment;
    /**
     * Fetched lazily from getChildFragmentManager by switchFragment or addFragment.
     */
    private FragmentManager fragmentManager;
    private PbSelfFragmentInHQ selfStockFragment;//自选在行情中
    /**
     * Copied into each page that createHQFragment builds, so only pages created after
     * setSelfStockIntoHQ see a new value.
     */
    private boolean selfStockIntoHQ=false;

    /**
     * The page lists are built here rather than in onCreate, so getHQIDs and getHQItems are
     * already filled before the fragment is attached, using whatever PbGlobalData holds at
     * construction time.
     */
    public PbHQMainFragment() {
        PbLog.d(TAG, "PbHQMainFragment: ");
        initHQPages();
    }


    public void setSelfStockIntoHQ(boolean isSelfStockIntoHQ){
        selfStockIntoHQ = isSelfStockIntoHQ;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PbLog.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_pb_hq_parent, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbLog.d(TAG, "onCreate");
        Bundle bundle = getArguments();
        // The argument id is mapped before the first child is created. An unknown id leaves the
        // page chosen by initHQPages in place.
        if (bundle != null && bundle.containsKey(BUNDLE_PAGE_ID)) {
            int page = bundle.getInt(BUNDLE_PAGE_ID);
            setHQPage(page);
        }
        if (savedInstanceState != null) {
            // Children restored from saved state are removed so that only the page added below is shown.
            FragmentManager childManager = getChildFragmentManager();
            FragmentTransaction restoredTransaction = childManager.beginTransaction();
            for (Fragment restored : childManager.getFragments()) {
                restoredTransaction.remove(restored);
            }
            // After recreation currentFragment is still null, so the switch that follows adds the
            // fresh page through addFragment instead of hiding a stale child.
            restoredTransaction.commitAllowingStateLoss();
        }
        //get current page Fragment
        Fragment fragment = getChildFragment();
        //show fragment
        switchFragment(currentFragment, fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * currentPageId is updated even when the fragment is not yet attached. In that case nothing is
     * swapped here, and onCreate later builds the page from the new id.
     */
    public void gotoPageId(int pageId) {
        setHQPage(pageId);
        if (isAdded()){
            // 根据pageID, 切换界面
            Fragment fragment = getChildFragment();
            switchFragment(currentFragment, fragment, null);
            PbLog.d(TAG, "gotoPageId:" + pageId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            // Results are handed only to these two page types and then consumed; for any other
            // current child, or none, the result goes to the default handling.
            if (currentFragment instanceof PbWoDeHangQingFragment
                    || currentFragment instanceof PbQiHuoFragment){
                currentFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //1 viewPage切换
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The change is computed before the super call, because after it getUserVisibleHint
        // already returns the new value.
        boolean isChange = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        //onVisible or onInvisible
        PbLog.d(TAG, "setUserVisibleHint: change=" + isChange);
        // Before the fragment is resumed only the hint is stored, and onResume reports visibility
        // instead.
        if (isResumed() && isChange) {
            PbLog.d(TAG, "setUserVisibleHint: resumed true && change true");
            if (getUserVisibleHint()) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    //2 frameLayout 切换
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //onVisible or onInvisible
        if (hidden) {
            PbLog.d(TAG, "onHiddenChanged: hidden true");
            onInvisible();
        } else {
            PbLog.d(TAG, "onHiddenChanged: hidden false");
            onVisible();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        PbLog.d(TAG, "onResume: ");
        //onVisible or onInvisible
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }


    //页面不可见
    private void onInvisible() {
        // Only logs at present.
        PbLog.d(TAG, "onInvisible: ");
    }

    //页面可见
    private void onVisible() {
        // Only logs at present.
        PbLog.d(TAG, "onVisible: ");
    }


    @Override
    public int getCurrentHQID() {
        return currentPageId;
    }

    //标题
    @Override
    public final ArrayList<String> getHQItems() {
        return sHQitems;
    }

    //ID
    @Override
    public final ArrayList<Integer> getHQIDs() {
        return sHQIds;
    }

    @Override
    public void switchHQFragment(FragmentManager fragmentManager, int pageID, boolean reset) {
        // A fresh page is built whenever reset is true or the id differs. switchFragment compares
        // class names, so resetting to a page of the same class as the current child shows nothing
        // new.
        if (reset || currentPageId != pageID) {
            currentPageId = pageID;
            Fragment fragment = getChildFragment();
            switchFragment(currentFragment, fragment, null);
        }
    }

    @Override
    public void switchSelfStockFragment(FragmentManager fragmentManager) {
        // Created once and reused. Later calls find it already added, so switchFragment shows it
        // again instead of adding it.
        if (selfStockFragment == null) {
            selfStockFragment = new PbSelfFragmentInHQ();
        }

        String title="我的行情";
        try {
            // The position of the current id in sHQIds selects the title. For example, with ids
            // [15, 10, 11] and current id 11, index 2 gives the third title. If the id is missing,
            // indexOf returns -1, get throws, and the default title is kept.
            title = getHQItems().get(getHQIDs().indexOf(getCurrentHQID()));
        }catch (Exception e){}

        selfStockFragment.setFragmentLoader(this);
        selfStockFragment.setSelfStockIntoHQ(true,title);
        switchFragment(currentFragment,selfStockFragment,null);
    }

    //---------------------行情开始-------------------------------------------
    //获取用户应该展示的页面
    protected Fragment getChildFragment() {
        // The login type is stored before the page is created, so the new page starts with the
        // matching trade login type.
        updateLoginType();
        return createHQFragment();
    }

    private boolean isHQIdAvailable(int nHQID) {
        // A null or empty list reports every id as unavailable, which sends each mapped id in
        // setHQPage to 15.
        if (sHQIds != null && sHQIds.size() > 0) {
            return sHQIds.contains(nHQID);
        }
        return false;
    }

    /**
     * 根据pageId设置当前行情页面，对应页面不可用时跳到我的行情
     */
    private void setHQPage(int pageId) {
        // Maps external ids to quote page ids. Pages that need a supported market fall back to 15
        // when their id is not in sHQIds. Unknown ids leave currentPageId unchanged.
        switch (pageId) {
            case 801200:
            case 801310:
            case 801320:
                // For example, 801310 with ids [15, 10, 11] finds no 12 and falls back to page 15.
                if (isHQIdAvailable(12)) {
                    currentPageId = 12;
                } else {
                    currentPageId =  15;
                }
                break;
            case 801101:
            case 801111:
            case 801112:
            case 801113:
                if (isHQIdAvailable(10)) {
                    currentPageId = 10;
                } else {
                    currentPageId = 15;
                }
                break;
            case 801000:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308:
                if (isHQIdAvailable(11)) {
                    currentPageId = 11;
                } else {
                    currentPageId = 15;
                }
                break;
            case 801400:
                if (isHQIdAvailable(13)) {
                    currentPageId =  13;
                } else {
                    currentPageId =  15;
                }
                break;
            case 801500:
                if (isHQIdAvailable(14)) {
                    currentPageId = 14;
                } else {
                    currentPageId = 15;
                }
                break;
            case 801700:
                if (isHQIdAvailable(18)) {
                    currentPageId = 18;
                } else {
                    currentPageId = 15;
                }
                break;
            case 801705:
                if (isHQIdAvailable(23)) {
                    currentPageId = 23;
                } else {
                    currentPageId = 15;
                }
                break;
            case 801800:
                if (isHQIdAvailable(21)) {
                    currentPageId = 21;
                } else {
                    currentPageId = 15;
                }
                break;
            default:
                break;
        }
        PbLog.d(TAG, "setHQPage: pageId: " + pageId + " current Page:" + currentPageId);
    }

    //根据跳转id,添加跳转对应的 LoginType
    private void updateLoginType() {
        String logintype = "0";// 跳转到交易的logintype
        // Only the listed pages write a login type. Pages 12, 15, 21 and any other id leave the
        // previously stored value unchanged.
        switch (currentPageId) {
            case 10:
                logintype = "0";
                PbJYDataManager.getInstance().setGotoLoginType(logintype);
                break;
            case 11:
            case 20:
            case 22:
                logintype = "8";
                PbJYDataManager.getInstance().setGotoLoginType(logintype);
                break;
            case 13:
                logintype = "10";
                PbJYDataManager.getInstance().setGotoLoginType(logintype);
                break;
            case 14:
                logintype = "7";
                PbJYDataManager.getInstance().setGotoLoginType(logintype);
                break;
            case 18:
            case 23:
                logintype = "9";
                PbJYDataManager.getInstance().setGotoLoginType(logintype);
                break;
        }
    }

    private PbHQBaseFragment createHQFragment() {
        PbHQBaseFragment baseFragment;
        // default shares the branch with 15, so 0, 20, 22 and any other unlisted id all produce
        // PbWoDeHangQingFragment.
        switch (currentPageId) {
            case 10:
                baseFragment = new PbGuPiaoFragment();
                break;
            case 11:
                baseFragment = new PbQiHuoFragment();
                break;
            case 12:
                baseFragment = new PbNewQiQuanFragment();
                break;
            case 13:
                baseFragment = new PbXianHuoFragment();
                break;
            case 14:
                baseFragment = new PbGuiJinShuFragment();
                break;
            case 18:
                baseFragment = new PbWaiPanFragment();
                break;
            case 21:
                baseFragment = new PbBankFragment();
                break;
            case 23:
                baseFragment = new PbWaiPanDelayFragment();
                break;
            default:
            case 15:
                baseFragment = new PbWoDeHangQingFragment();
                break;
        }

        PbLog.d(TAG, "dealWithHQFragment: " + baseFragment.getClass().getName());

        // Each new page gets this fragment as its loader, so it can call back into
        // switchHQFragment or switchSelfStockFragment.
        baseFragment.setFragmentLoader(this);
        baseFragment.setSelfStockIntoHQ(selfStockIntoHQ);

        return baseFragment;
    }

    /**
     * 初始化行情页面
     */
    private void initHQPages() {
        // Each supported login type adds at most one or two pages, depending on its quote type.
        // The option page can also be added as a side effect of a futures entry.
        ArrayList<PbLogintMarkets> sSupportLoginType = PbGlobalData.getInstance().getSupportLoginType();
        // Records whether option page 12 has been added. Only one option
        // entry appears, whether it comes from type "6" or from the option markets below.
        boolean hasOptionHQ = false;//期权是否有
        if (sHQIds == null) {
            sHQIds = new ArrayList<Integer>();
        } else {
            sHQIds.clear();
        }

        if (sHQitems == null) {
            sHQitems = new ArrayList<String>();
        } else {
            sHQitems.clear();
        }
        // Page 15 is placed at index 0 first, so it leads the list whatever the login types
        // contain.
        sHQIds.add(0,15);
        sHQitems.add(0,"我的行情");

        for (int i = 0; i < sSupportLoginType.size(); i++) {
            PbLogintMarkets loginMarket = sSupportLoginType.get(i);
            int itemid = -1;
            // Types "0" and "5" share page 10, and the contains check keeps only one stock entry.
            if (loginMarket.getSupportHQType().equalsIgnoreCase("0") || loginMarket.getSupportHQType().equalsIgnoreCase("5"))// 股票
            {
                if (sHQIds.contains(10)) {
                    continue;
                }
                sHQIds.add(Integer.valueOf(10));
                sHQitems.add("股票");
                itemid = 10;

            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("6")) {// 期权
                if (!hasOptionHQ) {
                    sHQIds.add(Integer.valueOf(12));
                    sHQitems.add("期权");
                    hasOptionHQ = true;
                    itemid = 12;
                }

            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("10")) {// 现货
                // Unlike stock and options, this branch and the ones below do not check for
                // duplicates, so two markets of the same type add the same id twice.
                sHQIds.add(Integer.valueOf(13));
                sHQitems.add("现货");
                itemid = 13;

            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("8")) {// 期货
                sHQIds.add(Integer.valueOf(11));
                String itemName = PbGlobalData.getInstance().getHQTitle("8", false);
                sHQitems.add(itemName);
                itemid = 11;
            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("9")) {// 外盘
                // An empty value or "1" adds 23, "2" adds 18, "3" adds 18 and then 23, and any
                // other value adds 23.
                String hqWaiPanSupport = loginMarket.getHqWaiPanSupport();
                if (TextUtils.isEmpty(hqWaiPanSupport) || hqWaiPanSupport.equalsIgnoreCase("1")) {
                    sHQIds.add(Integer.valueOf(23));
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    itemid = 23;
                } else if (hqWaiPanSupport.equalsIgnoreCase("2")) {
                    sHQIds.add(Integer.valueOf(18));
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", false));
                    itemid = 18;
                } else if (hqWaiPanSupport.equalsIgnoreCase("3")) {
                    sHQIds.add(Integer.valueOf(18));
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", false));
                    sHQIds.add(Integer.valueOf(23));
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    itemid = 23;
                } else {
                    sHQIds.add(Integer.valueOf(23));
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    itemid = 23;
                }

            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("10")) {// 现货
                sHQIds.add(Integer.valueOf(13));
                sHQitems.add("现货");
                itemid = 13;

            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("7")) {// 贵金属
                sHQIds.add(Integer.valueOf(14));
                sHQitems.add("外汇贵金属");
                itemid = 14;

            } else if (loginMarket.getSupportHQType().equalsIgnoreCase("X")) {//全部
                sHQIds.add(Integer.valueOf(21));
                sHQitems.add("全部行情");
                itemid = 21;
            }

            // 有期货时，若配置了指数期权或商品期权市场且尚无期权入口，则添加期权入口
            if (itemid > 0 && itemid == 11) {
                ArrayList<String> zsqqMarketList = PbIndexOptionConfigBean.getInstance().getMarketList();
                if (zsqqMarketList != null && zsqqMarketList.size() > 0 && !hasOptionHQ) {
                    sHQitems.add("期权");
                    sHQIds.add(Integer.valueOf(12));
                    hasOptionHQ = true;

                }

                ArrayList<String> spqqMarketList = PbFuturesOptionConfigBean.getInstance().getMarketList();
                if (spqqMarketList != null && spqqMarketList.size() > 0 && !hasOptionHQ) {
                    sHQitems.add("期权");
                    sHQIds.add(Integer.valueOf(12));
                    hasOptionHQ = true;
                }
            }
            // Index 0 always holds 15, so each pass sets page 15. With no supported login types
            // the loop never runs and currentPageId keeps its previous value, 0 on first
            // construction.
            currentPageId = sHQIds.get(0);
        }
        PbLog.d(TAG, "initHQPage: current Page:" + currentPageId);
    }

    //切换显示的fragment
    private void switchFragment(Fragment hide, Fragment show, Bundle arguments) {
        // With nothing to hide, the page is added or shown directly.
        if (hide == null) {
            addFragment(R.id.flayout_content_hq, show);
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }

        String fromTag = hide.getClass().getName();
        String toTag = show.getClass().getName();
        PbLog.d(TAG, "fromTag：" + fromTag);
        PbLog.d(TAG, "toTag：  " + toTag);

        // Children are identified by class name. Switching to a page of the current class is a
        // no-op: the new instance is dropped and currentFragment stays the same.
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }

        // The extra arguments are merged into the bundle the page already holds. Every caller in
        // this class passes null.
        if (arguments != null && !arguments.isEmpty()) {
            show.getArguments().putAll(arguments);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        try {
            // Flushing earlier commits first makes isAdded and findFragmentByTag reflect them. Any
            // failure while flushing is ignored.
            fragmentManager.executePendingTransactions();
        } catch (Exception ignore) {
        }

        if (!show.isAdded()) {
            //查看是否已经添加了
            Fragment savedFragment = fragmentManager.findFragmentByTag(toTag);
            // A child left under the same class tag, such as an earlier instance of this page
            // type, is removed first, so each tag names at most one child.
            if (savedFragment != null) {
                transaction.remove(savedFragment);
            }

            transaction.hide(hide).add(R.id.flayout_content_hq, show, toTag);
        } else {
            transaction.hide(hide).show(show);
        }

        // Updated before the commit runs, so later switches hide this page even while the
        // transaction is still pending.
        currentFragment = show;

        transaction.commitAllowingStateLoss();
        PbLog.d(TAG, "turnToFragment: commit");
    }

    //添加fragment
    private void addFragment(int id, Fragment fragment) {
        // Used only when nothing is shown yet. It re-shows an already added fragment, or adds it
        // tagged with its class name so switchFragment can find it later.
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        String name = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(id, fragment, name);
        }
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

}//end of class
