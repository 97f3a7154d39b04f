/*
 * Builds a form from a subclass's field table, sends the filled values as one trade request and
 * shows the outcome under the button. Subclasses supply the key/label pairs, the function number
 * and the button text. initView creates one EditText per pair in table order and installs a
 * main-thread handler for replies. submit walks the same table by index, so getFields must return
 * a table of the same length on every call. The request goes through the trade module looked up by
 * name, sent with this page's owner and receiver ids, and the handler keeps only replies carrying
 * this page's function number.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * The plain form of the option trade pages (exercise, automatic exercise, self-hedge setting):
 * a few fields sent to the trade module as one request of the current account; the reply (or
 * its error text) shows under the button. Its texts take the theme's colours, on the page's fill.
 */
public abstract class PbTradeRequestFormFragment extends PbBaseFragment {

    /**
     * Shared by submit and the handler: it shows validation errors, then the send status, then the
     * reply's result.
     */
    protected TextView resultView;
    private EditText[] inputs;

    /** Field keys of the request and their labels. */
    protected abstract String[][] getFields();

    protected abstract int getFunctionNo();

    protected abstract String getSubmitText();

    @Override
    public View initView() {
        // mPagerId must already be set, as the subclass constructors do, since owner and receiver
        // copy it here and submit sends both with the request.
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // Only message 1000 with a data bundle and this page's function number is handled;
                // everything else is dropped.
                if (msg.what != 1000 || data == null || data.getInt("functionNO") != getFunctionNo()) {
                    return;
                }
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                long error = data.getLong("errorCode", 0);
                String text = jData == null ? null : jData.getAsString("msg");
                // An absent errorCode reads as 0, so only a negative code shows failure. On
                // failure the reply's "msg" text is used, and "请求失败" when it is missing or empty.
                // For example, code -1 with an empty msg shows "请求失败", and code 0 shows "已提交"
                // whatever the reply holds.
                resultView.setText(error < 0 ? (TextUtils.isEmpty(text) ? "请求失败" : text) : "已提交");
            }
        };
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        PbThemeManager theme = PbThemeManager.getInstance();
        String[][] fields = getFields();
        // inputs is indexed like the field table; submit relies on this to pair each typed value
        // with its key.
        inputs = new EditText[fields.length];
        for (int i = 0; i < fields.length; i++) {
            inputs[i] = new EditText(mActivity);
            inputs[i].setHint(fields[i][1]);
            theme.setTextColor(inputs[i], "c_21_1");
            inputs[i].setHintTextColor(theme.getColorById("c_21_2"));
            inputs[i].setInputType(InputType.TYPE_CLASS_TEXT);
            root.addView(inputs[i]);
        }
        Button submit = new Button(mActivity);
        submit.setText(getSubmitText());
        submit.setOnClickListener(v -> submit());
        root.addView(submit);
        resultView = new TextView(mActivity);
        theme.setTextColor(resultView, "c_21_1");
        root.addView(resultView);
        return root;
    }

    /**
     * Validates fields in table order and stops at the first empty one, showing its label followed
     * by "不能为空". Nothing is sent unless every trimmed value is non-empty.
     */
    private void submit() {
        JSONObject json = new JSONObject();
        String[][] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            String value = inputs[i].getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                resultView.setText(fields[i][1] + "不能为空");
                return;
            }
            // Values go in as strings under their field keys, for example {"63": code, "130":
            // quantity} on the exercise pages.
            json.put(fields[i][0], value);
        }
        PbModuleObject moduleObject = new PbModuleObject();
        // The trade module is looked up on every submit; a null module object is treated as a
        // failed send with ret -1.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        PbTradeRequestService service = (PbTradeRequestService) moduleObject.mModuleObj;
        // The request is sent for the current account's cid. The return value only reports whether
        // sending worked; the outcome arrives later in the handler.
        int ret = service == null ? -1 : service.WTRequest(mOwner, mReceiver,
                PbJYDataManager.getInstance().getCurrentCid(), getFunctionNo(), json.toJSONString());
        // "正在提交…" stays until the handler replaces it with the reply's result.
        resultView.setText(ret < 0 ? "请求发送失败" : "正在提交…");
    }
}
