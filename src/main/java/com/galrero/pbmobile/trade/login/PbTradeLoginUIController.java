package com.galrero.pbmobile.trade.login;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.trade.home.IPbTradeHomePage;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;

/**
 * Decides which trade page the trade tab shows: the login page while no trade account is logged
 * in, else the trade home or guide of the logged-in account type. The hosts of the trade tab
 * (main page, trade fragment) listen here.
 */
public class PbTradeLoginUIController {

    private static PbTradeLoginUIController instance;
    private final ArrayList<PbTradeLoginListener> listeners = new ArrayList<>();

    public static synchronized PbTradeLoginUIController getInstance() {
        if (instance == null) {
            instance = new PbTradeLoginUIController();
        }
        return instance;
    }

    public void addListener(PbTradeLoginListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PbTradeLoginListener listener) {
        listeners.remove(listener);
    }

    public void destroyContext() {
    }

    private static PbTradeData loggedInTradeData() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return tradeData != null && tradeData.mTradeLoginFlag ? tradeData : null;
    }

    /**
     * True while no trade account is logged in.
     */
    public boolean needShowTradeLogin() {
        return loggedInTradeData() == null;
    }

    /**
     * Goes to trade for the account type (an empty type keeps the one chosen before): the trade
     * home of a logged-in account, else the login page.
     */
    public void jumpTrade(Activity activity, String loginType, int cid, int requestCode, boolean closeBefore) {
        if (!TextUtils.isEmpty(loginType)) {
            PbJYDataManager.getInstance().setGotoLoginType(loginType);
        }
        PbTradeData tradeData = loggedInTradeData();
        if (tradeData != null) {
            onLoginSuccess(tradeData.mLoginType);
        } else {
            onLogout();
        }
    }

    /**
     * A login has succeeded: the hosts show the trade page of the account type.
     */
    public void onLoginSuccess(String loginType) {
        for (PbTradeLoginListener listener : new ArrayList<>(listeners)) {
            listener.gotoTradeGuideFragment(loginType);
            // gotoTradeGuideFragment leaves the trade page without a login type, which a trade home takes
            // back only once it is shown again: it gets the account's, as a new one does at its start
            for (Fragment page : ((FragmentActivity) listener).getSupportFragmentManager().getFragments()) {
                if (page instanceof IPbTradeHomePage) {
                    ((IPbTradeHomePage) page).setLoginType(loginType);
                }
            }
        }
    }

    /**
     * All accounts are logged out: the hosts show the login page.
     */
    public void onLogout() {
        for (PbTradeLoginListener listener : new ArrayList<>(listeners)) {
            listener.gotoLoginFragment(false);
        }
    }
}
