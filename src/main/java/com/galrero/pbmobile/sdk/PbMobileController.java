/*
 * Routes an app-specific link string to an in-app screen, and lets callers switch and watch the
 * theme. jumpTo first parses the link into a Bundle with parseUrlParams and gives
 * PbMobileApplication.startBeforeJump a chance to handle it. It may then require a cloud certify
 * token before either running a dedicated helper on the UI thread or building a PbUICommand for
 * PbUIManager. Pages without a dedicated case are looked up in a JSON config by getH5UrlForPage
 * and, when mapped, redirected to page 900005 with the mapped url. Theme changes go through
 * PbThemeManager, and listeners hear about them through a LocalBroadcastManager receiver that the
 * caller must later unregister.
 */
package com.galrero.pbmobile.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PbOpenDZHUtil;
import com.galrero.pbmobile.utils.PbOpenEStarUtil;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbMobileController {
    /**
     * One of only two ids that setThemeId passes on to PbThemeManager; the other is
     * PB_THEME_ID_BLACK.
     */
    public static String PB_THEME_ID_WHITE = "Theme_White";
    public static String PB_THEME_ID_BLACK = "Theme_Black";
    public PbMobileController(){

    }
    /**
     * Any exception thrown inside the try is caught and only printed, so a bad link opens nothing.
     * Example: pobo:pageId=300001&code=rb2405 parses to pageId 300001 and code rb2405, and goes to
     * openContractByBreedCode.
     */
    public void jumpTo(Activity activity, String url) {
        Bundle bundle = new Bundle();
        try {
            parseUrlParams(url, bundle);
            // A true result means the application handled the link itself, so no page is opened
            // here.
            if (PbMobileApplication.startBeforeJump(activity, bundle)) {
                return;
            }

            // Bundle.getInt yields 0 when the link had no pageId, and that value falls through to
            // the default branch.
            int pageId = bundle.getInt("pageId");
            String unCheck = bundle.getString("uncheck");
            // A missing or empty uncheck counts as 1, so the token check below is skipped unless
            // the link explicitly says uncheck=0.
            if (unCheck == null || unCheck.isEmpty()){
                unCheck = "1";
            }
            int checkToken = PbSTD.StringToInt(unCheck);
            // Page 800011 is exempt because it is the logout case below; any other page with
            // uncheck=0 and no stored token shows the register page instead of navigating.
            if( checkToken == 0 && pageId != 800011 ){
                String token = PbGlobalData.getInstance().getCloudCertifyToken();
                if(token == null || token.isEmpty()){
                    PbRegisterManager.getInstance().showRegisterPage();
                    return;
                }
            }
            switch (pageId) {
                case 800018:{
                    final String yyb = bundle.getString("yyb");
                    final String qdh = bundle.getString("qdh");
                    final String phone = bundle.getString("phoneNum");
                    if (activity != null) {
                        // When activity is null this page is silently skipped, since runOnUiThread
                        // needs an Activity; the same holds for the other helper cases below.
                        activity.runOnUiThread(() -> openFutureAccountWithParams(activity, yyb, qdh, phone));
                    }
                    return;
                }
                case 800022:
                    if (activity != null) {
                        activity.runOnUiThread(() -> openDZY(activity));
                    }
                    return;
                case 800021:
                    if (activity != null) {
                        activity.runOnUiThread(() -> openEStar(activity));
                    }
                    return;
                case 805021: {
                    //隐私协议
                    String privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl");
                    // Both agreement pages reuse UI command 900004, passing the address read from
                    // the privacy config under the url extra; these two cases do not test activity
                    // for null.
                    Intent intent = new Intent();
                    intent.putExtra("url", privacyPolicyUrl);
                    PbUICommand uiCommand = new PbUICommand(900004, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                    return;
                }
                case 805022: {
                    //用户协议
                    String userAgreementUrl = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl");
                    Intent intent = new Intent();
                    intent.putExtra("url", userAgreementUrl);
                    PbUICommand uiCommand = new PbUICommand(900004, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                    return;
                }
                case 800011:
                    PbRegisterManager.getInstance().logoutRegisterFromSDK();
                    return;
                case 800006:
                    if (activity != null) {
                        activity.runOnUiThread(() -> openFutureAccount(activity));
                    }
                    return;
                case 300001:
                    // The code is a contract code whose digits are stripped to find its breed
                    // inside openContractByBreedCode.
                    final String contactCode = bundle.getString("code");
                    openContractByBreedCode(activity, contactCode);
                    return;
                default:
                    // Unlisted page ids are first checked against the H5 mapping; if one exists,
                    // the page becomes 900005 in both the local variable and the bundle, so the
                    // command id and its extras agree.
                    String h5Url = getH5UrlForPage(activity, PbSTD.IntToString(pageId));
                    if (!TextUtils.isEmpty(h5Url)) {
                        pageId = 900005;
                        bundle.putString("url", h5Url);
                        bundle.putInt("pageId", 900005);
                    }
                    // Every parsed link parameter travels to the target page as an intent extra,
                    // including url when the link carried one.
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    PbUICommand uiCommand = new PbUICommand(pageId, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* 期货开户 */
    private static void openFutureAccount(Activity activity) {
        // This helper hands the activity over wrapped in a WeakReference; the other helpers pass
        // it directly.
        PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(activity));
    }

    /* 期货开户 */
    private static void openFutureAccountWithParams(Activity activity, String yyb, String qdh, String phone) {
        PbOpenAccountUtil.procFutureOpenAccountWithParams(activity, yyb, qdh, phone);
    }
    
    /* 打开EStar SDK */
    private static void openEStar(Activity activity) {
        PbOpenEStarUtil.openEStarSDK(activity);
    }



    /* 跳转到DZY */
    private static void openDZY(Activity activity) {
        PbOpenDZHUtil.openDZY(activity);
    }
    
    public void setThemeId(String themeId){
        // themeId must be non-null; any value other than the two constants is ignored without
        // error.
        if(themeId.equals(PB_THEME_ID_WHITE) || themeId.equals(PB_THEME_ID_BLACK)) {
            PbThemeManager.getInstance().changeTheme(themeId);
        }
    }

    public String getThemeId(){
        return PbThemeManager.getInstance().getCurrentThemeId();
    }

    /**
     * The returned receiver is the handle that unRegisterThemeListener needs. It is registered on
     * the LocalBroadcastManager of PbGlobalData's context, so only local broadcasts with this
     * action reach the listener.
     */
    public PbThemeChangeReceiver registerThemeListener(PbOnThemeChangedListener listener){
        // 注册接收广播的receiver
        PbThemeChangeReceiver receiver = new PbThemeChangeReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext()).registerReceiver(receiver, filter);
        return receiver;
    }

    public void unRegisterThemeListener(PbThemeChangeReceiver receiver){
        // Needs the same receiver instance that registerThemeListener returned, so it is removed
        // from the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext()).unregisterReceiver(receiver);
    }

    /**
     * Finds the first configured market menu whose breed code matches the breed of the given
     * contract code. It then opens the first name-table contract under that menu whose exchange
     * contract id starts with the breed. Only that first matching menu is searched, so if none of
     * its rules qualifies nothing opens, even when later menus would match.
     */
    private void openContractByBreedCode(Activity activity, String breedCode) {
        if (TextUtils.isEmpty(breedCode)) {
            return;
        }
        // Removes every run of digits: rb2405 becomes rb, and a code made only of digits becomes
        // an empty breed.
        String breed = breedCode.replaceAll("[\\d]+", "");
        for (PbCUserMarket cUserMarket : PbFuturesConfigBean.getInstance().getSettingList()) {
            for (PbCUserMarketMenu menu : cUserMarket.getMarketMenuList()) {
                boolean search = false;
                // mBreedCode may list several breeds separated by |, for example RB|HC; matching
                // any one of them, ignoring case, is enough.
                if (menu.mBreedCode.contains("|")) {
                    final String[] split = menu.mBreedCode.split("\\|");
                    for (String code : split) {
                        if (code.toUpperCase().equalsIgnoreCase(breed.toUpperCase())) {
                            search = true;
                            break;
                        }
                    }
                } else {
                    search = menu.mBreedCode.toUpperCase().equalsIgnoreCase(breed.toUpperCase());
                }
                if (search) {
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        // Only rules whose mType is 1 are resolved through the name table; other
                        // rule types are passed over.
                        if ("1".equalsIgnoreCase(rule.mType)) {
                            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem((short) PbSTD.StringToInt(rule.mMarketID), rule.mCode);
                            final String upperCase = breed.toUpperCase();
                            // A prefix test on the upper-cased breed: for breed RB, an item with
                            // exchange id RB2405 qualifies.
                            if (nameTableItem.ExchContractID.toUpperCase().startsWith(upperCase)) {
                                //这里跳到指定的合约
                                Intent intent = new Intent();
                                intent.putExtra("market", nameTableItem.MarketID);
                                intent.putExtra("code", nameTableItem.ContractID);
                                intent.putExtra("groupflag", nameTableItem.GroupFlag);
                                // UI command 801001 receives the market, code and group flag from
                                // the name table item, not from the link.
                                PbUICommand uiCommand = new PbUICommand(801001, activity, intent, false);
                                PbUIManager.getInstance().execUICommand(uiCommand);
                                return;
                            }
                        }
                    }
                    // Reached when the matching menu had no qualifying rule; the search ends here
                    // instead of moving on to later menus.
                    return;
                }
            }
        }
    }


    /**
     * 获取H5对应的网页
     *
     * @param activity 上下文
     * @param id       页面的id
     * @return H5地址
     */
    private String getH5UrlForPage(Activity activity, String id) {
        // The config is a JSON object keyed by page id as a string, with H5 addresses as values;
        // it is read again on every call, and activity must be non-null because its application
        // context opens the file.
        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbPageIdH5ModuleContrast.cfg");
        PbFileService fileService = new PbFileService(activity.getApplicationContext());
        String content = fileService.readFileWithPath(filePath);
        // A missing or empty file, an absent key, or content that fails to parse or is not a JSON
        // object all end in null, which jumpTo treats as no mapping.
        if (content == null || content.isEmpty()) {
            return null;
        }
        String result = null;
        try {
            JSONObject json = (JSONObject) JSONValue.parse(content);
            if (json.containsKey(id)) {
                result = json.getAsString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Recursively turns a link into bundle entries: an optional pobo: prefix is dropped,
     * everything after the first url= is kept whole as the url value, and the text before it is
     * split on & into key=value pairs. Example: pobo:pageId=900005&url=x?y=1&z=2 stores url as
     * x?y=1&z=2, then recurses on pageId=900005&, which yields pageId 900005.
     */
    private void parseUrlParams(String url, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("pobo:")) {
            url = url.substring("pobo:".length());
        }
        if (url.contains("url=")) {
            // The split only tests that something follows url= and supplies the text before it;
            // the value itself comes from indexOf, so any & or url= inside it stays intact. When
            // nothing follows url=, split drops the trailing empty part and the whole link is
            // ignored, including the parameters before it.
            String[] split = url.split("url=");
            if (split.length < 2) {
                return;
            }
            int index = url.indexOf("url=");
            String h5Url = url.substring(index + "url=".length());
            bundle.putString("url", h5Url);
            parseUrlParams(split[0], bundle);
        } else if (url.contains("&")) {
            String[] split = url.split("&");
            // An empty array only arises when the text is made entirely of &; that exception is
            // not caught here, so it reaches jumpTo's catch and the jump is abandoned.
            if (split.length < 1) {
                throw new RuntimeException("illegal parameter format");
            }
            for (String s : split) {
                parseUrlParams(s, bundle);
            }
        } else {
            // A piece with no = or with more than one (such as a=b=c), or with an empty side, is
            // rejected. The exception is caught here, so only that pair is dropped and the other
            // pairs are still parsed.
            String[] split = url.split("=");
            try {
                if (split.length != 2) {
                    throw new RuntimeException("illegal parameter format");
                }
                String key = split[0];
                String v = split[1];
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(v)) {
                    throw new RuntimeException("illegal parameter format: key value pair");
                }
                // Keys match without regard to case but are stored under fixed names. pageId must
                // be an int because jumpTo reads it with getInt, market and groupflag become
                // shorts, and all other keys stay strings under their original spelling.
                if ("pageId".equalsIgnoreCase(key)) {
                    bundle.putInt("pageId", PbSTD.StringToInt(v));
                } else if ("market".equalsIgnoreCase(key)) {
                    bundle.putShort("market", (short) PbSTD.StringToInt(v));
                } else if ("groupflag".equalsIgnoreCase(key)) {
                    bundle.putShort("groupflag", (short) PbSTD.StringToInt(v));
                } else {
                    bundle.putString(key, v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
