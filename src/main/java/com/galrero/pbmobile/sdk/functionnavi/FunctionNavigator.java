/*
 * Turns a jump string received from a web page into an in-app navigation. jumpTo parses the string
 * into a Bundle with parseJumpParams, gives PbMobileApplication.startBeforeJump a chance to
 * intercept it, then dispatches on the pageId. Most page ids become a PbUICommand run by
 * PbUIManager. A page id with no case of its own is first looked up in a page-id-to-H5 config
 * file, so it can be rerouted to a web page. The stored FragmentActivity is shared by every path
 * as the context for commands and UI-thread posts.
 */
package com.galrero.pbmobile.sdk.functionnavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.OnNavItemClickListener;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PbOpenDZHUtil;
import com.galrero.pbmobile.utils.PbOpenEStarUtil;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class FunctionNavigator
{
	/**
	 * Context for every command and UI-thread post; the cases that post to the UI thread skip
	 * their work when it is null.
	 */
	private FragmentActivity activity;

	public FunctionNavigator(FragmentActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Entry point called from JavaScript, so it runs off the main thread. Any exception is printed
	 * and dropped, so the page gets no failure signal.
	 */
	@JavascriptInterface
	public void jumpTo(String url)
	{
		int pageId;
		// Filled in place by parseJumpParams, then forwarded whole as Intent extras in the default
		// branch.
		Bundle bundle = new Bundle();
		try
		{
			// 1.解析参数
			parseJumpParams(url, bundle);
			// A true result means the jump was taken over before dispatch, and nothing below runs.
			if (PbMobileApplication.startBeforeJump(activity, bundle)) {
				return;
			}
			// If the string had no pageId key, Bundle.getInt yields 0, and that falls through to
			// the default branch with page id "0".
			pageId = bundle.getInt("pageId");
			switch (pageId)
			{
				case 800006:
				{
					//期货开户
					if (activity != null)
					{
						// UI work is posted to the main thread because this method runs on the
						// JavaScript bridge thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<Activity>(activity));
							}
						});
					}
					break;
				}
				case 800021:
				{
					//打开E-STAR
					if (activity != null)
					{
						activity.runOnUiThread(() -> openEStarSdk());
					}
					break;
				}
				case 800022:
				{
					//打开点掌赢
					if (activity != null)
					{
						activity.runOnUiThread(() -> openDzySdk());
					}
					break;
				}
				case 300001:
				{
					//根据品种跳转到契约
					jumpToContractByBreed(bundle.getString("code"));
					break;
				}
				case 800018:
				{
					//带参数开户
					String yyb = bundle.getString("yyb");
					String qdh = bundle.getString("qdh");
					String phoneNum = bundle.getString("phoneNum");
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PbOpenAccountUtil.procFutureOpenAccountWithParams(activity, yyb, qdh, phoneNum);
							}
						});
					}
					break;
				}
				case 800011:
				{
					//注销
					PbRegisterManager.getInstance().logoutRegisterFromSDK();
					break;
				}
				case 805021:
				{
					//跳转到隐私保护协议界面
					Intent intent = new Intent();
					// Cases 805021 and 805022 open the same page 900004 and differ only in which
					// privacy config field supplies the "url" extra.
					intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl"));
					PbUICommand cmd = new PbUICommand(900004, activity, intent, false);
					PbUIManager.getInstance().execUICommand(cmd);
					break;
				}
				case 805022:
				{
					//跳转到用户协议界面
					Intent intent = new Intent();
					intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl"));
					PbUICommand cmd = new PbUICommand(900004, activity, intent, false);
					PbUIManager.getInstance().execUICommand(cmd);
					break;
				}
				default:
				{
					// The config lookup runs first, so an id listed in
					// PbPageIdH5ModuleContrast.cfg overrides a native page with the same id.
					String h5Url = getUrlbyPageid(PbSTD.IntToString(pageId));
					if(!TextUtils.isEmpty(h5Url))
					{
						// Rewriting pageId in the bundle as well keeps the Intent extras
						// consistent with the command's page id.
						pageId = 900005;
						bundle.putInt("pageId", pageId);
						bundle.putString("url", h5Url);
					}
					Intent intent = new Intent();
					intent.putExtras(bundle);
					PbUICommand cmd = new PbUICommand(pageId, activity, intent, false);
					PbUIManager.getInstance().execUICommand(cmd);
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void openEStarSdk()
	{
		PbOpenEStarUtil.openEStarSDK(activity);
	}

	private void openDzySdk()
	{
		PbOpenDZHUtil.openDZY(activity);
	}

	/**
	 * 根据品种跳转到契约界面
	 * @param strBreedCode 品种
	 */
	private void jumpToContractByBreed(String strBreedCode)
	{
		// A null or empty code does nothing.
		if(TextUtils.isEmpty(strBreedCode))
		{
			return;
		}
		// Digits are removed so a full contract code matches its breed, e.g. "rb2405" becomes
		// "rb".
		strBreedCode = strBreedCode.replaceAll("[\\d]+","");
		// Markets and their menus are scanned in configured order, and the first menu whose breed
		// matches decides the outcome.
		ArrayList<PbCUserMarket> marketList = PbFuturesConfigBean.getInstance().getSettingList();
		for(PbCUserMarket market: marketList)
		{
			ArrayList<PbCUserMarketMenu> menuArrayList = market.getMarketMenuList();
			for(PbCUserMarketMenu data: menuArrayList)
			{
				boolean bIsFind = false;
				// A menu breed can list several codes separated by "|", e.g. "a|b" matches both
				// "a" and "b".
				if(data.mBreedCode.contains("|"))
				{
					String[] breedCodeArr = data.mBreedCode.split("\\|");
					for(String strTempBreedCode: breedCodeArr)
					{
						if(strTempBreedCode.toUpperCase().equalsIgnoreCase(strBreedCode.toUpperCase()))
						{
							bIsFind = true;
							break;
						}
					}
				}
				else if(data.mBreedCode.toUpperCase().equalsIgnoreCase(strBreedCode.toUpperCase()))
				{
					bIsFind = true;
				}

				if(bIsFind)
				{
					for (PbCUserMarketMenuRule rule: data.mRules)
					{
						// Only rules of type "1" name a contract, resolved through the quote name
						// table by market and code.
						if("1".equalsIgnoreCase(rule.mType))
						{
							PbNameTableItem item =  PbHQDataManager.getInstance().getNameTableItem((short)PbSTD.StringToInt(rule.mMarketID), rule.mCode);
							// The first such contract whose exchange code starts with the breed
							// opens page 801001 with its market, code and group flag.
							if (item.ExchContractID.toUpperCase().startsWith(strBreedCode.toUpperCase()))
							{
								Intent intent = new Intent();
								intent.putExtra("market", item.MarketID);
								intent.putExtra("code", item.ContractID);
								intent.putExtra("groupflag",item.GroupFlag);
								PbUICommand cmd = new PbUICommand(801001, activity, intent, false);
								PbUIManager.getInstance().execUICommand(cmd);
								return;
							}
						}
					}
					// The search stops after the first matching menu even when none of its rules
					// opened a page, so later menus are never tried.
					return;
				}
			}
		}
	}

	/**
	 * 根据PageId获取对应H5模块地址
	 * @return url
	 */
	public String getUrlbyPageid(String strPageId)
	{
		// The config file is read and parsed on every call; nothing is cached.
		PbFileService fileSrv = new PbFileService(activity.getApplicationContext());
		String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbPageIdH5ModuleContrast.cfg");
		String jsonString = fileSrv.readFileWithPath(path);
		if (jsonString == null || jsonString.isEmpty()) {
			return null;
		}
		JSONObject jsonObject = null;
		try {
			// The file must hold a JSON object mapping page-id strings to URLs. A missing or empty
			// file, a missing key, or a parse failure all return null.
			jsonObject = (JSONObject) JSONValue.parse(jsonString);
			if (jsonObject.containsKey(strPageId)) {
				String url = jsonObject.getAsString(strPageId);
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses jump parameters recursively into the bundle. Nothing is parsed when the bundle is
	 * null or the string is empty.
	 */
	private void parseJumpParams(String url, Bundle bundle)
	{
		if(bundle == null)
		{
			return;
		}
		if (TextUtils.isEmpty(url))
		{
			return;
		}

		// The "pobo:" prefix is optional and removed before parsing.
		if (url.startsWith("pobo:"))
		{
			url = url.substring("pobo:".length());
		}

		if (url.contains("url="))
		{
			String[] urlParts = url.split("url=");
			if (urlParts.length < 2)
			{
				return;
			}
			String h5Url = url.substring(url.indexOf("url=") + "url=".length());
			bundle.putString("url", h5Url);

			// Only the text before "url=" is parsed further; in the example that is
			// "pageId=900005&", and split drops its trailing empty piece.
			parseJumpParams(urlParts[0], bundle);
		}
		else if (url.contains("&"))
		{
			String[] parts = url.split("&");
			if (parts.length < 1)
			{
				throw new RuntimeException("illegal parameter format");
			}
			for (String part : parts)
			{
				parseJumpParams(part, bundle);
			}
		}
		else
		{
			// A single pair must split into exactly two non-empty parts. "a=b=c" or "a=" is
			// printed and skipped without stopping the other pairs.
			String[] kaiwu = url.split("=");
			try
			{
				if (kaiwu.length != 2)
				{
					throw new RuntimeException("illegal parameter format");
				}
				String key = kaiwu[0];
				String value = kaiwu[1];
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				{
					throw new RuntimeException("illegal parameter format: key value pair");
				}
				// Keys match without regard to case. pageId is stored as an int, market and
				// groupflag as shorts under their canonical names, and any other key is stored as
				// a string under its original spelling.
				if ("pageId".equalsIgnoreCase(key))
				{
					bundle.putInt("pageId", PbSTD.StringToInt(value));
				}
				else if ("market".equalsIgnoreCase(key))
				{
					bundle.putShort("market", (short)PbSTD.StringToInt(value));
				}
				else if ("groupflag".equalsIgnoreCase(key))
				{
					bundle.putShort("groupflag", (short)PbSTD.StringToInt(value));
				}
				else
				{
					bundle.putString(key, value);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}

	public void setOnNavItemClickListener(OnNavItemClickListener onNavItemClickListener)
	{
		// Listener registration is delegated to the shared main navigator manager, not stored
		// here.
		PbMainNavgatorManager.getInstance().setOnNavItemClickListener(onNavItemClickListener);
	}

	/**
	 * Uses the Activity passed in rather than the stored one, and also puts the page id into the
	 * Intent extras.
	 */
	public void jumpNavItemByPageId(int pageId, Activity activity)
	{
		if(activity == null)
		{
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("pageId", pageId);
		PbUICommand cmd = new PbUICommand(pageId, activity, intent, false);
		PbUIManager.getInstance().execUICommand(cmd);
	}
}
