/*
 * Builds a dialog with an optional title, HTML content in a WebView and an optional button, using
 * chained calls. The constructor keeps only the context and display. builder() must run next,
 * because it inflates the layout, finds the views and creates the Dialog that the other methods
 * use. The setters record which parts have content, and show() turns those flags into visibility
 * just before displaying. When the context is an Activity, show and dismiss act only while that
 * Activity is neither finishing nor destroyed.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbWebViewAlertDialog {
    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleText;
    private WebView webView;
    private Button negativeButton;

    /**
     * Used only by builder to size the dialog relative to the screen.
     */
    private Display display;
    /**
     * Flags set by the setters and read by updateViewVisibility at show time; clear resets them.
     */
    private boolean hasTitle = false;
    private boolean hasWebview = false;
    private boolean hasNegativeButton = false;
    private Context context;



    public PbWebViewAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Any non-Activity context, such as an Application, counts as alive.
     */
    private boolean isContextAlive(){

        if (context instanceof Activity){
            Activity act=(Activity)context;
            if (act!=null && !act.isDestroyed()  && !act.isFinishing() ){
                return true;
            }
            return false;

        }
        return true;
    }


    @SuppressWarnings("deprecation")
    public PbWebViewAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.pb_view_webivewdialog, null);

        // 获取自定义Dialog布局中的控件
        bgLayout = view.findViewById(R.id.lLayout_bg);

        // 获取自定义Dialog布局中的控件
        titleText = view.findViewById(R.id.txt_title);
        // Every part starts hidden; each becomes visible at show time only if its setter supplied
        // content.
        titleText.setVisibility(View.GONE);

        webView = view.findViewById(R.id.wv_content);

        webView.setVisibility(View.GONE);
        negativeButton =view.findViewById(R.id.btn_neg);

        negativeButton.setVisibility(View.GONE);

        initViewColors();

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                (int) (display.getHeight() * 0.5)));

        return this;
    }

    public PbWebViewAlertDialog setTitle(String title) {
        // A null or empty title hides the title at show time.
        if (TextUtils.isEmpty(title)) {
            hasTitle = false;
            titleText.setText("");
        } else {
            hasTitle = true;
            titleText.setText(title);
        }
        return this;
    }

    public PbWebViewAlertDialog setWebview(String url){
        // The string is loaded as HTML markup rather than fetched as a page, and null leaves the
        // content hidden. A String argument binds to this overload rather than the CharSequence
        // one.
        if (url != null){
            hasWebview = true;
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
        return this;
    }

    public PbWebViewAlertDialog setWebview(CharSequence content) {
        if (content != null) {
            hasWebview = true;

            final String mimeType = "text/html";
            final String encoding = "utf-8";
            String html = content.toString();
            webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        }
        return this;
    }

    public PbWebViewAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbWebViewAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    /**
     * 设置按钮颜色
     *
     * @param color
     * @return
     */
    public PbWebViewAlertDialog setButtonColor(int color) {
        // Passing -1 leaves the button's current text color in place.
        if (color != -1) {
            if (negativeButton != null) {
                negativeButton.setTextColor(color);
            }
        }
        return this;
    }

    public PbWebViewAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        // Only an exactly empty string gets the default label. Any other text, including null, is
        // passed to setText as it is.
        if ("".equals(text)) {
            negativeButton.setText("确定");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the listener runs, so the listener still sees it
                // showing.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return this;
    }


    private void updateViewVisibility(){
        if (hasTitle) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (hasWebview) {
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
        }

        // The button is only ever made visible here, never hidden; clear is what hides it again.
        if (hasNegativeButton) {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }
    public void show() {
        // For an Activity context the dialog is shown only while that Activity is alive. Any other
        // context shows it directly.
        if (context instanceof Activity) {
            if (isContextAlive()) {
                updateViewVisibility();
                dialog.show();
            }
        } else {
            updateViewVisibility();
            dialog.show();
        }

    }

    /**
     * 判断控件是否可见
     * @return
     */
    public boolean isShowing(){
        if(dialog == null){
            return false;
        }
        return dialog.isShowing();
    }

    public void dismiss() {
        // Skipped once an Activity context is finishing or destroyed, in which case the dialog is
        // left as it is.
        if (dialog != null && isContextAlive()) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        // Has no effect before builder has created the dialog.
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * Resets the content flags so the next show hides the title and WebView, and hides the button
     * at once. Text already set on the views is kept.
     */
    public void clear() {
        hasTitle = false;
        hasWebview = false;
        hasNegativeButton = false;
        negativeButton.setVisibility(View.GONE);
    }

    public void initViewColors() {

    }
}
