/*
 * Runs the personal-info edit flow. Identity is checked first in a dialog, editing is unlocked
 * only on a match, and saved fields are then submitted as a trade request. Every step writes the
 * shared dataManager.editeable flags and then asks the view to redraw from them. The expected
 * order is onModifyBtnClicked, then confirm (checkIdentity on a background thread), then
 * onSaveClicked (submitModify on a background thread), then onDataAllReturn for the reply. Waits
 * and requests run on the shared executor, and view updates are posted back with runOnUiThread.
 */
package com.galrero.pbmobile.trade.personalinfo.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.personalinfo.PbIPersonalInfoView;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONObject;

/**
 * Implements the trade message listener so that the reply to the submit request arrives through
 * onDataAllReturn.
 */
public class Presenter implements OnHandlerMsgListener {

    private final Activity activity;
    private final Dialog dialog;
    private final PersonalDataManager dataManager;
    private OnSaveClicked saveListener;

    /**
     * The pool is static and shared with the rest of the app; the identity check and the submit
     * both run on it, off the UI thread.
     */
    private static final ExecutorService backgroundExecutor = PbPublicExecutorServices.getPubService();

    /**
     * ownerId, receiverId and reqId are passed unchanged to every WTRequest; a reqId of -1 only
     * stops the follow-up refresh in requestWtRefresh.
     */
    private final int ownerId;
    private final int receiverId;
    private final int reqId;
    private final PbTradeRequestService requestService;
    /**
     * Null until onModifyBtnClicked runs; each opening of the dialog replaces it, so the confirm
     * step reads only what was typed in the latest dialog.
     */
    private VerifyBean verifyBean;
    private PbIPersonalInfoView view;

    public Presenter(Activity activity, PbIPersonalInfoView view, PersonalDataManager dataManager, PbTradeRequestService requestService, int ownerId, int receiverId, int reqId) {
        this.activity = activity;
        this.view = view;
        // A single dialog is kept for the presenter's lifetime and gets new content each time it
        // opens.
        dialog = new Dialog(activity, R.style.ConfirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dataManager = dataManager;
        this.requestService = requestService;
        this.ownerId = ownerId;
        this.receiverId = receiverId;
        this.reqId = reqId;
    }

    /**
     * 身份信息确认按钮
     */
    public void onModifyBtnClicked() {
        // The layout is inflated again on every call, so earlier input is dropped; the new empty
        // bean matches the empty fields.
        View content = LayoutInflater.from(activity).inflate(R.layout.pb_personal_info_verify_name_id, null);
        verifyBean = new VerifyBean();
        View confirm = content.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPersonalInfoConfirmedClicked();
            }
        });
        EditText name = (EditText) content.findViewById(R.id.et_idcard_name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watchers copy the text into the bean after every change, so the confirm step
                // reads the bean and not the EditTexts.
                verifyBean.idCardName = s.toString();
            }
        });
        EditText id = (EditText) content.findViewById(R.id.et_idcard_num);
        id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyBean.idCardNum = s.toString();
            }
        });

        dialog.setContentView(content);
        dialog.setCancelable(true);
        // Back still closes the dialog, but a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Only hides the dialog; to reopen it, onModifyBtnClicked must run again, which builds new
     * content.
     */
    public void onPause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 身份信息确定按钮
     */
    public void onPersonalInfoConfirmedClicked() {
        // Needs onModifyBtnClicked to have run first, because verifyBean is read here.
        final String idCardNum = verifyBean.idCardNum;
        if (TextUtils.isEmpty(verifyBean.idCardName) || TextUtils.isEmpty(idCardNum)) {
            Toast.makeText(activity, "请输入姓名和身份证", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a minimum length is checked: 17 characters are rejected, while 18 or 19 pass on to
        // the identity match.
        if (idCardNum.length() < 18) {
            Toast.makeText(activity, "请输入正确的身份证", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.dismiss();
        Toast.makeText(activity, "正在验证", Toast.LENGTH_SHORT).show();
        // All three flags are cleared before the async check starts, so the user cannot edit or
        // press modify again while verification is pending.
        dataManager.editeable.isInEditingMode = false;
        dataManager.editeable.isModifyBtnClickable = false;
        dataManager.editeable.isEditable = false;
        view.updateEditable();
        view.updateEditMode();
        view.updateModifyBtn();
        view.updateSaveBtn();

        // The number is captured as a final local; the name is read from the bean later, on the
        // worker thread.
        backgroundExecutor.execute(() -> checkIdentity(idCardNum));
    }

    /**
     * Runs on the executor. After a fixed one-second pause it compares name and number with the
     * stored data using exact, case-sensitive equals, sets the flags from the worker thread, and
     * posts the redraw to the UI thread.
     */
    private void checkIdentity(String idCardNum) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //当姓名和身份证验证一致时才可进行修改操作
        if (verifyBean.idCardName.equals(dataManager.personalData.idCardName) && idCardNum.equals(dataManager.personalData.idCardNumber)) {
            // On a match editing opens, but the modify button stays disabled until the submit
            // finishes and re-enables it.
            dataManager.editeable.isModifyBtnClickable = false;
            dataManager.editeable.isEditable = true;
            dataManager.editeable.isInEditingMode = true;
            activity.runOnUiThread(() -> refreshVerifiedViews());
        } else {
            // On a mismatch the modify button becomes clickable again so the user can retry, and
            // editing stays closed.
            dataManager.editeable.isModifyBtnClickable = true;
            dataManager.editeable.isEditable = false;
            dataManager.editeable.isInEditingMode = false;
            activity.runOnUiThread(() -> showVerifyFailed());
        }
    }

    private void showVerifyFailed() {
        Toast.makeText(activity, "身份信息验证失败", Toast.LENGTH_SHORT).show();
        view.updateEditable();
        view.updateEditMode();
        view.updateModifyBtn();
        view.updateSaveBtn();
    }

    private void refreshVerifiedViews() {
        view.updateEditable();
        view.updateEditMode();
        view.updateModifyBtn();
        view.updateSaveBtn();
    }

    /**
     * 保存按钮
     */
    public void onSaveClicked() {
        // Edit mode stays on with fields read-only, which freezes the input until submitModify
        // resets the flags.
        dataManager.editeable.isInEditingMode = true;
        dataManager.editeable.isEditable = false;
        // saveListener must be set with setOnSaveClickedListener beforehand. It runs before the
        // submit is queued, so submitModify reads personalData after the listener has returned.
        saveListener.onSaveClicked();
        activity.runOnUiThread(() -> refreshEditViews());

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Uses the decor view's window token, so the keyboard is hidden whichever field has
            // focus.
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }

        backgroundExecutor.execute(() -> submitModify());

    }

    private void refreshEditViews() {
        view.updateEditable();
        view.updateEditMode();
    }


    /**
     * 修改联系方式
     */
    private void submitModify() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //submit modify

        JSONObject json = new JSONObject();
        // Each key is a numeric field id of the request, and every value is read from personalData
        // at submit time.
        PersonalInfoBean data = dataManager.personalData;
        json.put("929", data.address);//地址
        json.put("930", data.postCode);//邮编
        json.put("414", data.tel);     //电话
        json.put("281", data.cellNumber);//手机
        json.put("920", data.email);     //电子邮件
        json.put("407", data.idCardType);//证件类型
        json.put("310", data.idCardNumber);//证件号码
        String decodeStr = json.toJSONString();
        try {
            // Percent and plus signs are escaped first, so decoding leaves the field text as
            // entered before sending. If decoding fails, the JSON is sent as built.
            decodeStr = URLDecoder.decode(decodeStr.replace("%", "%25").replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Function 20009 is the same number onDataAllReturn filters on; a return of -1 is treated
        // as an immediate failure.
        int result = requestService.WTRequest(ownerId, receiverId, reqId, 20009, decodeStr);
        // The flags are reset whatever the result, so the UI always leaves edit mode once the
        // request call returns.
        dataManager.editeable.isModifyBtnClickable = true;
        dataManager.editeable.isEditable = false;
        dataManager.editeable.isInEditingMode = false;
        activity.runOnUiThread(() -> refreshAfterSubmit());
        // On failure a 6032 request with an empty body also goes out; unlike requestWtRefresh,
        // this path does not check reqId.
        if (result == -1) {
            activity.runOnUiThread(() -> showModifyFailed());
        }
    }

    private void refreshAfterSubmit() {
        view.updateModifyBtn();
        view.updateEditMode();
        view.updateEditable();
        view.updateSaveBtn();
    }

    private void showModifyFailed() {
        Toast.makeText(activity, "修改用户信息失败", Toast.LENGTH_SHORT).show();
        requestService.WTRequest(ownerId, receiverId, reqId, 6032, "");
    }

    @Override
    public void onDataAllReturn(JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {
        // Only replies with module 90002 and function 20009 are handled; everything else returns
        // without touching state.
        if (moduleId != 90002) {
            return;
        }
        if (functionNo != 20009) {
            return;
        }

        // A negative errorCode counts as failure; zero or positive counts as success.
        if (errorCode < 0) {
            Toast.makeText(activity, "修改信息失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "修改完成", Toast.LENGTH_SHORT).show();
        }
        requestWtRefresh();

        // These are the same final flag values as after submitModify, so the view ends up in the
        // locked, modify-enabled state either way.
        dataManager.editeable.isEditable = false;
        dataManager.editeable.isInEditingMode = false;
        dataManager.editeable.isModifyBtnClickable = true;
        activity.runOnUiThread(() -> refreshAfterModify());
    }


    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {
        // Returns true for every message, with no filtering at this stage.
        return true;
    }

    @Override
    public void onDataRepReturn(JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {

    }

    @Override
    public void onDataPush(JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int moduleId, int status, int functionNo, int dataSize, int requestNO, int errorCode) {
    }

    private void refreshAfterModify() {
        view.updateModifyBtn();
        view.updateEditMode();
        view.updateEditable();
        view.updateSaveBtn();
    }

    /**
     * A reqId of -1 means no refresh request is sent.
     */
    private void requestWtRefresh() {
        if (reqId == -1) {
            return;
        }
        requestService.WTRequest(ownerId, receiverId, reqId, 6032, "");
    }


    /**
     * 保存按钮点击时调用
     */
    public interface OnSaveClicked {
        void onSaveClicked();
    }

    public void setOnSaveClickedListener(OnSaveClicked listener) {
        this.saveListener = listener;
    }
}
