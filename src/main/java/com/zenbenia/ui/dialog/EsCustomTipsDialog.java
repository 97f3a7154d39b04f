/*
 * Shows a title and a message with one confirm button. The constructor only stores the texts;
 * onCreate, run on first show, sets the window, binds and fills the views and wires the click.
 * Confirm dismisses the dialog when no listener is set; otherwise it calls onCancel and does not
 * dismiss.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.util.EsSPHelper;

public class EsCustomTipsDialog extends Dialog implements View.OnClickListener {

    private String mTitle ;
    private String mContent ;

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_confirm ;
    private Context mContext ;
    private EsCustomTipsDialogListener mCancelListener;

    public interface EsCustomTipsDialogListener {
        void onCancel();
    }

    public static EsCustomTipsDialog create(Context context , String title , String content) {
        return new EsCustomTipsDialog(context , title , content);
    }

    public EsCustomTipsDialog(Context context , String title , String content) {
        super(context);
        mContext = context;
        mTitle = title ;
        mContent = content ;
    }

    public void setCancelListener(EsCustomTipsDialogListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, since Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_custom_tips_dialog_new);
        initDialogLayoutParams();
        bindView();
        initViewValue();
        bindOnClick();
    }

    /**
     * This overloads Dialog.setTitle with a String parameter and writes straight to the bound
     * view, so call it only after show.
     */
    public void setTitle(String title) {
        mTitle = title ;
        tv_title.setText(title);
    }

    /**
     * Like setTitle, this needs the views bound in onCreate, so call it only after show.
     */
    public void setContent(String content) {
        mContent = content ;
        tv_content.setText(content);
    }

    private void initDialogLayoutParams(){
        Window window = getWindow();
        if ( window != null ) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dim amount depends on EsSPHelper.getTheme: 0.2 when it returns true and 0.6
            // otherwise.
            if ( EsSPHelper.getTheme(mContext ) ) {
                lp.dimAmount=0.2f;
            } else {
                lp.dimAmount=0.6f;
            }
            window.setAttributes(lp);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void bindView(){
        tv_title = (TextView) findViewById(R.id.es_custom_toast_dialog_tv_title);
        tv_content = (TextView) findViewById(R.id.es_custom_toast_dialog_tv_content);
        tv_confirm = (TextView) findViewById(R.id.es_custom_toast_dialog_tv_confirm);
    }

    private void initViewValue(){
        // A null title or content leaves the layout's own text in place.
        if ( mTitle != null ) {
            tv_title.setText(mTitle);
        }
        if ( mContent != null ) {
            tv_content.setText(mContent);
        }
    }

    private void bindOnClick(){
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if ( v.getId() == R.id.es_custom_toast_dialog_tv_confirm ) {
            if ( mCancelListener == null ) {
                dismiss();
            } else {
                mCancelListener.onCancel();
            }
        }

    }
}
