/*
 * A custom Dialog that, once created, fills its layout with the strategy icon, name and
 * introduction given to the constructor. Its close view dismisses the dialog and then notifies the
 * listener.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * One option strategy's guide: its icon, name and introduction, closed by its button (which the
 * listener is also told of).
 */
public class EsTaticDetailDialog extends Dialog {

    public interface LeaveMyDialogListener {
        void onClick(View view);
    }

    private final String mName;
    /**
     * A drawable resource id, passed straight to setImageResource.
     */
    private final int mIcon;
    private final String mIntroduction;
    private final LeaveMyDialogListener mListener;

    public EsTaticDetailDialog(Context context, String name, int icon, String introduction,
                               LeaveMyDialogListener listener) {
        super(context);
        mName = name;
        mIcon = icon;
        mIntroduction = introduction;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set. It removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_tatic_detail_dialog);
        ((ImageView) findViewById(R.id.es_tatic_detail_dialog_iv_icon)).setImageResource(mIcon);
        ((TextView) findViewById(R.id.es_tatic_detail_dialog_tv_name)).setText(mName);
        ((TextView) findViewById(R.id.es_tatic_detail_dialog_tv_introduction)).setText(mIntroduction);
        findViewById(R.id.es_tatic_detail_dialog_tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs while the dialog is already closing. A
                // null listener just closes it.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }
}
