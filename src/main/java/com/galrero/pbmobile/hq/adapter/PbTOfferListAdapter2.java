/*
 * Builds the rows of an option T-table: each row is a LinearLayout of plain TextViews, one per
 * configured field, filled from an option's quote record and its underlying's record.
 * updateNewTitle picks the field list by option type (stock, futures or, for any other value,
 * index option). The columns can be laid out in reverse so the same code serves either side of the
 * table. tPosition marks a dividing row: rows above, at and below it get different background
 * colours, and it gets extra padding. The shared underlyingRecord is refreshed at most once per
 * updateBiaodi call and is filled lazily from the first option row that needs it.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbTOfferListAdapter2 extends PbBaseHQAdapter {
    public static final int TYPE_GPQQ = 0;
    public static final int TYPE_QHQQ = 1;
    public static final int TYPE_GZQQ = 2;

	private Context context;
	private ArrayList<PbStockRecord> datas;
	private LayoutInflater inflater;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private ArrayList<Integer> fieldIds;
	private int fieldCount;
	private boolean reverseOrder = false;
	/**
	 * Width of every column after the first four, computed as totalWidth / (columnCount - 1).
	 * columnCount must be at least 2 or the constructor divides by zero.
	 */
	private int scrollColumnWidth = 0;
	/**
	 * Width of the first four columns, computed as totalWidth / columnCount. With totalWidth 1000
	 * and columnCount 5, fixed columns are 200 px wide and the rest 250 px.
	 */
	private int fixedColumnWidth = 0;
	private int itemHeight = 0;
	private int tPosition;
	/**
	 * Set by updateBiaodi and cleared by the first getView call that refetches the underlying.
	 * This makes one redraw pass refetch it once instead of once per row.
	 */
	boolean needUnderlyingRefresh = false;
	private int optionType;
    private PbStockRecord underlyingRecord;
    Handler handler;

	class ViewHolder {
		LinearLayout rowLayout;
	}

	public PbTOfferListAdapter2(Context context, int totalWidth, ArrayList<PbStockRecord> datas, boolean reverse, int columnCount, int type, PbStockRecord underlyingRecord) {
		this.context = context;
		this.datas = datas;
		this.reverseOrder = reverse;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fixedColumnWidth = totalWidth / columnCount;
		scrollColumnWidth = totalWidth / (columnCount - 1);
		// Adding 0.5 before the int cast rounds the pixel dimension to the nearest whole pixel;
		// for example 87.6 becomes 88.
		itemHeight = (int) (this.context.getResources().getDimension(R.dimen.pb_hq_t_item_height) + 0.5);
		optionType = type;
		// updateNewTitle runs before underlyingRecord is assigned. It only touches titleSettings,
		// fieldIds and fieldCount, so the order is harmless.
		updateNewTitle();
		this.underlyingRecord = underlyingRecord;
		handler = new Handler();
	}

	public int getmTPosition() {
		return tPosition;
	}

	public void setmTPosition(int tPosition) {
		this.tPosition = tPosition;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void updateNewTitle() {
		if (optionType == TYPE_GPQQ) {
			titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
		} else if (optionType == TYPE_QHQQ) {
			titleSettings = PbFuturesOptionConfigBean.getInstance().getTitleSettingArray_DZ();
		} else {
			titleSettings = PbIndexOptionConfigBean.getInstance().getTitleSettingArray_DZ();
		}
		fieldIds = new ArrayList<Integer>();
		if (titleSettings != null && titleSettings.size() > 0) {
			for (PbMyTitleSetting titleSetting : titleSettings) {
				fieldIds.add(Integer.parseInt(titleSetting.id));
			}
			fieldCount = fieldIds.size();
		}
	}

	public void updateBiaodi() {
		needUnderlyingRefresh = true;
	}

	public ArrayList<PbStockRecord> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<PbStockRecord> datas) {
		this.datas = datas;
		// Unlike a bare assignment, replacing the list here also triggers a redraw of every
		// visible row.
		notifyDataSetChanged();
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
			synchronized (this) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_hq_qq_t_hv_item_data2, null);
				holder.rowLayout = (LinearLayout) convertView;
				addColumnViews(fieldCount, holder);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置整行背景色
		setRowBackground(position, convertView);
		// The dividing row gets 2 px of top and bottom padding so it stands out. Every other row
		// is explicitly reset to 0, because a reused view may still carry the padding.
		if (position == tPosition) {
			convertView.setPadding(0, 2, 0, 2);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}
        // Each early return below blanks the cells to "--" first, so a reused row never keeps a
        // previous option's values. This happens when the underlying, the contract id, the field
        // list or the underlying's quote is missing.
        if (underlyingRecord == null) {
            resetCells(holder);
            return convertView;
        }
        PbStockRecord stockRecord = datas.get(position);
         if (stockRecord.ContractID.isEmpty()) {
        	 resetCells(holder);
        	 return convertView;
         }
		if (fieldCount <= 0) {
			resetCells(holder);
			return convertView;
		}

        PbHQDataManager.getInstance().getHQData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupFlag);

		// 如果不是期权，不需要更新标的
		if (stockRecord.OptionRecord != null) {
            // 当期权标的信息还没有初始化的时候，需要更新一下
            if (underlyingRecord.HQRecord == null || needUnderlyingRefresh) {
            	// The underlying's market and code come from this row's OptionRecord, so whichever
            	// option row binds first decides which record fills the shared underlyingRecord.
            	PbHQDataManager.getInstance().getHQData(underlyingRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);
                needUnderlyingRefresh = false;
            }
        }
        if (underlyingRecord.HQRecord == null) {
        	resetCells(holder);
        	return convertView;
		}

		if (holder.rowLayout != null && holder.rowLayout.getChildCount() != 0) {
			int nColumn = holder.rowLayout.getChildCount();
			for (int i = 0; i < nColumn; i++) {
				if (holder.rowLayout.getChildAt(i) instanceof TextView) {
					TextView textView;
					if (reverseOrder) {
						// In reverse order the field at index i goes into column nColumn - 1 - i.
						// For example, with 5 columns field 0 fills the last cell and field 4 the
						// first.
						textView = (TextView) holder.rowLayout.getChildAt(nColumn - 1 - i);
					} else {
						textView = (TextView) holder.rowLayout.getChildAt(i);
					}
					setTextFieldValue(textView, fieldIds.get(i), stockRecord, underlyingRecord);
				}
			}
		} else {
			resetCells(holder);
		}
		return convertView;
	}

	/**
	 * Creates columnCount cells showing "--". The four cells nearest the row's start, or nearest
	 * its end when reversed, get fixedColumnWidth and the rest get scrollColumnWidth. For 6
	 * reversed columns, indices 2 to 5 are fixed and 0 to 1 scroll.
	 */
	private void addColumnViews(int columnCount, ViewHolder holder) {
		LinearLayout.LayoutParams params;
		for (int i = 0; i < columnCount; i++) {
			TextView column = new TextView(context);
			column.setGravity(Gravity.CENTER);
			column.setSingleLine(true);
			column.setTextColor(context.getResources().getColor(R.color.pb_color_t3));
            column.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)context.getResources().getDimension(R.dimen.pb_xxh_font24));
			column.setText("--");
			if (reverseOrder) {
				if (columnCount - 1 - i < 4) {
					params = new LinearLayout.LayoutParams(fixedColumnWidth, itemHeight);
				} else {
					params = new LinearLayout.LayoutParams(scrollColumnWidth, itemHeight);
				}
			} else if (i < 4) {
				params = new LinearLayout.LayoutParams(fixedColumnWidth, itemHeight);
			} else {
				params = new LinearLayout.LayoutParams(scrollColumnWidth, itemHeight);
			}
			column.setLayoutParams(params);
			holder.rowLayout.addView(column);
		}
	}

	private void setSimpleFieldValue(MySimpleTextView textView, int fieldId, PbStockRecord stockRecord, PbStockRecord underLyingRecord) {
		String value = PbViewTools.getStringByFieldID(stockRecord, fieldId, underLyingRecord);
		if (textView != null && textView.getText() != null) {
			textView.updateText(value);
			textView.updateTextColorAndInvalidateNow(PbViewTools.getColorByFieldID(stockRecord, fieldId));
		}
		getHQDownUpPrice(fieldId, textView, underlyingRecord, stockRecord);
	}

	private void setTextFieldValue(TextView textview, int fieldId, PbStockRecord stockRecord, PbStockRecord underLyingRecord) {
		String value = PbViewTools.getStringByFieldID(stockRecord, fieldId, underLyingRecord);
		// setText is skipped when the text is unchanged, so redraws that bring no new value leave
		// the view as it is. The colour is still reapplied every time.
		if (!textview.getText().toString().equals(value)) {
			textview.setText(value);
		}
		textview.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldId));
        getHQDownUpPrice(fieldId, textview, underlyingRecord, stockRecord);
	}

	/**
	 * Rows before tPosition use c_4_10, rows after it c_4_9 and the row at it c_4_11. Reverse
	 * order swaps the before and after colours. A position outside datas leaves the background
	 * unchanged.
	 */
	private void setRowBackground(int position, View convertView) {
		if (reverseOrder) {
			if (position < 0 || position >= datas.size()) {
				return;
			} else if (position < tPosition) {
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_9"));
			} else if (position == tPosition) {
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_11"));
			} else {
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_10"));
			}
		} else {
			if (position < 0 || position >= datas.size()) {
				return;
			} else if (position < tPosition) {
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_10"));
			} else if (position == tPosition) {
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_11"));
			} else {
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_9"));
			}
		}
	}

	/**
	 * Writes "--" into every TextView child but keeps its colour, so a blanked row may show the
	 * colour of the last value it held.
	 */
	private void resetCells(ViewHolder holder) {
		LinearLayout rowLayout = holder.rowLayout;
		int columnCount = rowLayout.getChildCount();
		for (int i = 0; i < columnCount; i++) {
			if (rowLayout.getChildAt(i) instanceof TextView) {
				TextView textView = (TextView) rowLayout.getChildAt(i);
				textView.setText("--");
			}
		}
	}
}
