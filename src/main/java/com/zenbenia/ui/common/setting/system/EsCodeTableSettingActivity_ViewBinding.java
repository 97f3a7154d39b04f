/*
 * Binds the code-table settings activity's toolbar, rows, switch, overlay, divider and quote
 * address and update-time views to its fields by view id, and unbind clears them again. The
 * one-argument constructor searches the window's decor view, so the activity's content must
 * already be set. Utils.findRequiredView fails when an id is absent, naming the field in its
 * message.
 */
package com.zenbenia.ui.common.setting.system;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCusSwitchButton;

public class EsCodeTableSettingActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind, which clears it so a second unbind call throws instead of nulling the
     * fields twice.
     */
    private EsCodeTableSettingActivity target;

    @UiThread
    public EsCodeTableSettingActivity_ViewBinding(EsCodeTableSettingActivity target) {
        // Delegates with the decor view as the root, so every id is searched across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EsCodeTableSettingActivity_ViewBinding(EsCodeTableSettingActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_toolbar, "field 'mToolbar'", EsBaseToolBar.class);
        target.mRlSaveData = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_is_save_data, "field 'mRlSaveData'", RelativeLayout.class);
        target.mRlMannualUpdate = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_mannual_update, "field 'mRlMannualUpdate'", RelativeLayout.class);
        target.mRlClearData = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_clear_data, "field 'mRlClearData'", RelativeLayout.class);
        target.mSwitchButtonIsSaveCodeTable = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_is_save_data_switch_button, "field 'mSwitchButtonIsSaveCodeTable'", EsCusSwitchButton.class);
        target.mRlOverLay = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_rl_overlay, "field 'mRlOverLay'", RelativeLayout.class);
        // The divider is kept as a plain View, so no type cast is checked for it.
        target.mDivideView = Utils.findRequiredView(source, R.id.es_activity_code_table_divide_view, "field 'mDivideView'");

        target.mRlQuoteAddress = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_quote_address, "field 'mRlQuoteAddress'", RelativeLayout.class);
        target.mTvQuoteAddress = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_tv_quote_address, "field 'mTvQuoteAddress'", TextView.class);
        target.mRlQuoteUpdateTime = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_quote_update_time, "field 'mRlQuoteUpdateTime'", RelativeLayout.class);
        target.mTvQuoteUpdateTime = Utils.findRequiredViewAsType(source, R.id.es_activity_code_table_tv_quote_update_time, "field 'mTvQuoteUpdateTime'", TextView.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        EsCodeTableSettingActivity target = this.target;
        // A repeated unbind fails here with IllegalStateException, before any field changes.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled, so the activity holds no view references
        // after unbind.
        target.mToolbar = null;
        target.mRlSaveData = null;
        target.mRlMannualUpdate = null;
        target.mRlClearData = null;
        target.mSwitchButtonIsSaveCodeTable = null;
        target.mRlOverLay = null;
        target.mDivideView = null;
        target.mRlQuoteAddress = null;
        target.mTvQuoteAddress = null;
        target.mRlQuoteUpdateTime = null;
        target.mTvQuoteUpdateTime = null;


    }
}
