/*
 * Lists names in a plain list view and, on a tap, hands the tapped name to the listener and
 * closes. The names must be set with setData before the dialog is first shown, because onCreate
 * builds the adapter over mNames.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表的品种选择：点选一个品种后回调并关闭
 */
public class EsCommoditySelectDialog extends Dialog {

    public interface CommoditySelectDialogListener {
        void chooseCommodity(String commodityName);
    }

    /**
     * The adapter is built over this same list, so positions from a tap index it directly.
     */
    private final List<String> mNames = new ArrayList<>();
    private CommoditySelectDialogListener mListener;

    public static EsCommoditySelectDialog create(Context context) {
        return new EsCommoditySelectDialog(context);
    }

    public EsCommoditySelectDialog(Context context) {
        super(context);
    }

    /**
     * Clears and refills the list; calling it after onCreate changes the adapter's data without
     * notifying it.
     */
    public EsCommoditySelectDialog setData(List<String> names) {
        mNames.clear();
        mNames.addAll(names);
        return this;
    }

    /**
     * The listener set here is the one that receives the chosen name.
     */
    public EsCommoditySelectDialog setCancelListener(CommoditySelectDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_commodity_select_dialog);
        ListView list = findViewById(R.id.es_commodity_select_dialog_lv);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Position maps straight into mNames because the adapter shows that list in
                    // order.
                    mListener.chooseCommodity(mNames.get(position));
                }
                // Closes whether or not a listener is set.
                dismiss();
            }
        });
    }
}
