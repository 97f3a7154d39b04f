/*
 * Drives the login form through a fixed type list and a main-thread reply handler. The candidate
 * types are filtered once per initView, and loginTypeIndex always points into that list, including
 * after the chooser answers. doLogin stores the chosen type on the trade data manager before
 * sending. LoginHandler derives an error code from the reply bundle and, for field "1", from the
 * reply body, then hands it to onLoginReply. Every message goes both to the text under the button
 * and to a toast that replaces the previous one.
 */
package com.galrero.pbmobile.trade.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.trade.PbTradeLeiXingActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Trade login (page 802000): the account type (chosen on PbTradeLeiXingActivity), account and
 * password go to the trade module (function 6011, PbJYDataManager.Request_Login); a successful
 * reply opens the trade page of that type through PbTradeLoginUIController, and, when opened from
 * another page (PbTradeLoginActivity), answers that page with RESULT_OK. Its colours follow the
 * theme.
 */
public class PbTradeLoginFragment extends PbBaseThemeFragment {

    /**
     * Request code of the type chooser; onActivityResult accepts only answers under this code.
     */
    public static final int REQUEST_LOGIN_TYPE = 2001;
    /**
     * Function number the handler matches against each reply to recognise the login answer.
     */
    public static final int FUNCTION_LOGIN = 6011;

    private boolean mIsTemp;
    private boolean mIsFromOther;
    private int mLoginCid = -1;

    private ArrayList<String> loginTypes;
    /**
     * Position of the selected type in loginTypes; loadLoginTypes and onActivityResult keep it
     * within range.
     */
    private int loginTypeIndex = 0;
    private TextView typeView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView messageView;
    private LinearLayout root;
    private TextView title;
    /**
     * Request number of the last login send; a negative value means the send failed.
     */
    private int loginRequestNo = -1;
    /**
     * The toast currently shown, kept so the next message can cancel it.
     */
    private Toast toast;

    /**
     * @param isTemp      a temporary login that does not change the current account
     * @param isFromOther opened from another page rather than the trade tab
     * @param cid         the account to log in again, or -1 for a new login
     */
    public void setLoginParam(boolean isTemp, boolean isFromOther, int cid) {
        // PbTradeLoginActivity calls this with (false, true, -1) right after construction, before
        // initView runs.
        mIsTemp = isTemp;
        mIsFromOther = isFromOther;
        mLoginCid = cid;
    }

    @Override
    public View initView() {
        // Page id, owner and receiver are all 802000; doLogin passes owner and receiver to
        // Request_Login with the request.
        mPagerId = 802000;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = new LoginHandler();
        // The type list is rebuilt on each initView, and updateTypeView below reads from it.
        loadLoginTypes();

        root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        title = new TextView(mActivity);
        title.setText("交易登录");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        typeView = new TextView(mActivity);
        typeView.setPadding(0, 32, 0, 32);
        typeView.setOnClickListener(v -> chooseLoginType());
        root.addView(typeView);
        updateTypeView();

        accountEdit = new EditText(mActivity);
        accountEdit.setHint("资金账号");
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(accountEdit);
        passwordEdit = new EditText(mActivity);
        passwordEdit.setHint("交易密码");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEdit);

        Button login = new Button(mActivity);
        login.setText("登录");
        login.setOnClickListener(v -> doLogin());
        root.addView(login);
        messageView = new TextView(mActivity);
        root.addView(messageView);
        onThemeChanged();
        return root;
    }

    @Override
    public void onThemeChanged() {
        // Theming waits until initView has built root and the views it colours.
        if (root == null) {
            return;
        }
        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColor(root, "c_22_1");
        // Hint colours are set on every text view, though only the two EditTexts have hints.
        for (TextView text : new TextView[]{title, typeView, accountEdit, passwordEdit, messageView}) {
            theme.setTextColor(text, "c_21_1");
            text.setHintTextColor(theme.getColorById("c_21_2"));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // left without a login: the account that was current before (添加账户) is current again
            PbJYDataManager.getInstance().restoreCurrentCid();
        }
    }

    private void loadLoginTypes() {
        loginTypes = new ArrayList<>();
        // Candidates in display order, keeping only those the global data supports; with only "6"
        // and "9" supported the list is ["6", "9"].
        for (String type : Arrays.asList("8", "6", "0", "7", "10", "9", "5")) {
            if (PbGlobalData.getInstance().isTradeSupport(type)) {
                loginTypes.add(type);
            }
        }
        // An empty list would make currentLoginType fail, so "8" becomes the single entry when
        // nothing is supported.
        if (loginTypes.isEmpty()) {
            loginTypes.add("8");
        }
        String goTo = PbJYDataManager.getInstance().getGotoLoginType();
        // A requested type preselects its row. A null or unsupported type gives -1, which is
        // clamped to 0, the first type. For example, "0" in ["8", "6", "0"] selects index 2.
        int index = goTo == null ? -1 : loginTypes.indexOf(goTo);
        loginTypeIndex = Math.max(index, 0);
    }

    private String currentLoginType() {
        return loginTypes.get(loginTypeIndex);
    }

    private void updateTypeView() {
        typeView.setText("账户类型：" + PbDataTools.getLoginTypeTradeName(currentLoginType()) + " ▼");
    }

    private void chooseLoginType() {
        // The chooser gets the whole list and the current index; its answer returns under
        // REQUEST_LOGIN_TYPE.
        Intent intent = new Intent(mActivity, PbTradeLeiXingActivity.class);
        intent.putExtra("LoginTypeList", loginTypes);
        intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
        startActivityForResult(intent, REQUEST_LOGIN_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PbTradeLeiXingActivity answers with result code 50 and the tapped row.
        if (requestCode == REQUEST_LOGIN_TYPE && resultCode == 50 && data != null) {
            // A missing index keeps the current one, and an out-of-range index is ignored, so
            // currentLoginType always stays valid.
            int index = data.getIntExtra("LoginTypeIndex", loginTypeIndex);
            if (index >= 0 && index < loginTypes.size()) {
                loginTypeIndex = index;
                updateTypeView();
            }
        }
    }

    private void doLogin() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // The account is trimmed and the password is not; an empty value in either stops the
        // request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showMessage("账号和密码不能为空");
            return;
        }
        // The chosen type goes to the manager first, since the request itself carries only owner,
        // receiver, account and password.
        PbJYDataManager.getInstance().setLoginType(currentLoginType());
        loginRequestNo = PbJYDataManager.getInstance().Request_Login(mOwner, mReceiver, account, password);
        // A negative number means nothing was sent; otherwise the answer arrives later in
        // LoginHandler.
        if (loginRequestNo < 0) {
            showMessage("登录请求发送失败");
        } else {
            showMessage("正在登录…");
        }
    }

    /**
     * Each message is written under the button and shown as a toast; either step is skipped when
     * its view or activity is missing.
     */
    private void showMessage(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
        }
        if (toast != null) {
            toast.cancel(); // a new message replaces the one shown (the toasts would queue)
        }
        if (mActivity != null) {
            toast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void onLoginReply(int errorCode, JSONObject jData) {
        if (errorCode < 0) {
            // The error text is field "2" when present, else "msg"; when there is no text or it is
            // empty, "登录失败" shows.
            String msg = jData == null ? null : jData.getAsString("2") != null ? jData.getAsString("2") : jData.getAsString("msg");
            showMessage(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            return;
        }
        showMessage("登录成功");
        // Only a successful login clears the password; after a failure it stays for another try.
        passwordEdit.setText("");
        // The type passed is the one selected when the reply arrives.
        PbTradeLoginUIController.getInstance().onLoginSuccess(currentLoginType());
        // Opened in the trade tab, the fragment stays. Only when opened from another page does it
        // answer and close.
        if (mIsFromOther && mActivity != null) {
            // opened for another page's result: that page goes on, after the cloud-trade binding
            // it asked for (its listener hears the binding)
            if (mActivity.getIntent().getBooleanExtra(PbTradeLoginActivity.EXTRA_BIND, false)) {
                PbBindAccountManager.getInstance().startBindingAccount();
            }
            // The result is set before finish so the opening page receives RESULT_OK.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    private class LoginHandler extends Handler {
        LoginHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Only message 1000 with a data bundle is considered.
            if (msg.what != 1000 || data == null) {
                return;
            }
            // Anything other than a module 90002, function 6011 reply is ignored.
            if (data.getInt("moduleId") != 90002 || data.getInt("functionNO") != FUNCTION_LOGIN) {
                return;
            }
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            long error = data.getLong("errorCode", 0);
            // A zero transport error can still carry a failure in field "1", whose value,
            // converted with PbSTD.StringToInt, becomes the error code. If that gives -3, the
            // login is reported as failed.
            if (error == 0 && jData != null && jData.get("1") != null) {
                error = PbSTD.StringToInt(jData.getAsString("1"));
            }
            // The long code is narrowed to int; onLoginReply treats any negative value as failure.
            onLoginReply((int) error, jData);
        }
    }
}
