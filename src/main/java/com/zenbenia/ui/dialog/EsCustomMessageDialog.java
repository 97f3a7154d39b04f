/*
 * Shows a MessageData's title and content in a dialog with previous and next buttons. The dialog
 * does not move between messages itself. The previous and next buttons pass the current
 * MessageData to a ReadMessageListener, and new data arrives through setMessageData. The button
 * layout is chosen by the caller with updateUIAccordingMessage, recoverUIAccordingMessage or
 * showConfirm. All of these touch views found in onCreate, so the dialog must have been created by
 * show before they are called.
 */
package com.zenbenia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbenia.data.common.bean.MessageData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsIconTextView;

public class EsCustomMessageDialog extends Dialog implements View.OnClickListener {

    // 弹出所需要显示的信息
    private String mTitle;
    private String mContent;
    private MessageData mSMessageData;
    private Context mContext;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_last;
    private  TextView tv_next;
    private EsIconTextView itv_cancel;
    private TextView tv_last_center;
    private TextView tv_next_center;
    private TextView tv_confirm;
    private ReadMessageListener mReadMessageListener;
    public void setReadMessageListener(ReadMessageListener listener){
        this.mReadMessageListener = listener;
    }

    /**
     * A null messageData leaves title and content null, and initViewValue then keeps the layout's
     * own texts.
     */
    public EsCustomMessageDialog(Context context, MessageData messageData) {
        super(context);

        this.mContext = context;
        if (messageData != null) {
            mTitle = messageData.getTitle();
            mContent = messageData.getContent();
        }
        this.mSMessageData = messageData;
    }

    /**
     * Needs a non-null message and views already bound by onCreate; the title and content change
     * on screen at once.
     */
    public void setMessageData(MessageData messageData){
        this.mSMessageData = messageData;
        updateDialogTitle(messageData.getTitle());
        updateDialogContent(messageData.getContent());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_custom_message_dialog);

        initDialogLayoutParams();
        bindView();
        initViewValue();
        bindOnClick();
        // This overrides the platform default, so a tap outside does not close the dialog. The
        // back key still can, because setCancelable is not changed here.
        setCanceledOnTouchOutside(false);
    }

    private void bindView() {

        tv_title = findViewById(R.id.es_custom_message_dialog_tv_title);
        tv_content = findViewById(R.id.es_custom_message_dialog_tv_content);
        tv_last = findViewById(R.id.es_custom_message_dialog_tv_last);
        tv_next = findViewById(R.id.es_custom_message_dialog_tv_next);
        itv_cancel = findViewById(R.id.es_custom_message_dialog_cancel);

        tv_last_center = findViewById(R.id.es_custom_message_dialog_tv_last_center);
        tv_next_center = findViewById(R.id.es_custom_message_dialog_tv_next_center);

        tv_confirm = findViewById(R.id.es_custom_message_dialog_tv_confirm);

    }

    private void initViewValue() {
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mContent != null) {
            tv_content.setText(mContent);
        }
    }

    private void bindOnClick() {
        tv_last.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        itv_cancel.setOnClickListener(this);

        tv_last_center.setOnClickListener(this);
        tv_next_center.setOnClickListener(this);

        tv_confirm.setOnClickListener(this);
    }


    /**
     * 设置Dialog的宽度和背景
     */
    private void initDialogLayoutParams() {
        // 初始化dialog的大小
        Window window = this.getWindow();
        WindowManager m = window.getWindowManager();
        WindowManager.LayoutParams p = window.getAttributes();
        // 宽度为屏幕宽度的80%
        Display d = m.getDefaultDisplay();
        // Width is 80% of the display width, for example 1080 px gives 864 px; the cast drops any
        // fraction, and the height is left unchanged.
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /*改变dialog显示的消息内容*/
    private void updateDialogTitle(String title) {
        // The field is kept in step with the screen, although after creation initViewValue does
        // not read it again.
        mTitle = title;
        tv_title.setText(title);
    }

    private void updateDialogContent(String content) {
        mContent = content;
        tv_content.setText(content);
    }

    /**
     * True shows only the centred previous button, false only the centred next button; the side
     * pair and confirm are hidden in both cases.
     */
    public void updateUIAccordingMessage(boolean isFirstMessage) {
        if (isFirstMessage) {
            tv_last_center.setVisibility(View.VISIBLE);
            tv_next_center.setVisibility(View.GONE);
            tv_last.setVisibility(View.GONE);
            tv_next.setVisibility(View.GONE);

            tv_confirm.setVisibility(View.GONE);
        } else {
            tv_last_center.setVisibility(View.GONE);
            tv_next_center.setVisibility(View.VISIBLE);

            tv_last.setVisibility(View.GONE);
            tv_next.setVisibility(View.GONE);

            tv_confirm.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the side-by-side previous and next pair, hiding both centred buttons and confirm.
     */
    public void recoverUIAccordingMessage() {
        tv_last.setVisibility(View.VISIBLE);
        tv_next.setVisibility(View.VISIBLE);

        tv_last_center.setVisibility(View.GONE);
        tv_next_center.setVisibility(View.GONE);

        tv_confirm.setVisibility(View.GONE);
    }

    /**
     * Leaves confirm as the only action button; tapping it just dismisses the dialog.
     */
    public void showConfirm() {
        tv_confirm.setVisibility(View.VISIBLE);

        tv_last.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);

        tv_last_center.setVisibility(View.GONE);
        tv_next_center.setVisibility(View.GONE);
    }

    public interface ReadMessageListener {
        void lastMessage(MessageData sMessageData);

        void nextMessage(MessageData sMessageData);
    }

    @Override
    public void onClick(View v) {
        // The side and centred buttons for one direction call the same listener method with the
        // current message, and these taps are ignored without a listener. Only the close icon and
        // confirm dismiss the dialog.
        int id = v.getId();
        if (id == R.id.es_custom_message_dialog_cancel) {
            dismiss();
        } else if (id == R.id.es_custom_message_dialog_tv_last) {
            if (mReadMessageListener != null) {
                mReadMessageListener.lastMessage(mSMessageData);

            }
        } else if (id == R.id.es_custom_message_dialog_tv_next) {
            if (mReadMessageListener != null) {
                mReadMessageListener.nextMessage(mSMessageData);
            }
        }else if(id == R.id.es_custom_message_dialog_tv_last_center){
            if (mReadMessageListener != null) {
                mReadMessageListener.lastMessage(mSMessageData);
            }
        }else if (id == R.id.es_custom_message_dialog_tv_next_center){
            if (mReadMessageListener != null) {
                mReadMessageListener.nextMessage(mSMessageData);
            }
        }else if(id == R.id.es_custom_message_dialog_tv_confirm){
            dismiss();
        }
    }
}
