/*
 * Builds, in its constructor, a bottom-anchored full-width dialog holding a padded title and a
 * list. The caller supplies rows with setContent and the reaction with setDialogCallback; a row
 * tap reports its position and then always closes the dialog.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Choice list that slides up from the bottom: a title and the rows of its adapter; the tapped
 * row index goes to the callback and closes the list.
 */
public class PbBottomTargetListDialog extends Dialog {

    public interface DialogcallbackTarget {
        /**
         * Receives the zero-based adapter position of the tapped row, before the dialog closes.
         */
        void dialogdo(int index);
    }

    private final TextView mTitleView;
    private final ListView mListView;
    /**
     * Read at tap time, so it may be set or replaced after construction; while null a tap only
     * closes the dialog.
     */
    private DialogcallbackTarget mCallback;

    public PbBottomTargetListDialog(Context context) {
        super(context, com.galrero.pbmobile.R.style.ActionSheetDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mTitleView = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(pad, pad, pad, pad);
        root.addView(mTitleView);
        mListView = new ListView(context);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mCallback != null) {
                mCallback.dialogdo(position);
            }
            dismiss();
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Until an adapter is set the list shows no rows.
     */
    public void setContent(PbSheetDialogSelectAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * Overloads Dialog.setTitle rather than overriding it, so only String arguments land in this
     * title row; a CharSequence or a resource id goes to the window title instead.
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setDialogCallback(DialogcallbackTarget callback) {
        mCallback = callback;
    }
}
