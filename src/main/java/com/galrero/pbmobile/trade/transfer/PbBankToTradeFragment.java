/*
 * Runs a bank-transfer form in a fragment. It groups the current trade account's bank entries by
 * mYHBM into one PbTradeBankInfo per bank, lets the user pick a bank and then a currency item, and
 * shows or hides the two password rows from that item's flags. The amount and both passwords are
 * typed on one shared PbSecurityKeyboard popup, and the transfer layout scrolls so the focused
 * field stays above it. Requests go through PbJYDataManager, and each returned request number is
 * stored in requestNos. messageHandler matches each reply to its request by function number and
 * request number, then closes the progress dialog and the 20-second timeout timer before showing
 * the outcome.
 */
package com.galrero.pbmobile.trade.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeBankInfo;
import com.galrero.pbkit.trade.PbTradeBankItem;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The base page confirms with processTransfer(true). In updateBankView, selectCurrency and the
 * 1002 branch of messageHandler, an instanceof check against PbTradeToBankFragment switches to the
 * other direction's password flag and to refreshing the available funds.
 */
public class PbBankToTradeFragment extends PbBaseThemeFragment implements View.OnClickListener {

    /**
     * The timeout timer sends a Message with this what value, and messageHandler handles it apart
     * from the reply codes 1000, 1002 and 1003, so it has to stay distinct from them.
     */
    private final static int NO_REQUEST_WHAT = -1;

    /**
     * Holds one entry per distinct mYHBM and is rebuilt by refreshBankList. Its order matches
     * bankNames, so an index from the bank dialog is also an index into this list.
     */
    protected ArrayList<PbTradeBankInfo> mBankArray;
    /**
     * The item list of the bank at selectedBankIndex. Each item carries its own mHBDM and its own
     * password flag strings.
     */
    protected ArrayList<PbTradeBankItem> mCurrentSelectBankList;
    /**
     * Every request and every form label reads this item. initData sets it to an empty item, so
     * updateBankView can read its fields before any bank data arrives.
     */
    protected PbTradeBankItem mCurrentBankItem;
    /**
     * The key-down callbacks fill both password strings, and every request sends these strings
     * rather than the edit text contents. clearInputs empties them together with their fields.
     */
    protected String mPasswordYH = "";
    protected String mPasswordZJ = "";
    /**
     * Filled from the amount field at submit time and passed to the transfer request as typed.
     * Only emptiness is checked.
     */
    protected String mAccountZZ = "";

    protected View mView;
    /**
     * Created on first use in showQueryYEWindow and reused after that.
     */
    private PbTradeQueryYEWindow queryYEWindow;
    /**
     * One keyboard popup is shared by the amount field and both password fields. Each touch points
     * it at the touched field and attaches the listeners again.
     */
    private PbSecurityKeyboard securityKeyboard;

    private PbAlertDialog alertDialog;
    private PbBottomTargetListDialog targetListDialog;
    private PbSheetDialogSelectAdapter selectAdapter;
    /**
     * Request numbers compared with a reply's requestNO. Slot 0 is the bank list, 1 the isYZQ
     * transfer (6202), 2 the balance query (6203), 3 the flow query (6205), 4 the other-direction
     * transfer (6201) and 5 the available funds (6012).
     */
    private int[] requestNos;

    /**
     * Bank display names in the same order as mBankArray, passed to the bank selection dialog.
     */
    private ArrayList<String> bankNames;
    /**
     * Currency names for the selected bank. Items with an empty mHBDM are skipped, so a position
     * here can differ from the item's index, and selectCurrency maps it back.
     */
    private ArrayList<String> currencyNames;

    /**
     * refreshBankList keeps both indexes and reselects the same positions after rebuilding the
     * lists, so a refresh keeps the user's choice when the data did not change.
     */
    private int selectedBankIndex = 0;
    private int selectedItemIndex = 0;

    /**
     * Parsed from mYHMMBZ and mZJMMBZ of the current item. updateBankView and processTransfer pick
     * one of the two according to the transfer direction.
     */
    protected int mPwdFlagTransferYZQ = 0;
    protected int mPwdFlagTransferQZY = 0;
    /**
     * Parsed from mYECXMMBZ. queryBalance uses it to decide whether to send at once or to open the
     * password window first.
     */
    private int yeQueryPwdFlag = 0;

    /**
     * Set only while a dialog exists. closeProgress sets it back to null, so the next showProgress
     * builds a dialog carrying the new message.
     */
    private Dialog progressDialog;

    protected PbRelativeLayout mPbRl_select_bank;
    protected PbTextView mPbTv_BankName;
    protected PbTextView mPbTv_BankAccount;
    protected PbRelativeLayout mPbRl_select_money;
    protected PbTextView mPbTv_BiZhong;
    protected PbTextView mPbTv_ZZTitle;
    protected PbEditText mPbEdit_ZhuanRuJinE;
    protected PbRelativeLayout mPbRl_zjmm;
    protected PbEditText mPbEdit_ZJMM;
    protected PbThemeView mLine_ZJMM;
    protected PbRelativeLayout mPbRl_yhmm;
    protected PbEditText mPbEdit_YHMM;
    protected PbThemeView mLine_YHMM;
    protected PbButton mPbBtn_Confirm;
    protected PbTextView mPbTv_KZZJTitle;
    protected PbTextView mPbTv_KZZJ;
    protected PbTextView mPbTv_ChaXunYE;
    protected PbLinearlayout mPbLL_transfer;

    /**
     * The pending timeout, if any. startRequestTimeout cancels the previous timer first, so at
     * most one is scheduled.
     */
    private Timer timeoutTimer;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_transfer_bank_fragment, null);
        mPagerId = getPageId();
        mBaseHandler = messageHandler;
        initViews();
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        requestNos = new int[6];
        mBankArray = new ArrayList<>();
        bankNames = new ArrayList<>();
        currencyNames = new ArrayList<>();
        mCurrentBankItem = new PbTradeBankItem();
        mPasswordYH = "";
        mPasswordZJ = "";
    }

    /**
     * Finds the form views and sets the click targets, then builds the three keyboard-driven
     * inputs. initBankView comes last because it sets the hint on the amount field that
     * setupAmountInput has just looked up.
     */
    private void initViews() {
        // 头部
        mPbRl_select_bank = (PbRelativeLayout)mView.findViewById(R.id.rlayout_select_bank);
        mPbRl_select_bank.setOnClickListener(this);

        mPbRl_select_money = (PbRelativeLayout)mView.findViewById(R.id.rlayout_select_bizhong);
        mPbRl_select_money.setOnClickListener(this);

        mPbRl_zjmm = (PbRelativeLayout)mView.findViewById(R.id.rlayout_zijin_mima);

        mPbRl_yhmm = (PbRelativeLayout)mView.findViewById(R.id.rlayout_yinhang_mima);

        mLine_ZJMM = (PbThemeView) mView.findViewById(R.id.line_zjmm);

        mLine_YHMM = (PbThemeView) mView.findViewById(R.id.line_yhmm);

        mPbBtn_Confirm = (PbButton)mView.findViewById(R.id.btn_confirm_transfer);

        mPbTv_BankName = (PbTextView)mView.findViewById(R.id.tv_select_bank_value);
        mPbTv_BankAccount = (PbTextView)mView.findViewById(R.id.tv_select_bank_value1);
        mPbTv_BiZhong = (PbTextView)mView.findViewById(R.id.tv_select_money_value);
        mPbTv_KZZJTitle = (PbTextView)mView.findViewById(R.id.tv_kzzj_title);
        mPbTv_ZZTitle = (PbTextView)mView.findViewById(R.id.tv_transfer_money_title);
        mPbTv_KZZJ = (PbTextView)mView.findViewById(R.id.tv_kzzj_value);
        mPbTv_KZZJ.setText("----");

        mPbTv_ChaXunYE = (PbTextView)mView.findViewById(R.id.tv_chaxun_yu_e);
        mPbTv_ChaXunYE.setOnClickListener(this);

        mPbLL_transfer = (PbLinearlayout) mView.findViewById(R.id.llayout_transfer);
        mPbLL_transfer.setOnClickListener(layoutClickListener);
        // Read while the view is still being built. Before layout has run, getTop returns 0.
        // resetScrollRunnable scrolls the layout back to this value.
        layoutTop = mPbLL_transfer.getTop();


        setupAmountInput();
        setupFundPasswordInput();
        setupBankPasswordInput();

        initBankView();
    }

    /**
     * 清空转账金额和密码输入
     */
    private void clearInputs() {
        if (mPbEdit_ZhuanRuJinE != null) {
            mPbEdit_ZhuanRuJinE.setText("");
        }
        if (mPbEdit_ZJMM != null) {
            mPbEdit_ZJMM.setText("");
            mPasswordZJ = "";
        }
        if (mPbEdit_YHMM != null) {
            mPbEdit_YHMM.setText("");
            mPasswordYH = "";
        }
    }

    /**
     * The text watcher does nothing; the touch listener does the work. On finger up the field
     * takes focus, the system keyboard is suppressed, and the shared keyboard is built once and
     * passed to PbPopNoRecordUtil.noScreenRecord. The keyboard is then shown at the bottom of the
     * transfer layout. Returning true consumes every touch event, so the EditText's own touch
     * handling never runs.
     */
    private void setupAmountInput() {
        mPbEdit_ZhuanRuJinE = (PbEditText)mView.findViewById(R.id.pb_et_zhuan_ru_jin_e);
        mPbEdit_ZhuanRuJinE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPbEdit_ZhuanRuJinE.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_ZhuanRuJinE.requestFocus();
                    disableSystemKeyboard(mPbEdit_ZhuanRuJinE);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }

                    attachKeyboardListener(securityKeyboard);

                    // No key-down listener is set for the amount, because processTransfer reads
                    // the amount back from the field text.
                    securityKeyboard.setEditText(mPbEdit_ZhuanRuJinE);
                    securityKeyboard.showAtLocation((View) mView.findViewById(R.id.llayout_transfer),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Follows the same touch flow as the amount field. Here the keyboard is set to password mode
     * with hidden text and given mPasswordZJ as its starting value. Each key press stores the
     * keyboard's current value back into mPasswordZJ.
     */
    private void setupFundPasswordInput() {
        mPbEdit_ZJMM = (PbEditText)mView.findViewById(R.id.pb_et_zjmm);
        mPbEdit_ZJMM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPbEdit_ZJMM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_ZJMM.requestFocus();
                    disableSystemKeyboard(mPbEdit_ZJMM);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }

                    attachKeyboardListener(securityKeyboard);

                    securityKeyboard.setEditText(mPbEdit_ZJMM)
                            .setIsPasswordType(true)
                            .setPasswordVisibility(false)
                            .setVariableInitValue(mPasswordZJ)
                            .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String currValue) {
                                    // Typing fills mPasswordZJ only here. processTransfer and
                                    // queryBalance read this string and never the field text.
                                    mPasswordZJ = currValue;
                                }
                            });
                    securityKeyboard.showAtLocation((View) mView.findViewById(R.id.llayout_transfer),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Mirrors the fund password setup for the bank password field, keeping the typed value in
     * mPasswordYH through the key-down callback.
     */
    private void setupBankPasswordInput() {
        mPbEdit_YHMM = (PbEditText)mView.findViewById(R.id.pb_et_yhmm);
        mPbEdit_YHMM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPbEdit_YHMM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_YHMM.requestFocus();
                    disableSystemKeyboard(mPbEdit_YHMM);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }

                    attachKeyboardListener(securityKeyboard);

                    securityKeyboard.setEditText(mPbEdit_YHMM)
                            .setIsPasswordType(true)
                            .setPasswordVisibility(false)
                            .setVariableInitValue(mPasswordYH)
                            .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String currValue) {
                                    // The only typing path that fills mPasswordYH, which both
                                    // transfer requests and the balance query send.
                                    mPasswordYH = currValue;
                                }
                            });
                    securityKeyboard.showAtLocation((View) mView.findViewById(R.id.llayout_transfer),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Registers the state listener again on every touch, so each show or hide calls
     * onKeyboardStateChanged with the field being edited. A popup that is not a PbSecurityKeyboard
     * is ignored. So is a null handler, because the scroll runnables are posted to messageHandler.
     */
    private void attachKeyboardListener(PopupWindow window) {
        if (window == null || messageHandler == null) {
            return;
        }
        if (window instanceof PbSecurityKeyboard) {
            final PbSecurityKeyboard keyboard = (PbSecurityKeyboard) window;
            keyboard.setOnStateChangedListener(new PbSecurityKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean active, EditText editText) {
                    PbBankToTradeFragment.this.onKeyboardStateChanged(active, editText, keyboard);
                }
            });
        }
    }


    /**
     * A tap on the transfer layout outside the fields posts a scroll reset, which moves the layout
     * back to layoutTop.
     */
    private void onLayoutClick(View view) {
        messageHandler.post(resetScrollRunnable);
    }


    private View.OnClickListener layoutClickListener = (view) -> {
        this.onLayoutClick(view);
    };

    /**
     * When the keyboard becomes active, this computes the offset and removes any pending reset
     * before scrolling. A hide followed quickly by a show, as when switching fields, therefore
     * never snaps the layout back. On hide the reset waits 100 ms, which leaves room for such a
     * following show to cancel it.
     */
    private void onKeyboardStateChanged(boolean active, EditText editText, PopupWindow popupWindow) {
        if (active) {
            scrollOffset = computeScrollOffset(popupWindow, editText);
            messageHandler.removeCallbacks(resetScrollRunnable);
            messageHandler.post(scrollToInputRunnable);
        } else {
            messageHandler.postDelayed(resetScrollRunnable, 100);
        }
    }

    /**
     * layoutTop is the scroll position to return to, and scrollOffset is the last offset applied.
     * focusedEditText is the field that offset was computed for.
     */
    private int layoutTop;
    private int scrollOffset;
    private EditText focusedEditText;
    private final Runnable scrollToInputRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls the content of the transfer layout, not the window, by the stored offset.
            mPbLL_transfer.scrollTo(0, scrollOffset);
        }
    };

    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the offset and the cached field together, so the next computeScrollOffset
            // call measures again.
            scrollOffset = 0;
            focusedEditText = null;
            mPbLL_transfer.scrollTo(0, layoutTop);
        }
    };

    /**
     * Returns the cached offset when the field is unchanged or null. Otherwise it measures the
     * free space below the field and turns it into a scroll amount. Free space is the layout
     * height plus the header dimension plus the status bar height, minus the popup height, minus
     * the field's bottom edge on screen.
     */
    private int computeScrollOffset(PopupWindow popupWindow, EditText editText) {
        if (focusedEditText == editText || editText == null) {
            return scrollOffset;
        }
        if (editText != focusedEditText) {
            focusedEditText = editText;
        }
        int layoutHeight = mPbLL_transfer.getHeight();
        View contentView = popupWindow.getContentView();
        // measure(0, 0) passes UNSPECIFIED specs, so the popup content reports its natural height
        // even before it has been laid out.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();

        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        // Adding scrollOffset back cancels the scroll already applied, so the field's position is
        // measured as if the layout were unscrolled.
        int editTop = location[1] + scrollOffset;
        int editHeight = editText.getHeight();
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
        PbSystemBarTintManager.SystemBarConfig config = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
        int statusHeight = config.getStatusBarHeight();
        // Example: layout 1200, header 100, popup 600, status bar 60, field top 650 and field
        // height 80 give 1200 + 100 - 600 + 60 - 730 = 30.
        int windowSpace = layoutHeight + bottomHeight - popupHeight + statusHeight - (editTop + editHeight);
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
        // Free space of 1 up to one row height returns the row height. With a row height of 100,
        // the 30 above returns 100. Zero or negative space returns the row height plus the
        // shortfall: -120 returns 220. Any larger space returns 0, so no scroll.
        if (windowSpace > 0 && windowSpace <= tabHeight) {
            return tabHeight;
        } else if (windowSpace <= 0) {
            return tabHeight - windowSpace;
        }
        return 0;
    }

    /**
     * Hides any soft keyboard already shown and sets the window to keep it hidden. It then turns
     * off show-on-focus for the field by reflection, through setShowSoftInputOnFocus from API 16
     * or setSoftInputShownOnFocus on API 14 and 15. Below API 14, or when the method is not found,
     * the field's input type is set to TYPE_NULL instead. Other reflection failures are only
     * printed, and the field is left as it was.
     */
    private void disableSystemKeyboard(EditText editText) {
        hideSoftInput(editText);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 16 以上
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 14 以上
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calling isActive without arguments asks whether any view is active in the input method.
     * HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
     */
    private void hideSoftInput(EditText edittext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestBankInfo();
            updateBankView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestBankInfo();
            updateBankView();
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rlayout_select_bank) {
            targetListDialog = new PbBottomTargetListDialog(mActivity);
            selectAdapter = new PbSheetDialogSelectAdapter(mActivity,
                    bankNames, mPbTv_BankName.getText());
            targetListDialog.setContent(selectAdapter);
            targetListDialog.setTitle("银行:");
            targetListDialog.setDialogCallback(bankDialogCallback);
            targetListDialog.show();
        } else if (vId == R.id.rlayout_select_bizhong) {
            targetListDialog = new PbBottomTargetListDialog(mActivity);
            selectAdapter = new PbSheetDialogSelectAdapter(mActivity,
                    currencyNames, mPbTv_BiZhong.getText());
            targetListDialog.setContent(selectAdapter);
            targetListDialog.setDialogCallback(currencyDialogCallback);
            targetListDialog.setTitle("币种:");
            targetListDialog.show();
        } else if (vId == R.id.tv_chaxun_yu_e) {
            queryBalance();
        }
    }

    /**
     * Reads yeQueryPwdFlag: 1 and 6 need both passwords, 4 needs the fund password, 5 needs the
     * bank password, and any other value needs none. If a needed password is empty or its row is
     * hidden, the password window opens instead of a request being sent. For example, flag 4 while
     * the fund row is hidden opens the window even when mPasswordZJ holds a value.
     */
    private void queryBalance() {
        boolean queryYE = false;
        if (selectedBankIndex < 0 || selectedBankIndex >= mBankArray.size()) {
            showMessage("银行信息错误!");
            return;
        }

        // 所需密码未输入时弹出查询余额窗口
        switch (yeQueryPwdFlag) {
            case 1:
            case 6:
                if (TextUtils.isEmpty(mPasswordYH) || mPbRl_yhmm.getVisibility() != View.VISIBLE
                        || TextUtils.isEmpty(mPasswordZJ) || mPbRl_zjmm.getVisibility() != View.VISIBLE) {
                    queryYE = true;
                }
                break;
            case 4:
                if (TextUtils.isEmpty(mPasswordZJ) || mPbRl_zjmm.getVisibility() != View.VISIBLE) {
                    queryYE = true;
                }
                break;
            case 5:
                if (TextUtils.isEmpty(mPasswordYH) || mPbRl_yhmm.getVisibility() != View.VISIBLE) {
                    queryYE = true;
                }
                break;
            default:
                break;
        }

        if (queryYE) {
            showQueryYEWindow();
        } else {
            // A failed connection check returns before any request, progress dialog or timer
            // starts.
            if (!wtPrehandleTradeConnected()) {
                return;
            }
            // Sends the cached passwords and the current item's fields. The 6203 reply is accepted
            // only when it carries the number stored in slot 2.
            requestNos[2] = PbJYDataManager.getInstance().Request_YHYE(mOwner, mReceiver, -1, mCurrentBankItem.mZJZH,
                    mCurrentBankItem.mYHBM, mCurrentBankItem.mYHZH, mPasswordYH, mPasswordZJ, mCurrentBankItem.mHBDM, mCurrentBankItem.mYHFZXDM);
            showProgress("正在请求，请等待...");
            startRequestTimeout();
        }
    }

    /**
     * The window object is reused, but the current item and listener are set before every show.
     * onConfirm therefore receives the item selected at that moment.
     */
    private void showQueryYEWindow() {
        if (queryYEWindow == null) {
            queryYEWindow = new PbTradeQueryYEWindow(mActivity);
        }
        queryYEWindow.setBankInfo(mCurrentBankItem);
        queryYEWindow.setConfirmListener(queryYEConfirmListener);
        queryYEWindow.showWindow(getContext(), mView);
    }

    /**
     * Sends a flow query with the given arguments and stores the number in slot 3.
     * applyTransferBalance shows the 6205 reply.
     */
    private void requestTransferFlow(String args) {
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        requestNos[3] = PbJYDataManager.getInstance().Request_ZZLS(mOwner, mReceiver, -1, args);
        showProgress("正在请求，请等待...");
        startRequestTimeout();
    }

    /**
     * 请求转账
     */
    protected void processTransfer(boolean isYZQ) {
        if (selectedBankIndex < 0 || selectedBankIndex >= mBankArray.size()) {
            showMessage("银行信息错误!");
            return;
        }
        mAccountZZ = mPbEdit_ZhuanRuJinE.getText().toString();

        if (TextUtils.isEmpty(mAccountZZ)) {
            showMessage("转账金额不能为空，请重新输入！");
            return;
        }

        // The row visibility used below is set in updateBankView from the same direction's flag.
        int pwdFlag = isYZQ ? mPwdFlagTransferYZQ : mPwdFlagTransferQZY;

        switch (pwdFlag) {
            case 1:
            case 6:
                if (TextUtils.isEmpty(mPasswordZJ) && mPbRl_zjmm.getVisibility() == View.VISIBLE) {
                    showMessage("资金密码不能为空，请重新输入！");
                    return;
                }
                if (TextUtils.isEmpty(mPasswordYH) && mPbRl_yhmm.getVisibility() == View.VISIBLE) {
                    showMessage("银行密码不能为空，请重新输入！");
                    return;
                }
                break;
            case 4:
                if (TextUtils.isEmpty(mPasswordZJ) && mPbRl_zjmm.getVisibility() == View.VISIBLE) {
                    showMessage("资金密码不能为空，请重新输入！");
                    return;
                }
                break;
            case 5:
                if (TextUtils.isEmpty(mPasswordYH) && mPbRl_yhmm.getVisibility() == View.VISIBLE) {
                    showMessage("银行密码不能为空，请重新输入！");
                    return;
                }
                break;
            default:
                break;
        }

        if (!wtPrehandleTradeConnected()) {
            return;
        }

        // The two directions store their numbers in slots 1 and 4. That keeps their replies, 6202
        // and 6201, apart.
        if (isYZQ) {
            // 银行转入
            requestNos[1] = PbJYDataManager.getInstance().Request_YZZZ_YZQ(mOwner, mReceiver, -1, mCurrentBankItem.mZJZH,
                    mCurrentBankItem.mYHBM, mCurrentBankItem.mYHZH, mPasswordYH, mPasswordZJ,
                    mCurrentBankItem.mHBDM, mAccountZZ, mCurrentBankItem.mYHFZXDM);
        } else {
            // 转出到银行
            requestNos[4] = PbJYDataManager.getInstance().Request_YZZZ_QZY(mOwner, mReceiver, -1, mCurrentBankItem.mZJZH,
                    mCurrentBankItem.mYHBM, mCurrentBankItem.mYHZH, mPasswordYH, mPasswordZJ,
                    mCurrentBankItem.mHBDM, mAccountZZ, mCurrentBankItem.mYHFZXDM);
        }
        showProgress("正在请求，请等待...");
        startRequestTimeout();
    }

    // 选择银行与币种
    PbBottomTargetListDialog.DialogcallbackTarget bankDialogCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int idx) {
            selectBank(idx);
        }
    };

    /**
     * The dialog returns a position in currencyNames, not an item index. selectCurrency converts
     * it.
     */
    PbBottomTargetListDialog.DialogcallbackTarget currencyDialogCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int idx) {
            selectCurrency(idx);
        }
    };

    /**
     * 选择银行
     */
    private void selectBank(int idx) {
        if (mBankArray == null || idx < 0 || idx >= mBankArray.size()) {
            return;
        }
        selectedBankIndex = idx;
        mCurrentSelectBankList = mBankArray.get(selectedBankIndex)
                .mBankList;
        // A new bank always starts at its first item, whatever currency was chosen before.
        selectedItemIndex = 0;
        currencyNames.clear();
        if (mCurrentSelectBankList != null
                && selectedItemIndex < mCurrentSelectBankList.size()) {
            mCurrentBankItem = mCurrentSelectBankList.get(selectedItemIndex);
            for (int i = 0; i < mCurrentSelectBankList.size(); i++) {
                String HBDM = mCurrentSelectBankList.get(i).mHBDM;
                if (!TextUtils.isEmpty(HBDM)) {
                    String hbName = PbDataTools.getHBNameFromHBDM(HBDM, "");
                    currencyNames.add(hbName);
                }
            }
        }

        mPwdFlagTransferYZQ = PbSTD.StringToInt(mCurrentBankItem.mYHMMBZ);
        mPwdFlagTransferQZY = PbSTD.StringToInt(mCurrentBankItem.mZJMMBZ);
        yeQueryPwdFlag = PbSTD.StringToInt(mCurrentBankItem.mYECXMMBZ);

        updateBankView();
    }

    /**
     * 选择币种
     */
    private void selectCurrency(int idx) {
        if (mCurrentSelectBankList == null || idx < 0 || idx >= mCurrentSelectBankList.size()) {
            return;
        }
        // idx refers to currencyNames, which skips items with an empty mHBDM.
        int itemIdx = -1;
        for (int i = 0, n = 0; i < mCurrentSelectBankList.size(); i++) {
            if (!TextUtils.isEmpty(mCurrentSelectBankList.get(i).mHBDM)) {
                if (n == idx) {
                    itemIdx = i;
                    break;
                }
                n++;
            }
        }
        if (itemIdx < 0) {
            return;
        }
        selectedItemIndex = itemIdx;
        mCurrentBankItem = mCurrentSelectBankList.get(selectedItemIndex);
        mPwdFlagTransferYZQ = PbSTD.StringToInt(mCurrentBankItem.mYHMMBZ);
        mPwdFlagTransferQZY = PbSTD.StringToInt(mCurrentBankItem.mZJMMBZ);
        yeQueryPwdFlag = PbSTD.StringToInt(mCurrentBankItem.mYECXMMBZ);
        updateBankView();
        // Only the PbTradeToBankFragment page refreshes the available funds when the currency
        // changes, through a 6012 request in slot 5.
        if (this instanceof PbTradeToBankFragment) {
            requestZJ();
        }
    }

    /**
     * Uses the bank list already cached in the trade data when it has entries. Otherwise it
     * requests the list at most once per second. The 6200 reply resets lastBankRequestTime to 0,
     * so the next call can request again at once.
     */
    protected void requestBankInfo() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null) {
            return;
        }
        List<PbTradeBankItem> yhList = data.GetYHZH();
        if (yhList == null || yhList.isEmpty()) {
            if (lastBankRequestTime == 0
                    || System.currentTimeMillis() - lastBankRequestTime > 1000) {
                requestNos[0] = PbJYDataManager.getInstance().Request_YHZH(mOwner, mReceiver, data.cid);
                lastBankRequestTime = System.currentTimeMillis();
            }
        } else {
            refreshBankList();
        }
    }

    /**
     * Requests the available funds in the current item's currency. The 6012 reply comes back
     * either as a 1000 message matched against slot 5, or as a 1002 message that only the
     * PbTradeToBankFragment page uses.
     */
    protected void requestZJ() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null) {
            return;
        }
        if (mCurrentBankItem != null) {
            requestNos[5] = PbJYDataManager.getInstance().Request_Money(data.cid, mOwner, mReceiver, mCurrentBankItem.mHBDM, "2");
        }
    }

    /**
     * 0 means the throttle in requestBankInfo is open. Otherwise it holds the time of the last
     * bank-list request.
     */
    long lastBankRequestTime = 0;

    /**
     * Groups the flat account list by mYHBM, compared without regard to case, copying each item
     * into a new PbTradeBankItem. Items with an empty mYHBM never match and each becomes its own
     * bank. For example, codes X, x, Y give two banks, the first holding two items. It then
     * reselects the stored indexes, rebuilds currencyNames and reloads the flags, but does not
     * redraw; callers follow it with updateBankView.
     */
    private void refreshBankList() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null) {
            return;
        }
        List<PbTradeBankItem> yhList = data.GetYHZH();
        if (yhList == null) {
            return;
        }
        int count = yhList.size();
        mBankArray.clear();
        bankNames.clear();
        currencyNames.clear();
        for (int i = 0; i < count; i++) {
            PbTradeBankItem item = yhList.get(i);

            int j;
            for (j = 0; j < mBankArray.size(); j++) {
                PbTradeBankInfo info = mBankArray.get(j);
                if (!TextUtils.isEmpty(item.mYHBM)
                        && item.mYHBM.equalsIgnoreCase(info.mYHBM)) {
                    PbTradeBankItem clone = new PbTradeBankItem();
                    clone.copy(item);
                    info.mBankList.add(clone);
                    break;
                }
            }

            // When the inner loop ran to the end without a break, no bank with this code exists
            // yet, so a new PbTradeBankInfo is started and its name is added to bankNames at the
            // same position.
            if (j == mBankArray.size())// 未找到
            {
                PbTradeBankInfo info = new PbTradeBankInfo();
                info.mYHBM = item.mYHBM;
                info.mYHMC = item.mYHMC;
                PbTradeBankItem clone = new PbTradeBankItem();
                clone.copy(item);
                info.mBankList.add(clone);
                bankNames.add(info.mYHMC);
                mBankArray.add(info);
            }
        }
        // The selected list is taken again only when the stored index still fits the rebuilt
        // array.
        if (mBankArray != null && selectedBankIndex < mBankArray.size()) {
            mCurrentSelectBankList = mBankArray.get(selectedBankIndex).mBankList;
        }

        if (mCurrentSelectBankList != null && selectedItemIndex < mCurrentSelectBankList.size()) {
            mCurrentBankItem = mCurrentSelectBankList.get(selectedItemIndex);
            for (int i = 0; i < mCurrentSelectBankList.size(); i++) {
                String HBDM = mCurrentSelectBankList.get(i).mHBDM;
                if (!TextUtils.isEmpty(HBDM)) {
                    String hbName = PbDataTools.getHBNameFromHBDM(HBDM, "");
                    currencyNames.add(hbName);
                }
            }
        }

        // The flags are reloaded from whatever mCurrentBankItem holds after the reselection above.
        mPwdFlagTransferYZQ = PbSTD.StringToInt(mCurrentBankItem.mYHMMBZ);
        mPwdFlagTransferQZY = PbSTD.StringToInt(mCurrentBankItem.mZJMMBZ);
        yeQueryPwdFlag = PbSTD.StringToInt(mCurrentBankItem.mYECXMMBZ);
    }

    /**
     * Shows the value of key 224 in the balance label only when key 206 equals "4". A null row, a
     * different status or an empty balance shows the submitted message instead.
     * PbSTD.subZeroAndDot formats the value before it is displayed.
     */
    private void applyTransferBalance(JSONObject transferBalance) {
        if (transferBalance == null) {
            showMessage("请求已提交，请到当日流水中查看");
            return;
        }
        String status = transferBalance.getAsString("206");
        if (TextUtils.isEmpty(status) || !String.valueOf('4').equals(status)) {
            showMessage("请求已提交，请到当日流水中查看");
            return;
        }
        String balanceAvailable = transferBalance.getAsString("224");
        if (!TextUtils.isEmpty(balanceAvailable)) {
            balanceAvailable = PbSTD.subZeroAndDot(balanceAvailable);
            mPbTv_KZZJ.setText(balanceAvailable);
        } else {
            showMessage("请求已提交，请到当日流水中查看");
        }
    }

    /**
     * When key 200 has a value, the reply is shown only as the submitted message with that value
     * as the flow number. Without it, key 224 fills the balance label, or the submitted message is
     * shown if key 224 is empty too.
     */
    private void applyQueryBalance(JSONObject bankBalance) {
        if (bankBalance == null) {
            showMessage("请求已提交，请到当日流水中查看");
            return;
        }
        String requestId = bankBalance.getAsString("200");
        String balance = bankBalance.getAsString("222");
        String balanceAvailable = bankBalance.getAsString("224");
        if (TextUtils.isEmpty(requestId)) {
            if (!TextUtils.isEmpty(balanceAvailable)) {
                balanceAvailable = PbSTD.subZeroAndDot(balanceAvailable);
                mPbTv_KZZJ.setText(balanceAvailable);
            } else {
                showMessage("请求已提交，请到当日流水中查看");
            }
        } else {
            showMessage(String.format("请求已提交，请到当日流水中查看[流水号：%s]", requestId));
        }
    }

    /**
     * Reads key 95. Unlike the other two handlers, it writes the label even when the value is
     * empty, which blanks it. A null row leaves the label untouched.
     */
    private void applyAvailableBalance(JSONObject bankBalance) {
        if (bankBalance != null) {
            String balanceAvailable = bankBalance.getAsString("95");
            if (!TextUtils.isEmpty(balanceAvailable)) {
                balanceAvailable = PbSTD.subZeroAndDot(balanceAvailable);
            }
            mPbTv_KZZJ.setText(balanceAvailable);
        }
    }

    /**
     * Sets the base page's titles and hint, shows the balance-query link, and binds the confirm
     * button to processTransfer(true).
     */
    protected void initBankView() {
        mPbTv_ZZTitle.setText(R.string.IDS_ZhuanRuJinE);
        mPbEdit_ZhuanRuJinE.setHint(R.string.IDS_ZhuanRuJinE_Hint);

        mPbTv_KZZJTitle.setText(R.string.IDS_YinHangKeZhuanZiJin);
        mPbTv_ChaXunYE.setVisibility(View.VISIBLE);

        mPbBtn_Confirm.setText(R.string.IDS_QueRenZhuanRu);
        mPbBtn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTransfer(true);
            }
        });
    }

    /**
     * Redraws the labels from mCurrentBankItem. The bank name shows "无" when empty. An account
     * longer than four characters shows its last four in the 尾号 form: "6222001234567890" becomes
     * "(尾号7890)", while "1234" stays "(1234)". The currency name also shows "无" when empty.
     */
    protected void updateBankView() {
        if (TextUtils.isEmpty(mCurrentBankItem.mYHMC)) {
            mPbTv_BankName.setText("无");
            mPbTv_BankAccount.setText("");
        } else {
            mPbTv_BankName.setText(mCurrentBankItem.mYHMC);
        }

        if (TextUtils.isEmpty(mCurrentBankItem.mYHZH)) {
            mPbTv_BankAccount.setText("");
        } else {
            int size = mCurrentBankItem.mYHZH.length();
            String account;
            if (size > 4) {
                account = "(尾号" + mCurrentBankItem.mYHZH.substring(size - 4)
                        + ")";
            } else {
                account = "(" + mCurrentBankItem.mYHZH + ")";
            }
            mPbTv_BankAccount.setText(account);
        }

        if (TextUtils.isEmpty(mCurrentBankItem.mHBDM)) {
            mPbTv_BiZhong.setText("无");
        } else {
            mPbTv_BiZhong.setText(PbDataTools.getHBNameFromHBDM(
                    mCurrentBankItem.mHBDM, ""));
        }

        // Password rows follow the flag of the page's direction: 1 and 6 show both, 4 only the fund
        // row, 5 only the bank row, 0 and 7 neither. Any other value leaves the visibility unchanged.
        switch (this instanceof PbTradeToBankFragment ? mPwdFlagTransferQZY : mPwdFlagTransferYZQ) {
            case 0x01:
            case 0x06:
                // 资金密码和银行密码都需要
                mPbRl_zjmm.setVisibility(View.VISIBLE);
                mPbRl_yhmm.setVisibility(View.VISIBLE);

                mLine_YHMM.setVisibility(View.VISIBLE);
                mLine_ZJMM.setVisibility(View.VISIBLE);
                break;
            case 0x04:
                // 只有资金密码
                mPbRl_zjmm.setVisibility(View.VISIBLE);
                mLine_ZJMM.setVisibility(View.VISIBLE);

                mPbRl_yhmm.setVisibility(View.GONE);
                mLine_YHMM.setVisibility(View.GONE);
                break;
            case 0x05:
                // 只有银行密码
                mPbRl_zjmm.setVisibility(View.GONE);
                mLine_ZJMM.setVisibility(View.GONE);

                mPbRl_yhmm.setVisibility(View.VISIBLE);
                mLine_YHMM.setVisibility(View.VISIBLE);
                break;
            case 0x00:
            case 0x07:
                // 不需要密码
                mPbRl_zjmm.setVisibility(View.GONE);
                mPbRl_yhmm.setVisibility(View.GONE);
                mLine_YHMM.setVisibility(View.GONE);
                mLine_ZJMM.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void showMessage(String msg) {
        // Returns when the activity is destroyed or finishing, so no dialog is shown on it. One
        // alert is reused: while it is showing, only its text is replaced, so a second alert never
        // stacks on top.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }

        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }

        if(alertDialog.isShowing()) {
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("提示")
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * preHandleMessage filters first. The Bundle's moduleId, functionNO and requestNO then pick
     * the branch. Under what 1000 and module 90002, each reply is acted on only when its requestNO
     * equals the number stored in its slot when the request was sent, so replies to replaced
     * requests are ignored. The 6200 bank-list reply is not matched this way.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if(!preHandleMessage(msg)) {
                return;
            }

            JSONObject jData = (JSONObject) bundle.get("jData");
            int moduleId = bundle.getInt("moduleId");
            int functionNO = bundle.getInt("functionNO");
            int result = bundle.getInt("reservId");
            int status = bundle.getInt("status");
            int requestNO = bundle.getInt("requestNO");

            switch (msg.what) {
                case 1000:
                    if (moduleId == 90002) {
                        if (6200 == functionNO) {
                            // 银行账号查询
                            lastBankRequestTime = 0;
                            if (jData == null) {
                                showMessage("请求返回数据失败！");
                                return;
                            }
                            // Every branch reads errors the same way: key 1 is parsed as an int
                            // and a negative value means failure, with key 2 as the message. Most
                            // branches fall back to a local default when key 2 is empty.
                            int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                            String error = (String) jData.get("2");
                            boolean showError = false;
                            if (errorNO < 0) {
                                showError = true;
                                if (TextUtils.isEmpty(error)) {
                                    error = "查询银行信息失败！";
                                }
                            }
                            if (showError) {
                                showMessage(error);
                            } else {
                                // On success, the list now cached in the trade data is grouped
                                // again and the labels are redrawn.
                                refreshBankList();
                                updateBankView();
                            }
                        } else if (6203 == functionNO) {
                            if (requestNos[2] == requestNO) {
                                closeProgress();
                                cancelRequestTimeout();
                                if (jData == null) {
                                    showMessage("请求返回数据失败！");
                                    return;
                                }
                                int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                                String error = (String) jData.get("2");
                                boolean showError = false;
                                if (errorNO < 0) {
                                    showError = true;
                                    if (TextUtils.isEmpty(error)) {
                                        error = "查询余额失败！";
                                    }
                                }
                                if (showError) {
                                    showMessage(error);
                                } else {
                                    //银行余额
                                    JSONArray datas = (JSONArray) jData.get("data");
                                    if (datas != null && datas.size() > 0) {
                                        applyQueryBalance((JSONObject) datas.get(0));
                                    }
                                }
                            }
                        } else if (6012 == functionNO) {
                            if (requestNos[5] == requestNO) {
                                closeProgress();
                                cancelRequestTimeout();
                                // A missing body ends this branch silently. An error is shown with
                                // key 2 as it stands, with no default text.
                                if (jData == null) {
                                    return;
                                }
                                int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                                String error = (String) jData.get("2");
                                boolean showError = false;
                                if (errorNO < 0) {
                                    showError = true;
                                }
                                if (showError) {
                                    showMessage(error);
                                } else {
                                    // 可转资金
                                    JSONArray datas = (JSONArray) jData.get("data");
                                    if (datas != null && datas.size() > 0) {
                                        applyAvailableBalance((JSONObject) datas.get(0));
                                    }
                                }
                            }
                        } else if (6205 == functionNO) {
                            if (requestNos[3] == requestNO) {
                                closeProgress();
                                cancelRequestTimeout();
                                if (jData == null) {
                                    showMessage("请求已提交，请到当日流水中查看");
                                    return;
                                }
                                int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                                String error = (String) jData.get("2");
                                boolean showError = false;
                                if (errorNO < 0) {
                                    showError = true;
                                    // A fixed suffix is added to the server message or to an empty
                                    // string, so the flow error always has text.
                                    error = (error == null ? "" : error) + " 查询流水失败，请到当日流水中查看";
                                }
                                if (showError) {
                                    showMessage(error);
                                } else {
                                    // 转账流水
                                    JSONArray datas = (JSONArray) jData.get("data");
                                    if (datas != null && datas.size() > 0) {
                                        applyTransferBalance((JSONObject) datas.get(0));
                                    } else {
                                        showMessage("请求已提交，请到当日流水中查看");
                                    }
                                }
                            }
                        } else if (6202 == functionNO) {
                            // 银行转入
                            if (requestNos[1] == requestNO) {
                                closeProgress();
                                cancelRequestTimeout();
                                if (jData == null) {
                                    showMessage("请求返回数据失败！");
                                    return;
                                }
                                int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                                String error = (String)jData.get("2");
                                boolean showError = false;
                                if (errorNO < 0) {
                                    showError = true;
                                    if (TextUtils.isEmpty(error)) {
                                        error = "转账失败！";
                                    }
                                }

                                if (showError) {
                                    showMessage(error);
                                } else {
                                    // Inputs are cleared only on success. A failed transfer keeps
                                    // the typed amount and passwords for another try.
                                    clearInputs();

                                    JSONArray ja = (JSONArray) jData.get("data");
                                    String flow = "";
                                    JSONObject bankBalance = null;
                                    if (ja != null && ja.size() > 0) {
                                        bankBalance = (JSONObject) ja.get(0);
                                        if (bankBalance != null) {
                                            // The value of key 200 in the first data row is shown
                                            // as the flow number when present.
                                            flow = bankBalance.getAsString("200");
                                        }
                                    }
                                    if (!TextUtils.isEmpty(flow)) {
                                        error = String.format("请求已提交，请到当日流水中查看[流水号：%s]", flow);
                                    } else {
                                        error = "请求已提交，请到当日流水查看";
                                    }
                                    showMessage(error);
                                }
                            }
                        } else if (6201 == functionNO) {
                            // 转出到银行
                            if (requestNos[4] == requestNO) {
                                closeProgress();
                                cancelRequestTimeout();
                                if (jData == null) {
                                    showMessage("请求返回数据失败！");
                                    return;
                                }
                                int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                                String error = (String)jData.get("2");
                                boolean showError = false;
                                if (errorNO < 0) {
                                    showError = true;
                                    if (TextUtils.isEmpty(error)) {
                                        error = "转账失败！";
                                    }
                                }

                                if (showError) {
                                    showMessage(error);
                                } else {
                                    // After this transfer the form is cleared and the available
                                    // funds are requested again. requestZJ overwrites slot 5, and
                                    // its 6012 reply updates the label.
                                    clearInputs();
                                    // 查询可转资金
                                    requestZJ();

                                    JSONArray ja = (JSONArray) jData.get("data");
                                    String flow = "";
                                    JSONObject bankBalance = null;
                                    if (ja != null && ja.size() > 0) {
                                        bankBalance = (JSONObject) ja.get(0);
                                        if (bankBalance != null) {
                                            flow = bankBalance.getAsString("200");
                                        }
                                    }
                                    if (!TextUtils.isEmpty(flow)) {
                                        error = String.format("请求已提交，请到当日流水中查看[流水号：%s]", flow);
                                    } else {
                                        error = "请求已提交，请到当日流水查看";
                                    }
                                    showMessage(error);
                                }
                            }
                        }
                    }
                    break;
                case 1002:
                    // 6012 data arriving with what 1002 updates the available funds on the
                    // PbTradeToBankFragment page. No request-number match is needed, and the
                    // progress dialog is left alone.
                    if (msg.what == 1002
                            && moduleId == 90002) {
                        if (6012 == functionNO
                                && PbBankToTradeFragment.this instanceof PbTradeToBankFragment) {
                            if (jData == null) {
                                return;
                            }
                            int errorNO = PbSTD.StringToInt(jData.getAsString("1"));
                            if (errorNO >= 0) {
                                JSONArray datas = (JSONArray) jData.get("data");
                                if (datas != null && datas.size() > 0) {
                                    applyAvailableBalance((JSONObject) datas.get(0));
                                }
                            }
                        }
                    }
                    break;
                // Sent by the timeout timer. Only the dialog is closed; the slot keeps its number,
                // so a reply that arrives later is still handled.
                case NO_REQUEST_WHAT:
                    closeProgress();
                    showMessage("请求超时，请稍后再试！");
                    break;
                // Only 6203 and 6202 replies end the wait when a 1003 arrives. The other requests
                // wait for the 20-second timer.
                case 1003:
                    if (moduleId == 90002) {
                        if (6202 == functionNO || 6203 == functionNO) {
                            closeProgress();
                            cancelRequestTimeout();
                            showMessage("请求超时，请稍后再试！");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onThemeChanged() {
        // Passes the root view to PbViewTools.traversalViewTheme whenever the theme changes.
        PbViewTools.traversalViewTheme((ViewGroup)mView);
    }

    PbTradeQueryYEWindow.QueryYEConfirmInterface queryYEConfirmListener = new PbTradeQueryYEWindow.QueryYEConfirmInterface() {

        @Override
        public void onConfirm(String zijinmima, String yinhangmima, PbTradeBankItem bankInfo) {
            if (queryYEWindow != null) {
                queryYEWindow.dismissWindow();
            }
            if (bankInfo == null || !wtPrehandleTradeConnected()) {
                return;
            }
            requestNos[2] = PbJYDataManager.getInstance().Request_YHYE(mOwner, mReceiver, -1, bankInfo.mZJZH,
                    bankInfo.mYHBM, bankInfo.mYHZH, yinhangmima, zijinmima, bankInfo.mHBDM, bankInfo.mYHFZXDM);
            showProgress("正在请求，请等待...");
            startRequestTimeout();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Replaces any running timer with a new one. After 20 seconds, on the Timer's background
     * thread, it sends NO_REQUEST_WHAT through messageHandler. The task cancels its own Timer, so
     * the timer thread ends after firing once.
     */
    private void startRequestTimeout() {
        cancelRequestTimeout();
        final Timer t = new Timer();
        timeoutTimer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                // Only what is set on this message, so the handler's Bundle reads see default
                // values.
                Message msg = new Message();
                msg.what = PbBankToTradeFragment.NO_REQUEST_WHAT;
                messageHandler.sendMessage(msg);
            }
        }, 20000L);
    }

    /**
     * With no pending timer this only clears the field. Otherwise cancel stops the scheduled task
     * before it runs and purge removes it from the queue.
     */
    private void cancelRequestTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        timeoutTimer = null;
    }

    /**
     * First closes any dialog already shown, which also clears the reference, so a new dialog is
     * built with the new message; the text is set only when the dialog is built. Touch and Back
     * cannot cancel it, so only closeProgress, on a reply or a timeout, removes it.
     */
    protected void showProgress(String msg) {
        if (mActivity == null) {
            return;
        }
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);

            if (!TextUtils.isEmpty(msg)) {
                TextView tx = (TextView) progressDialog.findViewById(R.id.loading_text);
                tx.setText(msg);
            }
            progressDialog.setCanceledOnTouchOutside(false);// 设置窗口之外点击不会关闭窗口
            // 设置点击屏幕或物理按键Back不会关闭对话框
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Only a showing dialog is cancelled, dismissed and released. One that exists but is not
     * showing is kept and reused by showProgress.
     */
    protected void closeProgress() {
        if (mActivity == null) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Checks the connection for the current cid. Every request path returns before starting a
     * progress dialog or timer when this is false.
     */
    protected boolean wtPrehandleTradeConnected() {
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(
                PbJYDataManager.getInstance().getCurrentCid());
    }

    /**
     * initView assigns this page id to mPagerId; being protected, it can be overridden.
     */
    protected int getPageId() {
        return 802020;
    }
}
