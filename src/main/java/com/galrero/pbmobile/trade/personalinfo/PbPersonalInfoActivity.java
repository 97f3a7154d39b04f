/*
 * Shows the current client's contact details and lets the user switch into editing and save them,
 * with the Presenter driving the edit flow and this activity drawing the flags held in
 * personalDataManager.editeable. onCreate wires the views, sets all three editing flags to false
 * and draws that state. It then posts a function 6032 query to the shared pool together with a 10
 * s timer. A reply reaches onDataAllReturn, which filters it by login, module, function and login
 * type, then stores the first data row and refreshes the views on the UI thread. If the timer
 * fires first, a -9887 message reaches onOtherMsgReceived and a dialog that can only close the
 * page is shown.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.eligibility.Utils;
import com.galrero.pbmobile.trade.personalinfo.bases.PbAsyncBaseActivity;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbPersonalInfoActivity extends PbAsyncBaseActivity implements PbIPersonalInfoView {

    /**
     * Read once in onCreate; requestUserInfo sends nothing when it is -1, and onDataAllReturn
     * checks the login flag of the trade data for this cid.
     */
    private int cid;//客户id

    private Presenter presenter;
    private PersonalDataManager personalDataManager;//数据管理
    private PbTradeRequestService tradeRequestService;
    /**
     * Used only for the query timeout; created in onCreate and shut down in onDestroy, after which
     * scheduleTimeout arms nothing.
     */
    private ScheduledThreadPoolExecutor scheduledExecutor;//请求超时计时器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before queryUserInfo runs on the pool, because scheduleTimeout uses it
        // without a null check.
        scheduledExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(3);//这个计时器只需要在oncreate方法中执行一次

        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Created before the Presenter, which receives it, and before the update calls below read
        // its flags.
        personalDataManager = new PersonalDataManager();

        cid = PbJYDataManager.getInstance().getCurrentCid();//客户ID

        setContentView(R.layout.pb_personal_info);

        //返回按钮
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbPersonalInfoActivity.this.onBackPressed();
            }
        });

        //客户账号
        customerIdInput = findViewById(R.id.et_customer_id);
        //手机号码
        cellNumberInput = findViewById(R.id.et_cellphone_number);
        //固定值电话
        telInput = findViewById(R.id.et_tel);
        //住址
        addressInput=findViewById(R.id.et_address);
        //邮箱
        emailInput=findViewById(R.id.et_email);
        //邮编
        postCodeInput = findViewById(R.id.et_post_code);


        //编辑按钮
        modifyButton = findViewById(R.id.btn_modify);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换出可编辑状态
                presenter.onModifyBtnClicked();
            }
        });

        // 保存按钮
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSaveClicked();
            }
        });

        // 保存、编辑按钮容器
        bottomBar = findViewById(R.id.rl_btn);

        //初始化页面状态
        personalDataManager.editeable.isEditable = false;//处于不可编辑状态
        // With all three flags false, the first draw locks the inputs, disables the modify button,
        // shows it and hides the save button; the modify button becomes clickable only in
        // applyPersonalData.
        personalDataManager.editeable.isModifyBtnClickable = false;
        personalDataManager.editeable.isInEditingMode = false;//处于非编辑状态

        //uiHandler通讯：
        tradeRequestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        // mOwner and mReceiver were filled by the base onCreate from the 820000 getters, so
        // super.onCreate must have run before this line.
        presenter = new Presenter(this, this, personalDataManager, tradeRequestService, mOwner, mReceiver, cid);

        updateEditableFields();
        updateModifyButton();
        updateSaveButton();
        updateBottomBar();

        bindPresenter(presenter);

        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(presenter);

        Toast.makeText(this, "正在查询用户信息...", Toast.LENGTH_SHORT).show();
        // The query runs on the shared pool rather than the UI thread, so the toast above appears
        // before the request is sent.
        post(this::queryUserInfo);//开始请求

    }

    //请求交易数据
    private void queryUserInfo() {
        // The timeout is armed before the request. If no accepted 6032 reply cancels it within 10
        // s, the failure dialog is shown.
        scheduleTimeout();
        // If requestUserInfo sends nothing because cid is -1, the timer armed above still fires
        // and the failure dialog appears after 10 s.
        requestUserInfo();
    }

    //显示个人信息
    void showPersonalData() {
        // Copies personalData as it stands into the inputs; it touches views, so it must run on
        // the UI thread, as applyPersonalData arranges with runOnUiThread.
        setCustomerIdText(personalDataManager.personalData.customerId);
        setCellNumberText(personalDataManager.personalData.cellNumber);
        setTelText(personalDataManager.personalData.tel);
        setPostCodeText(personalDataManager.personalData.postCode);
        setAddressText(personalDataManager.personalData.address);
        setEmailText(personalDataManager.personalData.email);
    }

    //客户号码赋值
    void setCustomerIdText(String customerId) {
        customerIdInput.setText(customerId);
    }

    //手机号码赋值
    void setCellNumberText(String cellNumber) {
        cellNumberInput.setText(cellNumber);
    }

    //固定电话号码赋值
    void setTelText(String tel) {
        telInput.setText(tel);
    }

    void setPostCodeText(String postCode) {
        postCodeInput.setText(postCode);
    }

    void setAddressText(String address) {
        addressInput.setText(address);
    }

    void setEmailText(String email) {
        emailInput.setText(email);
    }

    //更新编辑按钮状态
    void updateModifyButton() {
        if (personalDataManager == null || personalDataManager.editeable == null)
            return;
        // The disabled look uses pb_color47, the same colour updateEditableFields gives to locked
        // text.
        if (personalDataManager.editeable.isModifyBtnClickable) {
            modifyButton.setEnabled(true);
            modifyButton.setBackgroundResource(R.color.pb_color1);
        } else {
            modifyButton.setEnabled(false);
            modifyButton.setBackgroundResource(R.color.pb_color47);
        }

        // isInEditingMode
        if (personalDataManager.editeable.isInEditingMode) {
            // Visibility is the inverse of the save button's in updateSaveButton, so only one of
            // the two buttons is visible at a time.
            modifyButton.setVisibility(View.GONE);
        } else {
            modifyButton.setVisibility(View.VISIBLE);
        }
    }

    void updateSaveButton() {
        if (personalDataManager == null || personalDataManager.editeable == null)
            return;

        // Save is enabled by isEditable, not by isInEditingMode, so it can be visible yet
        // disabled.
        if (personalDataManager.editeable.isEditable) {
            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.color.pb_color1);
        } else {
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.color.pb_color47);
        }

        // isInEditingMode
        if (personalDataManager.editeable.isInEditingMode) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    void updateBottomBar() {
        if (personalDataManager == null || personalDataManager.editeable == null)
            return;

        // canModified is not assigned anywhere in this activity; the bar follows whatever value
        // personalDataManager holds when this runs, such as after setPersonalData in
        // applyPersonalData.
        if (personalDataManager.editeable.canModified) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    //可编辑输入框的状态更新
    void updateEditableFields() {
        if (personalDataManager == null || personalDataManager.editeable == null)
            return;

        // customerIdInput is left out, so the customer account is never unlocked here and
        // takeInput never reads it back.
        if (personalDataManager.editeable.isEditable) {
            cellNumberInput.setEnabled(true);
            cellNumberInput.setTextColor(getResources().getColor(R.color.pb_color_black));
            telInput.setEnabled(true);
            telInput.setTextColor(getResources().getColor(R.color.pb_color_black));
            postCodeInput.setEnabled(true);
            postCodeInput.setTextColor(getResources().getColor(R.color.pb_color_black));
            addressInput.setEnabled(true);
            addressInput.setTextColor(getResources().getColor(R.color.pb_color_black));
            emailInput.setEnabled(true);
            emailInput.setTextColor(getResources().getColor(R.color.pb_color_black));
        } else {
            cellNumberInput.setEnabled(false);
            cellNumberInput.setTextColor(getResources().getColor(R.color.pb_color47));
            telInput.setEnabled(false);
            telInput.setTextColor(getResources().getColor(R.color.pb_color47));
            postCodeInput.setEnabled(false);
            postCodeInput.setTextColor(getResources().getColor(R.color.pb_color47));
            addressInput.setEnabled(false);
            addressInput.setTextColor(getResources().getColor(R.color.pb_color47));
            emailInput.setEnabled(false);
            emailInput.setTextColor(getResources().getColor(R.color.pb_color47));
        }
    }

    // 绑定Presenter对应的View部分的行为
    private void bindPresenter(Presenter presenter) {
        // Runs when the Presenter fires its save listener; focus is cleared first, and then
        // takeInput copies the texts into personalData.
        presenter.setOnSaveClickedListener(() -> {
            clearInputFocus();
            takeInput();
        });
    }

    /** The edited details become the ones that the change request sends. */
    private void takeInput() {
        // Overwrites personalData with the raw text of each input, empty strings included, while
        // customerId keeps its loaded value.
        personalDataManager.personalData.cellNumber = cellNumberInput.getText().toString();
        personalDataManager.personalData.tel = telInput.getText().toString();
        personalDataManager.personalData.postCode = postCodeInput.getText().toString();
        personalDataManager.personalData.address = addressInput.getText().toString();
        personalDataManager.personalData.email = emailInput.getText().toString();
    }

    private void clearInputFocus() {
        addressInput.clearFocus();
        cellNumberInput.clearFocus();
        postCodeInput.clearFocus();
        emailInput.clearFocus();
        telInput.clearFocus();
    }

    private ScheduledFuture<?> timeoutFuture;

    /**
     * Any earlier timer is cancelled first, so at most one is pending; once onDestroy has shut the
     * executor down, nothing is scheduled.
     */
    private void scheduleTimeout() {
        cancelTimeout();
        if (scheduledExecutor.isShutdown()) return;
        timeoutFuture = scheduledExecutor.schedule(this::onTimeout, 10, TimeUnit.SECONDS);
    }

    private void onTimeout() {
        // Runs on the executor thread, so it only posts -9887 to the handler, and the dialog is
        // shown from onOtherMsgReceived.
        if (mBaseHandler == null) return;
        sendMsgToMainHandler(-9887, null);
    }

    private void cancelTimeout() {
        // cancel(true) interrupts an onTimeout that is already running; on a future that has
        // already finished it has no effect.
        if (timeoutFuture == null || timeoutFuture.isCancelled()) return;
        timeoutFuture.cancel(true);
    }

    /**
     * 个人信息的请求返回
     *
     * @param data JSON格式的返回数据
     * @param moduleId 模块号
     * @param cid 用户cid
     * @param functionNo 功能号（同WTRequest）
     */
    @Override
    public void onDataAllReturn( JSONObject data,
                                 int moduleId,
                                 int cid,
                                 int functionNo,
                                 int extra1,
                                 int extra2,
                                 int extra3) {
        // The trade session is looked up with the activity's own cid, while the user is looked up
        // with the handler's third argument, named cid here.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(this.cid);
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        if (user == null) return;

        // Only replies for module 90002 and function 6032, from a user whose login type is 0 or 6
        // (ignoring case), go on; every other reply returns silently and leaves the timer running.
        if (moduleId != 90002) return;

        if (functionNo != 6032) return;
        String loginType = user.getLoginType();
        if (!"0".equalsIgnoreCase(loginType) && !"6".equalsIgnoreCase(loginType)) return;

        // A negative value under key "1" counts as a failed query; the timer is cancelled, so no
        // failure dialog follows.
        int errorNo = PbSTD.StringToInt(data.getAsString("1"));
        // 发生错误
        if (errorNo < 0) {
            cancelTimeout();
            handleQueryError(errorNo);
            return;
        }

        JSONArray jsonArray = (JSONArray) data.get("data");
        // An empty data array stops the timer and shows a dialog whose only button finishes the
        // activity.
        if (Utils.isEmpty(jsonArray)) {
            cancelTimeout();
            showAlertDialog("用户信息为空", "退出", (v) -> onExitClicked(v));
            return;
        }
        // Only the first row is used; a null row returns without cancelling the timer, so the 10 s
        // failure dialog still follows.
        JSONObject jsonUserData = (JSONObject) jsonArray.get(0);
        if (jsonUserData == null) {
            handleQueryError(errorNo);
            return;
        }
        cancelTimeout();
        // Applying the data is posted to the pool, and applyPersonalData itself moves to the UI
        // thread for the views.
        post(() -> applyPersonalData(jsonUserData));
    }

    private void onExitClicked(View v) {
        finish();
    }

    private void handleQueryError(int errorNo) {
        // 暂时无异常处理
    }

    private void applyPersonalData(JSONObject jsonUserData) {
        personalDataManager.setPersonalData(jsonUserData);
        // Set on the pool thread before the Runnable below reads it on the UI thread through
        // updateModifyButton.
        personalDataManager.editeable.isModifyBtnClickable = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPersonalData();
                updateModifyButton();
                updateBottomBar();
            }
        });

    }

    @Override
    protected void onResume() {
        // Re-registers the activity with the handler that onPause removes it from, so replies are
        // handled only while the page is resumed.
        super.onResume();
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(PbPersonalInfoActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow, run after the base onDestroy, drops the pending timeout task.
        if (scheduledExecutor != null) scheduledExecutor.shutdownNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TradeDetailHandler) mBaseHandler).removeMsgListeners(PbPersonalInfoActivity.this);
        // presenter.onPause is skipped if onCreate ended before the Presenter was built.
        if (presenter == null) return;
        presenter.onPause();
    }

    @Override
    protected int getPagerId() {
        // The base onCreate reads this value and the two getters below into mPagerId, mOwner and
        // mReceiver, and the same 820000 goes with every 6032 request.
        return 820000;
    }

    @Override
    protected int getOwner() {
        return 820000;
    }

    @Override
    protected int getReceiver() {
        return 820000;
    }

    private void requestUserInfo() {
        if (cid == -1) return;
        // Sends function 6032 with an empty parameter string for this cid; onDataAllReturn is
        // where this class takes the reply.
        tradeRequestService.WTRequest(mOwner, mReceiver, cid, 6032, "");
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        // 查询超时
        if (msg.what == -9887) {
            // Reached when the message from onTimeout is delivered; the dialog can only be closed
            // by its button, which finishes the activity.
            showAlertDialog("查询用户信息失败","退出", (v) -> onQueryFailExitClicked(v));
        }
    }
    private void onQueryFailExitClicked(View v) {
        finish();
    }

    private void showAlertDialog(String msg, String btnName, View.OnClickListener listener) {
        PbAlertDialog alertDialog = new PbAlertDialog(this);
        // Neither the back key nor a touch outside closes the dialog, so the listener on the
        // positive button is the only way out.
        alertDialog.builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMsg(msg)
                .setPositiveButton(btnName, listener);
        alertDialog.show();
    }

    @Override
    public void updateEditMode() {
        // Editing mode decides the visibility of both buttons, so both are refreshed together.
        updateModifyButton();
        updateSaveButton();
    }

    @Override
    public void updateModifyBtn() {
        updateModifyButton();
    }

    @Override
    public void updateEditable() {
        updateEditableFields();
    }

    @Override
    public void updateSaveBtn() {
        updateSaveButton();
    }

    ImageView backButton;

    EditText customerIdInput;//客户账号
    EditText cellNumberInput;//电话号码
    EditText telInput;//固定电话
    EditText addressInput;//住址
    EditText emailInput;//邮箱地址
    EditText postCodeInput;//邮编

    Button modifyButton;//编辑按钮
    Button saveButton;//保存按钮

    RelativeLayout bottomBar;//保存、编辑按钮容器

}
