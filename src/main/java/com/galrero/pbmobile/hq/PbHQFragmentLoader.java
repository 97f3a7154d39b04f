/*
 * Builds the quote tabs from the login markets held in global data, then creates and swaps the
 * fragment for the selected tab inside one container. The constructor fills two parallel lists,
 * tab IDs and tab titles, through buildHQList. currentHQId is the shared selection: setHQPage and
 * switchHQFragment change it, and createHQFragment and updateGotoLoginType read it. getHQFragment
 * must run before any switch, because it sets currentFragment, and turnToFragment does nothing
 * while that is null. After a successful switch, the SwitchHQFragment listener receives the new
 * fragment.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;
import com.galrero.pbmobile.hq.slidingmenu.IPHQID;
import com.galrero.pbmobile.selfstock.PbSelfFragmentInHQ;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;

import java.util.ArrayList;

/**
 * Supplies tab IDs, titles and switching to the IPHQID side, so fragments it creates can call back
 * into it through setFragmentLoader.
 */
public class PbHQFragmentLoader implements IPHQID {
    private final static String TAG = "PbHQFragmentLoader";

    /**
     * Starts at 0 and keeps that value if buildHQList finds no login markets; a non-empty market
     * list sets it to the first list entry.
     */
    private int currentHQId = 0;
    /**
     * Tab titles, kept index-aligned with sHQIds, so the title of an ID is
     * sHQitems.get(sHQIds.indexOf(id)).
     */
    public ArrayList<String> sHQitems = new ArrayList<>();
    public ArrayList<Integer> sHQIds;
    /**
     * Created on first use and then reused by every later switchSelfStockFragment call.
     */
    private PbSelfFragmentInHQ selfStockFragment;

    /**
     * The fragment now shown in the container, and the "from" side of the next transaction; it
     * changes only when turnToFragment commits.
     */
    Fragment currentFragment = null;
    /**
     * -1 means no container was given, and turnToFragment then shows a toast and does nothing.
     */
    int containerId = -1;
    SwitchHQFragment switchListener;
    boolean selfStockIntoHQ = false;
    @Override
    public final ArrayList<String> getHQItems() {
        return sHQitems;
    }

    @Override
    public final ArrayList<Integer> getHQIDs() {
        return sHQIds;
    }

    @Override
    public int getCurrentHQID() {
        return currentHQId;
    }

    /**
     * Each call creates a new fragment instance for the current ID and records it as
     * currentFragment, without adding it to any FragmentManager.
     */
    public Fragment getHQFragment() {

        currentFragment = createHQFragment();
        updateGotoLoginType();
        return currentFragment;
    }
    /**
     * The lists are built here, once, from the markets present when the loader is constructed.
     */
    public PbHQFragmentLoader(int containerId, SwitchHQFragment listener, boolean selfStockIntoHQ){
        this.containerId = containerId;
        this.switchListener = listener;
        this.selfStockIntoHQ = selfStockIntoHQ;
        buildHQList();

    }

    @Override
    public void switchHQFragment(FragmentManager fragmentManager,int hqid,boolean isForce){
        if (isForce || (currentHQId != hqid)) {
            int oldHQId = currentHQId;
            currentHQId = hqid;
            PbHQBaseFragment fragment = createHQFragment();

            turnToFragment(fragmentManager, currentFragment, fragment, null);
            // turnToFragment updates currentFragment only when it commits, so a mismatch means
            // nothing was shown (null manager, no container, or the same class as now); the old ID
            // is restored and the listener is not told.
            if (currentFragment != fragment) {
                currentHQId = oldHQId;
                return;
            }

            if (switchListener != null){
                switchListener.updateHQFragment(fragment);
            }
        }
    }

    @Override
    public void switchSelfStockFragment(FragmentManager fragmentManager) {
        if(selfStockFragment == null){
            selfStockFragment = new PbSelfFragmentInHQ();
        }
        String title = "我的行情";
        try {
            title = getHQItems().get(getHQIDs().indexOf(getCurrentHQID()));
        }catch (Exception ex){
            title = "我的行情";
        }
        selfStockFragment.setFragmentLoader(this);
        selfStockFragment.setSelfStockIntoHQ(true,title);
        turnToFragment(fragmentManager, currentFragment, selfStockFragment, null);

        if (switchListener != null){
            switchListener.updateHQFragment(selfStockFragment);
        }
    }

    public  interface SwitchHQFragment {
        void updateHQFragment(Fragment fragment);
    }

    /**
     * Maps an external page ID to a tab ID, falling back to 15 when the list lacks the mapped tab;
     * unknown page IDs leave the selection unchanged. It only sets the ID, so a switch or
     * getHQFragment call must follow. Example: page 801200 with 12 in sHQIds gives 12, otherwise
     * 15.
     */
    public void setHQPage(int pageID)
    {
        switch (pageID)
        {
            case 801101:
            case 801111:
            case 801112:
            case 801113:
                if (hasHQId(10)) {
                    currentHQId = 10;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801000:
            case 801308:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
                if (hasHQId(11)) {
                    currentHQId = 11;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801200:
            case 801310:
            case 801320:
                if (hasHQId(12)) {
                    currentHQId = 12;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801400:
                if (hasHQId(13)) {
                    currentHQId = 13;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801500:
                if (hasHQId(14)) {
                    currentHQId = 14;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801700:
                if (hasHQId(18)) {
                    currentHQId = 18;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801705:
                if (hasHQId(23)) {
                    currentHQId = 23;
                }else {
                    currentHQId = 15;
                }
                break;
            case 801800:
                if (hasHQId(21)) {
                    currentHQId = 21;
                }else {
                    currentHQId = 15;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fragments are tagged by class name, so two tabs whose IDs map to the same class count as the
     * same page and no transaction runs.
     */
    private void turnToFragment(FragmentManager fm, Fragment from, Fragment to, Bundle newBundle) {
        //添加安全判断，防止调用异常
        if (from == null)
            return;
        if (fm == null)
            return;

        if (containerId == -1){
            PbLog.d(TAG, "turnToFragment： missing container resource id");
            PbToastUtils.showToast("确少包含Fragment容器的资源ID");
            return;
        }

        String fromTag = from.getClass().getName();
        String toTag = to.getClass().getName();


        PbLog.d(TAG, "fromTag：" + fromTag);
        PbLog.d(TAG, "toTag：  " + toTag);

        if (fromTag.equalsIgnoreCase(toTag))
            return;
        // The bundle is merged into the target's existing arguments; every call in this class
        // passes null, so this branch is not reached from here.
        if (newBundle != null && !newBundle.isEmpty()) {
            to.getArguments().putAll(newBundle);
        }

        FragmentTransaction ft = fm.beginTransaction();
        try {
            // Flushing pending transactions first lets findFragmentByTag below see fragments whose
            // add has not yet executed; a failure here is ignored and the switch goes on.
            fm.executePendingTransactions();
        }catch (Exception ex){

        }

        // A new instance replaces any older fragment still registered under the same class tag, so
        // the container never holds two of one page; an instance already added, such as the reused
        // self-stock page, is just shown again.
        if (!to.isAdded()) {
            Fragment hasCreated = fm.findFragmentByTag(toTag);
            if (hasCreated != null)
                ft.remove(hasCreated);
            ft.hide(from).add(containerId, to, toTag);
        } else {
            ft.hide(from).show(to);
        }
        this.currentFragment = to;
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved, at the cost of the change being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * A null or empty list answers false, so setHQPage falls back to 15.
     */
    private boolean hasHQId(int hqId){

        if ((sHQIds == null) || (sHQIds.size() <= 0)){
            return false;
        }

        return sHQIds.contains(hqId);
    }

    /*期权为行情功能，不能作为跳转的登录方式！！！*/
    private void updateGotoLoginType(){
        // Tab IDs not listed here, including the self-stock tab and options, keep whatever login
        // type was set before.
        switch (currentHQId){
            case HQ_ID_GU_PIAO:
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;
            case HQ_ID_QI_HUO_AND_HANG_QING:
            case 20:
            case 22:
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
            case HQ_ID_XIAN_HUO:
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;
            case HQ_ID_GUI_JIN_SHU :
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;

            case HQ_ID_WAI_PAN:
            case HQ_ID_WAI_PAN_DELAY:
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;

            default:
                break;
        }
    }

    /**
     * IDs with no case of their own fall to the default page class, so they share one class tag in
     * turnToFragment.
     */
    private PbHQBaseFragment createHQFragment(){
        PbHQBaseFragment shareFragment = null;
        switch (currentHQId){

            case HQ_ID_QI_HUO_AND_HANG_QING:
                shareFragment = new PbQiHuoFragment();
                break;
            case HQ_ID_GU_PIAO:
                shareFragment = new PbGuPiaoFragment();
                break;
            case HQ_ID_QI_QUAN:
                shareFragment = new PbNewQiQuanFragment();
                break;
            case HQ_ID_XIAN_HUO:
                shareFragment = new PbXianHuoFragment();
                break;
            case HQ_ID_GUI_JIN_SHU :
                shareFragment = new PbGuiJinShuFragment();
                break;
            case HQ_ID_WAI_PAN:
                shareFragment = new PbWaiPanFragment();
                break;
            case 21:
                shareFragment = new PbBankFragment();
                break;
            case HQ_ID_WAI_PAN_DELAY:
                shareFragment = new PbWaiPanDelayFragment();
                break;
            default:
                shareFragment = new PbWoDeHangQingFragment();
                break;
        }

        PbLog.d(TAG, "dealWithHQFragment. create fragment:" + shareFragment);
        shareFragment.setFragmentLoader(this);
        shareFragment.setSelfStockIntoHQ(selfStockIntoHQ);
        return shareFragment;
    }



    /**
     * The self-stock tab is always first, at index 0. The stock and option tabs are added at most
     * once, and other types add one tab per market entry. Example: markets "0", "0", "8", then "9"
     * with wpType "3", and a non-empty index-option list, give self-stock, stock, futures, option,
     * foreign, foreign-delay.
     */
    private void buildHQList(){
        int quoteIndex = 0;
        ArrayList<PbLogintMarkets> loginMarkets = PbGlobalData.getInstance().getSupportLoginType();
        if ( sHQIds == null){
            sHQIds = new ArrayList<>();
        }else {
            sHQIds.clear();
        }

        if (sHQitems == null){
            sHQitems = new ArrayList<>();
        }else {
            sHQitems.clear();
        }
        sHQIds.add(quoteIndex, HQ_ID_SELF_STOCK);
        sHQitems.add(quoteIndex, "我的行情");
        boolean hasOptionHQ = false;
        for (int i = 0; i < loginMarkets.size(); i++) {
            int tempID = -1;
            PbLogintMarkets market = loginMarkets.get(i);

            // Types "0" and "5" share the one stock tab; a repeated stock market is skipped by the
            // continue.
            if (market.getSupportHQType().equalsIgnoreCase("0") || market.getSupportHQType().equalsIgnoreCase("5")) {
                if(sHQIds.contains(HQ_ID_GU_PIAO)) {
                    continue;
                }else {
                    sHQIds.add(HQ_ID_GU_PIAO);
                    sHQitems.add("股票");
                    tempID = HQ_ID_GU_PIAO;
                }
            }
            else  if (market.getSupportHQType().equalsIgnoreCase("6")) {
                if (!hasOptionHQ) {
                    sHQIds.add(HQ_ID_QI_QUAN);
                    sHQitems.add("期权");
                    hasOptionHQ = true;
                    tempID = HQ_ID_QI_QUAN;
                }
            } else if (market.getSupportHQType().equalsIgnoreCase("10")) {
                sHQIds.add(HQ_ID_XIAN_HUO);
                sHQitems.add("现货");
                tempID = HQ_ID_XIAN_HUO;
            } else  if (market.getSupportHQType().equalsIgnoreCase("8")) {
                sHQIds.add(HQ_ID_QI_HUO_AND_HANG_QING);
                sHQitems.add(PbGlobalData.getInstance().getHQTitle("8", false));
                tempID = HQ_ID_QI_HUO_AND_HANG_QING;
            } else if (market.getSupportHQType().equalsIgnoreCase("9")) {
                // An empty or "1" wpType, or any unlisted value, adds only the delayed foreign
                // tab; "2" adds only the real-time tab; "3" adds both, with real-time first.
                String wpType = market.getHqWaiPanSupport();
                if(TextUtils.isEmpty(wpType) || wpType.equalsIgnoreCase("1")){//含有外盘延时功能
                    sHQIds.add(HQ_ID_WAI_PAN_DELAY);
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    tempID = HQ_ID_WAI_PAN_DELAY;
                }else if(wpType.equalsIgnoreCase("2")){
                    sHQIds.add(HQ_ID_WAI_PAN);
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", false));
                    tempID = HQ_ID_WAI_PAN;
                }else if(wpType.equalsIgnoreCase("3")){
                    sHQIds.add(HQ_ID_WAI_PAN);
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", false));
                    sHQIds.add(HQ_ID_WAI_PAN_DELAY);
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    tempID = HQ_ID_WAI_PAN_DELAY;
                }
                else {//其他情况都选用外盘延时
                    sHQIds.add(HQ_ID_WAI_PAN_DELAY);
                    sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    tempID = HQ_ID_WAI_PAN_DELAY;
                }
            }else if (market.getSupportHQType().equalsIgnoreCase("10")) {
                sHQIds.add(HQ_ID_XIAN_HUO);
                sHQitems.add("现货");
                tempID = HQ_ID_XIAN_HUO;
            }  else if (market.getSupportHQType().equalsIgnoreCase("7")) {
                sHQIds.add(HQ_ID_GUI_JIN_SHU );
                sHQitems.add("外汇贵金属");
                tempID = HQ_ID_GUI_JIN_SHU;
            }  else if (market.getSupportHQType().equalsIgnoreCase("X")) {
                sHQIds.add(21);
                sHQitems.add("全部行情");
                tempID = 21;
            }
            // An option tab is appended right after the futures tab when index-option or
            // futures-option markets are configured and no option tab exists yet; the flag keeps
            // both checks from adding it twice.
            if((tempID > 0) && (tempID == HQ_ID_QI_HUO_AND_HANG_QING)){
                ArrayList<String> indexMarkets = PbIndexOptionConfigBean.getInstance().getMarketList();
                if (indexMarkets != null && indexMarkets.size()>0 && !hasOptionHQ){
                    sHQitems.add("期权");
                    sHQIds.add(HQ_ID_QI_QUAN);
                    hasOptionHQ = true;
                }
                ArrayList<String> futuresMarkets = PbFuturesOptionConfigBean.getInstance().getMarketList();
                if (futuresMarkets != null && futuresMarkets.size()>0 && !hasOptionHQ){
                    sHQitems.add("期权");
                    sHQIds.add(HQ_ID_QI_QUAN);
                    hasOptionHQ = true;
                }
            }
            // Index 0 always holds the self-stock ID, so this resets the selection to that tab
            // each pass.
            currentHQId = sHQIds.get(0);
        }
    }

}
