/*
 * Shows a new version's number and notes, with "later" and "update" buttons, in a layout built in
 * code instead of from a layout file. Each button closes the dialog first and then calls the
 * matching listener method. With a null listener, both buttons just close.
 */
package com.zenbenia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * Tells what a new version of the app brings; "update" goes to the update, "later" closes.
 */
public class EsCusUpdateDialog extends Dialog {

    /**
     * onUpdate follows the update button, onCancel the later button; dismissing by back or an
     * outside tap calls neither.
     */
    public interface UpdateDialogListener {
        void onUpdate();

        void onCancel();
    }

    private final String mVersion;
    private final String mContent;
    private final UpdateDialogListener mListener;

    public EsCusUpdateDialog(Activity activity, String version, String content, UpdateDialogListener listener) {
        super(activity);
        mVersion = version;
        mContent = content;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. density 2.0 gives 32 px on each side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        // The title string is formatted with the version as its argument.
        title.setText(getContext().getString(R.string.es_cus_update_dialog_title, mVersion));
        TextView text = new TextView(getContext());
        text.setText(mContent);
        LinearLayout buttons = new LinearLayout(getContext());
        Button later = new Button(getContext());
        later.setText(R.string.es_cus_update_dialog_later);
        Button update = new Button(getContext());
        update.setText(R.string.es_cus_update_dialog_update);
        // Zero width with weight 1 each splits the row evenly between the two buttons.
        buttons.addView(later, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(update, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(title);
        content.addView(text);
        content.addView(buttons);
        setContentView(content);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before the callback, so the listener runs with the dialog already going
                // away.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        });
    }
}
