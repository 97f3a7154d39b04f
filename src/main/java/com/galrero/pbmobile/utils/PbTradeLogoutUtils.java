package com.galrero.pbmobile.utils;

import android.app.Activity;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import java.util.ArrayList;

/**
 * Trade logout: every logged-in trade account is logged out and the current account cleared.
 */
public class PbTradeLogoutUtils {

    /**
     * @param showLogin      the trade tab goes back to the login page
     * @param finishActivity the current page closes (unless it is the main page)
     */
    public static void procLogout(boolean showLogin, boolean finishActivity) {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        ArrayList<PbUser> users = jy.getAlreadyLoginUserArray();
        if (users != null) {
            for (PbUser user : new ArrayList<>(users)) {
                jy.logoutAccount(user.getCid());
            }
        }
        jy.clearCurrentCid();
        if (showLogin) {
            PbTradeLoginUIController.getInstance().onLogout();
        }
        if (finishActivity) {
            Activity top = PbActivityStack.getInstance().currentActivity();
            if (top != null && !(top instanceof PbBaseMainActivity)) {
                top.finish();
            }
        }
    }
}
