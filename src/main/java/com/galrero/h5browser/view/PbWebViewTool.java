/*
 * Routes a URL from the H5 web layer to native app behaviour: jumpToNative parses the URL's query
 * into a Bundle, reads its pageId, and either launches a native page through PbUIManager or posts
 * a key/value Message to the Handler. The Handler comes from the constructor, either given
 * directly or taken from the engine. Before dispatch, pages other than 800011 are first offered to
 * the external SDK hook, and the login check may send the user to registration instead. Pages
 * handled in the switch return early, while break cases and unknown ids fall through to the
 * generic page launch at the end.
 */
package com.galrero.h5browser.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.net.URLDecoder;

import net.minidev.json.JSONObject;

public class PbWebViewTool {

	private Handler handler;

	public PbWebViewTool(Handler hander) {
		this.handler = hander;
	}

	/**
	 * With a null engine the handler stays null, so every Handler message from this instance is
	 * silently dropped.
	 */
	public PbWebViewTool(PbEngine engine) {
		if (engine != null) {
			this.handler = engine.mHandler;
		}
	}

    /*
     * 统一H5跳转到app原生页面接口
     */
    public void jumpToNative(Activity act, String pageUrl) {
    	if (act == null || TextUtils.isEmpty(pageUrl)) {
    		return;
		}

    	// URLs without this scheme prefix are ignored entirely; only the prefixed form is parsed.
    	if (pageUrl.startsWith("pobo:")) {
			Bundle bundle = new Bundle();
			PbH5Utils.putIntoBundle(pageUrl, bundle);
			int pageId = bundle.getInt("pageId");
			// Bundle.getInt returns 0 for a missing key, so only an explicit -1 written by
			// putIntoBundle aborts here.
			if (pageId == -1) {
				return;
			}

			// Page 800011 is never offered to the external hook and never needs login, so it
			// always reaches its own case below.
			if(pageId != 800011){
                //先交给外部厂商执行本地事件
                boolean needbreak = PbGlobalData.getInstance().onPbSDKItemClick(pageUrl);
                if(needbreak){//外部厂尚如果处理了，本地就不在做处理
                    return;
                }
            }

			boolean bReg = PbCommonConfigJson.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(pageId), true);
			String uncheck = bundle.getString("uncheck");
			// Defaults to 1, so only an explicit uncheck=0 forces the login check. For example,
			// config says no check for the page and uncheck is "0", so the token is still
			// required.
			int needuncheck = 1;
			if (uncheck != null && !uncheck.isEmpty()) {
				needuncheck = PbSTD.StringToInt(uncheck);
			}

			boolean bRegistered;
			// Being logged in here means holding a non-empty cloud certify token. Without one,
			// page 800006 gets the open-account registration flow and every other page gets the
			// plain registration page, then dispatch stops.
			if ((bReg || needuncheck == 0) && pageId != 800011) {
                String token = PbGlobalData.getInstance().getCloudCertifyToken();
                bRegistered = (token != null && !token.isEmpty());
				//需要登录
                if (!bRegistered) {
                    if (pageId == 800006) {
                        //期货开户打开仿问快开界面
                        PbRegisterManager.getInstance().showRegisterPageForOpenAccount();
                    } else {
                        PbRegisterManager.getInstance().showRegisterPage();
                    }
                    return;
                }
			}

			if (pageId == 900003) {
				// 用系统方式打开链接
				String url = bundle.getString("url");
				// Closing the caller only happens for closeBefore equal to "1",
				// case-insensitively; any other value or absence keeps it open.
				boolean bClose = "1".equalsIgnoreCase(bundle.getString("closeBefore"));
				Intent nav_intent = new Intent("android.intent.action.VIEW");
				nav_intent.setData(Uri.parse(url));
				act.startActivity(nav_intent);
				if(bClose) {
					act.finish();
				}
				return;
			}

			//h5 模拟交易
			if (pageId == 902212) {
				String jumpUrlResult = bundle.getString("success");
				sendMessageToNative("PbKey_H5_Moni_Trade", jumpUrlResult);
				return;
			}

			switch(pageId)
            {
				case 800012:
				{
					// These start empty, so if decoding throws partway, fields not yet read keep
					// "" and are then treated as absent.
					String shareUrl="";
					String shareTitle="";
					String shareDes="";
					String shareType = (String)bundle.get("type");
					try {
						shareUrl = (String) bundle.get("url");
						if(shareUrl != null){
							shareUrl = URLDecoder.decode(shareUrl);
						}
						shareTitle = (String)bundle.get("title");
						if(shareTitle != null){
							shareTitle = URLDecoder.decode(shareTitle);
						}
						shareDes = (String)bundle.get("des");
						if(shareDes != null){
							shareDes = URLDecoder.decode(shareDes);
						}

					}catch (Exception e){
						e.printStackTrace();
					}
					JSONObject jsonObject = new JSONObject();
					// A literal "null" string from the page counts as absent. A missing type
					// defaults to "1".
					if(TextUtils.isEmpty(shareType)	|| shareType.equalsIgnoreCase("null")){
						jsonObject.put("type","1");
					}else{
						jsonObject.put("type",shareType.trim());
					}

					// A missing url becomes "" before trim, so trim cannot hit null.
					if(TextUtils.isEmpty(shareUrl)	|| shareUrl.equalsIgnoreCase("null")){
						shareUrl = "";
					}
					shareUrl = shareUrl.trim();
					jsonObject.put("url",shareUrl);

					// An empty title falls back to the trimmed url. For example, url "abc" with no
					// title sends title "abc".
					if(TextUtils.isEmpty(shareTitle)	|| shareTitle.equalsIgnoreCase("null")){
						jsonObject.put("title",shareUrl);
					}else{
						jsonObject.put("title",shareTitle);
					}

					if(TextUtils.isEmpty(shareDes)	|| shareDes.equalsIgnoreCase("null")){
						jsonObject.put("des","");
					}else{
						jsonObject.put("des",shareDes);
					}
					sendMessageToNative("Pbkey_H5_SHARE", jsonObject.toJSONString());
					return;
				}

				case 800006: {
					sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_QH_Open_Account");
					return;
				}

				case 800015: {
					sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_ZQ_Open_Account");
					return;
				}

				case 809001: {
					sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_Third_APP_1");
					return;
				}

				case 809002: {
					sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_Third_APP_2");
					return;
				}

				case 800016: {
					sendMessageToNative("PbKey_H5_Home_HengSheng_ZT", "PBValue_H5_Home_HengSheng_ZT");
					return;
				}

				case 800017: {
					if(this.handler != null)
					{
						android.os.Message msg = this.handler.obtainMessage(-111, null);
						this.handler.sendMessage(msg);
					}
					// Break rather than return, so after posting -111 the generic page launch
					// below also runs with pageId 800017.
					break;
				}

				case 800018: {
					sendMessageToNative("Pbkey_H5_Custom_Open_Account", pageUrl);
					return;
				}

				case 800019: {
					if(this.handler != null)
					{
						android.os.Message msg = this.handler.obtainMessage(-112, null);
						String needTrade = (String)bundle.get("needTrade");
						if (!TextUtils.isEmpty(needTrade) && needTrade.equalsIgnoreCase("0"))
						{
							// obj is set only when needTrade is "0" (any case); otherwise the -112
							// message carries a null obj. The case then falls through to the
							// generic launch.
							msg.obj = needTrade;
						}
						this.handler.sendMessage(msg);
					}
					break;
				}

				case 800020: {
                    PbRegisterManager.getInstance().reqAuthorLoginPageUrl(false, "1".equalsIgnoreCase(bundle.getString("closeBefore")));
                    return;
                }

                // Clears the stored web keys and then continues to the generic launch for 902607;
                // 902610 below does the same with its one key.
                case 902607: {
                    PbEWebStoreData.getInstance().clearWithKey("type");
                    PbEWebStoreData.getInstance().clearWithKey("city");
                    PbEWebStoreData.getInstance().clearWithKey("mode");
                }break;
                case 902610: {
                    PbEWebStoreData.getInstance().clearWithKey("flag");
                }break;

                case 800008: {
					sendMessageToNative("Pbkey_H5_Guestturelock_Setup", PbSTD.IntToString(800008));
					return;
				}

                case 800009: {
                    sendMessageToNative("Pbkey_H5_Guestturelock_Setup", PbSTD.IntToString(800009));
                    return;
                }

                case 902304: {
                    // A bind status of 0 launches page 900005 at once with the original bundle.
                    // Any other status starts binding first and launches the same page only from
                    // onBindingComplete; errors and cancels do nothing.
                    int tradebinded = PbBindAccountManager.getInstance().getBindStatus();
					if(tradebinded == 0){
						//先启动云绑定服务
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
						PbUICommand uiCommand = new PbUICommand(900005, act, intent, false);
						PbUIManager.getInstance().execUICommand(uiCommand);
						return;
					}else{//等绑定成功后再启动
						Toast.makeText(act, "启动云交易服务……", Toast.LENGTH_SHORT).show();
						PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {

							@Override
							public void onBindingError(String error, boolean bRegOK) {

							}

							@Override
							public void onBindingComplete() {
								Intent intent = new Intent();
								intent.putExtras(bundle);
								PbUICommand uiCommand = new PbUICommand(900005, act, intent, false);
								PbUIManager.getInstance().execUICommand(uiCommand);
							}

							@Override
							public void onBindingCancel() {

							}
						});
						PbBindAccountManager.getInstance().startBindingAccount();
						return;
					}
                }

				case 800011: {
					sendMessageToNative("PbKey_H5_APP_RESTART", "restart_app");
					return;
				}

				case 802003: {//交易退出登录: the page's handler logs out (504)
					if (this.handler != null) {
						this.handler.sendEmptyMessage(504);
					}
					return;
				}

                case 800021: {//启动E-STAR
                    sendMessageToNative("PbKey_H5_Open_EStar", "OpenEStar");
                    return;
                }

                case 800022:
                {
                    sendMessageToNative("Pbkey_H5_Open_DZH", "open_dzy_zb");
                    return;
                }

				case 805021:{
					//隐私政策
					Intent intent = new Intent();
					intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl"));
					PbUICommand uiCommand = new PbUICommand(900004, act, intent, false);
					PbUIManager.getInstance().execUICommand(uiCommand);
					return;
				}

				case 805022:{
					//用户协议
					Intent intent = new Intent();
					intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl"));
					PbUICommand uiCommand = new PbUICommand(900004, act, intent, false);
					PbUIManager.getInstance().execUICommand(uiCommand);
					return;
				}
				case 800007:{
					//联系客户
					String strTel 	= (String) bundle.get("tel");
					String strQQ 	= (String) bundle.get("qq");
					// Tel and qq are checked independently, so both may produce separate messages,
					// each value prefixed by its kind, such as "tel" followed by the number.
					if(!TextUtils.isEmpty(strTel)){
						sendMessageToNative("Pbkey_H5_Customer_Service","tel"+strTel);
					}

					if(!TextUtils.isEmpty(strQQ)){
						sendMessageToNative("Pbkey_H5_Customer_Service","qq"+strQQ);
					}
					return;
				}

                default:
                {
                    break;
                }
			}

			// Generic path for break cases and unknown ids: the whole parsed bundle is passed as
			// extras and the pageId itself is the UI command.
			Intent intent = new Intent();
			intent.putExtras(bundle);
			boolean bClose = "1".equalsIgnoreCase(bundle.getString("closeBefore"));
			PbUICommand uiCommand = new PbUICommand(pageId, act, intent, bClose);
			PbUIManager.getInstance().execUICommand(uiCommand);
		}
    }

	/**
	 * Opens the given page with jumpUrl as its only extra and never closes the calling activity.
	 */
	public void jumpToAuthH5(Activity act, int pageID, String jumpUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("jumpUrl", jumpUrl);
		Intent mainIntent = new Intent();
		mainIntent.putExtras(bundle);
		PbUICommand uiCommand = new PbUICommand(pageID, act, mainIntent, false);
		PbUIManager.getInstance().execUICommand(uiCommand);
	}

	// 发送消息给客户端
	public void sendMessageToNative(String key, String value) {
		// Every native message uses what=5000 with a single-entry Bundle whose key names the
		// action. With no handler it is a no-op.
		if(this.handler != null)
		{
			Message msg = this.handler.obtainMessage();
			msg.what = 5000;
			Bundle data = new Bundle();
			data.putString(key, value);
			msg.setData(data);
			msg.sendToTarget();
		}
	}
}
