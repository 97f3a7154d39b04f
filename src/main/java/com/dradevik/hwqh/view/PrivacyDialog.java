/*
 * Shows a privacy-consent dialog whose text has two blue, tappable ranges, one for the disclaimer
 * and one for the privacy policy, plus refuse and agree buttons. Each tap is forwarded to an
 * optional PrivacyDialogCallback. Only the agree button closes the dialog itself.
 */
package com.dradevik.hwqh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.ui.util.EsLanguageHelper;
import com.dradevik.hwqh.R;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_es_start_privacy);
        // Neither outside taps nor the back key close the dialog, so the user has to use one of
        // the buttons.
        setCancelable(false);

        // The text comes from the layout, and the span offsets below are character indexes into
        // it.
        TextView tvContent = findViewById(R.id.es_custom_toast_dialog_tv_content);
        CharSequence text = tvContent.getText();
        SpannableString spannable = new SpannableString(text);
        int defaultLanguage = EsLanguageHelper.getDefaultLanguage();
        int disclaimerStart;
        int disclaimerEnd;
        // Language 1 uses different offsets than the other languages. For example, [17,34) covers
        // 17 characters. Offsets beyond the text length make setSpan throw, so they must be
        // changed whenever the text changes.
        if (defaultLanguage == 1) {
            disclaimerStart = 17;
            disclaimerEnd = 34;
        } else {
            disclaimerStart = 4;
            disclaimerEnd = 10;
        }

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
            }

            @Override
            public void onClick(@NonNull View view) {
                // The callback is read when the user taps, so setCallback works whether it is
                // called before or after the dialog is shown. Without a callback, taps do nothing.
                if (mCallback != null) {
                    mCallback.onClickDisclaimer();
                }
            }
        }, disclaimerStart, disclaimerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The end offset is exclusive. For example, [39,53) covers 14 characters.
        int privacyStart;
        int privacyEnd;
        if (EsLanguageHelper.getDefaultLanguage() == 1) {
            privacyStart = 39;
            privacyEnd = 53;
        } else {
            privacyStart = 11;
            privacyEnd = 17;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
            }

            @Override
            public void onClick(@NonNull View view) {
                if (mCallback != null) {
                    mCallback.onClickPrivacy();
                }
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(spannable);
        // Stops a tapped span from showing a highlight background.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        // ClickableSpan receives taps only when the view uses LinkMovementMethod.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvRefuse = findViewById(R.id.es_custom_toast_dialog_tv_cancel);
        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Refusing does not dismiss the dialog, so the callback decides what happens
                    // next.
                    mCallback.onClickBack();
                }
            }
        });

        TextView tvAgree = findViewById(R.id.es_custom_toast_dialog_tv_confirm);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onClickAgree();
                }
                // The dialog is dismissed even when no callback is set.
                dismiss();
            }
        });
    }

    private PrivacyDialogCallback mCallback;

    public void setCallback(PrivacyDialogCallback callback) {
        mCallback = callback;
    }

    public interface PrivacyDialogCallback {
        void onClickDisclaimer();

        void onClickPrivacy();

        void onClickBack();

        void onClickAgree();
    }
}
