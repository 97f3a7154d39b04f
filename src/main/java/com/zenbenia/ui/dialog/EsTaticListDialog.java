/*
 * A custom Dialog that inflates one row per name into the list layout and sends every tap to its
 * own onClick, whether on a row or on the detail and hide views. That method dismisses the dialog
 * and reports the tapped view with a position: the row index, or -1 for detail and hide.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

import java.util.ArrayList;

/**
 * The option strategy list: a row per strategy (icon and name), then the strategy guide and hide
 * buttons. A tap closes the dialog and tells the listener the view tapped: a strategy row carries
 * its position as tag, the guide and hide buttons their own ids.
 */
public class EsTaticListDialog extends Dialog implements View.OnClickListener {

    public interface LeaveMyDialogListener {
        void onClick(View view, int position);
    }

    /**
     * Parallel to mNames: row i uses icon i, so this list needs at least as many entries as
     * mNames.
     */
    private final ArrayList<Integer> mIcons;
    private final ArrayList<String> mNames;
    private final LeaveMyDialogListener mListener;

    public EsTaticListDialog(Context context, ArrayList<Integer> icons, ArrayList<String> names,
                             LeaveMyDialogListener listener) {
        super(context);
        mIcons = icons;
        mNames = names;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_tatic_list_dialog);
        LinearLayout list = findViewById(R.id.es_tatic_list_dialog_ll_list);
        // Rows follow the order of mNames. An empty list gives a dialog with only the detail and
        // hide views.
        for (int i = 0; i < mNames.size(); i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.es_tatic_list_dialog_item, list, false);
            ((ImageView) item.findViewById(R.id.es_tatic_list_dialog_item_iv_icon)).setImageResource(mIcons.get(i));
            ((TextView) item.findViewById(R.id.es_tatic_list_dialog_item_tv_name)).setText(mNames.get(i));
            // The index is stored as a boxed Integer so onClick can read it back; the third row,
            // for example, carries 2.
            item.setTag(i);
            item.setOnClickListener(this);
            list.addView(item);
        }
        View detail = findViewById(R.id.es_tatic_list_dialog_etv_detail);
        detail.setTag(R.id.es_tatic_list_dialog_etv_detail);
        detail.setOnClickListener(this);
        View hide = findViewById(R.id.es_tatic_list_dialog_etv_hide);
        hide.setTag(R.id.es_tatic_list_dialog_etv_hide);
        hide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        // Detail and hide are told apart by view id, not by the tags set on them, and both get -1.
        // Any other view is a row, and its tag is cast back to its index.
        int position = id == R.id.es_tatic_list_dialog_etv_detail || id == R.id.es_tatic_list_dialog_etv_hide
                ? -1 : (Integer) v.getTag();
        if (mListener != null) {
            mListener.onClick(v, position);
        }
    }
}
