/*
 * Builder around a small BaseDialog subclass with a confirm and a cancel button under a
 * price-warning title. create() makes the inner dialog, setTitle and setCallback pass through to
 * it, and show attaches it to a FragmentManager. A title given before the view exists is stored
 * and applied when initView runs.
 */
package com.zenbenia.ui.dialog;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * 类的介绍　: 软预警设置对话框
 */

public class EsPriceWarningDialog {

    private InnesPriceEarningDialog dialog;

    private EsPriceWarningDialog() {
        dialog = new InnesPriceEarningDialog();
    }

    public static EsPriceWarningDialog create() {
        return new EsPriceWarningDialog();
    }

    public EsPriceWarningDialog setTitle(String title) {
        dialog.setContractTitle(title);
        return this;
    }

    public EsPriceWarningDialog setCallback(BaseDialog.OnClickBtn callback) {
        dialog.setCallback(callback);
        return this;
    }

    public void show(FragmentManager fm) {
        dialog.show(fm);
    }

    public static class InnesPriceEarningDialog extends BaseDialog implements View.OnClickListener {
        private TextView mTvTitle;
        private String mTitle;

        @Override
        void show(FragmentManager fm) {
            // The isAdded check stops a repeated show call from adding the same dialog again while
            // it is attached.
            if (!isAdded()) {
                show(fm, "");
            }
        }

        @Override
        int getDialogLayoutId() {
            return R.layout.es_ui_dialog_price_warning;
        }

        @Override
        protected void initDialogSize() {
            // The size comes from dimension resources and is stored in fields declared by
            // BaseDialog.
            mDialogWidth = mContext.getResources().getDimensionPixelSize(R.dimen.x749);
            mDialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.y958);
        }

        @Override
        protected void initView(View view) {
            mTvConfirm = view.findViewById(R.id.tv_pricewarning_confirm);
            mTvCancel = view.findViewById(R.id.tv_pricewarning_cancel);
            mTvTitle = view.findViewById(R.id.tv_pricewarning_title);
            // Applies a title that setTitle stored before the view existed.
            if (mTitle != null) {
                setContractTitle(mTitle);
            }
            bindViewClick();
        }

        private void bindViewClick() {
            mTvConfirm.setOnClickListener(this);
            mTvCancel.setOnClickListener(this);
        }

        /**
         * Text is applied only once initView has bound the title view. Calling this earlier stores
         * the text, which initView then applies.
         */
        void setContractTitle(String text) {
            mTitle = text;
            if (mTvTitle != null) {
                // The shown text is a fixed prefix followed by the given text.
                mTvTitle.setText("价格设置预警-" + text);
            }
        }

        void setCallback(OnClickBtn listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no callback set, touching confirm or cancel does nothing and the dialog stays
            // open.
            if (mListener == null) {
                return;
            }
            int id = v.getId();
            // The callback runs before dismissal for both buttons.
            if (id == mTvConfirm.getId()) {
                mListener.confirm();
                dismiss();
            } else if (id == mTvCancel.getId()) {
                mListener.cancel();
                dismiss();
            }
        }
    }
}
