/*
 * Shows a fingerprint prompt that authenticates through the platform FingerprintManager with a
 * caller-supplied Cipher and reports the outcome to a fingerAuth listener. Listening starts in
 * onResume and stops in onPause or when either button is pressed. stopListening marks the
 * cancellation as self-made, so the error that follows it is ignored. setFingerPrinterListener and
 * setCipher must be called before the dialog is shown, because the callbacks and button handlers
 * call the listener directly.
 */
package com.zenbenia.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbenia.ui.R;
import com.zenbenia.ui.util.ToastHelper;

import javax.crypto.Cipher;

public class FingerprintDialogFragment extends DialogFragment {

    private CancellationSignal mCancellationSignal;
    private Cipher mCipher;
    /**
     * Set by stopListening, so that onAuthenticationError skips the error caused by this dialog
     * cancelling its own request.
     */
    private boolean isSelfCancelled;
    private TextView errorMsg;
    private View divider;
    private int tryCount = 5;
    private FingerprintManager fingerprintManager;
    private fingerAuth listener;
    /**
     * Only the boolean constructor sets this, so a fragment made with the no-argument constructor
     * hides the password button and divider.
     */
    private boolean isShowPassword;

    public FingerprintDialogFragment(){

    }

    @SuppressLint("ValidFragment")
    public FingerprintDialogFragment(boolean isShowPassword) {
        this.isShowPassword = isShowPassword;
    }

    public void setFingerPrinterListener(fingerAuth listener){
        this.listener = listener;
    }

    public void setCipher(Cipher cipher){
        mCipher = cipher;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FingerprintManager exists only from API 23; below that the field stays null and
        // startListening never calls authenticate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        }
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.es_fingerprint_dialog, container, false);
        errorMsg=view.findViewById(R.id.error_msg);
        divider = view.findViewById(R.id.divider);
        TextView cancel=view.findViewById(R.id.cancel);//取消按钮
        TextView password=view.findViewById(R.id.password);//使用安全密码按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Repeating this is harmless: stopListening clears mCancellationSignal, so a later
                // onPause from the dismissal finds nothing to cancel.
                stopListening();
                listener.cancel();
            }
        });
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                stopListening();
                listener.password();
            }
        });
        if (isShowPassword) {
            password.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            password.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new CancellationSignal and starts a new request, so authentication
        // restarts whenever the dialog returns after onPause cancelled it.
        startListening(mCipher);
        // Outside touches and the back key are both swallowed, so the dialog closes only through
        // its buttons or an authentication result.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    return true;//不再处理
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening(Cipher cipher) {
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        if (fingerprintManager != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Only the two lockout codes report failure and close the dialog, differing
                    // just in the toast shown; any other error only puts errString into errorMsg
                    // and leaves the dialog open.
                    if (!isSelfCancelled) {
                        errorMsg.setText(errString);
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
                            ToastHelper.show(getContext(),R.string.es_login_activity_login_fingerprinter_try_lock);
                            listener.onAuthenticatedFailed(errString.toString());
                            dismiss();
                        }
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT){
                            ToastHelper.show(getContext(),R.string.es_login_activity_login_fingerprinter_try_many_times);
                            listener.onAuthenticatedFailed(errString.toString());
                            dismiss();
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    errorMsg.setText(helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // Clears help or error text, then reports success with a fixed string resource
                    // rather than anything taken from result.
                    errorMsg.setText(null);
                    listener.onAuthenticatedSuccess(getString(R.string.es_login_activity_login_fingerprinter_success));
                    dismiss();
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that does not match only shows a toast and the dialog stays open,
                    // so the user can retry until a lockout error arrives.
                    ToastHelper.show(getContext(),R.string.es_login_activity_login_fingerprinter_try_again);
                }
            }, null);
        }
    }

    /**
     * The null check and reset mean only the first of several calls cancels, and isSelfCancelled
     * is set only when a request was actually pending.
     */
    private void stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            isSelfCancelled = true;
        }
    }

    /**
     * The success and failure callbacks carry a message to display; cancel and password report
     * which button closed the dialog.
     */
    public interface fingerAuth{
        void onAuthenticatedSuccess(String msg);
        void onAuthenticatedFailed(String msg);
        void cancel();
        void password();
    }
}
