/*
 * Builds a password popup in code each time showWindow runs, shows it centred over the parent view
 * and reports the button pressed to a listener. The bank item must be set before showWindow,
 * because the query flag is read only there. The listener is read at click time, so it may be set
 * after the popup shows. The popup is kept in one field, which dismissWindow closes and clears.
 */
package com.galrero.pbmobile.trade.transfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeBankItem;

/**
 * Asks for the passwords that a bank balance query needs (the bank item's query flag: 1 and 6 both,
 * 4 the fund password, 5 the bank password) and hands them to the listener.
 */
public class PbTradeQueryYEWindow {

    /**
     * Both texts always arrive: a field that was not shown passes its empty text, and bankInfo is
     * the item held when the button was pressed.
     */
    public interface QueryYEConfirmInterface {
        void onConfirm(String zijinmima, String yinhangmima, PbTradeBankItem bankInfo);

        void onCancel();
    }

    private final Context context;
    private PbTradeBankItem bankInfo;
    private QueryYEConfirmInterface listener;
    private PopupWindow window;

    public PbTradeQueryYEWindow(Context context) {
        this.context = context;
    }

    public void setBankInfo(PbTradeBankItem bankInfo) {
        this.bankInfo = bankInfo;
    }

    public void setConfirmListener(QueryYEConfirmInterface listener) {
        this.listener = listener;
    }

    public void showWindow(Context ctx, View parent) {
        // With no bank item, or a flag other than 1, 4, 5 or 6, the popup has only the title and
        // the buttons.
        int flag = bankInfo == null ? 0 : PbSTD.StringToInt(bankInfo.mYECXMMBZ);
        boolean needZj = flag == 1 || flag == 6 || flag == 4;
        boolean needYh = flag == 1 || flag == 6 || flag == 5;

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(ctx);
        title.setText("查询银行余额");
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        // Both edits are always built, so the confirm lambda can read them whether or not they
        // were added to the layout.
        final EditText zjEdit = passwordEdit(ctx, "资金密码");
        final EditText yhEdit = passwordEdit(ctx, "银行密码");
        if (needZj) layout.addView(zjEdit);
        if (needYh) layout.addView(yhEdit);
        LinearLayout buttons = new LinearLayout(ctx);
        Button cancel = new Button(ctx);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dismissWindow();
            if (listener != null) listener.onCancel();
        });
        Button ok = new Button(ctx);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(zjEdit.getText().toString(), yhEdit.getText().toString(), bankInfo);
            }
        });
        // Zero width with weight 1 gives each button an equal half of the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        // Focusable true lets the password edits take keyboard input; each call builds a new popup
        // and replaces the field.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private static EditText passwordEdit(Context ctx, String hint) {
        EditText edit = new EditText(ctx);
        edit.setHint(hint);
        // The password variation takes effect together with the text class, and then the typed
        // characters are masked.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return edit;
    }

    public void dismissWindow() {
        // Can be called again after closing, because the cleared field fails the check; the cancel
        // button calls it before telling the listener.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        window = null;
    }
}
