/*
 * Builds the rows of a quote list: each row shows a contract's name and code in a fixed left cell,
 * and one text cell per configured field in a strip that scrolls sideways. The market type given
 * to the constructor picks a title-setting list, whose ids become fieldIds, and fieldIds decides
 * which quote value goes into each cell, in order. getView fetches fresh quote and base-info
 * records on every bind, so a row shows current data whenever the list redraws. Tapping a row
 * copies the whole list into PbGlobalData and opens UI command 801001 with the row's position, so
 * the opened screen can step through the same contracts.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.config.system.PbStockIndexConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.home.PbOnHScrollListener;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbTOfferHQRightListAdapter extends PbBaseHQAdapter {
	private Context context;
	private Activity activity;
	private ArrayList<PbNameTableItem> datas;
	private PbOnHScrollListener scrollListener;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private LayoutInflater inflater;
	/**
	 * Starts at 5 but the constructor always overwrites it. For type 801107 it only serves to
	 * choose between the stock and stock-index title lists.
	 */
	private int columnCount = 5;
	private int marketType;
	private ArrayList<Integer> fieldIds;
	private int fieldCount;
	/**
	 * Turned off for market types 10 and 801107 in the constructor. When off, setFieldValue keeps
	 * the plain field colour and skips getHQDownUpPrice. updateNewTitle never changes it.
	 */
	private boolean enableUpDownColor = true;
	/**
	 * Icon drawn in place of the " [main]" suffix when getStockZhlyFlag returns 1; zlhyIcon is
	 * used for flag 2.
	 */
	private Drawable zhlyIcon;
	private Drawable zlhyIcon;

	/**
	 * Listener bound to one row position and its holder, serving as both click and touch handler.
	 * A new instance is created on each bind, so position always matches the data the row
	 * currently shows.
	 */
	class clickListener implements View.OnClickListener,View.OnTouchListener {
		private ViewHolder holder;
		private int position;

		public clickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Navigation goes ahead only when PbBaseFragment.isFastClick() returns true; otherwise
			// the tap is ignored.
			if(!PbBaseFragment.isFastClick()) {
				return;
			}
			if (v == holder.rightLayout || v == holder.itemLayout || v==holder.nameLayout) {
				holder.rightLayout.setPressed(true);
				// The pressed background is set before the register check, so the row still shows
				// as pressed when the register page takes over and the method returns.
				holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
				// 打开K线界面
				if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
					return;
				}
				PbNameTableItem data = datas.get(position);
				//存储当前列表数据，供详情多商品切换使用
				PbGlobalData.getInstance().mCurrentStockArray.clear();
				// The global array is cleared and refilled with every item, not just the tapped
				// one. Its order matches datas, which is why "stockindex" below is the plain
				// adapter position.
				PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);
				Intent intent = new Intent();
				intent.putExtra("market", data.MarketID);
				intent.putExtra("code", data.ContractID);
				intent.putExtra("groupflag", data.GroupFlag);
				intent.putExtra("stockindex", position);
				PbUICommand uiCommand = new PbUICommand(801001, activity, intent,	false);
				PbUIManager.getInstance().execUICommand(uiCommand);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (scrollListener != null && scrollListener instanceof PbHQBaseFragment) {
					((PbHQBaseFragment) scrollListener).unRegHandler();
				}
				PbLog.d("pbQiHuoFragment", "unRegHandler");
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (scrollListener != null && scrollListener instanceof PbHQBaseFragment) {
					((PbHQBaseFragment) scrollListener).regHandler();
				}
			}
			// Returning false leaves the event unconsumed, so the view's normal click handling
			// still runs after this.
			return false;
		}
	}

	class ViewHolder {
		PbAutoScaleTextView nameText;
		PbAutoScaleTextView codeText;
        LinearLayout itemLayout;
        LinearLayout nameLayout;
		LinearLayout rightLayout;
		View lineView;
        PbObserverCHScrollView scrollView;
	}

	public PbTOfferHQRightListAdapter(Context context,PbOnHScrollListener listener, ArrayList<PbNameTableItem> datas, boolean reverseOrder, int column, int type, Activity activity) {
		super(context);
		this.context = context;
		this.activity=activity;
		this.datas = datas;
		this.marketType=type;
		this.columnCount=column;
		scrollListener = listener;
		inflater = LayoutInflater.from(activity);
		// Each market type selects a config bean's title list. Types 18 and 23 share the outside
		// list, and any other type leaves titleSettings null, which makes fieldCount 0 and rows
		// show only name and code.
		switch (marketType){
			case 10:
				enableUpDownColor=false;
				titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 11:
				titleSettings = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 13:
				titleSettings = PbSpotConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 14:
				titleSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 18:
			case 23:
				titleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 21:
				titleSettings = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 801107:
				enableUpDownColor=false;
				// For 801107, if the caller asked for as many columns as the stock title list has,
				// that list is used. For example, a stock list of 6 titles with column 6 picks
				// stock; column 8 picks the stock-index list.
				if(columnCount==PbStockConfigBean.getInstance().getTitleSettingArray_DZ().size()){
					titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
				}else{
					titleSettings = PbStockIndexConfigBean.getInstance().getTitleSettingArray_DZ();
				}
				break;
			default:
				break;
		}
		fieldIds = new ArrayList<Integer>();
		if (titleSettings != null && titleSettings.size() > 0) {
			for (PbMyTitleSetting titleSetting : titleSettings) {
				// Each title id must parse as an integer; a non-numeric id throws
				// NumberFormatException here and the adapter is never built.
				fieldIds.add(Integer.parseInt(titleSetting.id));
			}
			fieldCount = fieldIds.size();
		}
		mScreenSize = PbViewTools.getScreenSize(context);

		zhlyIcon = context.getResources().getDrawable(R.drawable.pb_icon_zhly);
		// An ImageSpan draws its drawable at the drawable's bounds, so both icons are sized to
		// their intrinsic width and height once, here, before any row uses them.
		zhlyIcon.setBounds(0, 0, zhlyIcon.getIntrinsicWidth(), zhlyIcon.getIntrinsicHeight());

		zlhyIcon = context.getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
		zlhyIcon.setBounds(0, 0, zlhyIcon.getIntrinsicWidth(), zlhyIcon.getIntrinsicHeight());
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Re-reads the title list from the same beans as the constructor, then rebuilds fieldIds.
	 * Unlike the constructor, type 801107 always takes the stock list here, whatever columnCount
	 * is.
	 */
	public void updateNewTitle() {
		switch (marketType){
			case 10:
				titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 11:
				titleSettings = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 13:
				titleSettings = PbSpotConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 14:
				titleSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 18:
			case 23:
				titleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 21:
				titleSettings = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			case 801107:
				titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
				break;
			default:
				break;
		}
		fieldIds = new ArrayList<Integer>();
		if (titleSettings != null && titleSettings.size() > 0) {
			for (PbMyTitleSetting titleSetting : titleSettings) {
				fieldIds.add(Integer.parseInt(titleSetting.id));
			}
			// When titleSettings is null or empty, fieldIds becomes empty but fieldCount keeps its
			// previous value.
			fieldCount = fieldIds.size();
		}
	}

	public ArrayList<PbNameTableItem> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<PbNameTableItem> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		if (datas == null) {
			return 0;
		}
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		if (datas == null) {
			return null;
		}
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflates a row and builds one text cell per field. Cell widths come from the base
			// class's head and right item widths.
			synchronized (this) {
				holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_qq_right_listview_item, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout=(LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout=(LinearLayout) convertView.findViewById(R.id.ll_right);
				holder.lineView = convertView.findViewById(R.id.line_item);
                PbObserverCHScrollView topScrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                if (scrollListener != null) {
                    // Every row's scroll view is handed to the listener through addHViews and
                    // given it as its scroll listener, so the listener can reach every row's
                    // strip.
                    scrollListener.addHViews(topScrollView);
                    topScrollView.setHScrollListener(scrollListener);
                }
                holder.scrollView = topScrollView;

                int firstItemWidth = getHeadItemWidthPx();
                int nItemWidth = getRightItemWidthPx();

                ViewGroup.LayoutParams nameItemParams = holder.nameLayout.getLayoutParams();
                nameItemParams.width = firstItemWidth;
                holder.nameLayout.setLayoutParams(nameItemParams);
				holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
				holder.codeText =(PbAutoScaleTextView) convertView.findViewById(R.id.item1_code);

				setNameSize(holder.nameText);
				setCodeSize(holder.codeText);

				LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(nItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsItem.gravity = Gravity.CENTER;
				addTextViewToViewHolder(0, fieldCount, holder.itemLayout, paramsItem);
				convertView.setTag(holder);
				// The R.id.ll_right tag stores the isBigFont value in force when this row was
				// built. On reuse, a mismatch triggers a re-size of the row's text further down.
				convertView.setTag(R.id.ll_right,isBigFont);
				PbLog.d("listView getItem onCreate isBigFont="+ isBigFont);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PbNameTableItem item = (PbNameTableItem) getItem(position);
		if (item == null) {
			// Returning null when there is no item relies on getItem returning null only when
			// datas is null.
			return null;
		}
		// New records are allocated and filled on every bind, so nothing from the previous
		// contract shown in a reused row carries over.
		PbStockRecord stockRecord = new PbStockRecord();
		PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
		PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID, item.ContractID, item.GroupFlag);
		if (marketType != 11 || marketType != 18
				|| marketType != 14|| marketType != 13) {
			PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfoRecord, item.MarketID, item.ContractID);
		}

        String stockNameTitle = item.ContractName;
        String contractCode = item.ContractID;
		String stockNameSubTitle="";

		String strExchContractID = item.ExchContractID;
		if (!TextUtils.isEmpty(strExchContractID))
		{
			contractCode = strExchContractID;
		}
        // TL stocks may show their name split in two. The second part replaces the code in the
        // lower text view and later takes the name's size and colour. Without a successful split
        // into exactly two parts, stockNameSubTitle stays "" and the normal code display is used.
        if (PbHQDefine.STOCK_ATTR.STOCK_TL == PbDataTools.getStockAttr(PbSTD.IntToString(item.MarketID), item.ContractID))
        {//TL股票名称拆分为主副标题
            ArrayList<String> arrName = new ArrayList<String>();
            if(PbDataTools.tlStockSeparateString(item.ContractName,arrName) &&  arrName.size() == 2)
            {
                stockNameTitle = arrName.get(0);
                stockNameSubTitle = arrName.get(1);
            }

        }

		Boolean tag =(Boolean) convertView.getTag(R.id.ll_right);
		// The row's stored font flag differs from the current isBigFont, so name, code and field
		// cells are resized. Then the tag is updated, so the resize runs only once per change.
		if(tag.booleanValue()!=isBigFont){
			PbLog.d("listView getItem refresh isBigFont="+ isBigFont+",isBigFontTag="+tag);
			setNameSize(holder.nameText);
			if(!TextUtils.isEmpty(stockNameSubTitle)){
				setNameSize(holder.codeText);
			}else{
				setCodeSize(holder.codeText);
			}
			refreshTextViewToViewHolder(holder.itemLayout);
			convertView.setTag(R.id.ll_right,isBigFont);
		}

		holder.nameLayout.setOnClickListener(new clickListener(position, holder));
		holder.itemLayout.setOnClickListener(new clickListener(position, holder));

		// With no configured fields, the row keeps its click listeners but name, code and cells
		// are not refreshed. A reused row can therefore still show a previous contract's text.
		if (fieldCount <= 0) {
			return convertView;
		}
        // Market 13 hides the code. Names of 7 to 11 chars wrap at 12 units; names over 12 chars
        // also wrap and drop to text size 12; other names are set as they are.
        if (marketType ==13) {
            holder.codeText.setVisibility(View.GONE);
			if(item.ContractName.length()>6&&item.ContractName.length()<12){
				holder.nameText.setSingleLine(false);
				holder.nameText.setText(wrapText(item.ContractName,12));
			}else if(item.ContractName.length()>12){
				holder.nameText.setSingleLine(false);
				holder.nameText.setText(wrapText(item.ContractName,12));
				holder.nameText.setTextSize(12);
			}else{
				holder.nameText.setText(item.ContractName);
			}
        }else{
            holder.nameText.setText(stockNameTitle);
			if(!TextUtils.isEmpty(stockNameSubTitle)){
				holder.codeText.setText(stockNameSubTitle);
				setNameSize(holder.codeText);
			}else{
				setCodeSize(holder.codeText);
				int nZhlyFlag = PbDataTools.getStockZhlyFlag(item.MarketID, item.ContractID, item.GroupFlag);
				if(nZhlyFlag == 1)
				{
					String strBlank = " [main]";
					SpannableString spannableString = new SpannableString(contractCode + strBlank);
					//用图标替换"[main]"文字
					spannableString.setSpan(new ImageSpan(zhlyIcon, DynamicDrawableSpan.ALIGN_BASELINE), contractCode.length() + strBlank.indexOf("["), contractCode.length() + strBlank.indexOf("]") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.codeText.setText(spannableString);
				}
				else if(nZhlyFlag == 2)
				{
					String strBlank = " [main]";
					SpannableString spannableString = new SpannableString(contractCode + strBlank);
					//用图标替换"[main]"文字
					spannableString.setSpan(new ImageSpan(zlhyIcon, DynamicDrawableSpan.ALIGN_BASELINE), contractCode.length() + strBlank.indexOf("["), contractCode.length() + strBlank.indexOf("]") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.codeText.setText(spannableString);
				}
				else
				{
					holder.codeText.setText(contractCode);
				}
			}
        }
        // Cells are filled in child order. The loop stops at whichever is shorter, the row's
        // children or fieldIds, so a title list that changed after the row was built cannot index
        // past either.
        for (int i = 0; i < holder.itemLayout.getChildCount() && i < fieldIds.size(); i++) {
            if (holder.itemLayout.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) holder.itemLayout.getChildAt(i);
                setFieldValue(textView, fieldIds.get(i), stockRecord, null, stockBaseInfoRecord, convertView);
            }
        }

    	// A contract found in the self-selected list gets the c_21_13 name colour, others c_1_18.
    	// The split TL subtitle follows the same rule; a plain code always uses c_1_19.
    	boolean isExist = PbNewSelfDataManager.getInstance().isExistInSelf(item.ContractID,item.MarketID);
		if(isExist){
			holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
		}else{
			holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
		}
		if(!TextUtils.isEmpty(stockNameSubTitle)){
			if(isExist){
				holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
			}else{
				holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
			}
		}else{
			holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
		}
        holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

		return convertView;
	}
	/**
	 * Inserts a line break each time the running width reaches maxWidth. A char below 255 counts
	 * as 1 and any other as 2. For seven two-unit characters with maxWidth 12, the width hits 12
	 * after the sixth, so the seventh starts a second line. The count resets to 0, not to any
	 * overshoot.
	 */
	private String wrapText(String text, int maxWidth) {
		char[] chars = text.toCharArray();           // 获取字符数组
		StringBuffer stringBuffer = new StringBuffer();       // 声明一个StringBuffer, 方便文字的添加

		int wordLen = 0;                             // 控制当前行显示的文字长度, 到达maxWidth就换行显示
		for (int i = 0; i < chars.length; i++) {
			wordLen += chars[i] < 255 ? 1 : 2;       // 如果是汉字, 则加2, 否则, 加1
			stringBuffer.append(chars[i]);           // 添加到缓冲区中
			if (wordLen >= maxWidth) {               // 如果当前行长度>=maxWidth, 则进行换行,并且记数器重置
				stringBuffer.append("\n");
				wordLen = 0;
			}
		}
		return stringBuffer.toString();
	}
	@Override
	protected void setFieldValue(TextView textView, int fieldID, PbStockRecord stockRecord, PbStockRecord underlyingRecord, PbStockBaseInfoRecord baseInfo, View convertView) {
        String fieldValue = PbViewTools.getStringByFieldIDAllMarket(stockRecord, fieldID, underlyingRecord, baseInfo);
        int fieldColor = PbViewTools.getColorByFieldID(stockRecord, fieldID);
        textView.setText(fieldValue);
        textView.setTextColor(fieldColor);
        if(enableUpDownColor){
            getHQDownUpPrice(fieldID, textView, baseInfo, stockRecord);
        }
	}


}
