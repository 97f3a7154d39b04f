/*
 * Provides an on-screen keyboard built from views that writes into one EditText, bound through
 * setEdit or the two-argument constructor. init inflates the layout, shuffles the digit row once,
 * and fills each row with a key view per character followed by a one-pixel divider; all keys and
 * helper buttons route to this class's onClick. onClick edits the EditText's text at its cursor,
 * clearing existing text on the first press, and toggles between the letter and symbol panels or
 * between lower and upper case. Shift rewrites the labels of the three letter rows, and letter
 * keys insert whatever label they show.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbenia.ui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class EsSafeKeyboardView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set until the first key press, which clears whatever the EditText held before typing here.
     */
    private boolean isFirstInput = true;

    //软键盘的布局
    private LinearLayout mLlNumber, mLlFirstAlphaBet, mLlSecodeAlphaBet, mLlLastAlphaBet;
    private LinearLayout mLlFirstSymbol, mLlSecodeSymbol, mLlThirdSymbol, mLastSymbol;
    private LinearLayout mLlSupport;

    //辅助键
    private TextView mTvChange, mTvSpace, mTvFinish;
    private RelativeLayout mRlBack, mRlSymbolBack, mRlToUpper;

    //指定负责输入插入值的EditText
    private EditText mEditText;
    /**
     * isSymbol selects the symbol panel over the letter panel; isUpper tracks whether the letter
     * labels are currently upper case.
     */
    private boolean isSymbol = false;
    private boolean isUpper = false;
    private Context mContext;

    private View mSysbolView, mTextView;

    /**
     * 各个键的数组
     */
    private List<Character> numbers = Arrays.asList('1', '2', '3', '4', '5', '6', '7', '8', '9', '0'),
            firstAlphabet = Arrays.asList('q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'),
            secondAlphabet = Arrays.asList('a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'),
            lastAlphabet = Arrays.asList('z', 'x', 'c', 'v', 'b', 'n', 'm'),
            firstSymbol = Arrays.asList('[', ']', '{', '}', '#', '%', '^', '*', '+'),
            secondSymbol = Arrays.asList('_', '\\', '|', '~', '<', '>', ',', '￥', '\''),
            thirdSymbol = Arrays.asList('-', '/', ':', ';', '(', ')', '$', '&', '@'),
            lastSymbol = Arrays.asList('=', '.', '?', '!', '"');


    public EsSafeKeyboardView(Context context) {
        this(context, (AttributeSet) null);
    }

    public EsSafeKeyboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsSafeKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EsSafeKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Binds the EditText before init builds the keys; the other constructors leave it unset until
     * setEdit.
     */
    public EsSafeKeyboardView(Context context, EditText mEditText) {
        super(context);
        setEdit(mEditText);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.es_safe_keyboard_view, this);
        mLlNumber = view.findViewById(R.id.es_safe_keyboard_number);
        mLlFirstAlphaBet = view.findViewById(R.id.es_safe_keyboard_first_alphabet);
        mLlSecodeAlphaBet = view.findViewById(R.id.es_safe_keyboard_second_alphabet);
        mLlLastAlphaBet = view.findViewById(R.id.es_safe_keyboard_last_alphabet);
        mLlFirstSymbol = view.findViewById(R.id.es_safe_keyboard_first_symbol);
        mLlSecodeSymbol = view.findViewById(R.id.es_safe_keyboard_second_symbol);
        mLlThirdSymbol = view.findViewById(R.id.es_safe_keyboard_third_symbol);
        mLastSymbol = view.findViewById(R.id.es_safe_keyboard_fourth_symbol);
        mLlSupport = view.findViewById(R.id.es_safe_keyboard_support);
        mTvChange = view.findViewById(R.id.es_safe_keyboard_tv_change);
        mTvSpace = view.findViewById(R.id.es_safe_keyboard_tv_space);
        mTvFinish = view.findViewById(R.id.es_safe_keyboard_tv_finish);
        mRlBack = view.findViewById(R.id.es_safe_keyboard_rl_back);
        mRlSymbolBack = view.findViewById(R.id.es_safe_keyboard_symbol_rl_back);
        mRlToUpper = view.findViewById(R.id.es_safe_keyboard_rl_toUpper);
        mTextView = view.findViewById(R.id.es_safe_keyboard_layout_text);
        mSysbolView = view.findViewById(R.id.es_safe_keyboard_layout_symbol);

        // The switch key starts on the letter panel, so it offers the symbols label.
        mTvChange.setText("@/#");

        // Shuffles the digit order once per instance, before its key views are built; later
        // presses do not reshuffle.
        Collections.shuffle(numbers);

        addTextView(mLlNumber, numbers, mContext.getResources().getDimensionPixelSize(R.dimen.x107));
        addTextView(mLlFirstAlphaBet, firstAlphabet, mContext.getResources().getDimensionPixelSize(R.dimen.x107));
        addTextView(mLlSecodeAlphaBet, secondAlphabet, mContext.getResources().getDimensionPixelSize(R.dimen.x107));
        addTextView(mLlLastAlphaBet, lastAlphabet, mContext.getResources().getDimensionPixelSize(R.dimen.x108));

        addTextView(mLlFirstSymbol, firstSymbol, mContext.getResources().getDimensionPixelSize(R.dimen.x118));
        addTextView(mLlSecodeSymbol,secondSymbol,  mContext.getResources().getDimensionPixelSize(R.dimen.x118));
        addTextView(mLlThirdSymbol, thirdSymbol, mContext.getResources().getDimensionPixelSize(R.dimen.x118));
        addTextView(mLastSymbol, lastSymbol, mContext.getResources().getDimensionPixelSize(R.dimen.x151));

        bindOnClick();
    }

    private void bindOnClick() {
        mTvChange.setOnClickListener(this);
        mTvSpace.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        mRlSymbolBack.setOnClickListener(this);
        mRlToUpper.setOnClickListener(this);
    }

    /**
     * Adds one key per character at the given width and full row height, each followed by a
     * one-pixel divider View, so a row of n keys has 2n children with keys at even indexes. Each
     * key has this view as its click listener and no id, which sends it to the last branch of
     * onClick.
     */
    private void addTextView(LinearLayout layout, List<Character> keys, int width) {
        for (int i = 0; i < keys.size(); i++) {
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            tv.setBackground(SkinCompatResources.getDrawable(mContext, R.drawable.es_bg_keyboard_selector));
            tv.setText(String.valueOf(keys.get(i)));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.x56));
            tv.setTextColor(SkinCompatResources.getColorStateList(mContext, R.color.es_bg_add_favorite_text_slide_controller));
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(this);

            layout.addView(tv);

            View line = new View(mContext);
            line.setLayoutParams(new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.x1), ViewGroup.LayoutParams.MATCH_PARENT));
            line.setBackground(SkinCompatResources.getDrawable(mContext, R.color.es_login_btn_confirm_color));
            layout.addView(line);
        }
    }

    /**
     * Stores the target, null included, and when present makes a tap on it move the cursor to the
     * end of its text.
     */
    public void setEdit(final EditText editText) {
        if ((this.mEditText = editText) != null) {
            mEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Editable text = mEditText.getText();
                    if (text != null) {
                        mEditText.setSelection(text.length());
                    } else {
                        mEditText.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * 判断按下的键是否为字母
     *
     * @param ch 按下的键
     * @return <p>boolean</p>
     */
    private boolean isLetter(String ch) {
        // Checks the lowercased input against the alphabet string; an empty string returns true,
        // since every string contains it.
        return "abcdefghijklmnopqrstuvwxyz".contains(ch.toLowerCase());
    }

    @Override
    public void onClick(View view) {
        //获取输入框内容
        Editable editable = mEditText.getText();
        // A null text ignores the press entirely, including the first-input clear.
        if (editable == null) {
            return;
        }

        // Any first press clears, shift and switch included; clearing comes before the cursor is
        // read, so the cursor below sees the emptied text.
        if (isFirstInput) {
            editable.clear();
            isFirstInput = false;
        }

        // Inserts and backspace work at the selection start; a selected range is not replaced,
        // text goes in before it.
        int startOfCursor = mEditText.getSelectionStart();
        int id = view.getId();
        // Helper keys are matched by id first; the TextView check comes last because the switch,
        // space and finish keys are TextViews too and would otherwise insert their own labels.
        if (id == R.id.es_safe_keyboard_tv_space) {
            editable.insert(startOfCursor, Character.toString((char) 0x20));               //空格
        } else if (id == R.id.es_safe_keyboard_rl_toUpper) {
            changeKeyboard();
        } else if (id == R.id.es_safe_keyboard_rl_back || id == R.id.es_safe_keyboard_symbol_rl_back) {
            // Backspace removes the one character before the cursor and does nothing at position
            // 0.
            if (startOfCursor > 0) {
                editable.delete(startOfCursor - 1, startOfCursor);
            }
        } else if (id == R.id.es_safe_keyboard_tv_change) {
            isSymbol = !isSymbol;
            changeSymbol();
        } else if (id == R.id.es_safe_keyboard_tv_finish) {
            // Finish sends IME_ACTION_DONE to the EditText, so its editor-action listener handles
            // it.
            mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else if (view instanceof TextView) {
            // Letter keys insert their current label, so after shift they insert upper case.
            editable.insert(startOfCursor, ((TextView) view).getText().toString());
        }
    }

    /**
     * Shows one panel and hides the other, and labels the switch key with the panel it will change
     * to.
     */
    private void changeSymbol() {
        //切换字母键盘与符号键盘
        if (isSymbol) {
            mTextView.setVisibility(View.GONE);
            mSysbolView.setVisibility(View.VISIBLE);
            mTvChange.setText("ABC");
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mSysbolView.setVisibility(View.GONE);
            mTvChange.setText("@/#");
        }
    }

    /**
     * Only the three letter rows change case; digit and symbol keys keep their labels.
     */
    private void changeKeyboard() {
        isUpper = !isUpper;
        switchText(mLlFirstAlphaBet);
        switchText(mLlSecodeAlphaBet);
        switchText(mLlLastAlphaBet);
    }

    /**
     * Shifts each key's first character by 32, the ASCII distance between cases, e.g. 'q' (113)
     * becomes 'Q' (81) and back. Divider Views fail the TextView check and are skipped.
     */
    private void switchText(LinearLayout ll) {
        int ch;
        int num = ll.getChildCount();
        for (int i = 0; i < num; i++) {
            View view = ll.getChildAt(i);
            if (!(view instanceof TextView)) {
                continue;
            }

            TextView textView = (TextView) view;
            ch = textView.getText().charAt(0);

            if (isUpper) {
                ch -= 32;
                textView.setText(Character.toString((char) ch));
            } else {
                ch += 32;
                textView.setText(Character.toString((char) ch));
            }
        }
    }
}
