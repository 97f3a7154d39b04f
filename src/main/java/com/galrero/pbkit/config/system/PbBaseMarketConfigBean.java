/*
 * Base for per-market configuration beans that combine up to three optional parts: quote market
 * settings (PbMarketHqConfig), table title settings (PbMarketTitleConfig) and a trade config ini.
 * A subclass passes a Builder to build in its constructor. Any filename left empty disables that
 * part, and the interface methods then return null, or 0 for getRuleType, instead of delegating.
 * initSettings must run after build to load the data of the parts that exist.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PbBaseMarketConfigBean implements IPbMarketHqConfig, IPbMarketTitleConfig {

	private final static String TAG = "PbBaseMarketConfigBean";

	private String marketType;
	private String tradeConfigIniName;

	private Context context;
	private PbMarketHqConfig marketHqConfig;
	private PbMarketTitleConfig marketTitleConfig;
	private PbIniFile tradeCfgIni;

	/**
	 * Every option defaults to an empty string, which build treats as not configured.
	 */
	public static final class Builder {
		private String marketType = "";
		private String hqMarketFilename = "";
		private String tradeConfigIniName = "";
		private String titleSettingFilename = "";
		private String userTitleSettingFilename = "";
		private String titleConfigPrefKey = "";

		public Builder() {
		}

		public Builder marketType(String val) {
			marketType = val;
			return this;
		}

		public Builder hqMarketFilename(String val) {
			hqMarketFilename = val;
			return this;
		}

		public Builder tradeConfigIniName(String val) {
			tradeConfigIniName = val;
			return this;
		}

		public Builder titleSettingFilename(String val) {
			titleSettingFilename = val;
			return this;
		}

		public Builder userTitleSettingFilename(String val) {
			userTitleSettingFilename = val;
			return this;
		}

		public Builder titleConfigPrefKey(String val) {
			titleConfigPrefKey = val;
			return this;
		}

	}

	/**
	 * Parts are only constructed here; their data loads in initSettings. The context is captured
	 * now and reused later by loadTradeCfgIni. Returns this so the call can be chained.
	 */
	protected PbBaseMarketConfigBean build(Builder builder) {

		context = PbGlobalData.getInstance().getContext();
		marketType = builder.marketType;

		// Market Config
		if (!TextUtils.isEmpty(builder.hqMarketFilename)) {
			marketHqConfig = new PbMarketHqConfig(
				context,
				marketType,
				builder.hqMarketFilename
			);
		}

		// Title Setting
		if (!TextUtils.isEmpty(builder.titleSettingFilename)) {
			// The user title file name and preference key are passed even when empty; only
			// titleSettingFilename decides whether a title config exists.
			marketTitleConfig = new PbMarketTitleConfig(
				context,
				builder.titleSettingFilename,
				builder.userTitleSettingFilename,
				builder.titleConfigPrefKey
			);
		}
		// Trade Config
		tradeConfigIniName = builder.tradeConfigIniName;

		return this;
	}

	/**
	 * 市场编号排序列表
	 */
	@Override
	public ArrayList<String> getMarketList() {
		if(marketHqConfig == null)
			return null;
		return marketHqConfig.getMarketList();
	}

	/**
	 * 计算带自定义服务的市场数组
	 */
	@Override
	public HashMap<String, String> getMarketListWithServerType() {
		if(marketHqConfig == null)
			return null;
		return marketHqConfig.getMarketListWithServerType();
	}

	/**
	 * 市场编号配置信息
	 */
	@Override
	public ArrayList<PbCUserMarket> getSettingList() {
		if(marketHqConfig == null)
			return null;
		return marketHqConfig.getSettingList();
	}

	/**
	 * 菜单权限配置信息
	 */
	@Override
	public ArrayList<PbCUserMarketMenuRule> getRuleList() {
		if(marketHqConfig == null)
			return null;
		return marketHqConfig.getRuleList();
	}

	/**
	 * 读取某个市场和代码的业务权限配置信息
	 */
	@Override
	public int getRuleType(int market, String code) {
		// 0 is the rule type when no quote config exists.
		if(marketHqConfig == null)
			return 0;
		return marketHqConfig.getRuleType(market, code);
	}

	/**
	 * 创建表头排序数据
	 */
	@Override
	public void initTitleSetting() {
		if(marketTitleConfig == null)
			return;
		marketTitleConfig.initTitleSetting();
	}

	/**
	 * 获取排序后的表头
	 */
	@Override
	public ArrayList<PbMyTitleSetting> getTitleSettingArray() {
		if(marketTitleConfig == null)
			return null;
		return marketTitleConfig.getTitleSettingArray();
	}

	/**
	 * 获取带大宗交易的表头排序数组
	 */
	@Override
	public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL() {
		if(marketTitleConfig == null)
			return null;
		return marketTitleConfig.getTitleSettingArray_DZ_ALL();
	}

	/**
	 * 获取加了大宗交易的表头排序数组
	 */
	@Override
	public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ() {
		if(marketTitleConfig == null)
			return null;
		return marketTitleConfig.getTitleSettingArray_DZ();
	}

	/**
	 * 更新大宗交易的表头设置
	 */
	@Override
	public synchronized void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> titleSettingArray) {
		if(marketTitleConfig == null)
			return;
		marketTitleConfig.updateDZMyTitleSettings(titleSettingArray);
	}


	/**
	 * 初始化服务交易和行情的配置信息
	 */
	public void initSettings() {
		// 检查是否支持该行情
		if( PbGlobalData.getInstance().isHQSupport(marketType) ) {
			// 初始市场配置信息
			if(marketHqConfig != null) {
				marketHqConfig.initHqMarket();
			}
			// 服务器配置文件
			loadTradeCfgIni();
		}
		// 表头配置信息
		initTitleSetting();
	}

	/**
	 * Each call opens a new PbIniFile and replaces the previous one; with no ini name, tradeCfgIni
	 * is left as it was.
	 */
	private void loadTradeCfgIni() {
		if( !TextUtils.isEmpty(tradeConfigIniName) ) {
			String tradecfgIniPathFilename = PbGlobalData.getInstance().getPbresConfPathWithFileName(tradeConfigIniName);
			tradeCfgIni = new PbIniFile();
			tradeCfgIni.setFilePathAndName(context, tradecfgIniPathFilename);
		}
	}

	/**
	 * Lazy path for callers that run before initSettings or for unsupported markets; it still
	 * returns null when no ini name was configured.
	 */
	public PbIniFile getTradeCfgIni() {
		if( null == tradeCfgIni ) {
			loadTradeCfgIni();
		}
		return tradeCfgIni;
	}

}
