/*
 * Base for fragment dialogs whose subclass supplies a layout id and binds its views in initView.
 * onCreateView drops the title bar and inflates that layout before initView runs. onStart then
 * calls the initDialogSize hook and applies mDialogWidth and mDialogHeight to the window, which
 * both default to wrap content.
 */
package com.zenbenia.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog fragment with a confirm and a cancel key: the subclass gives its layout, its size and binds its
 * views in initView.
 */
public abstract class BaseDialog extends DialogFragment {

    public interface OnClickBtn {
        void confirm();

        void cancel();
    }

    protected Context mContext;
    protected int mDialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected TextView mTvConfirm;
    protected TextView mTvCancel;
    protected OnClickBtn mListener;

    /**
     * Package-private abstract methods, so subclasses must live in this package.
     */
    abstract void show(FragmentManager fm);

    abstract int getDialogLayoutId();

    /**
     * Hook run in onStart just before setLayout; subclasses set mDialogWidth and mDialogHeight
     * here.
     */
    protected void initDialogSize() {
    }

    protected abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The title feature must be requested before the content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(getDialogLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initDialogSize();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sizes are applied in onStart, after the window exists.
            getDialog().getWindow().setLayout(mDialogWidth, mDialogHeight);
        }
    }
}
