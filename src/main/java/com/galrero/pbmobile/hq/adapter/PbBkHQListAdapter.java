/*
 * Binds a list of PbNameTableItem rows, each showing name and code, field ID 23 of the item's
 * quote, and a lead stock taken from the quote's index record. Quotes and name-table lookups come
 * from PbHQDataManager on every bind. Rows are recycled through a ViewHolder. A second tag keyed
 * by R.id.ll_right stores the font flag a row was sized with, so a recycled row is resized only
 * when isBigFont has changed. A click on any of the three row layouts packs the item's code and
 * name into an Intent and runs UI command 801107 through PbUIManager.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbIndexRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * @ClassName:    PbBkHQListAdapter
 * @Description:  报价表单板块行情ListView数据适配器
 *
 */
public class PbBkHQListAdapter extends PbBaseHQAdapter {
	/**
	 * Comes from the same context as the base mScreenSize and is used for the row's column split.
	 */
	private DisplayMetrics screenSize;
	private int listType;
	private Activity hostActivity;
	private Context hostContext;
	/**
	 * Read directly by getCount, getView and the click handler; setDatas replaces the reference
	 * without copying.
	 */
	private ArrayList<PbNameTableItem> datas;
	private LayoutInflater inflater;
	/**
	 * Overwritten on each bind, so it holds the most recently bound row.
	 */
	private PbNameTableItem currentItem;
	private PbHQBaseFragment hqFragment;
	private PbHQBaseFragment detailFragment;
	private PbHQBaseFragment quoteFragment;
	private PbHQBaseFragment tradeFragment;

	public ArrayList<PbNameTableItem> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<PbNameTableItem> datas) {
		this.datas = datas;
	}

	/**
	 * The inflater is built from activity, so activity must be non-null.
	 */
	public PbBkHQListAdapter(Application application, Context context, PbHQBaseFragment hqFragment,
			ArrayList<PbNameTableItem> datas, boolean refreshDatas,
			int tabIndex, int valuePosition, Activity activity) {
		super(context);
		this.hostContext = context;
		this.hostActivity = activity;
		this.datas = datas;
		// valuePosition is stored as listType.
		this.listType = valuePosition;
		inflater = LayoutInflater.from(hostActivity);
		screenSize = PbViewTools.getScreenSize(hostContext);
	}

	@Override
	public int getCount() {
		if (datas == null) {
			return 0;
		} else {
			return datas.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (datas == null) {
			return null;
		} else {
			return datas.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pb_hq_bk_listview_item, null);
			holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
			holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1_code);

			holder.zdfText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_bk_zdf);
			holder.detailNameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_detail_stock_name);
			holder.detailPriceText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_detail_stock_price);
			holder.detailZdfText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_detail_stock_zdf);
			holder.lineView = convertView.findViewById(R.id.line_item);
			// Splits the row three ninths to the name column and six ninths to the data area. At
			// 1080 px that is 360 and 720; at 1000 px truncation gives 333 and 666.
			int headWidth = screenSize.widthPixels * 3 / 9;
			int rightWidth = screenSize.widthPixels * 6 / 9;

			ViewGroup.LayoutParams headParam = holder.nameLayout.getLayoutParams();
			headParam.width = headWidth;
			holder.nameLayout.setLayoutParams(headParam);

			ViewGroup.LayoutParams rightParam = holder.itemLayout.getLayoutParams();
			rightParam.width = rightWidth;
			holder.itemLayout.setLayoutParams(rightParam);

			// New rows are sized for the current flag before being tagged with it.
			holder.refreshTextSizes();

			// Records the font flag this row was sized with, for comparison when the row is
			// recycled.
			convertView.setTag(R.id.ll_right,isBigFont);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row sized under a different flag is resized and retagged; otherwise sizing is
		// skipped.
		boolean  tagIsBigFont = (Boolean) convertView.getTag(R.id.ll_right);
		if (tagIsBigFont != isBigFont){
			holder.refreshTextSizes();
			convertView.setTag(R.id.ll_right,isBigFont);
		}

		// New listeners are attached on each bind because a recycled row now shows a different
		// position.
		holder.nameLayout.setOnClickListener(new clickListener(position, holder));
		holder.itemLayout.setOnClickListener(new clickListener(position, holder));
		holder.rightLayout.setOnClickListener(new clickListener(position, holder));

		// Reached only when datas is non-null, since getCount returns 0 for a null list.
		currentItem = datas.get(position);
		holder.nameText.setText(currentItem.ContractName);
		holder.codeText.setText(currentItem.ContractID);
		// A fresh record is filled on each bind; getHQData returns false when no quote is
		// available.
		PbStockRecord hqCommonRecord = new PbStockRecord();
		if (PbHQDataManager.getInstance().getHQData(hqCommonRecord, currentItem.MarketID, currentItem.ContractID, currentItem.GroupFlag)) {
			holder.zdfText.setText(PbViewTools.getStringByFieldID(hqCommonRecord,23));
			int zdfColor = PbViewTools.getColorByFieldID(hqCommonRecord,23);
			holder.zdfText.setTextColor(zdfColor);

			PbIndexRecord indexRecord = hqCommonRecord.IndexRecord;
			// LeadStock is split at '.' into code and market suffix, e.g. "ABC.SHSE" gives code
			// "ABC" and market 1000; any suffix without "SHSE" maps to 1001. A missing index
			// record yields "", which splits into one element and takes the no-value branch.
			String leadCodeTmp = indexRecord!=null?indexRecord.LeadStock:"";
			String[] leadCodeArs = leadCodeTmp.split("\\.");
			if(leadCodeArs.length >= 2){
				String leadCode = leadCodeArs[0];
				short leadMarketId;
				if(leadCodeArs[1].contains("SHSE")){
					leadMarketId = 1000;
				}else {
					leadMarketId = 1001;
				}
				PbNameTableItem leadItem = PbHQDataManager.getInstance().getNameTableItem(leadMarketId,leadCode);
				if(leadItem != null){

					// Formatted with the lead item's PriceDecimal and PriceRate from the name
					// table.
					String leadPrice = PbViewTools.getStringByPrice(indexRecord.LeadStockPrice,
							indexRecord.LeadStockPrice, leadItem.PriceDecimal,leadItem.PriceRate);
					float rate = indexRecord.LeadStockUpRate;
					int leadColor = PbViewTools.getColor(rate);

					holder.detailNameText.setText(leadItem.ContractName);
					holder.detailPriceText.setText(leadPrice);
					holder.detailPriceText.setTextColor(leadColor);
					// Two decimals plus a percent sign, e.g. 1.234 becomes "1.23%"; the same color
					// as the price.
					String rateText = String.format("%.2f",rate);
					holder.detailZdfText.setText(rateText+"%");
					holder.detailZdfText.setTextColor(leadColor);

				}else {
					// Every failure path resets the lead stock fields because rows are recycled.
					// Skipping one would leave the previous item's values on screen.
					holder.detailNameText.setText(hostContext.getResources().getString(R.string.IDS_novalue));
					holder.detailPriceText.setText(R.string.IDS_novalue);
					holder.detailPriceText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));
					holder.detailZdfText.setText(R.string.IDS_novalue);
					holder.detailZdfText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));
				}
			}else {
				holder.detailNameText.setText(hostContext.getResources().getString(R.string.IDS_novalue));
				holder.detailPriceText.setText(R.string.IDS_novalue);
				holder.detailPriceText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));
				holder.detailZdfText.setText(R.string.IDS_novalue);
				holder.detailZdfText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));
			}
		} else {
			// Without a quote, field 23 and all lead stock fields are reset to the no-value text
			// and color.
			holder.zdfText.setText(hostContext.getResources().getString(R.string.IDS_novalue));
			holder.zdfText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));

			holder.detailNameText.setText(hostContext.getResources().getString(R.string.IDS_novalue));
			holder.detailPriceText.setText(R.string.IDS_novalue);
			holder.detailPriceText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));
			holder.detailZdfText.setText(R.string.IDS_novalue);
			holder.detailZdfText.setTextColor(hostContext.getResources().getColor(R.color.pb_color18));
		}

		// Background and text colors are reapplied on every bind, so theme changes reach recycled
		// rows.
		convertView.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());

		holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		holder.detailNameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

		// The separator is hidden on the first row, so lines appear only between rows.
		if(position == 0){
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
		holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

		return convertView;
	}

	/**
	 * Captures the row's position and holder at bind time; the three row layouts use it as their
	 * click listener.
	 */
	class clickListener implements View.OnClickListener, View.OnTouchListener {
		private int position;
		private ViewHolder holder;

		public clickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Only the three row layouts trigger navigation.
			if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {

				holder.rightLayout.setPressed(true);
				holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());

				// Looked up at click time, so a list changed since the bind yields whatever is now
				// at that position.
				PbNameTableItem item = datas.get(position);

				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				// Bundle keys the target screen reads: a type value of 5 plus the item's code and
				// name.
				bundle.putInt("KEY",5);
				bundle.putString("BKCODE", item.ContractID);
				bundle.putString("BKNAME",item.ContractName);
				intent.putExtra("STOCKBUNDLE", bundle);

				// The host activity and intent go with the command; PbUIManager executes it.
				PbUICommand cmd = new PbUICommand(801107, hostActivity, intent, false);
				PbUIManager.getInstance().execUICommand(cmd);
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hqFragment.unRegHandler();
				PbLog.d("pbQiHuoFragment", "unRegHandler");
			}

			return false;
		}
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout nameLayout;
		LinearLayout itemLayout;
		LinearLayout rightLayout;

		PbAutoScaleTextView nameText;
		PbAutoScaleTextView codeText;

		PbAutoScaleTextView zdfText;
		View lineView;

		PbAutoScaleTextView detailNameText;
		PbAutoScaleTextView detailPriceText;
		PbAutoScaleTextView detailZdfText;

		/**
		 * zdfText uses the right-column sizes, detailNameText the Lz sizes, and detailPriceText
		 * and detailZdfText the left-code sizes.
		 */
		public void refreshTextSizes() {
			setNameSize(nameText);
			setCodeSize(codeText);
			setRightFontSize(zdfText);

			setLzFontSize(detailNameText);
			setLeftCodeFontSize(detailPriceText);
			setLeftCodeFontSize(detailZdfText);
		}
	}

}
