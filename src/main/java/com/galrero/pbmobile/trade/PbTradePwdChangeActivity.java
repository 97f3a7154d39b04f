/*
 * Lets a signed-in trade account change one of several configured password kinds. Setup in
 * onPreCreated reads the account id and login flag from the launch intent, builds the list of
 * password types from the trade configuration array, and then binds the three input fields, a type
 * selector shown only for two or more types, and the theme colours. Passwords are typed on a
 * shared secure keyboard whose callbacks store the plain values in fields, while the system
 * keyboard is kept hidden. Submitting validates those values, encrypts the old and new passwords,
 * sends request 6023 and shows a 20-second progress dialog; the handler registered in onResume
 * closes it on the matching reply and reports success or the error. Leaving the screen either
 * finishes it or, for login flags 1 and 2, logs the account out.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.pbmobile.utils.PbTradeLogoutUtils;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

/**
 * Password modification screen whose supported password types are configured
 * by the trade configuration JSON.
 */
public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener {

    private static final String FLAG_ON = "1";
    private static final String DEFAULT_FLAG = "0";
    /**
     * Size of the output buffer passed to WTEncrypt; the whole buffer, not only the bytes written,
     * is turned back into a string.
     */
    private static final int BUFFER_SIZE = 2048;
    private static final String MODE_TEN = "10";

    private PbSecurityKeyboard securityKeyboard;
    private PbTradeRequestService tradeService;

    private ImageView backImage;
    private TextView titleText;
    private TextView labelOldPwd;
    private TextView labelNewPwd;
    private TextView labelConfirmPwd;
    private EditText editOldPwd;
    private EditText editNewPwd;
    private EditText editConfirmPwd;
    private Button submitButton;
    private Dialog loadingDialog;

    /**
     * True when the screen was opened with login flag 1 or 2. It then limits the type list to flag
     * mode "0" entries, and every exit path logs the account out instead of just finishing.
     */
    private boolean needLogoutOnExit = false;
    /**
     * Account whose password is changed; it comes from the intent or, if the extra is absent, from
     * the current account.
     */
    private int accountCid;
    private int loginFlag;
    /**
     * Both are set to 802004 in initState and are passed with the request and with the progress
     * call.
     */
    private int requestPagerId;
    private int requestPageNo;
    /**
     * Timer for the current progress dialog. A cancelled Timer cannot be rescheduled, so
     * showCircleProgress creates a new one each time.
     */
    private Timer timeoutTimer;

    /**
     * Plain-text values written by the secure keyboard callbacks. submitChange reads these, not
     * the EditText contents, and they are reset to empty whenever the inputs are cleared or the
     * type changes.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;

    /**
     * Validated password types in configuration order; never null after loadPasswordConfigs, but
     * it may be empty.
     */
    private ArrayList<PbPasswordTypeConfig> passwordTypeConfigs;
    private boolean hasPendingState;
    private PbHorizontalListView typeListView;
    private PbHLVAdapter typeAdapter;
    /**
     * Index into passwordTypeConfigs; getSelectedConfig returns null when it is out of range, e.g.
     * index 0 with an empty list.
     */
    private int selectedIndex = 0;

    private RelativeLayout rootLayout;

    @Override
    protected String getStatisticsTitle() {
        // Reports the same title as the header, so a single configured type is recorded under its
        // own name.
        return resolveTitle();
    }

    /**
     * Logs the account out locally and then through PbTradeLogoutUtils. Current-account state and
     * the contract map are cleared only when the logged-out account is the one currently selected,
     * so another active account keeps its state.
     */
    public void processLowPwd() {
        PbJYDataManager.getInstance().logoutAccount(accountCid);
        if (PbJYDataManager.getInstance().getCurrentCid() == accountCid) {
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearContractMap();
        }
        PbTradeLogoutUtils.procLogout(true, true);
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_mima_change_activity);
        // initState must run before bindViews and initTypeList, because resolveTitle and the type
        // list read passwordTypeConfigs, which loadPasswordConfigs creates. fillHints needs the
        // views found by bindViews.
        initState();
        bindViews();
        initTypeList();
        fillHints();
        PbActivityUtils.screenSecureForActivity(this,true);
        applyThemeColors();
    }

    private void applyThemeColors() {
        // Colours are looked up by theme colour id and applied by resource id, so this needs the
        // content view set first; each input row sets its text and hint colours separately.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.update_layout,"c_4_2");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_change_pwd_title,"c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name,"c_1_4");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_title_down,"c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_pwd_top,"c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rlayout_mima_old,"c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_mima_old,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.edit_mima_old,"c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.edit_mima_old, "c_1_27");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_old_pwd,"c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rlayout_mima,"c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_mima,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.edit_mima,"c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.edit_mima, "c_1_27");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_new_pwd,"c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rlayout_mima2,"c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_mima2,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.edit_mima2,"c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.edit_mima2, "c_1_27");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_new_pwd2,"c_4_14");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.btn_trade_mima_change,"c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.btn_trade_mima_change,"c_6_3");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered only while the screen is resumed and is cleared again in
        // onPause. The system keyboard is hidden each time the screen returns.
        PbJYDataManager.getInstance().setHandler(messageHandler);
        hideSoftInputMethod(editNewPwd);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PbJYDataManager.getInstance().setHandler(null);
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without data, or rejected by the base preHandleMessage, are dropped. Only
            // what 1000 with module 90002 and function 6023, the function number submitChange
            // sends, is processed; everything else falls through untouched.
            Bundle tBundle = msg.getData();
            if (tBundle == null) {
                return;
            }
            if (preHandleMessage(msg) == false) {
                return;
            }
            int moduleID = tBundle.getInt("moduleId");
            int reservId = tBundle.getInt("reservId");
            int functionNO = tBundle.getInt("functionNO");
            int size = tBundle.getInt("size");

            JSONObject tJsonObject = (JSONObject) tBundle.getSerializable("jData");

            switch (msg.what) {
                case 1000: {
                    int requestID = tBundle.getInt("requestNO");
                    // A reply without jData is ignored, so the progress dialog stays up until its
                    // timeout.
                    if (tJsonObject == null) {
                        return;
                    }
                    // Field "1" holds the result code. A negative code means failure, and field
                    // "2" then carries the text shown; no dialog appears if that text is missing.
                    int mErrorCode = PbSTD.StringToInt(tJsonObject.getAsString("1"));
                    if (moduleID == 90002 && functionNO == 6023) {

                        // The dialog and its timeout timer are closed before either outcome, so a
                        // later timeout cannot report failure after this reply.
                        closeCircleProgress();

                        if (mErrorCode < 0) {
                            String message = (String) tJsonObject.get("2");
                            if (message != null)
                                showErrorDialog(message);

                        } else {
                            //修改密码成功
                            PbPasswordTypeConfig config = getSelectedConfig();
                            // The follow-up runs only for flag mode "0", which is also the mode
                            // used when no type is selected. The bound account manager is told the
                            // password changed, and request 6408 is sent with reservId in the
                            // account slot.
                            String mode = config != null ? config.flag_mode : DEFAULT_FLAG;
                            if (DEFAULT_FLAG.equals(mode)) {
                                PbBindAccountManager.getInstance().changeTJDPwd();
                                PbTradeController.getInstance().WTRequest(-1, -1, reservId, 6408, "");
                            }
                            // Confirming the success dialog runs handleBack, so the screen either
                            // finishes or logs the account out.
                            new PbAlertDialog(PbTradePwdChangeActivity.this).builder()
                                    .setTitle("提示")
                                    .setMsg("密码修改成功")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    handleBack();
                                                }
                                            }).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setImageResource(R.drawable.pb_my_setting_back_selector);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        // resolveTitle reads passwordTypeConfigs, so this must run after initState.
        titleText.setText(resolveTitle());
        titleText.setVisibility(View.VISIBLE);

        labelOldPwd = (TextView) findViewById(R.id.tv_mima_old);
        labelNewPwd = (TextView) findViewById(R.id.tv_mima);
        labelConfirmPwd = (TextView) findViewById(R.id.tv_mima2);

        editOldPwd = (EditText) findViewById(R.id.edit_mima_old);
        editNewPwd = (EditText) findViewById(R.id.edit_mima);
        editConfirmPwd = (EditText) findViewById(R.id.edit_mima2);

        // Each field shows every character as a bullet while keeping its length.
        editOldPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        editNewPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        editConfirmPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // These listeners consume the touch and open the secure keyboard instead of the system
        // one.
        editOldPwd.setOnTouchListener(oldPwdTouchListener);
        editNewPwd.setOnTouchListener(newPwdTouchListener);
        editConfirmPwd.setOnTouchListener(confirmPwdTouchListener);

        submitButton = (Button) findViewById(R.id.btn_trade_mima_change);
        submitButton.setOnClickListener(this);

    }

    private void initTypeList() {
        typeListView = (PbHorizontalListView) findViewById(R.id.hlv_listview);
        // The selector is hidden for zero or one type, since there is nothing to choose; the
        // adapter is still built from the labels.
        if (passwordTypeConfigs.size() <= 1) {
            typeListView.setVisibility(View.GONE);
        } else {
            typeListView.setVisibility(View.VISIBLE);
        }

        ArrayList<String> labels = new ArrayList<>();
        for (PbTradePwdChangeActivity.PbPasswordTypeConfig config : passwordTypeConfigs) {
            labels.add(config.typeName);
        }

        typeAdapter = new PbHLVAdapter(this, labels, typeListView, labels.size());
        typeListView.setAdapter(typeAdapter);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped item, then switches type; switchPasswordType ignores a tap
                // on the item that is already selected.
                typeAdapter.setSeclection(position);
                typeAdapter.notifyDataSetChanged();
                switchPasswordType(position);
            }
        });
    }

    /**
     * The configured type name plus the suffix is used only when exactly one type is configured.
     * For example, one entry named X gives "X修改", while zero or two entries give the generic
     * resource string.
     */
    private String resolveTitle() {
        String title = getString(R.string.IDS_MiMaXiuGai);
        if (passwordTypeConfigs == null || passwordTypeConfigs.size() != 1) {
            return title;
        }
        PbPasswordTypeConfig config = getSelectedConfig();
        if (config != null && !TextUtils.isEmpty(config.typeName)) {
            return config.typeName + "修改";
        }
        return title;
    }

    private void fillHints() {
        // Does nothing when no type is selected, which leaves the layout's own labels and hints.
        PbPasswordTypeConfig config = getSelectedConfig();
        if (config != null) {
            labelOldPwd.setText(config.label_input1);
            labelNewPwd.setText(config.label_input2);
            labelConfirmPwd.setText(config.label_input3);

            editOldPwd.setHint(config.hint_input1);
            editNewPwd.setHint(config.hint_input2);
            editConfirmPwd.setHint(config.hint_input3);
        }
    }

    private PbPasswordTypeConfig getSelectedConfig() {
        // Null when the list is missing or empty, or when the index is past its end.
        if (passwordTypeConfigs == null || selectedIndex >= passwordTypeConfigs.size()) {
            return null;
        }
        return passwordTypeConfigs.get(selectedIndex);
    }

    private void initState() {
        // mPagerId and mBaseHandler are base-class fields. The order below matters because
        // loadPasswordConfigs filters on needLogoutOnExit, which readIntentExtras sets.
        mPagerId = 802004;
        requestPagerId = mPagerId;
        requestPageNo = mPagerId;
        mBaseHandler = messageHandler;

        initTradeModule();
        readIntentExtras();
        loadPasswordConfigs();
        resetInputValues();
    }

    private void initTradeModule() {
        // Obtains the trade request service from the kit's module registry. Requests and
        // encryption both go through it, so it must be set before submitChange runs.
        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Integer.MAX_VALUE is the sentinel for a missing extra, so an absent id falls back to the
        // current account.
        int cidFromIntent = intent.getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", Integer.MAX_VALUE);
        if (cidFromIntent == Integer.MAX_VALUE) {
            accountCid = PbJYDataManager.getInstance().getCurrentCid();
        } else {
            accountCid = cidFromIntent;
        }
        // A missing flag defaults to 0, which means exiting just finishes the screen.
        loginFlag = intent.getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_FLAG", 0);
        needLogoutOnExit = loginFlag == 1 ||
                loginFlag == 2;
    }

    private void loadPasswordConfigs() {
        // Starts from an empty list, so an absent or empty configuration leaves zero types and the
        // screen falls back to its defaults.
        passwordTypeConfigs = new ArrayList<>();
        JSONArray configArray = PbTradeConfigJson.getInstance().getModifyPwdArray();
        if (configArray == null || configArray.size() == 0) {
            return;
        }
        for (int index = 0; index < configArray.size(); index++) {
            JSONObject item = (JSONObject) configArray.get(index);
            if (item == null) {
                continue;
            }
            // Each entry needs a non-empty type string with both parts present, plus a label and a
            // hint from each of input1, input2 and input3. An entry that fails any check is
            // skipped whole rather than added with blanks.
            PbPasswordTypeConfig config = new PbPasswordTypeConfig();

            String type = item.getAsString("type");
            if (TextUtils.isEmpty(type)) {
                continue;
            }

            // Part 1 becomes the displayed type name, and part 2 becomes the flag mode sent as
            // field "167".
            String typeName = PbSTD.GetValue(type,1,',');
            String typeValue = PbSTD.GetValue(type,2,',');

            if (typeName.isEmpty() || typeValue.isEmpty()) {
                continue;
            }

            config.typeName = typeName;
            config.flag_mode = typeValue;

            String input1 = item.getAsString("input1");
            String label_input1 = PbSTD.GetValue(input1, 1, ',');
            String hint_input1 = PbSTD.GetValue(input1, 2, ',');
            if (label_input1.isEmpty() || hint_input1.isEmpty()) {
                continue;
            }
            config.label_input1 = label_input1;
            config.hint_input1 = hint_input1;

            String input2 = item.getAsString("input2");
            String label_input2 = PbSTD.GetValue(input2, 1, ',');
            String hint_input2 = PbSTD.GetValue(input2, 2, ',');
            if (label_input2.isEmpty() || hint_input2.isEmpty()) {
                continue;
            }
            config.label_input2 = label_input2;
            config.hint_input2 = hint_input2;

            String input3 = item.getAsString("input3");
            String label_input3 = PbSTD.GetValue(input3, 1, ',');
            String hint_input3 = PbSTD.GetValue(input3, 2, ',');
            if (label_input3.isEmpty() || hint_input3.isEmpty()) {
                continue;
            }
            config.label_input3 = label_input3;
            config.hint_input3 = hint_input3;

            // Under a logout-on-exit login, only mode "0" types remain. For example, loginFlag 2
            // with modes "0" and "1" configured leaves one entry, which hides the selector and
            // names the title after that entry.
            if (needLogoutOnExit && !DEFAULT_FLAG.equals(config.flag_mode)) {
                continue;
            }
            passwordTypeConfigs.add(config);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            handleBack();
        } else if (id == R.id.btn_trade_mima_change) {
            submitChange();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the header back arrow, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        // With needLogoutOnExit the account is logged out instead of finishing; this branch does
        // not call finish itself.
        if (needLogoutOnExit) {
            processLowPwd();
        } else {
            finish();
        }
    }

    private void switchPasswordType(int position) {
        // Ignores the current index and out-of-range positions. Otherwise it clears both the shown
        // text and the stored values, so input typed for one type is never submitted under
        // another, and then shows the new labels and hints. The title is not recomputed.
        if (position == selectedIndex || position >= passwordTypeConfigs.size()) {
            return;
        }
        selectedIndex = position;
        clearInputs();
        resetInputValues();
        fillHints();
    }

    private void submitChange() {
        // Uses the values stored by the secure keyboard, not the EditText text.
        String originalPwd = oldPwd;
        String changedPwd = newPwd;
        String confirmedPwd = confirmPwd;

        // Emptiness is checked before equality, so checkInputsMatch never receives null.
        if (!checkInputsNotEmpty(originalPwd, changedPwd, confirmedPwd)) {
            return;
        }
        if (!checkInputsMatch(changedPwd, confirmedPwd)) {
            return;
        }

        // Both passwords are encrypted for the same account before sending; the confirmation is
        // only compared and is never sent.
        String encryptedOld = encryptPassword(originalPwd, accountCid);
        String encryptedNew = encryptPassword(changedPwd, accountCid);

        PbPasswordTypeConfig config = getSelectedConfig();
        // Falls back to flag mode "0" when no type is configured.
        String typeValue = config != null ? config.flag_mode : DEFAULT_FLAG;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("253", encryptedOld);
        jsonObject.put("166", encryptedNew);
        jsonObject.put("167", typeValue);

        // Sent with function 6023, which the handler checks in replies; the progress dialog and
        // its timeout start right after sending.
        tradeService.WTRequest(requestPagerId, requestPageNo, accountCid,
                6023, jsonObject.toJSONString());
        showCircleProgress(requestPagerId, requestPageNo, accountCid);
    }

    @NotNull
    private String encryptPassword(String pwd, int accountCid) {
        // WTEncrypt fills a fixed 2048-byte buffer from the password's default-charset bytes, and
        // the whole buffer is then passed to PbSTD.getStringFromBytes.
        byte[] bytes = new byte[BUFFER_SIZE];
        tradeService.WTEncrypt(accountCid, pwd.getBytes(), pwd.getBytes().length, bytes, BUFFER_SIZE);
        return PbSTD.getStringFromBytes(bytes, 0, bytes.length);
    }

    private boolean checkInputsNotEmpty(String origin, String first, String confirm) {
        // Any of the three being empty shows the same message. Confirming clears all three fields
        // and stored values, not just the empty one.
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(first) || TextUtils.isEmpty(confirm)) {
            new PbAlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg("密码不能为空,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearInputs();
                                    resetInputValues();
                                }
                            }).show();
            return false;
        }
        return true;
    }

    private boolean checkInputsMatch(String first, String confirm) {
        // A mismatch clears every input, including the old password, so all three must be entered
        // again.
        if (!first.equals(confirm)) {
            new PbAlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg("两次输入密码不一致,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearInputs();
                                    resetInputValues();
                                }
                            }).show();
            return false;
        }
        return true;
    }

    private void clearInputs() {
        // Clears only the displayed text; resetInputValues must also run to clear what is actually
        // submitted.
        editOldPwd.setText("");
        editNewPwd.setText("");
        editConfirmPwd.setText("");
    }

    private void resetInputValues() {
        oldPwd = "";
        newPwd = "";
        confirmPwd = "";
    }

    public void showCircleProgress(int pagerid, int pageno, int cid) {
        // Closing first cancels any earlier timer, so only one timeout is pending. The dialog is
        // built on the activity at the top of the stack, and the user cannot cancel it.
        closeCircleProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView tv = (TextView) loadingDialog.findViewById(R.id.loading_text);
            tv.setText("密码修改中，请稍后......");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        // A new Timer is created on each call because a cancelled Timer cannot be reused.
        final Timer t = new Timer();
        timeoutTimer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts; closing the dialog and showing the error run on the
                // handler's thread. If no reply closes the dialog within 20 * 1000 ms, i.e. 20
                // seconds, the timeout error appears.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        t.cancel();
                        closeCircleProgress();
                        showErrorDialog("修改密码超时");
                    }
                });
            }
        }, 20 * 1000);
    }

    private void showErrorDialog(String message) {
        // The confirm button acts only under needLogoutOnExit, where any error or timeout ends in
        // logging out; otherwise the click takes no further action here.
        new PbAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (needLogoutOnExit) {
                                    handleBack();
                                }
                            }
                        }).show();
    }

    public void closeCircleProgress() {
        // The dialog reference is dropped only when the dialog is showing, so the next
        // showCircleProgress reuses a hidden one. The timer is cancelled in either case, and
        // Timer.cancel may be called repeatedly.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    private View.OnTouchListener oldPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Focuses the field and suppresses the system keyboard before the secure one is shown.
            editOldPwd.requestFocus();
            hideSoftInputMethod(editOldPwd);

            // One secure keyboard is created lazily and shared by all three fields. The no-record
            // call is applied once, when the keyboard is created.
            if(securityKeyboard == null){
                securityKeyboard = new PbSecurityKeyboard(PbTradePwdChangeActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
            }
            // Rebinds the keyboard to this field, seeds it with the stored value, and writes every
            // change back into oldPwd.
            securityKeyboard.setEditText(editOldPwd)
                    .setVariableInitValue(oldPwd)
                    .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                        @Override
                        public void onKeyDown(String value) {
                            oldPwd = value;
                        }
                    });

            securityKeyboard.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            // Returning true consumes the touch, so the EditText's own handling, which could open
            // the system keyboard, does not run.
            return true;
        }
    };

    private View.OnTouchListener newPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same flow as the old-password listener, bound to the new-password field and to
            // newPwd.
            editNewPwd.requestFocus();
            hideSoftInputMethod(editNewPwd);
            if(securityKeyboard == null){
                securityKeyboard = new PbSecurityKeyboard(PbTradePwdChangeActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
            }
            securityKeyboard.setEditText(editNewPwd)
                    .setVariableInitValue(newPwd)
                    .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                        @Override
                        public void onKeyDown(String value) {
                            newPwd = value;
                        }
                    });
            securityKeyboard.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }
    };

    private View.OnTouchListener confirmPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same flow again, bound to the confirmation field and to confirmPwd.
            editConfirmPwd.requestFocus();
            hideSoftInputMethod(editConfirmPwd);
            if(securityKeyboard == null){
                securityKeyboard = new PbSecurityKeyboard(PbTradePwdChangeActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
            }
            securityKeyboard.setEditText(editConfirmPwd)
                    .setVariableInitValue(confirmPwd)
                    .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                        @Override
                        public void onKeyDown(String value) {
                            confirmPwd = value;
                        }
                    });
            securityKeyboard.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }
    };

    public void hideSysSoftInputMethod(EditText edittext) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the system keyboard only when the input method manager reports that it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideSoftInputMethod(EditText ed) {
        hideSysSoftInputMethod(ed);
        //设置软键盘的模式：始终隐藏系统软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Turns off the soft keyboard on focus through reflection: setShowSoftInputOnFocus from
        // API 16, setSoftInputShownOnFocus on API 14 and 15, and a TYPE_NULL input type below API
        // 14.
        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                // A missing method also falls back to TYPE_NULL; the other failures only print the
                // stack trace and leave the field unchanged.
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One validated configuration entry. The defaults are flag mode "0" and blank text, and the
     * loader sets every field before it adds an entry.
     */
    private class PbPasswordTypeConfig {
        String flag_mode = DEFAULT_FLAG;
        String typeName = "";
        String label_input1 = "";
        String hint_input1 = "";
        String label_input2 = "";
        String hint_input2 = "";
        String label_input3 = "";
        String hint_input3 = "";
    }

    /**
     * Masks the displayed text as bullets while keeping the source length, so the cursor and
     * selection still line up with the real characters.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {

            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }

            public char charAt(int index) {
                // Every position shows the same bullet character, whatever the source holds.
                return '●';
            }
        }
    }
}
