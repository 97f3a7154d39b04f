/*
 * Base list adapter that sizes, lays out and colors the text views of quote list rows. The Context
 * constructor reads the screen size, the global big-font flag and four name and code font sizes.
 * The no-arg constructor leaves context and mScreenSize null and the font sizes 0, so the sizing
 * and width methods need the Context constructor. isBigFont is the shared state that every sizing
 * and width method branches on. Changing it through setBigFont leaves existing views unchanged
 * until refreshTextViewToViewHolder or a subclass resize step runs. setFieldValue writes a field's
 * text and color, then getHQDownUpPrice may override the color and background for field ID 5.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * @ClassName:    PbBaseHQAdapter
 * @Description:  行情页ListView适配器基类
 *
 */
public abstract class PbBaseHQAdapter extends BaseAdapter {
	/**
	 * Pixel sizes from getDimension, kept as float and never truncated; setInitTextSize receives
	 * them in setNameSize and setCodeSize.
	 */
	protected float mNameBigFont;
	protected float mNameNormalFont;
	protected float mCodeBigFont;
	protected float mCodeNormalFont;

	/**
	 * Screen size used for every column width below.
	 */
	protected DisplayMetrics mScreenSize;

	protected Context context;
	/**
	 * Chooses between the big and normal dimension in each sizing and width method.
	 */
	protected boolean isBigFont;

	public void setBigFont(boolean isBigFont) {
		this.isBigFont = isBigFont;
	}

	public boolean isBigFont() {
		return isBigFont;
	}

	public PbBaseHQAdapter(){}
	public PbBaseHQAdapter(Context context){
		this.context = context;
		mScreenSize = PbViewTools.getScreenSize(context);
		// Starts from the global list setting; setBigFont can override it per adapter afterwards.
		isBigFont = PbGlobalData.getInstance().isHQListBigFont();
		initFontSizes();
	}

	private void initFontSizes(){
		mNameBigFont = context.getResources().getDimension(R.dimen.pb_hq_list_left_name_big_font);
		mNameNormalFont = context.getResources().getDimension(R.dimen.pb_hq_list_left_name_normal_font);
		mCodeBigFont = context.getResources().getDimension(R.dimen.pb_hq_list_left_code_big_font);
		mCodeNormalFont = context.getResources().getDimension(R.dimen.pb_hq_list_left_code_normal_font);
	}

	/**
	 * Each view gets the theme color "c_1_6", a size for the current isBigFont, and 20 px of right
	 * padding so right-aligned numbers keep off the column edge.
	 */
	private TextView createDataTextView(ViewGroup.LayoutParams layoutParams) {
		PbAutoScaleTextView textView = new PbAutoScaleTextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);//文本垂直居中、靠右
		textView.setSingleLine(true);//单行显示文本
		textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		setDataItemSize(textView);
		textView.setText("");
		textView.setPadding(0, 0, 20, 0);
		textView.setLayoutParams(layoutParams);

		return textView;
	}

	/**
	 * The dimension is truncated to whole pixels, then used both as the current size
	 * (COMPLEX_UNIT_PX applies no further scaling) and as the init size.
	 */
	protected void setDataItemSize(PbAutoScaleTextView view){
		float textSize;
		if(isBigFont){
			textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_right_big_font);
		}else {
			textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_right_normal_font);
		}

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		view.setInitTextSize(textSize);
	}

	/**
	 * Adds end - start views over the half-open range, e.g. start 2 and end 5 adds three; equal
	 * bounds add none. Every new view receives the same layoutParams object.
	 */
	protected void addTextViewToViewHolder(int start, int end, LinearLayout parent, LinearLayout.LayoutParams layoutParams){
		if (end < start){
			return;
		}

		for (int i=start; i<end; i++){
			TextView textView = createDataTextView(layoutParams);
			parent.addView(textView);
		}
	}

	/**
	 * Reapplies size and width to every child after isBigFont changes; a null parent is a no-op,
	 * and each child must be a PbAutoScaleTextView for the cast.
	 */
	protected void refreshTextViewToViewHolder(LinearLayout parent){
		if (parent == null){
			return;
		}

		int count = parent.getChildCount();
		int width = getRightItemWidthPx();
		for (int i=0; i<count; i++){
			PbAutoScaleTextView textView = (PbAutoScaleTextView) parent.getChildAt(i);
			setDataItemSize(textView);
			LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams)textView.getLayoutParams();
			// The params object is changed in place and set back so the new width takes effect.
			layoutParams.width = width;
			textView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Big font fits three data columns per screen width, normal fits four and a half. At 1080 px
	 * that is 360 and 240; multiplying before dividing keeps 2/9 from becoming 0 in integer math.
	 */
	protected int getRightItemWidthPx(){
		if (this.isBigFont){
			return mScreenSize.widthPixels/3;
		}
		return mScreenSize.widthPixels*2/9;
	}

	/**
	 * Fixed at a third of the width whatever the font setting.
	 */
	protected int getHeadItemWidthPx(){
		return mScreenSize.widthPixels/3;
	}

	/**
	 * Only the init size is set here, not the current size as in setDataItemSize.
	 */
	protected void setNameSize(PbAutoScaleTextView textView){
		if (isBigFont){
			textView.setInitTextSize(mNameBigFont);
		}else{
			textView.setInitTextSize(mNameNormalFont);
		}

	}

	protected void setCodeSize(PbAutoScaleTextView textView){
		if (isBigFont){
			textView.setInitTextSize(mCodeBigFont);
		}else{
			textView.setInitTextSize(mCodeNormalFont);
		}
	}

	/**
	 * Same dimensions as setDataItemSize, but only the init size is updated.
	 */
	void setRightFontSize(PbAutoScaleTextView tv) {
		if (isBigFont){
			// The value is a text size in pixels, truncated to int.
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_right_big_font);
			tv.setInitTextSize(textSize);
		}else {
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_right_normal_font);
			tv.setInitTextSize(textSize);
		}
	}

	void setLeftCodeFontSize(PbAutoScaleTextView tv) {
		if (isBigFont){
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_left_code_big_font);
			tv.setInitTextSize(textSize);
		}else {
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_left_code_normal_font);
			tv.setInitTextSize(textSize);
		}
	}

	/**
	 * Picks between the two Lz dimensions by isBigFont.
	 */
	void setLzFontSize(PbAutoScaleTextView tv) {
		if (isBigFont){
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_lz_big_font);
			tv.setInitTextSize(textSize);
		}else {
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_hq_list_lz_normal_font);
			tv.setInitTextSize(textSize);
		}
	}

	/**
	 * Text and color change only when the formatted string differs, which avoids redundant redraws
	 * on refresh. getHQDownUpPrice still runs every time, so its color and background can override
	 * the field color.
	 */
	protected void setFieldValue(TextView view, int fieldId, PbStockRecord hqRecord, PbStockRecord hqCommonRecord, PbStockBaseInfoRecord dynamicRecord, View v) {
		String str = PbViewTools.getStringByFieldIDAllMarket(hqRecord, fieldId, hqCommonRecord, dynamicRecord);
		if (!view.getText().toString().equals(str)) {
			view.setText(str);
			int color = (PbViewTools.getColorByFieldID(hqRecord, fieldId));
			view.setTextColor(color);
		}

		// dynamicRecord is a PbStockBaseInfoRecord, so this selects the second overload.
		getHQDownUpPrice(fieldId, view, dynamicRecord, hqRecord);
	}

	/**
	 * Acts only on field ID 5; other IDs leave the view as it is. The current string is compared
	 * with the strings of field IDs 70 and 71 from the same record, passed as up and down.
	 */
	protected void getHQDownUpPrice(int i, TextView textview, PbStockRecord dynamicRecord, PbStockRecord stockRecord) {
		switch (i) {
		case 5:
			updateTextViewColor(textview,
					stockRecord,
					0,
					PbViewTools.getStringByFieldID(stockRecord, i, dynamicRecord),
					PbViewTools.getStringByFieldID(stockRecord,
							70, null),
					PbViewTools.getStringByFieldID(stockRecord,
							71, null),
					R.color.pb_transparent, R.color.pb_transparent);
			break;
		default:
			break;
		}
	}

	/**
	 * Same as the overload above, but formats the current value from a PbStockBaseInfoRecord
	 * through the other getStringByFieldID overload.
	 */
	protected void getHQDownUpPrice(int i, TextView textview, PbStockBaseInfoRecord dynamicRecord, PbStockRecord stockRecord) {
		switch (i) {
		case 5:
			updateTextViewColor(textview,
					stockRecord,
					0,
					PbViewTools.getStringByFieldID(stockRecord, dynamicRecord, i),
					PbViewTools.getStringByFieldID(stockRecord,
							70, null),
					PbViewTools.getStringByFieldID(stockRecord,
							71, null),
					R.color.pb_transparent, R.color.pb_transparent);
			break;
		default:
			break;
		}
	}

	/**
	 * Variant for MySimpleTextView; the color goes through updateTextColorAndInvalidateNow and the
	 * background is fixed transparent.
	 */
	protected void getHQDownUpPrice(int i, MySimpleTextView textview, PbStockRecord dynamicRecord, PbStockRecord stockRecord) {
		switch (i) {
		case 5:
			updateSimpleTextViewColor(textview,
					stockRecord,
					0,
					PbViewTools.getStringByFieldID(stockRecord, i, dynamicRecord),
					PbViewTools.getStringByFieldID(stockRecord,
							70, null),
					PbViewTools.getStringByFieldID(stockRecord,
							71, null));
			break;
		default:
			break;
		}
	}

	/**
	 * Both placeholder forms count as no value.
	 */
	private boolean isNoValue(String str){
		return "----".equals(str) || "--".equals(str);
	}

	/**
	 * Checks run in order: no value, equal to up, equal to down, then a plain color from the price
	 * difference. Example: nLastPrice 1050 and a custom price of 1000 give getColor(50). Without
	 * hqRecord or its HQRecord, the caller's value (0 from both callers) is used.
	 */
	private void updateTextViewColor(TextView textView, PbStockRecord hqRecord, int value, String current, String up, String down, int upID, int downID) {
		if (isNoValue(current)) {
			textView.setTextColor(PbThemeManager.getInstance().getEqualColor());
			// upID serves as the background in the no-value case and downID in the plain case;
			// both callers pass transparent.
			textView.setBackgroundResource(upID);
		} else if (current.equals(up)) {
			textView.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
			textView.setBackgroundColor(PbThemeManager.getInstance().getUpColor());
		} else if (current.equals(down)) {
			textView.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
			textView.setBackgroundColor(PbThemeManager.getInstance().getDownColor());
		} else {
			int color;
			if (hqRecord != null && hqRecord.HQRecord != null) {
				value = hqRecord.HQRecord.nLastPrice;
			}
			int customZDPrice = PbViewTools.getCustomZDPrice(hqRecord);
			color = value - customZDPrice;
			textView.setTextColor(PbViewTools.getColor(color));
			textView.setBackgroundResource(downID);
		}
	}

	/**
	 * Same decision order as updateTextViewColor, with the background fixed to transparent.
	 */
	private void updateSimpleTextViewColor(MySimpleTextView simpleTextView, PbStockRecord hqRecord, int value, String current, String up, String down) {
		if (isNoValue(current)) {
			simpleTextView.updateTextColorAndInvalidateNow(PbThemeManager.getInstance().getEqualColor());
			simpleTextView.setBackgroundResource(R.color.pb_transparent);
		} else if (current.equals(up)) {
			simpleTextView.updateTextColorAndInvalidateNow(PbThemeManager.getInstance().getUpDownStopTextColor());
			simpleTextView.setBackgroundColor(PbThemeManager.getInstance().getUpColor());
		} else if (current.equals(down)) {
			simpleTextView.updateTextColorAndInvalidateNow(PbThemeManager.getInstance().getUpDownStopTextColor());
			simpleTextView.setBackgroundColor(PbThemeManager.getInstance().getDownColor());
		} else {
			int color;
			if (hqRecord != null && hqRecord.HQRecord != null) {
				value = hqRecord.HQRecord.nLastPrice;
			}
			int customZDPrice = PbViewTools.getCustomZDPrice(hqRecord);
			color = value - customZDPrice;
			simpleTextView.updateTextColorAndInvalidateNow(PbViewTools.getColor(color));
			simpleTextView.setBackgroundResource(R.color.pb_transparent);
		}
	}
}
