/*
 * Builds a bottom action sheet entirely in its constructor: a title, a hint, a list filled by the
 * given adapter and a confirm button, stacked vertically on white. Tapping a row passes its
 * position to the callback and leaves the sheet open, so the caller decides when it closes. The
 * confirm button dismisses the sheet until setBtnOnClickListener swaps in another listener. The
 * window is pinned to the bottom of the screen at full width.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Bottom sheet with a title, a hint, a list of choices (each tap goes to the callback, the sheet
 * stays open) and a confirm button.
 */
public class PbActionSheetDialog extends Dialog {

    public interface DialogCallback {
        /**
         * Receives the zero-based adapter position of the tapped row, while the sheet is still
         * showing.
         */
        void dialogdo(int which);
    }

    /**
     * Rows of the sheet; the selected one is marked.
     */
    public static class SheetDialogSelectAdapter extends PbSheetDialogSelectAdapter {
        public SheetDialogSelectAdapter(Context context, List<String> datas, CharSequence selected) {
            super(context, datas, selected);
        }
    }

    /**
     * Kept as a field so setBtnOnClickListener can replace the listener set in the constructor.
     */
    private final Button mButton;

    public PbActionSheetDialog(Context context, String title, String hint, final DialogCallback callback,
                               SheetDialogSelectAdapter adapter) {
        super(context, com.galrero.pbmobile.R.style.ActionSheetDialogStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12 dp to pixels; at density 2.0 the padding is 24 px.
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setTextSize(17);
        root.addView(titleView);
        TextView hintView = new TextView(context);
        hintView.setText(hint);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(pad, 0, pad, pad);
        root.addView(hintView);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (callback != null) {
                callback.dialogdo(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mButton = new Button(context);
        mButton.setText("确定");
        mButton.setOnClickListener(v -> dismiss());
        root.addView(mButton);
        setContentView(root);
        // getWindow can return null, and the sheet then keeps the window position and size of its
        // style.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Replaces the default dismiss listener rather than adding to it, so a caller that still wants
     * the sheet to close must call dismiss itself.
     */
    public void setBtnOnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
