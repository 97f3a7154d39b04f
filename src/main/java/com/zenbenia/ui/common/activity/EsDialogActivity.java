/*
 * Shows a tips dialog built from the logout and notice strings over this activity's own layout.
 * Cancelling the dialog through its listener finishes the activity.
 */
package com.zenbenia.ui.common.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenbenia.ui.R;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;

public class  EsDialogActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_activity_dialog);
        EsCustomTipsDialog dialog = EsCustomTipsDialog.create(this,
                getString(R.string.es_activity_cloud_quote_logout),
                getString(R.string.es_activity_cloud_quote_notice));
        dialog.setCancelListener(new EsCustomTipsDialog.EsCustomTipsDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
        // Touches outside the dialog are ignored, so the cancel listener is what closes the
        // screen.
        dialog.setCanceledOnTouchOutside(false);

    }
}
