/*
 * Runs a login verification dialog: the user picks a delivery type and one of that type's
 * accounts, which are shown masked, then requests a code, enters it and confirms. The outer class
 * is a fluent wrapper that forwards each call to a private inner Dialog. setAccount,
 * setAccountData and setListener must come before show, because the inner onCreate reads their
 * values when the dialog is first shown. updateCodeValidTime must come after show, because the
 * views exist only from then. It starts a 60-second countdown that enables confirm, and
 * onClickConfirm then hands over the account, the code and the checkbox state.
 */
package com.zenbenia.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.ui.R;
import com.zenbenia.ui.login.adapter.EsSmsAccountAdapter;
import com.zenbenia.ui.login.adapter.EsSmsSelectTypeAdapter;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsIconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import skin.support.widget.SkinCompatTextView;

public class EsCustomSmsDialog {

    /**
     * Assigned in the only constructor and never cleared, so the null checks in the forwarding
     * methods always pass.
     */
    private EsCustomSmsDialogInner mDialog;

    /**
     * The constructor is private, so this is the only way to get an instance; each call creates a
     * new inner dialog.
     */
    public static EsCustomSmsDialog build(Context context){
        return new EsCustomSmsDialog(context);
    }

    private EsCustomSmsDialog(Context context){
        mDialog = new EsCustomSmsDialogInner(context);
    }

    /**
     * 设置登录账号及其后缀名
     *
     * @param account 账号
     * @param companyNo 后缀名
     */
    public EsCustomSmsDialog setAccount(String account, String companyNo) {
        if (mDialog != null) {
            mDialog.setAccount(account,companyNo);
        }
        return this;
    }

    public EsCustomSmsDialog setAccountData(String accountData) {
        if (mDialog != null) {
            mDialog.setAccountData(accountData);
        }
        return this;
    }

    public EsCustomSmsDialog setListener(onClickBtn listener) {
        if (mDialog != null) {
            mDialog.setListener(listener);
        }
        return this;
    }

    public void show(){
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss(){
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void updateCodeValidTime(String strSessionId, long validTime) {
        if (mDialog != null) {
            mDialog.updateCodeValidTime(strSessionId, validTime);
        }
    }

    /**
     * Callbacks are raised from the inner dialog's click handling, and none is raised while no
     * listener is set.
     */
    public interface onClickBtn {
        /**
         * 获取验证码
         *
         * @param sendType 发送类型
         * @param account 账号
         */
        void onGetVerifiedCode(char sendType , String account);

        /**
         * 点击确定
         *
         * @param account 账号
         * @param code 验证码
         */
        void onClickConfirm(String account, String code, boolean isRemember);

        /**
         * 点击取消
         */
        void onClickCancel();
    }

    private final class EsCustomSmsDialogInner extends Dialog implements View.OnClickListener, View.OnTouchListener, EsSmsAccountAdapter.onClickItem, EsSmsSelectTypeAdapter.onClickItem {

        /**
         * This is a key of mTypeAccountMap. dealAccountData sets it first and onClickViewItem
         * changes it.
         */
        private char mCurrentType ;//当前发送类型
        private String mUserNo = "" ;//登录账号
        private String mCompanyNo = "" ; //登录账号的后缀名

        private List<String> mPhoneData = new ArrayList<>();
        private List<String> mMailData = new ArrayList<>();
        private List<String> mWeChatData = new ArrayList<>();

        /**
         * After dealAccountData this points to one of the three category lists, and the account
         * adapter is given the same list object.
         */
        private List<String> mCurrentData = new ArrayList<>();//发送当前类型对应的数据
        /**
         * Holds only non-empty categories, under 'M', 'S' and 'W'. As a TreeMap it orders keys by
         * character, so firstKey and the type list put 'M' before 'S' before 'W'.
         */
        private TreeMap<Character , List<String>> mTypeAccountMap = new TreeMap<>();

        private Context mContext ;

        private TextView mTvAccount , mTvGetCode , mTvCancel ;
        private SkinCompatTextView mTvConfirm ;
        private EsCustomRelativeLayout mCrlSelectType ;
        private EsCustomRelativeLayout mCrlSendType ;
        private EsCustomRelativeLayout mCrlVerifiedCode ;
        private RelativeLayout mRlSendType;
        private FrameLayout mFlMain;
        private EditText mEtSendAccount , mEtVerifiedCode ;
        private RecyclerView mRvAccount , mRvSelect ;
        private EsSmsAccountAdapter mAccountAdapter;
        private EsIconTextView mSelectIc;

        private LinearLayout mCheckbox;
        private EsIconTextView mCkBox ;//勾选框图标
        /**
         * Set only when a code request reaches a listener and never reset, so confirm stays
         * allowed after a later account change.
         */
        private boolean isClickGetVerifiedCode = false ; //是否点击过获取验证码
        private TextView mSelectTv ;//选择类型

        private onClickBtn mListener ;
        private CountDownTimer downTimer ;

        private String mCurrentAccount = "";//选择的当前账号
        /**
         * Set on each countdown tick and cleared on finish or when another account is picked.
         * While true, it blocks code requests and new timers.
         */
        boolean isRunning = false ;  //倒计时是否进行中
        private boolean mIsSelectedCk = false ;//是否选中该框

        /**
         * Parsed once in onCreate, so setting it after the first show has no effect.
         */
        private String mAccountData = "";

        EsCustomSmsDialogInner(@NonNull Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.es_login_sms_dialog);
            bindView();
            // dealAccountData has to run before bindViewValue and bindRecyclerView, which read the
            // map, type, account and list it fills.
            dealAccountData();
            bindViewValue();
            bindClick();
            bindFocus();
            bindRecyclerView();
            initDialogLayoutParams();
        }

        private void bindRecyclerView() {

            //账号列表
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            mRvAccount.setLayoutManager(layoutManager);
            mAccountAdapter = new EsSmsAccountAdapter(mContext);
            // The adapter shares the mCurrentData list; onClickViewItem later hands it another
            // category's list.
            mAccountAdapter.setDataList(mCurrentData);
            mAccountAdapter.setListener(this);
            mRvAccount.setAdapter(mAccountAdapter);

            //选择类型
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);
            mRvSelect.setLayoutManager(layoutManager2);
            // The type adapter gets the map's key set, so types appear in the TreeMap's character
            // order.
            EsSmsSelectTypeAdapter adapter = new EsSmsSelectTypeAdapter(mContext , mTypeAccountMap.keySet());
            adapter.setListener(this);
            mRvSelect.setAdapter(adapter);

        }

        private void bindView(){

            mTvAccount = (TextView) findViewById(R.id.es_login_sms_tv_account);
            mCrlSelectType = (EsCustomRelativeLayout) findViewById(R.id.es_login_sms_crl_select_type);
            mCrlSendType = (EsCustomRelativeLayout) findViewById(R.id.es_login_sms_crl_send_type);
            mCrlVerifiedCode = (EsCustomRelativeLayout) findViewById(R.id.es_login_sms_crl_verified_code);
            mTvGetCode = (TextView) findViewById(R.id.es_login_sms_tv_verified_code);
            mTvConfirm = (SkinCompatTextView) findViewById(R.id.es_login_sms_tv_confirm);
            mTvCancel = (TextView) findViewById(R.id.es_login_sms_tv_cancel);
            mEtSendAccount = (EditText) findViewById(R.id.es_login_sms_et_send_type);
            mEtVerifiedCode = (EditText) findViewById(R.id.es_login_sms_et_verified_code);
            mRvAccount = (RecyclerView) findViewById(R.id.es_login_sms_rv_account);
            mRlSendType = (RelativeLayout) findViewById(R.id.es_login_sms_rl_send_type);
            mFlMain = findViewById(R.id.es_login_sms_dialog_fl_main);
            mRvSelect = findViewById(R.id.es_login_sms_rv_select_type) ;
            mSelectTv = findViewById(R.id.es_login_sms_send_type_tv) ;
            mSelectIc = findViewById(R.id.es_login_sms_ic) ;
            mCheckbox = findViewById(R.id.es_login_sms_dialog_checkbox);
            mCkBox = findViewById(R.id.es_login_sms_dialog_box);
        }

        void setAccount(String account, String companyNo){
            mUserNo = account;
            mCompanyNo = companyNo;
        }

        void setAccountData(String accountData){
            mAccountData = accountData;
        }

        private void dealAccountData() {

            // String.split drops trailing empty strings. An empty input therefore yields one empty
            // entry, which lands in the phone list, while input made only of '#' yields no entries
            // at all.
            String[] accountDatas = mAccountData.split("#");

            for (String accountData : accountDatas) {
                if (accountData.contains("@")) {
                    mMailData.add(accountData);
                } else if (accountData.equalsIgnoreCase("wechat")) {
                    mWeChatData.add(accountData);
                } else {
                    mPhoneData.add(accountData);
                }
            }
            // Only non-empty lists are added, which lets onClickViewItem read element 0 of any
            // selected type.
            if (mMailData.size() > 0) {
                mTypeAccountMap.put('M', mMailData);
            }
            if (mPhoneData.size() > 0) {
                mTypeAccountMap.put('S', mPhoneData);
            }
            if (mWeChatData.size() > 0) {
                mTypeAccountMap.put('W', mWeChatData);
            }

            // Requires at least one category, because firstKey throws NoSuchElementException on an
            // empty map.
            mCurrentType = mTypeAccountMap.firstKey() ;

            mCurrentData = mTypeAccountMap.get(mCurrentType);

            if ( mCurrentData.size() > 0 ) {
                mCurrentAccount = mCurrentData.get(0);
            }

        }

        private void bindViewValue(){
            String accountInfo = mUserNo + " " + mCompanyNo ;
            mTvAccount.setText(accountInfo);

            String type = EstarTransformation.secondaryConfirmTypeToStr(mContext, mCurrentType);
            mCrlSendType.setTitle(type);
            mSelectTv.setText(type);
            // TYPE_NULL keeps the soft keyboard from editing this field, so its text is only set
            // from the account lists.
            mEtSendAccount.setInputType(InputType.TYPE_NULL);
            String account = getAccountName(mCurrentAccount);
            mEtSendAccount.setText(account);
            // The arrow icon is shown only when there is a second type to switch to.
            if ( mTypeAccountMap.size() >= 2 ) {
                mSelectIc.setVisibility(View.VISIBLE);
            }

            // Confirm starts in the normal style and switches to the selector style on the first
            // countdown tick.
            mTvConfirm.setTextAppearance(mContext , R.style.es_custom_sms_dialog_confirm_normal);
        }

        private void bindClick(){
            mTvGetCode.setOnClickListener(this);
            mTvConfirm.setOnClickListener(this);
            mRlSendType.setOnClickListener(this);
            mTvCancel.setOnClickListener(this);
            mSelectTv.setOnClickListener(this);

            // setOnClickListener makes a view clickable, so disabling confirm must come after it;
            // the first countdown tick enables it again.
            mTvConfirm.setClickable(false);
            mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the remember flag that is later passed to onClickConfirm.
                    selectBox(!mIsSelectedCk);
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        private void bindFocus(){
            // Touches on the account field and on the outer frame go to onTouch, which opens or
            // closes the lists.
            mEtSendAccount.setOnTouchListener(this);
            //绑定焦点和View
            mEtVerifiedCode.setOnFocusChangeListener(mCrlVerifiedCode);
            mEtSendAccount.setOnFocusChangeListener(mCrlSendType);
            mSelectTv.setOnFocusChangeListener(mCrlSelectType);
            mFlMain.setOnTouchListener(this);
        }

        private void initDialogLayoutParams(){
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount=0.2f;
            lp.gravity= Gravity.CENTER;
            window.setAttributes(lp);
            // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            setCanceledOnTouchOutside(false);
        }

        void setListener(onClickBtn listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {

            // The check looks at the displayed, masked text rather than mCurrentAccount. Taps
            // during a countdown are ignored silently, and without a listener nothing happens and
            // confirm stays gated.
            if ( v.getId() == R.id.es_login_sms_tv_verified_code ) {

                if ( !mEtSendAccount.getText().toString().trim().isEmpty() ) {

                    if ( !isRunning ) {
                        if (mListener != null) {
                            isClickGetVerifiedCode = true;
                            mListener.onGetVerifiedCode(mCurrentType, mCurrentAccount);
                        }

                    }
                } else {
                    ToastHelper.show(mContext , R.string.es_login_sms_dialog_choose_account);
                }


            } else if ( v.getId() == R.id.es_login_sms_tv_confirm ) {

                // Confirm needs a prior code request and a code that is non-empty after trimming,
                // but the code is passed on untrimmed.
                if ( isClickGetVerifiedCode ) {

                    if (!mEtVerifiedCode.getText().toString().trim().isEmpty()) {
                        if (mListener != null) {
                            mListener.onClickConfirm(mCurrentAccount , mEtVerifiedCode.getText().toString() , mIsSelectedCk) ;
                        }
                    }//判断验证码是否为空
                    else {
                        ToastHelper.show(mContext, R.string.es_login_sms_dialog_input_code);
                    }
                }//判断是否获取过验证码
                else {
                    ToastHelper.show(mContext ,R.string.es_login_sms_dialog_click_input_code );
                }
            } else if ( v.getId() == R.id.es_login_sms_rl_send_type ) {
                // Hides the keyboard of the code field, then focuses the account field and toggles
                // the account list.
                hideInput(mContext , mEtVerifiedCode);
                mEtSendAccount.requestFocus();
                showAccountList();
            } else if ( v.getId() == R.id.es_login_sms_tv_cancel ) {
                // Dismissal happens only when a listener is set; without one, cancel does nothing.
                if (mListener != null) {
                    mListener.onClickCancel();
                    dismiss();
                }
            }else if ( v.getId() == mSelectTv.getId() ) {
                showSelectTypeList();
            }

        }

        /**
         * Closes the account list first, so at most one list is open. The type list opens only if
         * it is closed and more than one type exists; otherwise the tap closes it.
         */
        private void showSelectTypeList() {
            if ( mRvAccount.getVisibility() == View.VISIBLE ) {
                mRvAccount.setVisibility(View.GONE);
            }
            if ( mRvSelect.getVisibility() != View.VISIBLE && mTypeAccountMap.size() > 1 ) {
                mRvSelect.setVisibility(View.VISIBLE);
            } else {
                mRvSelect.setVisibility(View.GONE);
            }
        }

        /**
         * Toggles the account list, closing the type list first.
         */
        private void showAccountList() {
            if ( mRvSelect.getVisibility() == View.VISIBLE ) {
                mRvSelect.setVisibility(View.GONE);
            }
            if ( mRvAccount.getVisibility() != View.VISIBLE ) {
                mRvAccount.setVisibility(View.VISIBLE);
            } else {
                mRvAccount.setVisibility(View.GONE);
            }
        }

        private void closeSelectAccountList() {
            if ( mRvAccount.getVisibility() == View.VISIBLE ) {
                mRvAccount.setVisibility(View.GONE);
            }
            if ( mRvSelect.getVisibility() == View.VISIBLE ) {
                mRvSelect.setVisibility(View.GONE);
            }
        }

        /**
         * Masks mail addresses and phone numbers; the literal wechat is returned unchanged.
         */
        private String getAccountName(String account) {
            String name = account ;
            if ( account.contains("@") ) {
                //对邮箱处理
                name = dealMailName(account) ;
            } else if ( !account.equalsIgnoreCase("wechat") ) {
                name = dealPhoneNum(account);
            }
            return name ;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            // Only ACTION_DOWN is handled. Returning false leaves the event to the view, so focus
            // and clicks still happen.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.es_login_sms_et_send_type) {
                        hideInput(mContext , mEtVerifiedCode);
                        showAccountList();
                    } else {
                        // The only other view using this listener is the outer frame, so touching
                        // it closes both lists.
                        closeSelectAccountList();
                    }
            }
            return false;
        }

        void hideInput(Context context , View v){
            InputMethodManager imm = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        void updateCodeValidTime(String strSessionId , long validTime){
            mEtVerifiedCode.setText("");
            mEtVerifiedCode.setHint(mContext.getString(R.string.es_login_sms_dialog_serialid) + strSessionId);

            // A timer is created only when none is running, so a repeated call during a countdown
            // refreshes only the field and hint.
            if ( !isRunning ) {
                // Runs 60000 ms with 1000 ms ticks, and each tick shows whole seconds left; for
                // example, 42700 ms shows 42.
                downTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // isRunning becomes true on the first tick rather than at start(), and
                        // confirm becomes clickable at the same point.
                        isRunning = true;
                        mTvGetCode.setText(millisUntilFinished / 1000 + mContext.getString(R.string.es_login_sms_dialog_can_send_again));
                        mTvGetCode.setClickable(false);
                        mTvConfirm.setClickable(true);
                        mTvConfirm.setTextAppearance(mContext , R.style.es_custom_sms_dialog_confirm_selector_color);
                    }

                    @Override
                    public void onFinish() {
                        // On finish the get-code button works again, while confirm stays enabled.
                        isRunning = false;
                        mTvGetCode.setText(mContext.getString(R.string.es_login_sms_dialog_send_again));
                        mTvGetCode.setClickable(true);
                    }
                };
                downTimer.start();
            }
        }

        /**
         * Keeps the first length/3 characters, stars the next length/3 rounded up, and keeps the
         * rest. An 11-character input gives index 3 and star 4, so it shows 3 characters, 4 stars
         * and the last 4; a 9-character input shows 3, 3 and 3.
         */
        private String dealPhoneNum(String phoneNumber) {

            // This string round-trip is just integer division, so index equals length / 3.
            String indexText = phoneNumber.length() / 3 + "" ;
            int index = Integer.parseInt(indexText) ;
            int star ;
            if ( index*3 - phoneNumber.length() == 0 ) {
                star = index ;
            } else {
                star = index + 1 ;

            }

            String startNum = phoneNumber.substring(0 , index) ;
            // index + star never exceeds the length: for lengths 3k, 3k+1 and 3k+2 it is 2k, 2k+1
            // and 2k+1, so a 1-character input becomes a single star and an empty one stays empty.
            String endNum = phoneNumber.substring(index+star) ;

            StringBuilder builder = new StringBuilder();

            builder.append(startNum) ;
            for (int i = 0; i < star; i++) {
                builder.append("*") ;
            }

            builder.append(endNum) ;

            return builder.toString() ;
        }

        /**
         * Masks only the local part before the '@' and needs text after the '@', since element 1
         * of the split is read. With three or more characters it uses the phone rule, so abcdefg@x
         * gives index 2 and star 3, producing ab***fg@x.
         */
        private String dealMailName(String mailName) {

            String localPart = mailName.split("@")[0] ;
            String domain = mailName.split("@")[1] ;
            int len = localPart.length() ;
            StringBuilder builder = new StringBuilder() ;
            int index = 0 ;
            String startNum ;
            String endNum ;
            // A one-character local part is kept as is, and a two-character one keeps its first
            // character and stars the second.
            if ( len < 2 ) {
                builder.append(localPart) ;
            } else if ( len == 2 ) {
                builder.append(localPart , 0 , 1) ;
                builder.append("*") ;
            } else {
                String indexText = len / 3 + "";
                index = Integer.parseInt(indexText);
                int star ;
                if (index * 3 - len == 0) {
                    star = index;
                } else {
                    star = index + 1;

                }

                startNum = localPart.substring(0, index);
                endNum = localPart.substring(index + star);

                builder.append(startNum) ;
                for (int i = 0; i < star; i++) {
                    builder.append("*") ;
                }

                builder.append(endNum) ;
            }

            builder.append("@") ;

            builder.append(domain) ;
            return builder.toString() ;
        }

        void selectBox(boolean isSelectedCk){
            // mCkBox is null before onCreate or if the layout lacks the icon; in that case the
            // flag is left unchanged.
            if (mCkBox == null) {
                return ;
            }
            mIsSelectedCk = isSelectedCk;

            mCkBox.setText(isSelectedCk ? R.string.es_icon_keyboard_check: R.string.es_icon_keyboard_uncheck) ;
        }

        @Override
        public void onClickRecyclerViewItem(String account) {
            // Picking an account also closes the list through the toggle and cancels any
            // countdown. It resets the get-code button, so a new code must be requested, but
            // isClickGetVerifiedCode stays set.
            mCurrentAccount = account;
            String accountShow = getAccountName(mCurrentAccount);
            mEtSendAccount.setText(accountShow);
            showAccountList();
            if (downTimer != null) {
                downTimer.cancel();
            }
            isRunning = false ;
            mEtVerifiedCode.setHint("");
            mTvGetCode.setText(mContext.getString(R.string.es_login_sms_dialog_get_code));
            mTvGetCode.setClickable(true);
        }

        @Override
        public void onClickViewItem(char type) {
            // Switches type, selects that type's first account and gives the adapter the new list.
            // Unlike picking an account, any running countdown keeps going.
            mCurrentType = type;
            mCurrentData = mTypeAccountMap.get(type);
            mCurrentAccount = mCurrentData.get(0);
            String accountShow = getAccountName(mCurrentAccount);
            mEtSendAccount.setText(accountShow);
            String typeShow = EstarTransformation.secondaryConfirmTypeToStr(mContext, type);
            mCrlSendType.setTitle(typeShow);
            mSelectTv.setText(typeShow);
            showSelectTypeList();
            mAccountAdapter.setDataList(mCurrentData);
            mAccountAdapter.notifyDataSetChanged();
        }
    }

}
