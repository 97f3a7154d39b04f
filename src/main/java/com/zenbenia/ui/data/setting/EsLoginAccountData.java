/*
 * Keeps the app's trading-login accounts in one lazily created singleton. It holds two lists:
 * accounts logged in during this session and "remembered" accounts read from SharedPreferences.
 * The current account is not stored as an object. It is a composite key
 * "companyNo#userNo#addrTypeNo" that lookups compare against, and "#" means none is selected.
 * Remembered accounts are written as '#'-joined records, each encrypted whole with AESCrypt, and
 * the password field is also encrypted separately by encryptString. init must run after
 * getInstance and before the saved list is used. The class also caches bill text and per-account
 * "trade data completed" flags.
 */
package com.zenbenia.ui.data.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.trade.bean.CloudTradeCompany;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.ui.util.AESCrypt;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * LoginAccount data Singleton.
 */
public class EsLoginAccountData {

    // UI帳號儲存
    private static final String LOGINSAVEDDATA_KEY = "EstarLoginSavedData";
    /**
     * Record i of the current format is stored under this prefix plus its index, e.g. prefix +
     * "0". The older LOGINSAVEDDATA_KEY prefix holds the same record layout without whole-record
     * encryption and is read only as a fallback.
     */
    private static final String LOGINSAVEDDATA_KEY_NEW = "EstarLoginSavedDataNew";
    /**
     * Number of stored records. initSavedData reads only indexes 0 to count-1, so entries at
     * higher indexes are ignored.
     */
    private static final String LOGINSAVEDDATA_COUNT = "EstarLoginSavedCount";
    /**
     * Preference flags read by doSaveAccount/doSavePassword. Both default to false when never
     * written.
     */
    private static final String LOGINSAVED_SAVEACCOUNT = "EstarLoginSaveAccount";
    private static final String LOGINSAVED_SAVEPASSWORD = "EstarLoginSavePassword";

    /**
     * Created on the first setBillContent call, so getBillContent must handle null.
     */
    private Map<String, String> mBillContent;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile EsLoginAccountData instance = null;
    private List<LoginAccount> mListLoginData;//目前已登入各計算單元資料(用來顯示在連線線路管理)
    /**
     * Newest-first order is kept by addNewSavedAccount. Changes stay in memory until setSavedData
     * writes them out.
     */
    private List<LoginAccount> mListSavedLoginData;//儲存資料(帳號)

    private CloudTradeCompany mCurrentCloudTradeCompany;

    /**
     * Set by init. initSavedData and setSavedData use it, so both fail before init has run.
     */
    public Context mContext;

    /**
     * Used as raw key bytes for AES, so its length must stay 16, 24 or 32 bytes. Changing it makes
     * passwords stored earlier undecryptable, and decryptString then returns "".
     */
    private String sKey = "abcdef0123456789";
    /**
     * An AES/CBC IV must be exactly 16 bytes. The same IV is used for every password, so equal
     * passwords give equal ciphertext.
     */
    private String ivParameter = "0123456789abcdef";

    /**
     * Created on the first setTradeDataCompleted call. A null list reads as "not completed".
     */
    private List<String> mTradeDataCompletedList;

    /**
     * Use key to identify LoginAccount
     * User key to record current login LoginAccount
     */
    private String mStrKeyofCurrentLogin;

    /**
     * Private so that getInstance is the only way to create the object. getInstance also sets up
     * the fields.
     */
    private EsLoginAccountData() {

    }

    /**
     * Call once per process. initSavedData appends to the saved list without clearing it, so a
     * second call duplicates every remembered account.
     */
    public void init(Context context) {
        mContext = context;
        instance.initSavedData();
    }

    /**
     * The lists are created here, so the accessors never return null. The "#" sentinel means no
     * current account until setCurrentAccount runs.
     */
    public static EsLoginAccountData getInstance() {
        if (instance == null) {
            synchronized (EsLoginAccountData.class) {
                if (instance == null) {
                    instance = new EsLoginAccountData();

                    instance.mStrKeyofCurrentLogin = "#";
                    instance.mListSavedLoginData = new ArrayList<>();
                    instance.mListLoginData = new ArrayList<>();
                }
            }

        }

        return instance;
    }

    public CloudTradeCompany getmCurrentCloudTradeCompany() {
        return mCurrentCloudTradeCompany;
    }

    public void setmCurrentCloudTradeCompany(CloudTradeCompany mCurrentCloudTradeCompany) {
        this.mCurrentCloudTradeCompany = mCurrentCloudTradeCompany;
    }

    /**
     * Returns the live list, not a copy. Callers that change it also change what setSavedData
     * later persists.
     */
    public List<LoginAccount> getmListSavedLoginData() {
        return mListSavedLoginData;
    }

    public List<LoginAccount> getmListLoginData() {
        // Live list of session logins. Removals should go through removeAccount so the
        // current-account key is reset.
        return mListLoginData;
    }

    /**
     * 初始化 已儲存的帳號資料
     */
    private void initSavedData() {
        // 資料儲存使用
        SharedPreferences sp = EsSPHelper.getSP(mContext);

        // With no stored count the default 0 skips the loop, and the saved list stays empty.
        int count = sp.getInt(LOGINSAVEDDATA_COUNT, 0);
        for (int i = 0; i < count; i++) {

            String encryStr = "";
            String AccInformation = "";

            // Prefers the encrypted current-format entry. If it is empty, it falls back to the
            // legacy plain-text key, whose "0" default yields a single field and is skipped below.
            encryStr = sp.getString(LOGINSAVEDDATA_KEY_NEW + i, "");
            if (!TextUtils.isEmpty(encryStr)) {
                try {
                    AESCrypt aes = new AESCrypt(mContext);
                    // If decryption throws, AccInformation stays "". Splitting "" gives one field,
                    // so the record is skipped.
                    AccInformation = aes.decrypt(encryStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AccInformation = sp.getString(LOGINSAVEDDATA_KEY + i, "0");
            }

            // Example: "C1#Broker#A1#Futures#U9#API#<enc>#G1#USD" splits into 9 fields. split
            // drops trailing empty strings, so a record with empty currency fields ("...#<enc>##")
            // gives 7 fields and the currency is left unset.
            String[] accInfor = AccInformation.split("#");
            // The first 7 fields, up to the password, are required. Shorter or corrupt records are
            // skipped silently.
            if (accInfor.length == 0 || accInfor.length < 7) {
                continue;
            }
            LoginAccount data = new LoginAccount();
            data.setCompanyNo(accInfor[0]);
            data.setCompanyName(accInfor[1]);
            data.setAddrTypeNo(accInfor[2]);
            data.setAddrTypeName(accInfor[3]);
            data.setUserNo(accInfor[4]);
            data.setTradeApi(accInfor[5]);
            // Field 6 holds the password ciphertext from encryptString. A bad value gives an empty
            // password, not a skipped record.
            data.setPassword(decryptString(accInfor[6]));

            // Currency fields are optional so that 7-field records still load.
            if (accInfor.length >= 9) {
                data.setCurrencyGroupNo(accInfor[7]);
                data.setCurrencyNo(accInfor[8]);
            }

            // Records with an empty company number, company name or address type are dropped, even
            // when every other field parsed.
            if (!accInfor[0].isEmpty() && !accInfor[1].isEmpty() && !accInfor[2].isEmpty()) {
                mListSavedLoginData.add(data);
            }
        }
    }

    /**
     * 儲存帳號資訊
     */
    public void setSavedData() {
        SharedPreferences sp = EsSPHelper.getSP(mContext);
        SharedPreferences.Editor editor = sp.edit();
        int oldCount = sp.getInt(LOGINSAVEDDATA_COUNT, 0);
        // Clear Saved data
        for (int i = 0; i < oldCount; i++) {
            // Removes legacy plain-text entries for the old count. Current-format entries are
            // overwritten by index below, and any beyond the new count are no longer read because
            // the count shrinks.
            editor.remove(LOGINSAVEDDATA_KEY + i);
        }

        int count = mListSavedLoginData.size();

        editor.putInt(LOGINSAVEDDATA_COUNT, count);
        for (int i = 0; i < count; i++) {
            LoginAccount data = mListSavedLoginData.get(i);
            // The field order must match the parsing in initSavedData. The currency getters may
            // call defaultCurrent, which can query EsDataApi before the record is built.
            String descryStr = data.getCompanyNo() + "#" + data.getCompanyName() + "#"
                    + data.getAddrTypeNo() + "#" + data.getAddrTypeName() + "#"
                    + data.getUserNo() + "#" + data.getTradeApi() + "#"
                    + encryptString(data.getPassword()) + "#"
                    + data.getCurrencyGroupNo() + "#" + data.getCurrencyNo();

            String encryStr = "";

            try {
                AESCrypt aes = new AESCrypt(mContext);
                // If encryption throws, an empty string is stored. On the next load that index
                // falls back to the removed legacy key and is skipped, so the account is lost.
                encryStr = aes.encrypt(descryStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            editor.putString(LOGINSAVEDDATA_KEY_NEW + i, encryStr);

        }
        // apply() writes asynchronously. The in-memory list is already up to date.
        editor.apply();
    }

    /**
     * 取得目前登入資料。
     *
     * @return 目前登入資料
     */
    public LoginAccount getCurrentAccount() {
        // Matches the current key against each session login in companyNo#userNo#addrTypeNo order.
        // Returns null when the key is "#" or no login matches.
        for (int i = 0; i < mListLoginData.size(); i++) {
            LoginAccount loginData = mListLoginData.get(i);
            if (mStrKeyofCurrentLogin.equals(loginData.getCompanyNo() + "#" + loginData.getUserNo() +
                    "#" + loginData.getAddrTypeNo())) {
                return mListLoginData.get(i);
            }
        }

        return null;
    }

    /**
     * Same match as getCurrentAccount but returns the position, or -1 when there is no current
     * account.
     */
    public int getCurrentAccountIndex() {
        for (int i = 0; i < mListLoginData.size(); i++) {
            LoginAccount loginData = mListLoginData.get(i);
            if (mStrKeyofCurrentLogin.equals(loginData.getCompanyNo() + "#" + loginData.getUserNo() +
                    "#" + loginData.getAddrTypeNo())) {
                return i;
            }
        }

        return -1;
    }

    public boolean isCurrentAccount(LoginAccount login) {
        // The key must be built in the same order as in setCurrentAccount, or the comparison never
        // matches.
        String checkKey = login.getCompanyNo() + "#" + login.getUserNo() + "#" + login.getAddrTypeNo();
        return checkKey.equals(mStrKeyofCurrentLogin);
    }

    public boolean isCurrentAccount(String companyNo, String userNo, String addressTypeNo) {
        String checkKey = companyNo + "#" + userNo + "#" + addressTypeNo;
        return checkKey.equals(mStrKeyofCurrentLogin);
    }

    public void setCurrentAccount(TradeLogin account) {
        // Does not check that the account is in mListLoginData. getCurrentAccount returns null
        // until a matching login is added.
        mStrKeyofCurrentLogin = account.getCompanyNo() + "#" + account.getUserNo() +
                "#" + account.getAddrTypeNo();
    }

    public void setCurrentAccount(String companyNo, String userNo, String addrTypeNo) {
        mStrKeyofCurrentLogin = companyNo + "#" + userNo + "#" + addrTypeNo;
    }

    public boolean isStockAccount() {
        // true only when a current account exists and its address type number contains "STOCK".
        // Each getCurrentAccount call scans the list once.
        return getCurrentAccount()!=null && getCurrentAccount().getAddrTypeNo().contains("STOCK");

    }

    /**
     * 使用者新增登入時,加入到List<LoginData>
     *
     * @param account LoginData
     */
    public void addNewAccount(LoginAccount account) {
        // Fills the default currency before storing. contains uses LoginAccount.equals, so a login
        // with the same company/user/address type keeps the existing object and the new one is not
        // added.
        account.defaultCurrent();
        if (!mListLoginData.contains(account)) {
            mListLoginData.add(account);
        }
    }

    /**
     * 移除登入帳號資訊
     *
     * @param loginAccount 要移除的帳號
     */

    public void removeAccount(LoginAccount loginAccount) {
        // A null argument is ignored, not treated as an error.
        if (loginAccount == null) {
            return;
        }
        removeAccount(loginAccount.getCompanyNo(), loginAccount.getUserNo(), loginAccount.getAddrTypeNo());
    }

    /**
     * 移除登入帳號資訊
     *
     * @param companyNo   營業員代號
     * @param userNo      交易室帳號
     * @param addrTypeNo 交易類別代號
     */
    public void removeAccount(String companyNo, String userNo, String addrTypeNo) {
        // getLoginData takes userNo first, then companyNo, which differs from this method's
        // parameter order.
        LoginAccount data = getLoginData(userNo, companyNo, addrTypeNo);

        if (data != null) {
            mListLoginData.remove(data);

            // Message data for this login is keyed userNo#companyNo#addrTypeNo, a different order
            // from the current-login key.
            EsMessageData.getInstance().removeData(data.getUserNo() + "#" + data.getCompanyNo() +
                    "#" + data.getAddrTypeNo());

            // Reassigns the current account only if the removed one was current. It picks the
            // first remaining login, or "#" when none remain.
            if (getCurrentAccount() == null) {
                if (mListLoginData.size() != 0) {
                    setCurrentAccount(mListLoginData.get(0));
                } else {
                    mStrKeyofCurrentLogin = "#";
                }
            }
        }
    }

    /**
     * 存入記住使用者的登入資訊。
     *
     * @param account 欲記住的登入資訊。
     */
    public void addNewSavedAccount(LoginAccount account) {
        // Removes an existing entry with the same company/user/address type, then inserts at index
        // 0. Re-saving an account moves it to the front instead of duplicating it. Nothing is
        // persisted here.
        for (int i = 0; i < mListSavedLoginData.size(); i++) {
            LoginAccount loginData = mListSavedLoginData.get(i);
            if (loginData.getCompanyNo().equals(account.getCompanyNo()) &&
                    loginData.getUserNo().equals(account.getUserNo()) &&
                    loginData.getAddrTypeNo().equals(account.getAddrTypeNo())) {
                mListSavedLoginData.remove(i);
                break;
            }
        }
        mListSavedLoginData.add(0, account);

    }

    public void removeSavedAccount(LoginAccount account) {
        // Removes at most the first match. Call setSavedData to persist the removal.
        for (int i = 0; i < mListSavedLoginData.size(); i++) {
            LoginAccount loginData = mListSavedLoginData.get(i);
            if (loginData.getCompanyNo().equals(account.getCompanyNo()) &&
                    loginData.getUserNo().equals(account.getUserNo()) &&
                    loginData.getAddrTypeNo().equals(account.getAddrTypeNo())) {
                mListSavedLoginData.remove(i);
                break;
            }
        }
    }

    /*清除使用者已儲存的登入帳號*/
    public void clearSavedAccount() {
        // Persists at once, so the stored count becomes 0 and initSavedData loads nothing next
        // time.
        mListSavedLoginData.clear();
        setSavedData();
    }

    /**
     * 依據營業員代號、交易帳號、交易類別代號取得登入資料
     *
     * @param userNo      交易帳號
     * @param companyNo   營業員代號
     * @param addressTypeNo 交易類別編號
     * @return 登入資料
     */

    public LoginAccount getLoginData(String userNo, String companyNo, String addressTypeNo) {
        // Returns the first session login matching all three values, or null.
        for (int i = 0; i < mListLoginData.size(); i++) {
            LoginAccount loginData = mListLoginData.get(i);
            if (loginData.getCompanyNo().equals(companyNo) &&
                    loginData.getUserNo().equals(userNo) &&
                    loginData.getAddrTypeNo().equals(addressTypeNo)) {
                return loginData;
            }
        }

        return null;
    }

    /**
     * 取得儲存過的登入帳號資料。
     *
     * @param userNo      交易帳號
     * @param companyNo   營業員代號
     * @param addressTypeNo 交易環境
     * @return 登入帳號資料
     */
    public LoginAccount getLoginDataInSp(String userNo, String companyNo, String addressTypeNo) {
        // Same lookup as getLoginData but over the remembered accounts.
        for (int i = 0; i < mListSavedLoginData.size(); i++) {
            LoginAccount loginData = mListSavedLoginData.get(i);
            if (loginData.getCompanyNo().equals(companyNo) &&
                    loginData.getUserNo().equals(userNo) &&
                    loginData.getAddrTypeNo().equals(addressTypeNo)) {
                return loginData;
            }
        }

        return null;
    }

    /**
     * 取得是否將登入帳號儲存的設定狀態。
     *
     * @param context Context
     * @return 是否儲存帳號
     */
    public boolean doSaveAccount(Context context) {
        // preference -> show or not
        SharedPreferences sp = EsSPHelper.getSP(context);

        // Returns false when the flag was never written.
        return sp.getBoolean(LOGINSAVED_SAVEACCOUNT, false);
    }

    /**
     * 設定是否要儲存帳號資料
     *
     * @param context  Context
     * @param checkBox 是否儲存記住帳號
     */
    public void setDoSaveAccount(Context context, boolean checkBox) {
        // preference
        SharedPreferences sp = EsSPHelper.getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // apply() writes asynchronously. Reads through the same SharedPreferences object see the
        // new value immediately.
        editor.putBoolean(LOGINSAVED_SAVEACCOUNT, checkBox);
        editor.apply();
    }

    /**
     * 取得是否將登入帳號與密碼儲存的設定狀態。
     *
     * @param context Context
     * @return 是否要儲存密碼
     */
    public boolean doSavePassword(Context context) {
        // preference
        SharedPreferences sp = EsSPHelper.getSP(context);

        // Returns false when the flag was never written.
        return sp.getBoolean(LOGINSAVED_SAVEPASSWORD, false);
    }

    /**
     * 設定是否要儲存密碼資料
     *
     * @param context  Context
     * @param checkBox 是否要儲存密碼
     */
    public void setDoSavePassword(Context context, boolean checkBox) {
        // preference
        SharedPreferences sp = EsSPHelper.getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LOGINSAVED_SAVEPASSWORD, checkBox);
        editor.apply();
    }

    /**
     * 判斷是否登入過這組的營業員代號/交易帳號/環境
     *
     * @param companyNo   營業員代號
     * @param userNo      交易帳號
     * @param addressTypeNo 交易類別編號
     * @return 是否存在
     */

    public boolean isLogin(String companyNo, String userNo, String addressTypeNo) {
        // Any null argument returns false before the equals calls, which would otherwise throw.
        if (companyNo == null || userNo == null || addressTypeNo == null) {
            return false;
        }

        for (LoginAccount i : mListLoginData) {
            if (companyNo.equals(i.getCompanyNo()) &&
                    userNo.equals(i.getUserNo()) &&
                    addressTypeNo.equals(i.getAddrTypeNo())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 此帳號登入資料是否已存在已登入列表中
     *
     * @param companyNo   營業員代號
     * @param userNo      交易帳號
     * @param addressTypeNo 交易類別編號
     * @return 是否存在
     */

    public boolean isSaved(String companyNo, String userNo, String addressTypeNo) {
        // Searches the session login list, like isLogin, but calls equals on the stored fields, so
        // null arguments simply never match.
        for (int i = 0; i < mListLoginData.size(); i++) {
            if (mListLoginData.get(i).getUserNo().equals(userNo) &&
                    mListLoginData.get(i).getCompanyNo().equals(companyNo) &&
                    mListLoginData.get(i).getAddrTypeNo().equals(addressTypeNo)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the map on first use. A second call with the same key replaces the earlier text.
     */
    public void setBillContent(String billNoDate, String billContent) {
        if (mBillContent == null) {
            mBillContent = new HashMap<>();
        }

        mBillContent.put(billNoDate, billContent);
    }

    /**
     * Returns null both when nothing was ever stored and when the key is absent.
     */
    public String getBillContent(String billNoDate) {
        if (mBillContent == null) {
            return null;
        }

        return mBillContent.get(billNoDate);
    }

    public void setTradeDataCompleted(String companyNo, String customerNo, String addressTypeNo,
                                      boolean completed) {
        if (mTradeDataCompletedList == null) {
            mTradeDataCompletedList = new ArrayList<>();
        }

        // isTradeDataCompleted builds the same key character for character. Any change to the
        // format must be made in both methods.
        String checkKey = companyNo + "_" + customerNo + "_ " + addressTypeNo;
        if (completed) {
            // The contains check keeps each key at most once, so a single remove clears it.
            if (!mTradeDataCompletedList.contains(checkKey)) {
                mTradeDataCompletedList.add(checkKey);
            }
        } else {
            // Removing a key that is absent does nothing.
            mTradeDataCompletedList.remove(checkKey);
        }
    }

    public boolean isTradeDataCompleted(String companyNo, String customerNo, String addressTypeNo) {
        // Returns false when nothing was ever marked completed.
        if (mTradeDataCompletedList == null) {
            return false;
        }

        String checkKey = companyNo + "_" + customerNo + "_ " + addressTypeNo;
        return mTradeDataCompletedList.contains(checkKey);
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding using sKey and ivParameter, then Base64-encodes. Any
     * exception, including a null input, returns "". Base64.DEFAULT output has no '#', so the
     * record split in initSavedData stays intact.
     */
    private String encryptString(String instr) {
        String encrypted = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = sKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] byteCodes = cipher.doFinal(instr.getBytes("utf-8"));
            encrypted = Base64.encodeToString(byteCodes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * Reverses encryptString. Bad Base64, a wrong key or bad padding all throw inside the try and
     * give "".
     */
    private String decryptString(String instr) {
        String returnvalue;

        try {
            byte[] keyStr = sKey.getBytes("ASCII");
            SecretKeySpec keySpec = new SecretKeySpec(keyStr, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivParameter.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] byteCodes = cipher.doFinal(Base64.decode(instr, Base64.DEFAULT));
            returnvalue = new String(byteCodes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            returnvalue = "";
        }

        return returnvalue;
    }

    /**
     * Identity is the triple company number, user number and address type number. equals, hashCode
     * and the list lookups in the outer class all rely on it, while password and currency are
     * extra data.
     */
    public static class LoginAccount extends TradeLogin {
        private String Password = "";
        private String mAutoCode = "";

        private String CurrencyNo = "";
        private String CurrencyGroupNo = "";

        public String getCurrencyNo() {
            // Getters fill the currency lazily, so reading them may trigger an EsDataApi lookup.
            defaultCurrent();
            return CurrencyNo;
        }

        public void setCurrencyNo(String currencyNo) {
            CurrencyNo = currencyNo;
        }

        public String getCurrencyGroupNo() {
            defaultCurrent();
            return CurrencyGroupNo;
        }

        public void setCurrencyGroupNo(String currencyGroupNo) {
            CurrencyGroupNo = currencyGroupNo;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            Password = password;
        }

        public String getAutoCode() {
            return mAutoCode;
        }

        public void setAutoCode(String autoCode) {
            mAutoCode = autoCode;
        }

        /**
         * Runs only while CurrencyNo is empty. Example: money data [(USD,G1),(Base,Total)] sets
         * Base/Total. With [(USD,G1),(Base,G2)] the group is never "Total", so both fields take
         * the first entry, USD/G1. An empty list leaves both empty, and the next getter call
         * queries again.
         */
        private void defaultCurrent() {
            if (CurrencyNo.equals("")) {
                List<MoneyData> list = EsDataApi.getMoneyData(getCompanyNo(), getUserNo(), getAddrTypeNo());

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        if (list.get(i).getCurrencyNo().equals("Base")) {
                            CurrencyNo = "Base";
                        }
                        if (list.get(i).getCurrencyGroupNo().equals("Total")) {
                            CurrencyGroupNo = "Total";
                        }
                    }
                }
                if (!(CurrencyNo.equals("Base") && CurrencyGroupNo.equals("Total"))) {
                    if (list.size() > 0) {
                        CurrencyNo = list.get(0).getCurrencyNo();
                        CurrencyGroupNo = list.get(0).getCurrencyGroupNo();
                    }
                }
            }
        }

        /**
         * Compares only the identity triple, so two objects with different passwords are equal.
         * This lets contains/remove in the outer lists find a login by its identity.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LoginAccount)) {
                return false;
            }

            LoginAccount login = (LoginAccount) obj;
            if (!this.getCompanyNo().equals(login.getCompanyNo()) ||
                    !this.getUserNo().equals(login.getUserNo()) ||
                    !this.getAddrTypeNo().equals(login.getAddrTypeNo())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Sums the hashes of the same three fields equals compares, so equal objects hash
            // alike.
            return this.getCompanyNo().hashCode() + this.getUserNo().hashCode() + this.getAddrTypeNo().hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            // Leaves the password out, so logging an account does not print it.
            return "companyName : " + getCompanyName() + ", userNo : " + getUserNo() + ", addressTypeNo : " + getAddrTypeNo();
        }
    }
}
