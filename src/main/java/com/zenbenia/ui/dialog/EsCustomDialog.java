/*
 * Wraps an Android Dialog in a chainable builder. Each setter on the outer class passes its value
 * to a private inner Dialog, which keeps it in a field and, once its views exist, also writes it
 * to the screen. The inner dialog inflates its layout in onCreate, which runs on the first show.
 * Only then does it bind views, copy the stored values in and attach click handlers, so title,
 * content, sub title and button texts can change later, but gravity, a hidden title and the
 * checkbox take effect only when set before the first show. Confirm and cancel taps go to one
 * EsDialogClickListener and close the dialog, while the sub title has its own listener.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.ui.R;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsIconTextView;

/**
 * 通用弹出对话框类
 */
public class EsCustomDialog {

    private EsInnerDialog mEsDialog;
    private Context mContext;

    public static EsCustomDialog create(Context context) {
        return new EsCustomDialog(context);
    }

    public EsCustomDialog(Context context) {
        this.mContext = context;
        // mContext must be assigned first, because the inner dialog's field initializers read
        // their default texts through it.
        mEsDialog = new EsInnerDialog(mContext);
    }

    public EsCustomDialog setClickListener(EsDialogClickListener listener) {
        if (mEsDialog != null) {
            mEsDialog.setClickListener(listener);
        }
        return this;
    }

    public EsCustomDialog setClickSubTitleListener(EsDialogClickSubTitleListener listener) {
        if (mEsDialog != null) {
            mEsDialog.setClickSubTitleListener(listener);
        }
        return this;
    }

    public EsCustomDialog setTitle(String title) {
        if (mEsDialog != null) {
            mEsDialog.setTitle(title);
        }
        return this;
    }

    public EsCustomDialog setSubTitle(String info) {
        if (mEsDialog != null) {
            mEsDialog.setTvSubTitle(info);
        }
        return this;
    }

    public EsCustomDialog setConfirm(String confirm){
        if (mEsDialog != null){
            mEsDialog.setConfirm(confirm);
        }
        return this;
    }

    /**
     * Dialog显示时触摸屏幕是否消失
     * @param cancel true触摸消失，false 触摸不消失(默认)
     */
    public EsCustomDialog setCanceledOnTouchOutside(boolean cancel){
        if (mEsDialog != null){
            mEsDialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    /**
     * Same effect as setConfirm: it stores the confirm button text.
     */
    public EsCustomDialog set(String confirm) {
        if (mEsDialog != null) {
            mEsDialog.setConfirm(confirm);
        }
        return this;
    }

    public EsCustomDialog setContent(String content) {
        if (mEsDialog != null) {
            mEsDialog.setContent(content);
        }
        return this;
    }

    public EsCustomDialog setCheckbox(String title) {
        return setCheckbox(title, false);
    }

    /**
     * Stores the title and marks the checkbox for display. The checked state is recorded only if
     * the inner dialog has already bound its views, since selectBox needs the box view.
     */
    public EsCustomDialog setCheckbox(String title, boolean isChecked) {
        if (mEsDialog != null) {
            mEsDialog.setCheckbox(title);
            mEsDialog.selectBox(isChecked);
        }
        return this;
    }

    public EsCustomDialog setCancel(String cancel) {
        if (mEsDialog != null) {
            mEsDialog.setCancel(cancel);
        }
        return this;
    }

    /**
     * Dialog显示时点击返回键是否消失
     * @param cancelable true点击返回键消失，false 不消失(默认)
     */
    public EsCustomDialog setCancelable(boolean cancelable){
        if (mEsDialog != null){
            mEsDialog.setCancelable(cancelable);
        }
        return this;
    }

    public void show() {
        if (mEsDialog != null) {
            mEsDialog.show();
        }
    }

    public void dismiss() {
        if (mEsDialog != null) {
            mEsDialog.dismiss();
        }
    }

    public EsCustomDialog setContentGravity(int gravity) {
        if (mEsDialog != null) {
            mEsDialog.setContentGravity(gravity);
        }
        return this;
    }

    public EsCustomDialog hideTitle() {
        if (mEsDialog != null) {
            mEsDialog.hideTitle();
        }
        return this;
    }

    public boolean isShowing() {
        // Unlike the setters, this calls the inner dialog without a null check.
        return mEsDialog.isShowing();
    }


    /**
     * True only when a checkbox was requested through setCheckbox and its stored state is ticked.
     */
    public boolean isSelectCheckBox() {
        return (mEsDialog != null && mEsDialog.isSelectedBox());
    }

    /**
     * Passing false makes a later show call onConfirm on the click listener instead of displaying
     * anything.
     */
    public EsCustomDialog setShowDialog(boolean isShow){
        if (mEsDialog != null){
            mEsDialog.setShowDialog(isShow);
        }

        return this;
    }

    private class EsInnerDialog extends Dialog {
        private TextView mTvTitle;
        private TextView mTvSubTitle;
        private TextView mTvConfirm;
        private TextView mTvCancel;
        private TextView mTvContent;
        private LinearLayout mCheckbox;
        private EsIconTextView mCkBox;
        private TextView mCkTvTitle;


        private EsDialogClickListener mListener;
        private EsDialogClickSubTitleListener mSubTitleListener;


        /**
         * An empty sub title keeps its view hidden; see showSubTitle.
         */
        private String mContent = "", mSubTitle = "";
        /**
         * The inner class is non-static, so these initializers can load the default tips, confirm,
         * cancel and do-not-prompt texts from the outer mContext.
         */
        private String mTitle = mContext.getString(R.string.es_base_view_tips),
                        mConfirm = mContext.getString(R.string.es_base_view_confirm),
                        mCancel = mContext.getString(R.string.es_base_view_cancel),
                        mCkTitle = mContext.getString(R.string.es_base_view_do_not_prompt);
        private boolean isHideTitle = false;
        /**
         * Zero means no gravity was set, and the content view keeps the layout's own gravity.
         */
        private int mContentGravity;
        private boolean mIsShowCheckbox = false;
        private boolean mIsSelectedCk = false;

        /**
         * Starts true; when false, show reports a confirm instead of displaying the dialog.
         */
        private boolean mIsShowDialog = true;

        EsInnerDialog(@NonNull Context context) {
            super(context);
            // Defaults; setCancelable or setCanceledOnTouchOutside calls made later keep their value.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The order matters: the window feature must be requested before setContentView, and
            // views must be found before values are written into them. bindOnClick also reads
            // mIsShowCheckbox, so a checkbox requested after creation gets no click handler.
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.es_base_custom_dialog);
            initDialogLayoutParams();
            bindView();
            initViewValue();
            bindOnClick();
        }

        private void bindView() {
            mTvTitle = findViewById(R.id.es_base_custom_dialog_title);
            mTvSubTitle = findViewById(R.id.es_base_custom_dialog_sub_info);
            mTvConfirm = findViewById(R.id.ed_base_custom_dialog_setting);
            mTvCancel = findViewById(R.id.es_base_custom_dialog_cancel);
            mTvContent = findViewById(R.id.es_base_custom_dialog_info);
            mCheckbox = findViewById(R.id.es_base_custom_dialog_checkbox);
            mCkBox = findViewById(R.id.es_base_custom_dialog_box);
            mCkTvTitle = findViewById(R.id.es_base_custom_dialog_checkbox_title);
        }

        private void initDialogLayoutParams() {
            Window window = this.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();

                // 背景变暗程度
                if (EsSPHelper.getTheme(mContext)) {
                    lp.dimAmount = 0.2f; // 设置Dialog外的背景颜色
                }else {
                    lp.dimAmount = 0.6f; // 设置Dialog外的背景颜色
                }

                window.setAttributes(lp);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        /**
         * Copies every value stored before creation into the views. This is the only place where
         * hideTitle, setContentGravity and the checkbox settings are applied.
         */
        private void initViewValue() {
            mTvTitle.setText(mTitle);
            mTvContent.setText(mContent);
            mTvConfirm.setText(mConfirm);
            mTvCancel.setText(mCancel);
            showSubTitle();
            if (isHideTitle) {
                mTvTitle.setVisibility(View.GONE);
            }
            if (mContentGravity != 0) {
                mTvContent.setGravity(mContentGravity);
            }

            // 显示checkbox
            if (mIsShowCheckbox) {
                mCheckbox.setVisibility(View.VISIBLE);
                if (mCkTitle != null) {
                    mCkTvTitle.setText(mCkTitle);
                }
            }
        }

        private void bindOnClick() {
            mTvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap neither notifies anyone nor closes the dialog.
                    if (mListener != null) {
                        mListener.onConfirm();
                        // The listener runs before the dialog closes, so it still sees the
                        // dialog's state, such as isSelectCheckBox.
                        dismiss();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCancel();
                        dismiss();
                    }
                }
            });

            mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSubTitleListener != null){
                        mSubTitleListener.onClick();
                    }
                }
            });

            // The click handler exists only when setCheckbox was called before creation.
            if (mIsShowCheckbox) {
                mCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the stored state, for example from unchecked to checked, and swaps
                        // the box's icon text to match.
                        selectBox(!mIsSelectedCk);
                    }
                });
            }
        }

        void setClickListener(EsDialogClickListener listener) {
            this.mListener = listener;
        }

        void setClickSubTitleListener(EsDialogClickSubTitleListener listener) {
            this.mSubTitleListener = listener;
        }

        /**
         * Stores the text for initViewValue and, once the views exist, updates the screen at once;
         * the sub title, confirm, content and cancel setters follow the same pattern.
         */
        void setTitle(String title) {
            mTitle = title;
            if (mTvTitle != null) {
                mTvTitle.setText(title);
            }
        }

        void setTvSubTitle(String subTitle) {
            mSubTitle = subTitle;
            if (mTvSubTitle != null) {
                showSubTitle();
            }
        }

        /** Shows the sub title's text, and the view only while that text is not empty. */
        private void showSubTitle() {
            mTvSubTitle.setText(mSubTitle);
            mTvSubTitle.setVisibility(!mSubTitle.equals("") ? View.VISIBLE : View.GONE);
        }

        void setConfirm(String confirm){
            mConfirm = confirm;
            if (mTvConfirm != null){
                mTvConfirm.setText(confirm);
            }
        }

        void setContent(String info) {
            mContent = info;
            if (mTvContent != null) {
                mTvContent.setText(info);
            }
        }

        /**
         * Only records the title and the flag; the view changes in initViewValue.
         */
        void setCheckbox(String title) {
            mCkTitle = title;
            mIsShowCheckbox = true;
        }

        void setCancel(String cancel){
            mCancel = cancel;
            if (mTvCancel != null) {
                mTvCancel.setText(cancel);
            }
        }

        void setContentGravity(int gravity) {
            mContentGravity = gravity;
        }

        void hideTitle() {
            isHideTitle = true;
        }

        void selectBox(boolean selected) {
            // Before onCreate the box view is null, and neither the stored state nor the icon
            // changes.
            if (mCkBox != null) {
                mIsSelectedCk = selected;
                mCkBox.setText(selected ? R.string.es_icon_keyboard_check : R.string.es_icon_keyboard_uncheck);
            }
        }


        boolean isSelectedBox() {
            // A ticked state counts only when the checkbox was requested.
            return mIsShowCheckbox && mIsSelectedCk;
        }

        void setShowDialog(boolean isShow){
            mIsShowDialog = isShow;
        }

        @Override
        public void show() {
            // Skipping display still runs the confirm action as if the user had tapped confirm.
            // Nothing is reported if no listener is set.
            if (mIsShowDialog) {
                super.show();
            } else {
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        }
    }

    /**
     * Both callbacks fire only from button taps, except that onConfirm also fires from show when
     * display is turned off.
     */
    public interface EsDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    public interface EsDialogClickSubTitleListener{
        void onClick();
    }

}
