/*
 * Draws its keys in code in build(), which must run once before the popup is shown. setEditText
 * binds a field and resets password mode, the key listener and the value, so setIsPasswordType,
 * setPasswordVisibility, setVariableInitValue and setOnKeyDownListener must come after it. Each
 * key press edits the held value, rewrites the field from it through showValue, and then passes
 * the whole value to the key listener. The state listener hears true when the popup is shown
 * through showAtLocation, and false on any dismiss, including the done key.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * In-app keyboard for account, password and amount fields, so that the system input method never
 * sees them: digits, letters (大写 turns them to capitals and back) and the decimal point. In
 * password mode the field shows bullets (or the text, when visible) while the real value is kept
 * here and handed to the key listener after every key.
 */
public class PbSecurityKeyboard extends PopupWindow {

    public interface IOnKeyDownListener {
        void onKeyDown(String inputValue);
    }

    public interface StateChangedListener {
        void onStateChanged(boolean isShowing, EditText editText);
    }

    /**
     * Each string is one row of keys, with one key per character. Letters among them become
     * case-switchable keys; digits do not.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Context mContext;
    private EditText mEditText;
    private boolean mIsPassword = false;
    private boolean mPasswordVisible = false;
    /**
     * The value the keys build. In password mode the field shows only bullets of the same length,
     * so this is the only copy of what was typed.
     */
    private final StringBuilder mValue = new StringBuilder();
    private IOnKeyDownListener mKeyDownListener;
    private StateChangedListener mStateChangedListener;
    private final List<Button> mLetterKeys = new ArrayList<>();
    private boolean mUpperCase = false;

    public PbSecurityKeyboard(Context context) {
        super(context);
        mContext = context;
    }

    public PbSecurityKeyboard build() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(mContext);
            line.setGravity(Gravity.CENTER);
            for (char c : row.toCharArray()) {
                // Letter keys type their current label, so after a case switch they type capitals
                // with no extra state to check.
                Button key = makeKey(String.valueOf(c), v -> onInput(((Button) v).getText().toString()));
                if (Character.isLetter(c)) {
                    mLetterKeys.add(key);
                }
                line.addView(key);
            }
            root.addView(line);
        }
        LinearLayout last = new LinearLayout(mContext);
        last.setGravity(Gravity.CENTER);
        last.addView(makeKey("大写", v -> switchCase((Button) v)));
        last.addView(makeKey(".", v -> onInput(".")));
        last.addView(makeKey("删除", v -> onDelete()));
        // The done key only dismisses. The dismiss listener set below reports the closed state.
        last.addView(makeKey("完成", v -> dismiss()));
        root.addView(last);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the popup dismisses it, which also reaches the dismiss listener.
        setOutsideTouchable(true);
        setOnDismissListener(() -> {
            if (mStateChangedListener != null) {
                mStateChangedListener.onStateChanged(false, mEditText);
            }
        });
        return this;
    }

    /** Turns the letter keys to capitals, or back to small letters. */
    private void switchCase(Button shift) {
        mUpperCase = !mUpperCase;
        for (Button key : mLetterKeys) {
            String letter = key.getText().toString();
            key.setText(mUpperCase ? letter.toUpperCase(Locale.US) : letter.toLowerCase(Locale.US));
        }
        shift.setText(mUpperCase ? "小写" : "大写");
    }

    private Button makeKey(String text, View.OnClickListener listener) {
        Button key = new Button(mContext);
        key.setText(text);
        // Keeps labels exactly as set, so small letters are not shown as capitals by the button
        // style. The zero minimum widths with weight 1 let a row split its width evenly; for
        // example, ten keys each get a tenth.
        key.setAllCaps(false);
        key.setMinWidth(0);
        key.setMinimumWidth(0);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(listener);
        key.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    /**
     * Binds the field the keys write to; its current text becomes the value (non-password mode).
     */
    public PbSecurityKeyboard setEditText(EditText editText) {
        mEditText = editText;
        mIsPassword = false;
        mKeyDownListener = null;
        mValue.setLength(0);
        if (editText != null && editText.getText() != null) {
            mValue.append(editText.getText().toString());
        }
        return this;
    }

    public PbSecurityKeyboard setIsPasswordType(boolean isPassword) {
        mIsPassword = isPassword;
        return this;
    }

    public PbSecurityKeyboard setPasswordVisibility(boolean visible) {
        mPasswordVisible = visible;
        return this;
    }

    /**
     * Seeds the real value (password mode), e.g. the password typed before.
     */
    public PbSecurityKeyboard setVariableInitValue(String value) {
        // Replaces the value rather than appending to it, and redraws at once, so password mode
        // and visibility must already be set.
        mValue.setLength(0);
        if (value != null) {
            mValue.append(value);
        }
        showValue();
        return this;
    }

    public PbSecurityKeyboard setOnKeyDownListener(IOnKeyDownListener listener) {
        mKeyDownListener = listener;
        return this;
    }

    public void setOnStateChangedListener(StateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public void onInput(String key) {
        mValue.append(key);
        afterKey();
    }

    public void onDelete() {
        // Deleting from an empty value leaves it empty but still redraws and notifies the
        // listener.
        if (mValue.length() > 0) {
            mValue.deleteCharAt(mValue.length() - 1);
        }
        afterKey();
    }

    private void afterKey() {
        showValue();
        if (mKeyDownListener != null) {
            mKeyDownListener.onKeyDown(mValue.toString());
        }
    }

    private void showValue() {
        // With no field bound, the value still changes and the key listener still hears it.
        if (mEditText == null) {
            return;
        }
        String shown = mValue.toString();
        // Example: with value abc in password mode and not visible, the field shows three bullets.
        // When visible, or outside password mode, it shows abc.
        if (mIsPassword && !mPasswordVisible) {
            StringBuilder bullets = new StringBuilder();
            for (int i = 0; i < shown.length(); i++) {
                bullets.append('•');
            }
            shown = bullets.toString();
        }
        mEditText.setText(shown);
        // Puts the cursor after the last character so that the next key appears at the end.
        mEditText.setSelection(shown.length());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (mStateChangedListener != null) {
            mStateChangedListener.onStateChanged(true, mEditText);
        }
    }
}
