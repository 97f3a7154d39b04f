/*
 * Drives the market-data account login screen: it collects an account and password through a
 * custom PbSecurityKeyboard instead of the system soft keyboard, then hands them to PbGlobalData
 * and PbRegisterManager.doLogin. Login outcomes arrive as messages to LoginHandler, which onResume
 * registers with the page's PbUIListener; status 20 leads to onLoginSuccess, status 1 to
 * onLoginError, and message 1003 or the repeating login Timer to onLoginTimeout. The real password
 * is kept in the password field, while the EditText may show one dot per character. While the
 * keyboard is up, the root layout scrolls by calculateScrollDis so the focused input stays
 * visible, and it scrolls back when the keyboard hides.
 */
package com.galrero.pbmobile.hq;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

/**
 * 描述: 行情登录界面
 *
 */
public class PbHQLoginFragment extends PbBaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,PbOnThemeChangedListener {
	private TextView payHqView;
	private CheckBox autoLoginCheckBox;
	PbWebViewTool webViewTool;
	private View contentView;
	// Root layout for scrolling on keyboard show
	private RelativeLayout rootLayout;

	private TextView titleView;
	private EditText accountEdit;
	private EditText passwordEdit;

	private Button loginButton;
	private CheckBox showPasswordCheckBox;
	private CheckBox saveAccountCheckBox;
	private TextView registerHqView;
	private static final String logTag = "PbHQLoginFragment";

	ImageView clearAccountView;
	ImageView clearPasswordView;
	/**
	 * Set when the password clear icon is tapped; while true, toggling the show-password checkbox
	 * leaves the field's text alone.
	 */
	boolean passwordCleared = false;

	private View backView;

	/**
	 * Login timeout in seconds; startLoginTimer multiplies it by 1000 because Timer takes
	 * milliseconds.
	 */
	public static final int LOCAL_TIMEOUT_TIME = 15;

	private Dialog progressDialog;

	private PbAlertDialog alertDialog;

	private String account; // 京港账号
	private String password; // 京港密码
	/**
	 * Repeating timeout checker; a running one is cancelled before a new one is created, and it is
	 * stopped on timeout, error, hide and destroy.
	 */
	private Timer loginTimer;

	/**
	 * Result code passed to setResult when login succeeds and startup data loading starts, before
	 * the hosting activity finishes.
	 */
	public static final int RESULT_OK = 10000;

	// 是否显示密码标记
	private boolean passwordVisible = false;
	/**
	 * Receives login status messages once onResume registers it with the UI listener; it also runs
	 * the scroll runnables and the posted timeout callback, so onDestroy clears it.
	 */
	PbHandler handler = new LoginHandler();
	// 登录结果处理是否完成 标记(防止登录流程重复调用)
	private boolean loginResultHandled = false;
	/**
	 * Created lazily by the first touch on either input and then shared by both fields;
	 * setEditText retargets it to whichever field was touched.
	 */
	private PbSecurityKeyboard securityKeyboard;

	/** XML中最外层父布局的初始位置 **/
	private int defaultScrollY;
	private int scrollDistance;// 根据键盘高度计算当前edit时需要调整的距离
	private EditText scrolledEdit; // 已滚动过的输入框

	/**
	 * Posted when the keyboard shows; scrollDistance must already have been computed by
	 * calculateScrollDis.
	 */
	private final Runnable scrollToInputRunnable = new Runnable() {
		@Override
		public void run() {
			rootLayout.scrollTo(0, scrollDistance);
		}
	};
	/**
	 * Resets scrollDistance and scrolledEdit as well as the scroll position, so the next keyboard
	 * show measures from an unscrolled layout.
	 */
	private final Runnable restoreScrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollDistance = 0;
			scrolledEdit = null;
			rootLayout.scrollTo(0, defaultScrollY);
		}
	};

	/**
	 * Listener for this page id, looked up again on each resume so the handler is registered for
	 * login messages.
	 */
	private PbUIListener uiListener2;

    /**
     * Only the first error after a login attempt is shown; later calls return once
     * loginResultHandled is true, until startLogin clears it. A null payload gives a generic
     * message, while a payload with an empty or missing "Error" shows nothing but still resets the
     * progress and timer.
     */
    private void onLoginError(JSONObject jData) {
	    if (loginResultHandled) return;

        if (jData != null) {
            String msg = jData.getAsString("Error");

            if (msg != null && !msg.isEmpty()) {
                String text = msg + "!";
                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "登录失败!", Toast.LENGTH_SHORT).show();
        }

        resetLoginState();

        loginResultHandled = true;
    }

	/**
	 * 京港登录成功后：1. 保存登录数据 2. 跳转到首页
	 */
	final void onLoginSuccess() {
		// Credentials are written to file only when "save account" is checked and are cleared
		// otherwise; the activity finishes with RESULT_OK only if startDataQuery accepts this page
		// id, else the screen stays open with a toast.
		Toast.makeText(mActivity, "行情服务准备就绪...", Toast.LENGTH_SHORT).show();

		PbGlobalData.getInstance().setHQAccLogin(true);
		if (saveAccountCheckBox.isChecked()) {
			PbGlobalData.getInstance().saveJGAccInfoToFile(account, password);
		} else {
			PbGlobalData.getInstance().clearJGAccInfoInFile();
		}
		PbGlobalData.getInstance().setIsSaveLoginHQInfo(saveAccountCheckBox.isChecked());

		PbGlobalData.getInstance().setIsAutoLoginHQ(autoLoginCheckBox.isChecked());
		// 登录成功后跳转之前先处理之前缓存的港股选股数据
		this.clearHKTradeData();
		// 登录港股账号成功后，需要调整自选股数据类型
		PbNewSelfDataManager.getInstance().init();

		closeProgress();
		if (PbStartupDataQuery.getInstance().startDataQuery(mPagerId)) {
			mActivity.setResult(RESULT_OK);
			mActivity.finish();
		} else {
			// 行情组件加载失败提示
			Toast.makeText(mActivity, "行情组件加载失败！", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Only for the HK outer-market mode: for every already logged-in user of login type "9", drops
     * the cached option list and search stock list of that user's current trade data, skipping
     * null users and missing trade data.
     */
    private void clearHKTradeData() {
        if (!PbGlobalData.getInstance().isHKWaiPan()) return;

        ArrayList<PbUser> list = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("9");

        for (int i = 0;list != null && i < list.size(); i++) {
            PbUser user = list.get(i);
            if (user == null) continue;
            int cid = user.getCid();
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
            if (tradeData != null) {
                tradeData.SetOptionList4(null);
                tradeData.resetSearchStockList();
            }
        }
    }

	/**
	 * mBaseHandler is set to this fragment's handler before initViews runs, because initViews
	 * builds the PbWebViewTool from mBaseHandler; account and password start empty on every
	 * inflate.
	 */
	@Override
	public View initView() {
		contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.pb_hq_login_fragment, null);
		mPagerId = 801704;
		mBaseHandler = handler;
		account = "";
		password = "";
		// 禁止截屏
		PbActivityUtils.screenSecureForFragment(this);
		initViews();
		applyHeadTheme();
		return contentView;
	}

	/**
	 * Recolours the header background and title from the current theme; called on inflate and
	 * again from onThemeChanged.
	 */
	private void applyHeadTheme() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView,R.id.ind_hq_login_head,"c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_public_head_middle_name,"c_1_4");
	}

	/**
	 * 隐藏系统键盘
	 * 
	 * @param editText
	 */
	public void hideSysSoftInputMethod(EditText editText) {
		// Only hides the system keyboard when the input method manager reports it is active for
		// this window.
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows the clear icon only while the account text is non-empty, and replaces the system
	 * keyboard with the security keyboard on touch.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initAccountField() {
		accountEdit = (EditText) contentView.findViewById(R.id.edit_zhanghu);
		accountEdit.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (clearAccountView == null)
					return;
				if (TextUtils.isEmpty(s.toString())) {
					clearAccountView.setVisibility(View.GONE);
				} else {
					clearAccountView.setVisibility(View.VISIBLE);
				}
			}
		});

		// 触发弹出键盘
		accountEdit.setOnTouchListener((view, event) -> {
            // Only ACTION_UP opens the keyboard; returning true consumes every touch event, so the
            // EditText's own touch handling never runs.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                accountEdit.requestFocus();
                hideSoftInputMethod(accountEdit);

                if (null == securityKeyboard) {
                    securityKeyboard = new PbSecurityKeyboard(mActivity)
                            .build();
                    PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                }
                bindKeyboardStateListener(securityKeyboard);
                securityKeyboard.setEditText(accountEdit);
                securityKeyboard.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);
            }
            return true;
        });
	}

	/**
	 * Same pattern as the account field, but the keyboard runs in password mode and reports each
	 * keystroke back so the password field holds the real text.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initPasswordField() {
		passwordEdit = (EditText) contentView.findViewById(R.id.edit_mima);
		passwordEdit.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (clearPasswordView == null)
					return;

				if (TextUtils.isEmpty(s.toString())) {
					clearPasswordView.setVisibility(View.GONE);
				} else {
					clearPasswordView.setVisibility(View.VISIBLE);
				}
			}
		});

		// 触发弹出键盘
		passwordEdit.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                passwordEdit.requestFocus();
                hideSoftInputMethod(passwordEdit);

                // Reads the checkbox at each touch so the keyboard shows plain text or dots to
                // match the current toggle.
                passwordVisible = showPasswordCheckBox.isChecked();

                if (null == securityKeyboard) {
                    securityKeyboard = new PbSecurityKeyboard(mActivity)
                            .build();
                    PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                }
                bindKeyboardStateListener(securityKeyboard);
                // setVariableInitValue seeds the keyboard with the stored password so further
                // keystrokes extend it; onKeyDown replaces the password field with the full
                // current input value.
                securityKeyboard.setEditText(passwordEdit)
                        .setIsPasswordType(true)
                        .setPasswordVisibility(passwordVisible)
                        .setVariableInitValue(password)
                        .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {

                            @Override
                            public void onKeyDown(String inputValue) {
                                password = inputValue;
                            }
                        });
                securityKeyboard.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);
            }
            return true;
        });
	}

	/**
	 * Only PbSecurityKeyboard instances get the listener; for a null keyboard or null handler
	 * nothing is bound, so the layout will not scroll.
	 */
	private void bindKeyboardStateListener(final PopupWindow keyboard) {
		if (keyboard == null || handler == null) {
			return;
		}

		if (keyboard instanceof PbSecurityKeyboard) {
			((PbSecurityKeyboard)keyboard).setOnStateChangedListener((isShowing, editedEdit) -> onKeyboardStateChanged(isShowing, editedEdit, keyboard));
		}
	}

	/**
	 * On show, any pending restore is cancelled before the scroll is posted, so hiding and
	 * re-showing in quick succession while switching fields does not snap the layout back; on
	 * hide, the restore waits 100 ms.
	 */
	private void onKeyboardStateChanged(boolean isShowing, EditText editedEdit, PopupWindow keyboard) {
		if (isShowing) {
			// Keyboard showing stuff here
			scrollDistance = calculateScrollDis(keyboard, editedEdit);
			// remove previously scheduled runnables, to prevent cases like rapid switching of edit fields
			handler.removeCallbacks(restoreScrollRunnable);
			handler.post(scrollToInputRunnable);
		} else {
			// Keyboard hiding stuff here
			handler.postDelayed(restoreScrollRunnable, 100);
		}
	}

	/**
	 * Suppresses the system keyboard for this field: on API 16+ it invokes
	 * setShowSoftInputOnFocus(false) by reflection, on API 14-15 setSoftInputShownOnFocus(false),
	 * and below 14 it sets the input type to TYPE_NULL.
	 */
	public void hideSoftInputMethod(EditText ed) {
		hideSysSoftInputMethod(ed);
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String methodName = null;
		if (Build.VERSION.SDK_INT >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (Build.VERSION.SDK_INT >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			ed.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(ed, false);
			} catch (NoSuchMethodException e) {
				// If the method is missing, TYPE_NULL is the fallback that keeps the system
				// keyboard from opening; the other reflection failures are only logged.
				ed.setInputType(InputType.TYPE_NULL);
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
	 * Becoming visible wipes the inputs and then refills them from saved credentials; becoming
	 * hidden closes the progress dialog and stops the timeout so it cannot fire on a hidden page.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (!hidden) {
			clearInputs();
			restoreSavedCredentials();
		} else {
			closeProgress();
			stopLoginTimer();
		}
	}

	/**
	 * Registering the handler here is what routes login status messages to LoginHandler; saved
	 * credentials are restored only when the fragment is visible.
	 */
	@Override
	public void onResume() {

		super.onResume();
		PbUIManager.getInstance().registerTop(mPagerId);
		uiListener2 = PbUIManager.getInstance().getUIListener(mPagerId);
		if (uiListener2 != null) {
			uiListener2.regHandler(handler);
		}

		if (!isHidden()) {
			restoreSavedCredentials();
			hideSoftInputMethod(accountEdit);
		}
	}

	/**
	 * 初始化常用公共内容:
	 */
	private void initViews() {
		// 标题
		titleView = (TextView) contentView
				.findViewById(R.id.tv_public_head_middle_name);
		// Setup order matters: rootLayout must exist before the input fields' touch handlers use
		// it, and showPasswordCheckBox must exist before initPasswordField's touch handler reads
		// it.
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.IDS_hqdl);
		// 返回
		backView = contentView.findViewById(R.id.img_public_head_left_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.root_view);
		rootLayout.setOnClickListener(rootClickListener);
		// Taken as the scroll position restoreScrollRunnable returns to after the keyboard hides.
		defaultScrollY = rootLayout.getTop();

		// 账号
		initAccountField();
		clearAccountView = (ImageView) contentView
				.findViewById(R.id.iv_zhanghu_clear);
		clearAccountView.setOnClickListener(this);

		// 密码
		clearPasswordView = (ImageView) contentView
				.findViewById(R.id.iv_mima_clear);
		clearPasswordView.setOnClickListener(this);

		showPasswordCheckBox = (CheckBox) contentView
				.findViewById(R.id.cb_mima_display);
		passwordVisible = showPasswordCheckBox.isChecked();
		showPasswordCheckBox.setOnCheckedChangeListener(this);
		initPasswordField();
		// 交易登录按钮
		loginButton = (Button) contentView.findViewById(R.id.btn_trade_login);
		loginButton.setOnClickListener(this);

		saveAccountCheckBox = (CheckBox) contentView
				.findViewById(R.id.cb_save_zhanghu);
		saveAccountCheckBox.setOnCheckedChangeListener(this);

		autoLoginCheckBox = (CheckBox) contentView
				.findViewById(R.id.cb_auto_login);
		autoLoginCheckBox.setOnCheckedChangeListener(this);

		payHqView = (TextView) contentView.findViewById(R.id.btn_pay_for_hq);
		// The buy and register links appear only when both their title and URL are configured;
		// otherwise the view is hidden and has no click listener.
		String waiPanBuyHQBtnTitle = PbHQConfigJson.getInstance().getWaiPanBuyHQBtnTitle();
		String waiPanBuyHQURl = PbHQConfigJson.getInstance().getWaiPanBuyHQUrl();
		if (!TextUtils.isEmpty(waiPanBuyHQURl) && !TextUtils.isEmpty(
				waiPanBuyHQBtnTitle)) {

			payHqView.setVisibility(View.VISIBLE);
			payHqView.setText(waiPanBuyHQBtnTitle);

			payHqView.setOnClickListener(this);
		} else {
			payHqView.setVisibility(View.GONE);
		}

		registerHqView = (TextView)contentView.findViewById(R.id.btn_register_hq);
		String waiPanRegisterBtnTitle = PbHQConfigJson.getInstance().getWaiPanRegisterBtnTitle();
		String waiPanRegisterHqUrl = PbHQConfigJson.getInstance().getWaiPanRegisterHqUrl();
		if (!TextUtils.isEmpty(waiPanRegisterBtnTitle) && !TextUtils.isEmpty(waiPanRegisterHqUrl)) {
			registerHqView.setVisibility(View.VISIBLE);
			registerHqView.setText(waiPanRegisterBtnTitle);

			registerHqView.setOnClickListener(this);
		} else {
			registerHqView.setVisibility(View.GONE);
		}

		webViewTool = new PbWebViewTool(mBaseHandler);
	}

	/**
	 * Login reads the account from the EditText but the password from the password field, because
	 * the password EditText may hold dots rather than the real text.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btn_trade_login) {
			account = accountEdit.getText().toString();
			if (!validateInput())
				return;

			startLogin();
		} else if (viewId == R.id.iv_zhanghu_clear) {
			accountEdit.setText("");
			accountEdit.requestFocus();
		} else if (viewId == R.id.iv_mima_clear) {
			// Clearing the password resets both the EditText and the password field, and sets
			// passwordCleared so the show-password toggle does not write the old value back.
			passwordEdit.setText("");
			password = "";
			passwordEdit.requestFocus();
			passwordCleared = true;
		} else if (viewId == R.id.btn_pay_for_hq) {
			webViewTool.jumpToNative(mActivity,
					PbHQConfigJson.getInstance().getWaiPanBuyHQUrl());
		} else if (viewId == R.id.btn_register_hq) {
			webViewTool.jumpToNative(mActivity,PbHQConfigJson.getInstance().getWaiPanRegisterHqUrl());
		} else if (viewId == R.id.img_public_head_left_back) {
			if (mActivity != null) {
				mActivity.finish();
			}
		}
	}

	/**
	 * A second attempt while already logged in only shows a dialog. Otherwise the progress dialog
	 * and timeout start before the credentials go to PbGlobalData and doLogin(false) runs, and
	 * loginResultHandled is then reset so the next error will be shown.
	 */
	private void startLogin() {
		if (PbGlobalData.getInstance().isHQAccLogin()) {
			showMessageDialog("行情已登录!");
			return;
		}

		showProgress();
		startLoginTimer();

		PbGlobalData.getInstance().setJGAccount(account);
		PbGlobalData.getInstance().setJGPwd(password);

		PbRegisterManager.getInstance().doLogin(false);

		// 重置登录结果处理状态
		loginResultHandled = false;
	}

	/**
	 * Account is checked before password, so only one dialog shows at a time; each dialog's
	 * confirm button clears the matching EditText, and false stops the login.
	 */
	private boolean validateInput() {
		if (account == null || account.length() == 0) {
			PbAlertDialog accountDialog = new PbAlertDialog(
					mActivity).builder();

			accountDialog.setTitle("提示").setMsg("账号不能为空!")
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							accountEdit.setText("");
						}
					}).show();

			return false;
		}

		if (password == null || password.length() == 0) {
			PbAlertDialog passwordDialog = new PbAlertDialog(
					mActivity).builder();

			passwordDialog.setTitle("提示").setMsg("密码不能为空!")
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							passwordEdit.setText("");
						}
					}).show();
			return false;
		}

		return true;
	}

	/**
	 * Clears both the visible text and the account and password fields, so a later restore sees
	 * empty inputs and refills them.
	 */
	private void clearInputs() {
		accountEdit.setText("");
		passwordEdit.setText("");
		account = "";
		password = "";
	}

	/**
	 * Only empty inputs are filled, so text the user has typed is kept. Checkbox states are synced
	 * from global settings even when saving is off.
	 */
	private void restoreSavedCredentials() {
		boolean saveLoginHQInfo = PbGlobalData.getInstance().isSaveLoginHQInfo();
		if (saveLoginHQInfo) {
			if (TextUtils.isEmpty(accountEdit.getText().toString())) {
				account = PbGlobalData.getInstance().getJGAccount();
				accountEdit.setText(account);
				accountEdit.setSelection(account.length());
			}

			if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			    password = PbGlobalData.getInstance().getJGPwd();

                // The stored password is shown masked: a 6-character password becomes 6 dots,
                // while the password field keeps the real text for login.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < password.length(); i++) {
                    sb.append("●");
                }
                passwordEdit.setText(sb.toString());
                passwordEdit.setSelection(sb.length());
			}
		}

		saveAccountCheckBox.setChecked(saveLoginHQInfo);
		autoLoginCheckBox.setChecked(PbGlobalData.getInstance().isAutoLoginHQ());
	}

	/**
	 * Keeps the rule that auto-login implies save-account: unchecking save also unchecks
	 * auto-login, and checking auto-login also checks save. Each programmatic setChecked re-enters
	 * this method, but the second pass changes nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == showPasswordCheckBox.getId()) {
			if (password != null) {
				// After the clear icon is used, toggling visibility returns without rewriting the
				// field.
				if(passwordCleared){
					return;
				}
				StringBuilder sb = new StringBuilder();
				if (isChecked) {
					sb.append(password);
				} else {
                    for (int i = 0; i < password.length(); i++) {
                        sb.append("●");
                    }
				}
				passwordEdit.setText(sb.toString());
				passwordEdit.setSelection(passwordEdit.getText().length());
			}
		} else if (buttonView.getId() == saveAccountCheckBox.getId()) {
			if (!isChecked) {
				autoLoginCheckBox.setChecked(false);
			}
		} else if (buttonView.getId() == autoLoginCheckBox.getId()){
			if (isChecked){
				saveAccountCheckBox.setChecked(true);
			}
		}
	}

	/**
	 * 登录等待对话框
	 */
	protected void showProgress() {
		// closeProgress first dismisses and nulls a showing dialog, so a fresh one is built; a
		// non-null dialog that is not showing is reused.
		closeProgress();

		if (progressDialog == null) {
			progressDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
			progressDialog.setContentView(R.layout.pb_list_loading);

			final TextView title = (TextView) progressDialog
					.findViewById(R.id.loading_text);
			title.setText("登录中，请稍候......");
			progressDialog.setCancelable(false);
			// The dialog cannot be cancelled, so Back is routed to onProgressKeyDown instead.
			progressDialog.setOnKeyListener((di, i, event) -> onProgressKeyDown(di, i, event));
		}
		progressDialog.show();
	}

	/**
	 * Back pressed while login is in progress exits the whole app through
	 * PbActivityStack.AppExit(true); other keys are left for default handling.
	 */
	private static boolean onProgressKeyDown(DialogInterface di, int i, KeyEvent event) {
		if (i == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			PbActivityStack.getInstance().AppExit(
					true);
			return true;
		}
		return false;
	}

	/**
	 * The dialog is only dropped when it is showing; a non-showing dialog stays for reuse by
	 * showProgress.
	 */
	protected void closeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Stops both pieces of in-flight login state without showing any message.
	 */
	private void resetLoginState() {
		closeProgress();
		stopLoginTimer();
	}

	/**
	 * Same cleanup as a timeout but with a network-error message.
	 */
	private void onLoginNetworkError() {
		closeProgress();
		stopLoginTimer();
		showMessageDialog("网络请求异常,请检测网络!");
	}

	/**
	 * Reached from the timer or from message 1003; stopping the timer here also stops the
	 * repeating checks.
	 */
	final void onLoginTimeout() {
		closeProgress();
		stopLoginTimer();
		showMessageDialog("网络请求超时!");
	}

	/**
	 * One dialog is reused: if it is already showing, only its text is replaced, so several
	 * failures in a row update one dialog instead of stacking them.
	 */
	private void showMessageDialog(String message) {
		if (alertDialog == null) {
			alertDialog = new PbAlertDialog(mActivity).builder();
		}
		if (alertDialog.isShowing()) {
			alertDialog.setMsg(message);
		} else {
			alertDialog
					.setTitle("提示")
					.setMsg(message)
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Confirming any message wipes the stored credentials and the password
							// text, so the user must enter the password again.
							account = "";
							password = "";
							passwordEdit.setText("");
						}
					}).show();

		}
	}

	/**
	 * 登录超时检测
	 */
	public void startLoginTimer() {
		// First check fires after 15 s and then every 15 s until stopped. The check runs on the
		// Timer thread but onLoginTimeout is posted to handler so UI work happens on the handler's
		// thread, and it fires only while PbGlobalData reports no market-data login.
		stopLoginTimer();
		loginTimer = new Timer();
		loginTimer.schedule(new TimerTask() { // 定时器
			@Override
			public void run() {
				// 判断是否有登录结果

				if (!PbGlobalData.getInstance().isHQLogin()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLoginTimeout();
						}
					});
				}
			}
		}, LOCAL_TIMEOUT_TIME * 1000, LOCAL_TIMEOUT_TIME * 1000);
	}

	/**
	 * Safe to call repeatedly; loginTimer is nulled even when it was never started.
	 */
	public void stopLoginTimer() {
		if (loginTimer != null) {
			loginTimer.cancel();
		}
		loginTimer = null;
	}

	/**
	 * Tapping the root background posts restoreScrollRunnable, so the layout scrolls back to its
	 * start position.
	 */
	private View.OnClickListener rootClickListener = this::onRootClicked;

	private void onRootClicked(View v) {
		handler.post(restoreScrollRunnable);
	}

	/**
	 * 计算键盘遮挡时候，页面按钮滚动的距离
	 *
	 * @param securityKeyboard 键盘控件
	 * @param edit 当前Edit控件
	 */
	public int calculateScrollDis(PopupWindow securityKeyboard, EditText edit) {
		// Repeating a show for the same field reuses the last distance; only a new field is
		// measured. Returns 0 when the field is already clear of the keyboard by more than one
		// login item height.
		if (scrolledEdit == edit || edit == null) {
			return scrollDistance;
		} else if (edit != scrolledEdit) {
			scrolledEdit = edit;
		}
		// 根布局的高度
		int modelHeight = rootLayout.getHeight();
		// 自定义软键盘的高度
		View contentView = securityKeyboard.getContentView();
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int securityKeyboardHeight = contentView.getMeasuredHeight();

		// 根据当前键盘下的文本框重新偏移 键盘顶部到当前输入框底部的距离
		int[] location = {0, 0};
		// getLocationOnScreen reports the field's position after the current scroll, so adding
		// scrollDistance back gives its unscrolled position and stops the offset from being
		// applied twice.
		edit.getLocationOnScreen(location);

		// 为了防止重复滚动,要减去上次滚动的距离,这样才能判断正确的滚动距离
		int EditViewBottom = location[1] + scrollDistance;

		int EditViewHeight = edit.getHeight();
		int scrollDis = (modelHeight + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height)
				- securityKeyboardHeight + new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight()
						- (EditViewBottom + EditViewHeight));

		// 实际偏移距离按登录项高度取整
		int itemHeight =getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);

		// Example with root 1000, header 50, keyboard 400, status bar 25, field top 700 and field
		// height 60: gap = 1000+50-400+25-760 = -85, so with an item height of 100 the scroll is
		// 100+85 = 185. A gap of 50 becomes 100, and a gap of 150 becomes 0.
		if (scrollDis > 0 && scrollDis <= itemHeight) {
			scrollDis = itemHeight;
		} else if (scrollDis <= 0) {
			scrollDis = itemHeight - scrollDis;
		} else {
			scrollDis = 0;
		}

		return scrollDis;
	}
	
	
	/**
	 * Only messages accepted by preHandleMessage are handled. 1003 for modules 90000 or 90001
	 * means timeout; 1004 for module 90000 carries a connection status, where status 20 ends in
	 * onLoginSuccess, status 1 in onLoginError and the other statuses are only logged.
	 */
	private class LoginHandler extends PbHandler {


		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			if (!preHandleMessage(msg)) {
				return;
			}

			JSONObject jData = (JSONObject) bundle.get("jData");
			int moudleId = bundle.getInt("moduleId");
			int status = bundle.getInt("status");

			switch (msg.what) {
				case 1003: {
					if(moudleId == 90000 || moudleId == 90001){
						onLoginTimeout();
					}
				}
				break;
				case 1004: {
					if (moudleId == 90000) {
						if (status == 4) {
							PbLog.d(logTag, "HQS_COM_MKTREADY");
						} else if (status == 5) {
							PbLog.d(logTag, "HQS_COM_CODEREADY");

						} else if (status == 20) {
							PbLog.d(logTag, "HQS_COM_SRVREADY");
							onLoginSuccess();
						} else if (status == 1) {
							PbLog.d(logTag, "HQS_COM_DISCONNET");
							onLoginError(jData);

						} else if (status == 2) {

							PbLog.d(logTag, "HQS_COM_CONNECTING");
						} else if (status == 3) {
							PbLog.d(logTag, "HQS_COM_CONNECT");
						}

					}
				}
				break;
			}
		}

		/**
		 * Only calls the superclass clone and adds no behaviour.
		 */
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	};

	/**
	 * Empty TextWatcher base; the anonymous subclasses for the two inputs override its callbacks.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	}

	/**
	 * Removing every pending callback drops queued scroll runnables and any timeout already posted
	 * by the timer, so none runs after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		stopLoginTimer();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		closeProgress();
	}
	/**
	 * Besides the header, re-applies theme colours to every view under rootLayout and to the
	 * message dialog if one has been built.
	 */
	@Override
    public void onThemeChanged() {
	    applyHeadTheme();
	    PbViewTools.traversalViewTheme(rootLayout);
        if (alertDialog != null){
            alertDialog.initViewColors();
        }
    }
}
