/*
 * Shows a row of radio tabs for picking a chart cycle type, with an optional last "more" tab that
 * opens a popup list of extra types. Type lists come from a PbHqIndicatorData supplier: setData
 * stores it, loadTypeData copies its lists into fields, and refreshRadioButtons builds or relabels
 * the tabs from them. Common tab checks go through onCommonTypeChecked and resolveTypeByViewId,
 * while more-tab clicks and popup picks go through selectedMoreIndex and applyMoreSelection. Both
 * paths report the chosen type to OnCheckedChangeListener and share selectedIndex,
 * selectedMoreIndex and defaultViewType. setData must run before notifyDataChange or
 * setCheckedByViewType, because those read the loaded lists.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHqDetailMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.pbmobile.stockdetail.PbQhKLinePopWindowAdapter;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbHqIndicatorLayout extends RelativeLayout implements PbOnThemeChangedListener
{
    private static final String 	LOG_TAG				= "PbHqDetailRGLayout";
	private View					rootView;
	private RadioGroup				radioGroup;			// 重用的指标组 自定义的RadioButton
	private Context					context;
	private Activity  				activity;  // 用于调整窗口背景透明度

	private OnCheckedChangeListener	checkedChangeListener; // 自定义选中事件监听器
	private OnItemClickListener 	itemClickListener;
	/**
	 * Read from the XML attribute; when true the last tab becomes the more tab, the more icon is
	 * shown and the more lists are loaded.
	 */
	private boolean					lastRadioHasMore	= false;
	private boolean					isPortrait;
	private ArrayList<Integer>		commonTypes;
	private ArrayList<String>		commonTypeNames;

	private RadioButton				moreRadioButton;
	private String					lastRadioText;
	private ArrayList<Integer>		moreTypes;
	private ArrayList<String>		moreTypeNames;
	/**
	 * Stays -1 until the more tab is created; tab ids are 0..n-1, so -1 matches no tab.
	 */
	private int						moreRadioId			= -1;
	private boolean					morePopShowTop		= false;		// 更多弹出框展示位置是否在按钮上方, 默认为false,展示在下方
	/**
	 * Index into moreTypes of the chosen extra type, or -1 when none is chosen; it is kept after a
	 * common tab is checked, so the more tab can restore it later.
	 */
	private int						selectedMoreIndex	= -1;
	/**
	 * Tab index of the last selection; applyMoreSelection sets it to tabCount - 1 to mark the more
	 * tab.
	 */
	private int						selectedIndex		= 0;
	private PbQhKLinePopWindowAdapter morePopAdapter;
	/**
	 * Returned when no type can be resolved, and overwritten with the type of each successful
	 * common or more selection.
	 */
	private int 					defaultViewType;
	private PbHqDetailMoreKLinePopWindow morePopWindow;
	private PbThemeImageView 		ivMore;
	/**
	 * Number of common tabs, plus one when the more tab is present.
	 */
	private int						tabCount;
	private boolean					showPopSetting;
	private OnSettingClickListener	settingClickListener;
	private PbHqIndicatorData indicatorData;
	/**
	 * Theme colour key for the tab row background; when empty, updateViewColor uses "c_24_5".
	 */
	private String backgroundColorId;

	public RadioButton getMoreRadioButton() {
		return moreRadioButton;
	}

	public PbThemeImageView getIvMore() {
		return ivMore;
	}

	public PbHqIndicatorLayout(Context context) {
		this(context, null);
	}

	public PbHqIndicatorLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two shorter constructors end here, so the layout is inflated and all child views exist
	 * before any setter can run.
	 */
	public PbHqIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	public void setBackGroudColorID(String colorID){
		backgroundColorId = colorID;
		// Reapplies text and background colours at once, so the new key takes effect without a
		// theme change.
		updateViewColor();
	}

	public void setShowPopSetting(boolean showPopSetting,
			OnSettingClickListener clickListener)
	{
		// The popup copies this flag only once, when it is first created, so set it before the
		// first popup is shown.
		this.showPopSetting = showPopSetting;
		settingClickListener = clickListener;
	}
	
	public boolean isShowPopSetting()
	{
		return this.showPopSetting;
	}

	public boolean isMorePopShowTop() {
		return morePopShowTop;
	}

	public void setMorePopShowTop(boolean morePopShowTop) {
		this.morePopShowTop = morePopShowTop;
	}

	/**
	 * 初始化布局控件和属性
	 */
	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		this.context = context;

		// All attributes are read and the TypedArray is recycled before inflation; isPortrait and
		// lastRadioHasMore then fix the layout for the life of the view.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbHqIndicatorLayout);// 获得配置项
		morePopShowTop = ta.getBoolean(R.styleable.PbHqIndicatorLayout_morePopShowTop, false);
		lastRadioHasMore = ta.getBoolean(R.styleable.PbHqIndicatorLayout_lastRadioHasMore, false);
		lastRadioText  = ta.getString(R.styleable.PbHqIndicatorLayout_lastRadioText);
		isPortrait    = ta.getBoolean(R.styleable.PbHqIndicatorLayout_isPortrait, true);
		boolean hasLine = ta.getBoolean(R.styleable.PbHqIndicatorLayout_hasLine, true);
		ta.recycle();
		
		// Portrait and landscape use different layouts; in portrait the tabs share the screen
		// width equally, in landscape each tab wraps its text.
		if (isPortrait) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_rg_trend_kline_portrait, this);
		} else {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_rg_trend_kline_landscape, this);
		}

		// INVISIBLE rather than GONE, so the divider lines keep their space even when hidden.
		findViewById(R.id.line_tab_top).setVisibility(hasLine?VISIBLE: INVISIBLE);
		rootView.findViewById(R.id.line_tab_bottom).setVisibility(hasLine?VISIBLE: INVISIBLE);
		radioGroup = rootView.findViewById(R.id.rg_trend_kline);
		ivMore = rootView.findViewById(R.id.iv_more);
		// radiogroup选中监听
		radioGroup.setOnCheckedChangeListener((group, checkId) -> onCommonRadioChecked(group, checkId));

		// The icon gets a click handler only when a more tab exists; otherwise it is GONE and the
		// popup can only be reached through the more tab.
		if (lastRadioHasMore) {
			ivMore.setImageResource(R.drawable.pb_hq_detail_kline_time_normal);
			ivMore.setOnClickListener(v -> onMoreIconClick(v));
			ivMore.setVisibility(VISIBLE);
		} else {
			ivMore.setVisibility(GONE);
		}
	}

	private void onCommonRadioChecked(RadioGroup rg, int checkId) {
		onCommonTypeChecked(checkId);
	}

	private void onMoreIconClick(View v) {
		showMorePopWindow();
	}

	/**
	 * 根据index序列 重新生成RadioButton布局
	 */
	private void createRadioButtons() {
		// With no tabs there is nothing to build, and the portrait width division below would
		// divide by zero.
		if(tabCount == 0){
			return;
		}
		// 创建并生成RadioButton
		ColorStateList textStateList = PbThemeManager.getInstance().createColorStateList();
		int width, height;
		int items = tabCount;
		LinearLayout.LayoutParams params, lastParams;
		if (isPortrait) {
			this.tabCount = items;
			width = lastRadioHasMore ? (int) getResources().getDimension(R.dimen.pb_indicator_more_btn_width) : 0;//更多切换按钮宽度
			int screenWidth = PbViewTools.getScreenSize(context).widthPixels;
			// Example: screen 1080 px, more-icon width 120 px, 5 tabs gives each tab (1080 - 120)
			// / 5 = 192 px, and the last tab shares these same params.
			params = new LinearLayout.LayoutParams((screenWidth - width) / items, LayoutParams.MATCH_PARENT);
			lastParams = params;
			width = LayoutParams.MATCH_PARENT;
			height = LayoutParams.MATCH_PARENT;
		} else {
			this.tabCount = items;
			width = LayoutParams.WRAP_CONTENT;
			height = LayoutParams.MATCH_PARENT;
			params = new LinearLayout.LayoutParams(width, height);
			lastParams = new LinearLayout.LayoutParams(width, height);
			// In landscape every tab gets 20 px on both sides, and the last tab gets no right
			// margin.
			params.setMargins(20, 0, 20, 0);
			lastParams.setMargins(20, 0, 0, 0);
		}

		int transparentColor = ContextCompat.getColor(context, R.color.transparent);
		for (int i = 0; i < items; i++) {
			RadioButton rb = new RadioButton(context);
			rb.setLayoutParams(params);
			//设置底线
			Drawable d = ContextCompat.getDrawable(context, R.drawable.pb_hq_detail_radio_selector);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			rb.setCompoundDrawables(null, null, null, d);
			rb.setButtonDrawable(null); // RadioButton左侧不显示小圆点
			rb.setMaxLines(1);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			rb.setGravity(Gravity.CENTER);
			rb.setTextColor(textStateList);
			// Each tab id equals its child index; resolveTypeByViewId, setCheckedByIndex and
			// moreRadioId all depend on this.
			rb.setId(i);
			// Runs on every click, including a click on a tab that is already checked, while the
			// group's check listener runs only when the checked tab changes.
			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v);
					}
				}
			});
			rb.setBackgroundColor(transparentColor);
			radioGroup.addView(rb);
			if (!isPortrait) {
				rb.setPadding(10, 0, 10, 0);
				if (i == 0) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
					p.setMargins(0, 0, 20, 0);
				}
			}

			//为RadioButton设置Text
			if (i == tabCount - 1 && lastRadioHasMore) { // 最后一个RadioButton是更多
				rb.setText(getMoreButtonText());
				rb.setLayoutParams(lastParams);
				moreRadioButton = rb;
				moreRadioId = moreRadioButton.getId();
				moreRadioButton.setOnClickListener(v -> onMoreRadioClick(v));
			} else {
				rb.setText(getCommonTypeNameByIndex(i));
				// The tag holds the common type at the same index; setChildVisibilityByCommonType
				// finds tabs by this tag.
				rb.setTag(getCommonTypeByIndex(i));
			}
		}
	}

	/**
	 * Also checks the more tab, but onCommonTypeChecked ignores that id, so the type is reported
	 * only through applyMoreSelection.
	 */
	private void onMoreRadioClick(View v) {
		if (moreTypes == null || moreTypes.size() == 0) {
			return;
		}
		// Advances to the next extra type when the more tab is already selected, or moves from -1
		// to 0 when none was chosen yet; coming from a common tab with an earlier choice, that
		// choice is reapplied unchanged.
		if (selectedIndex == tabCount - 1 || selectedMoreIndex == -1) { // 之前没有选中过更多的选项
			selectedMoreIndex++;
		}
		// Wraps around; with 3 extra types, index 2 becomes 3 and then 3 % 3 = 0.
		if (selectedMoreIndex > moreTypes.size() - 1) {
			selectedMoreIndex = selectedMoreIndex % moreTypes.size();
		}

		refreshMoreAdapter();
		applyMoreSelection();
	}

	public void setData(Activity activity, final PbHqIndicatorData indicatorData){
		// Stored even when the data is null; only this Activity's window is dimmed while the popup
		// is shown.
		this.activity = activity;
		if (indicatorData == null) {
			return;
		}
		this.indicatorData = indicatorData;
		// 加载数据
		loadTypeData();
		refreshRadioButtons();
	}

	/**
	 * Reuses the Activity stored by an earlier setData call, so window dimming keeps working after
	 * the data changes.
	 */
	public void setDataByType(String marketType, int sceneId) {
		PbCycleManager cycleManager = new PbCycleManager(marketType);
		setData(activity, new PbHqIndicatorData() {
			@Override
			public ArrayList<String> initCommonTypeNames() {
				// The supplier queries cycleManager each time loadTypeData runs, so
				// notifyDataChange fetches fresh lists.
				return cycleManager.getCommonCycleStrings(sceneId);
			}

			@Override
			public ArrayList<Integer> initCommonTypes() {
				return cycleManager.getCommonCycleTypes(sceneId);
			}

			@Override
			public ArrayList<Integer> initMoreTypes() {
				return cycleManager.getMoreCycleTypes(sceneId);
			}

			@Override
			public ArrayList<String> initMoreTypeNames() {
				return cycleManager.getMoreCycleStrings(sceneId);
			}
		});
	}

	public void setDataByType(String marketType) {
		PbCycleManager cycleManager = new PbCycleManager(marketType);
		setData(activity, new PbHqIndicatorData() {
			@Override
			public ArrayList<String> initCommonTypeNames() {
				return cycleManager.getCommonCycleStrings();
			}

			@Override
			public ArrayList<Integer> initCommonTypes() {
				return cycleManager.getCommonCycleTypes();
			}

			@Override
			public ArrayList<Integer> initMoreTypes() {
				return cycleManager.getMoreCycleTypes();
			}

			@Override
			public ArrayList<String> initMoreTypeNames() {
				return cycleManager.getMoreCycleStrings();
			}
		});
	}

	public void setData(final PbHqIndicatorData input) {
		// Passes a null Activity, which replaces any stored one and turns off window dimming for
		// the popup.
		setData(null, input);
	}

	private void loadTypeData() {
		if (indicatorData == null) {
			return;
		}

		commonTypes = indicatorData.initCommonTypes();
		commonTypeNames = indicatorData.initCommonTypeNames();

		// Without a more tab the more lists stay null, and every more path then returns early or
		// shows an empty label.
		if (lastRadioHasMore) {
			moreTypes = indicatorData.initMoreTypes();
			moreTypeNames = indicatorData.initMoreTypeNames();
		}
	}

	/**
	 * 刷新数据，可以在外部更改k线时间desc
     */
	public void notifyDataChange() {
		loadTypeData();
		refreshRadioButtons();

		// A data refresh clears the popup highlight and forgets the previous extra selection.
		if (morePopAdapter != null) {
			morePopAdapter.setDatas(moreTypeNames);
			selectedMoreIndex = -1;
			morePopAdapter.setSelectedIndex(selectedMoreIndex);
			morePopAdapter.notifyDataSetChanged();
		}

		// Dismissing and showing again makes the popup lay itself out for the new list size; the
		// popup only exists if moreTypeNames was non-null when it was created.
		if (morePopWindow != null) {
			morePopWindow.setListSize(moreTypeNames.size());
			if (morePopWindow.isShowing()) {
				morePopWindow.dismiss();
				morePopWindow.show();
			}
		}
	}

	public ArrayList<Integer> getCommonTypes() {
		return commonTypes;
	}

	public ArrayList<String> getCommonTypeNames() {
		return commonTypeNames;
	}

	/**
	 * 通过index 得到常用k线面板的每个可切换的k线周期type
	 *
	 * @param index
	 * @return 当index数据非法时，返回值为-1
	 */
	public int getCommonTypeByIndex(int index) {
		int type = -1;
		if (index < 0 || commonTypes == null || index >= commonTypes.size()) {
			return type;
		}
		return commonTypes.get(index);
	}

	/**
	 * Returns "" for an index out of range, so a tab whose name is missing shows a blank label.
	 */
	public String getCommonTypeNameByIndex(int index) {
		String name = "";
		if (index < 0 || commonTypeNames == null || index >= commonTypeNames.size()) {
			return name;
		}
		return commonTypeNames.get(index);
	}

	public ArrayList<Integer> getMoreTypes() {
		return moreTypes;
	}

	public ArrayList<String> getMoreTypeNames() {
		return moreTypeNames;
	}

	/**
	 * 通过index 得到更多k线面板的每个可切换的k线周期type
	 *
	 * @param index
	 * @return 当index数据非法时，返回值为-1
	 */
	private int getMoreTypeByIndex(int index) {
		int type = -1;
		if (index < 0 || moreTypes == null || index >= moreTypes.size()) {
			return type;
		}
		return moreTypes.get(index);
	}

	private String getMoreTypeNameByIndex(int index) {
		String name = "";
		if (index < 0 || moreTypeNames == null || index >= moreTypeNames.size()) {
			return name;
		}
		return moreTypeNames.get(index);
	}

	/**
	 * 展示更多k线时间
	 */
	private void showMorePopWindow() {
		// Needs the more tab built by createRadioButtons and the more names loaded; otherwise the
		// icon click does nothing.
		if (!lastRadioHasMore || moreRadioButton == null || moreTypeNames == null) {
			return;
		}

		// The popup is created once and reused; later changes to showPopSetting or morePopShowTop
		// do not reach it.
		if(morePopWindow == null){
			createMorePopWindow();
		}

		morePopWindow.show();
	}

	private void createMorePopWindow(){
		morePopWindow = new PbHqDetailMoreKLinePopWindow(context, moreRadioButton, ivMore, morePopShowTop);
		morePopWindow.setShowPopSetting(showPopSetting);
		morePopWindow.setListSize(moreTypeNames.size());
		morePopAdapter = new PbQhKLinePopWindowAdapter(context, moreTypeNames);
		// The new popup opens with the current extra selection highlighted, or none when it is -1.
		morePopAdapter.setSelectedIndex(selectedMoreIndex);
		morePopWindow.setContent(morePopAdapter);
		morePopWindow.setPopWindowCallback(position -> onMorePopItemSelected(position));
		morePopWindow.setOnShowListener(() -> onMorePopShown());
		morePopWindow.setOnDismissListener(() -> onMorePopDismissed());
		morePopWindow.setOnSettingClickListener(() -> onMorePopSettingClick());
	}

	private void onMorePopItemSelected(int position) {
		selectedMoreIndex = position;
		refreshMoreAdapter();
		applyMoreSelection();
	}

	private void onMorePopShown(){
			// Dims the host window to 70% opacity while the popup is open; dismissal restores it
			// to 1.
			setBackgroundAlpha(0.7f);
			ivMore.setImageResource(R.drawable.pb_hq_detail_kline_time_open);
	}

	private void onMorePopDismissed(){
		setBackgroundAlpha(1f);
		ivMore.setImageResource(R.drawable.pb_hq_detail_kline_time_normal);
	}

	private void onMorePopSettingClick(){
		if (settingClickListener != null) {
			settingClickListener.onSettingClick();
		}
	}

	public void setOnSettingClickListener(OnSettingClickListener settingClickListener){
		this.settingClickListener = settingClickListener;
	}

	private void setBackgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole Activity window, and does nothing when setData was given
		// no Activity.
		if(activity != null){
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = bgAlpha;
			activity.getWindow().setAttributes(lp);
		}
	}

	/**
	 * 设置更多窗口 选中之后的
	 */
	private void applyMoreSelection() {
		// Needs moreRadioButton; with selectedMoreIndex -1 the label becomes "" and the reported
		// type is -1.
		moreRadioButton.setText(getMoreTypeNameByIndex(selectedMoreIndex));
		int type = getMoreTypeByIndex(selectedMoreIndex);
		if (checkedChangeListener != null) {
			// The listener is called before setChecked, and the check event that follows has
			// moreRadioId, which onCommonTypeChecked ignores, so the type is reported only once.
			checkedChangeListener.onCheckedChanged(type);
		}
		moreRadioButton.setChecked(true);
		// Marks the more tab as selected, so the next more-tab click moves to the next extra type.
		selectedIndex = tabCount - 1;
	}

	private void refreshMoreAdapter() {
		if (morePopAdapter != null) {
			morePopAdapter.setSelectedIndex(selectedMoreIndex);
			morePopAdapter.notifyDataSetChanged();
		}
	}

	private void onCommonTypeChecked(int checkId) {
		if (radioGroup == null) {
			return;
		}
		if (checkId == moreRadioId) { // 如果是更多的radio，不做处理，否则，其他的radio，都需要把更多的文字置成更多
			return;
		}

		// Checking any common tab puts the more tab back to its default label and clears the popup
		// highlight, but keeps selectedMoreIndex.
		if (moreRadioButton != null) {
			moreRadioButton.setText(getMoreButtonText());
		}

		if (morePopAdapter != null) {
			morePopAdapter.setSelectedIndex(-1);
			morePopAdapter.notifyDataSetChanged();
		}

		int type = resolveTypeByViewId(checkId);
		if (checkedChangeListener != null) {
			checkedChangeListener.onCheckedChanged(type);
		}
	}

	public void setDefaultViewType(int defaultViewType) {
		this.defaultViewType = defaultViewType;
	}

	/**
	 * 通过View的Id 获取对应的周期type
	 */
	private int resolveTypeByViewId(int checkId) {
		int type;
		int checkedIndex = 0;
		if (radioGroup == null) {
			type = defaultViewType;
		} else if (checkId == moreRadioId) {// 更多
			type = defaultViewType;
		} else {
			// Because tab ids equal child indices, the match found here is the tab's position in
			// commonTypes.
			int count = radioGroup.getChildCount();
			for (int index = 0; index < count; index++) {
				View child = radioGroup.getChildAt(index);
				if (checkId == child.getId()) {
					checkedIndex = index;
					break;
				}
			}
			// If no child matches, checkedIndex stays 0 and the first common type is returned. The
			// result becomes the new defaultViewType.
			type = getCommonTypeByIndex(checkedIndex);
			defaultViewType = type;
			selectedIndex = checkedIndex;
		}
		return type;
	}

	/**
	 * 根据Type直接选中相应的radio 该方法可以通过周期先后顺序进行查找
	 */
	public int setCheckedByViewType(int viewType) {
		// With no common types nothing is checked, and the previous defaultViewType is returned.
		if (commonTypes == null || commonTypes.isEmpty()) {
			return defaultViewType;
		}
		boolean isNeedMore = true;
		for (int i = 0; i < commonTypes.size(); i++) {
			if (viewType == commonTypes.get(i)) {
				isNeedMore = false;
				((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
				defaultViewType = viewType;
				break;
			}
		}

		// Without a more tab, an unknown type leaves the checked tab unchanged and returns the
		// previous defaultViewType.
		if (!lastRadioHasMore || moreTypes == null) {
			return defaultViewType;
		}

		// 判断是否需要设置到更多选中
		if (isNeedMore) {
			boolean found = false;
			for (int moreIndex = 0; moreIndex < moreTypes.size(); moreIndex++) {
				int moreType = moreTypes.get(moreIndex);
				if (viewType != moreType) {
					continue;
				}

				// This label is replaced right away by applyMoreSelection, which uses the
				// moreTypeNames entry and notifies the listener. Example: commonTypes [1, 2, 3]
				// and moreTypes [5, 6] with viewType 6 gives selectedMoreIndex 1.
				moreRadioButton.setText(PbCycleBean.typeMap.get(viewType));
				moreRadioButton.setChecked(true);
				defaultViewType = viewType;
				found = true;
				selectedMoreIndex = moreIndex;
				applyMoreSelection();
				break;
			}
			if (!found) {
				// 如果在更多选中中没有找到相应的周期数据，那么只能选中第一个了
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
				defaultViewType = commonTypes.get(0);
			}

		}
		PbLog.d(LOG_TAG, "setCheckedByViewType mCurViewType=" + defaultViewType);
		return defaultViewType;
	}

	/**
	 * 刷新RadioButton集合 if radioGroup.getChildCount() != index.size()
	 * 则重新生成RadioButton 否再则更新每个RadioButton的文字
	 */
	private void refreshRadioButtons() {
		// Needs non-null common lists; the shorter list sets the count, so 4 types and 5 names
		// give 4 common tabs, and 5 tabs with the more tab.
		int radioCount = Math.min(commonTypes.size(), commonTypeNames.size());
		if (lastRadioHasMore) {
			tabCount = radioCount + 1;
		} else {
			tabCount = radioCount;
		}

		int count = radioGroup.getChildCount();
		if (count == 0) { // 第一次，直接创建RadioButton
			createRadioButtons();
		} else if (count == tabCount) { // 更新RadioButton上的文字
			int radioCount2 = tabCount;
			if (lastRadioHasMore && moreRadioButton != null) {
				radioCount2 = tabCount - 1;
				moreRadioButton.setText(getMoreButtonText());
			}
			for (int i = 0; i < radioCount2; i++) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				rb.setText(getCommonTypeNameByIndex(i));
			}
		} else { // 删除RadioButton并重新生成
			// With a different count all tabs are rebuilt, and moreRadioButton and moreRadioId
			// point to the new last tab.
			radioGroup.removeAllViews();
			createRadioButtons();
		}
	}

	private String getMoreButtonText() {
		String text = "";
		// With exactly one extra type its name is shown directly; otherwise the lastRadioText
		// attribute is used, else "".
		if (moreTypeNames != null && moreTypeNames.size() == 1) {
			text = moreTypeNames.get(0);
		} else if (!TextUtils.isEmpty(lastRadioText)){
			text = lastRadioText;
        }
		return text;
	}

	/**
	 * 展示第index个指标
	 */
	public void setCheckedByIndex(int index) {
		// The index is a child position, and checking that tab fires the normal check listener.
		if (index < 0 || index >= radioGroup.getChildCount()) {
			return;
		}
		((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
	}

	public void setRadioTextByIndex(int index, String text) {
		if (index < 0 || index >= radioGroup.getChildCount()) {
			return;
		}
		((RadioButton) radioGroup.getChildAt(index)).setText(text);
	}

	public int getAllMeasureHeight() {
		// Measures with unspecified width and height, so the result is the layout's natural height
		// whatever its parent allows.
		measure(0, 0);
		return getMeasuredHeight();
	}

	public void updateViewColor(){
		if(radioGroup != null){
			// A fresh colour state list is built from the current theme and set on every tab, the
			// more tab included.
			ColorStateList textStateList = PbThemeManager.getInstance().createColorStateList();
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				rb.setTextColor(textStateList);
			}
			if (!TextUtils.isEmpty(backgroundColorId)) {
				PbThemeManager.getInstance().setBackgroundColor(radioGroup, backgroundColorId);
			} else {
				PbThemeManager.getInstance().setBackgroundColor(radioGroup, "c_24_5");
			}
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(int newType);
	}

	public interface OnItemClickListener {
		void onItemClick(View v);
	}

	public interface OnSettingClickListener
	{
		void onSettingClick();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setChildVisibilityByCommonType(int commonType, int visibility) {
		if (radioGroup == null) {
			return;
		}

		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// Compares against each tab's Integer tag; the more tab has no tag and never matches,
			// and every tab with the same type changes.
			if (radioGroup.getChildAt(i).getTag() != null && radioGroup.getChildAt(i).getTag().equals(commonType)) {
				radioGroup.getChildAt(i).setVisibility(visibility);

			}
		}
	}

	public void setOnlyChildVisible(int visible) {
		if(radioGroup == null){
			return;
		}
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// The argument is a child index; all other tabs become GONE, and an index out of range
			// hides them all.
			radioGroup.getChildAt(i).setVisibility(i == visible ? VISIBLE : GONE);
		}
	}

    @Override
    public void onThemeChanged() {
        updateViewColor();
        // The popup gets the theme change only if it has been created.
        if (morePopWindow != null) {
            morePopWindow.onThemeChanged();
        }
    }
}
