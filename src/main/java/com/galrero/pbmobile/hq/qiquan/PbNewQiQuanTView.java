/*
 * Builds a mirrored three-column list screen: a left list fed by getQiQuanUpData, a centre list
 * fed by getXQJDataList and a right list fed by getQiQuanDownData, each sitting in horizontally
 * scrolling panes with their own header rows. The constructor inflates the layout, sizes the
 * headers from the screen width and the title settings, and then creates the adapters. Callers
 * then drive the view through updateData, updateHQPushData, onThemeChanged and scrollListToCenter.
 * updateData links the lists and panes, reinstalls mirrored scroll listeners and pushes one shared
 * position into all adapters. Taps open a detail page, long presses go to the IPQiQuanData
 * callback, and the left title toggles the sort order.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbPbPullableScrollView;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollViewNoDispatch;
import com.galrero.pbmobile.customui.PbTXBJTListView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.hq.adapter.PbTOfferListAdapter2;
import com.galrero.pbmobile.hq.adapter.PbTOfferMiddleListAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbNewQiQuanTView extends LinearLayout {
    private DisplayMetrics dm;
    /**
     * Data source and callback target. The view reads every list's rows from it and reports sort
     * toggles and long presses back to it.
     */
    IPQiQuanData qiQuanData;
    private PbTXBJTListView upListView;
    private PbTXBJTListView downListView;
    private PbTXBJTListView middleListView;
    private PbCodeInfo codeInfo;
    private PbTHScrollView horizontalScrollView;
    private PbTHScrollView horizontalScrollView2;
    private int screenWidth;
    private PbPbPullableScrollView pbPbPullableScrollView;
    private PbTHScrollViewNoDispatch headHorizontalScrollView;
    private PbTHScrollViewNoDispatch headHorizontalScrollView2;
    private PbTOfferListAdapter2 upAdapter;
    private PbTOfferMiddleListAdapter middleAdapter;
    private PbTOfferListAdapter2 downAdapter;
    /**
     * Last position passed to applyPosition. The same value is also stored in all three adapters.
     */
    private int mTPosition;
    /**
     * Reset to 5 by setTitleView. Every width below is a fraction of the screen width divided by
     * this count, and columnCount / 2 (2 with five columns) is used for the side panes.
     */
    private int columnCount = 5;
    /**
     * Scrollable content width shared by both body panes and both header panes. It is computed in
     * setTitleView and read when the scroll listeners are installed.
     */
    private int tatolkWidth = 0;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private PbTextView leftTitle;
    /**
     * Current direction of the left-title sort. setLeftTitle keeps it in step with the arrow icon.
     */
    private boolean ascendOrder = true;
    private LinearLayout redGreenLayout;
    private View mainLayout;


    /**
     * The order matters here. mContext must be set before initInfo reads it, and initInfo must run
     * before initView because setTitleView uses dm and the long-press handlers use codeInfo.
     */
    public PbNewQiQuanTView(Context context, Handler handler, IPQiQuanData iData) {
        super(context);
        mContext = context;
        qiQuanData = iData;
        initInfo();
        initView(context);
    }


    private void initInfo() {
        dm = PbViewTools.getScreenSize(mContext);
        screenWidth = dm.widthPixels;
        // One PbCodeInfo reused by both long-press handlers. It is overwritten on each long press
        // rather than allocated per event.
        codeInfo = new PbCodeInfo();
    }

    private void initView(Context context) {
        // Inflated without a parent and attached at the end of initView through addView. The
        // lookups in between therefore search only the inflated tree.
        mainLayout = LayoutInflater.from(context).inflate(R.layout.pb_new_qiquan_t_view, null);
        redGreenLayout = mainLayout.findViewById(R.id.red_green_layout);
        headHorizontalScrollView = mainLayout.findViewById(R.id.hscrollview_left_head);
        headHorizontalScrollView2 = mainLayout.findViewById(R.id.hscrollview_right_head);
        leftTitle = mainLayout.findViewById(R.id.tv_toffer_xq_price);
        if (leftTitle != null){
            leftTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the sort direction, updates the arrow, asks the data source to
                    // reorder with 2 as its second argument, and rebuilds without resetting the
                    // scroll panes (updateData(false)).
                    if (ascendOrder){
                        setLeftTitle(false);
                        qiQuanData.changeDataViaAscendOrder(false, 2);
                    }else{
                        setLeftTitle(true);
                        qiQuanData.changeDataViaAscendOrder(true, 2);
                    }
                    updateData(false);
                }
            });
        }
        pbPbPullableScrollView = mainLayout.findViewById(R.id.scrollLayout);
        // setTitleView must run before setListAdapter: it resets columnCount and computes
        // tatolkWidth, which setListAdapter then applies to the body scroll views.
        setLeftTitle(ascendOrder);
        setTitleView();
        setListAdapter();
        applyThemeColors();
        addView(mainLayout);
    }

    private void setLeftTitle(boolean ascend){
        // The field is updated before the branch, so onThemeChanged can redraw the current arrow
        // by passing ascendOrder back in.
        ascendOrder = ascend;
        if (ascendOrder){
            setTitleDrawable(R.drawable.pb_zx_img_zdf, leftTitle);
        }else{
            setTitleDrawable(R.drawable.pb_zx_img_zdf_jiangxu, leftTitle);
        }
    }

    public boolean getCurrentLeftTitleAscendOrder(){
        return ascendOrder;
    }

    private void setTitleDrawable(int resourceId, TextView textView) {
        Drawable unSelectedDrawable = mContext.getResources().getDrawable(resourceId);
        // 获取Drawable的宽高
        int startDrawableWidth = unSelectedDrawable.getMinimumWidth();
        int startDrawableHeight = unSelectedDrawable.getMinimumHeight();
        // 设置Drawable的宽高
        unSelectedDrawable.setBounds(0, 0, startDrawableWidth, startDrawableHeight);
        // setCompoundDrawables draws the drawable at its existing bounds, so the bounds set just
        // above are required; without them the icon would have zero size. The icon is placed on
        // the right side of the text.
        textView.setCompoundDrawables(null, null, unSelectedDrawable, null);
    }

    /***
     * 刷新主题的颜色
     */
    public void onThemeChanged() {
        applyThemeColors();
        setLeftTitle(ascendOrder);
        // Each setDivider call is followed by setDividerHeight(1), because ListView.setDivider
        // replaces the divider height with the drawable's own height.
        upListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        upListView.setDividerHeight(1);
        downListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        downListView.setDividerHeight(1);
        middleListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        middleListView.setDividerHeight(1);
        // Redrawing through the adapters lets the rows pick up the new theme colours.
        upAdapter.notifyDataSetChanged();
        middleAdapter.notifyDataSetChanged();
        downAdapter.notifyDataSetChanged();

    }

    /**
     * Only the left and right lists react to pushed quotes; the centre list is not refreshed here.
     * The up pass runs first and removes the codes it matches from dataArray, so the down pass
     * sees only the codes that are left.
     */
    public void updateHQPushData(ArrayList<PbCodeInfo> dataArray, boolean bFullRefresh) {
        refreshVisibleItems(upListView, qiQuanData.getQiQuanUpData(), dataArray, bFullRefresh);
        refreshVisibleItems(downListView, qiQuanData.getQiQuanDownData(), dataArray, bFullRefresh);
    }

    /**
     * Run on every data change. Links and listeners are removed before being added again, so
     * repeated calls do not pile them up. When bMaintainPos is true, the scroll panes are also
     * reset after the position is applied.
     */
    public void updateData(boolean bMaintainPos) {
        linkRelatedViews();
        setupScrollListeners();
        setPositionAndScroll(qiQuanData.getPZPosition(), bMaintainPos);
        if (upAdapter != null) {
            upAdapter.setDatas(qiQuanData.getQiQuanUpData());
        }
        if (middleAdapter != null){
            middleAdapter.setDatas(qiQuanData.getXQJDataList());
        }
        if (downAdapter != null) {
            downAdapter.setDatas(qiQuanData.getQiQuanDownData());
        }
    }

    private void refreshVisibleItems(PbTXBJTListView listView, ArrayList<PbStockRecord> dataArrays, ArrayList<PbCodeInfo> dataArray, boolean bFullRefresh) {
        // The window is limited to the rows that are on screen and exist in the data. For example,
        // first visible 10 with 8 children and 15 records gives positions 10 to 14.
        int startPosition = Math.max(listView.getFirstVisiblePosition(), 0);
        int endPosition = Math.min(startPosition + listView.getChildCount(), dataArrays.size());
        for (int position = startPosition; position < endPosition; position++) {
            PbStockRecord stockRecord = null;
            stockRecord = dataArrays.get(position);
            if (stockRecord != null) {
                if (bFullRefresh) {
                    View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    // Calling getView with the on-screen child as the convertView rebinds that row
                    // in place, without a full notifyDataSetChanged.
                    listView.getAdapter().getView(position, view, listView);
                } else {
                    if (dataArray == null) {
                        // A null push list with a partial refresh ends the whole pass, not just
                        // this row.
                        return;
                    }
                    // Scans the pushed codes for one that matches this row by MarketID and
                    // ContractID, ignoring case. A match rebinds the row and is removed from the
                    // caller's list, so each pushed code refreshes at most one row. Running
                    // backwards and breaking right after the removal keeps the indices valid.
                    for (int index = dataArray.size() - 1; index >= 0; index--) {
                        PbCodeInfo codeInfo = dataArray.get(index);
                        if (codeInfo != null && codeInfo.MarketID == stockRecord.MarketID && codeInfo.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            listView.getAdapter().getView(position, view, listView);
                            dataArray.remove(index);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Body panes are paired with each other and set to opposite directions: the left one runs
     * false and the right one true. Each list is registered with the other two after its old links
     * are cleared.
     */
    private void linkRelatedViews() {
        horizontalScrollView.setRelatedScrollView(horizontalScrollView2);
        horizontalScrollView2.setRelatedScrollView(horizontalScrollView);
        horizontalScrollView.setLeftToRight(false);
        horizontalScrollView2.setLeftToRight(true);

        upListView.removeAllRelatedListView();
        downListView.removeAllRelatedListView();
        middleListView.removeAllRelatedListView();

        upListView.addRelatedListView(middleListView);
        upListView.addRelatedListView(downListView);

        downListView.addRelatedListView(middleListView);
        downListView.addRelatedListView(upListView);

        middleListView.addRelatedListView(upListView);
        middleListView.addRelatedListView(downListView);
    }

    /**
     * Both listeners are cleared first so that repeated updateData calls leave exactly one
     * listener on each pane.
     */
    private void setupScrollListeners() {
        horizontalScrollView.removeAllOnScrollChangedListener();
        horizontalScrollView2.removeAllOnScrollChangedListener();

        // 直接在回调中处理滚动逻辑
        final int init = tatolkWidth * (34 - columnCount / 2) / 34;
        horizontalScrollView.addOnScrollChangedListener(new com.galrero.pbmobile.customui.PbHScrollView.OnScrollChangedListener() {
            int num = init;
            int mov = 0;

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldy) {
                // Acts only while the left pane's sleftouched flag is set and x has moved since
                // the last handled value. It then mirrors the move: scrolling from 500 to 480
                // calls scrollBy(20) on the right body and right header, and scrollBy(-20) on the
                // left header.
                if (horizontalScrollView.sleftouched && x != num) {
                    horizontalScrollView2.scrollBy(oldX - x, y - oldy);
                    headHorizontalScrollView2.scrollBy(oldX - x, y - oldy);
                    headHorizontalScrollView.scrollBy(x - oldX, y - oldy);
                    num = x;
                }
                mov = mov + x - oldX;
            }
        });
        horizontalScrollView2.addOnScrollChangedListener(new com.galrero.pbmobile.customui.PbHScrollView.OnScrollChangedListener() {
            int num = 0;
            int mov = 0;

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldy) {
                // Same mirroring as the left listener with the roles swapped, except that its last
                // handled x starts at 0.
                if (horizontalScrollView2.sleftouched && x != num) {
                    horizontalScrollView.scrollBy(oldX - x, y - oldy);
                    headHorizontalScrollView.scrollBy(oldX - x, y - oldy);
                    headHorizontalScrollView2.scrollBy(x - oldX, y - oldy);
                    num = x;
                }
                mov = mov + oldX - x;
            }
        });

    }

    private void setPositionAndScroll(int position, boolean bMaintainPos) {
        applyPosition(position, true);
        if (bMaintainPos) {
            // A delay of 0 is passed to resetToDefaultPosWithDelay on each of the four panes.
            resetScrollPositionsWithDelay(0);
        }
    }

    private void applyPosition(int position, boolean resizeList) {
        // Nothing happens before setListAdapter has run. Later lines call methods on downAdapter
        // and middleAdapter without null checks, relying on setListAdapter creating all three
        // adapters together.
        if (upAdapter == null) {
            return;
        }
        if (upAdapter != null) {
            upAdapter.setmTPosition(position);
        }
        if (downAdapter != null) {
            downAdapter.setmTPosition(position);
        }
        if (middleAdapter != null){
            middleAdapter.setPosition(position);
        }
        if (resizeList) {
            // The heights are recomputed from upAdapter's current count, before updateData hands
            // the adapters their new lists.
            setListViewHeight();
        }
        mTPosition = position;
        upAdapter.updateNewTitle();
        upAdapter.updateBiaodi();
        upAdapter.notifyDataSetChanged();
        downAdapter.updateNewTitle();
        downAdapter.updateBiaodi();
        downAdapter.notifyDataSetChanged();
        middleAdapter.notifyDataSetChanged();
    }

    private void resetScrollPositionsWithDelay(int scrollerPos) {
        horizontalScrollView.resetToDefaultPosWithDelay(scrollerPos);
        horizontalScrollView2.resetToDefaultPosWithDelay(scrollerPos);
        headHorizontalScrollView.resetToDefaultPosWithDelay(scrollerPos);
        headHorizontalScrollView2.resetToDefaultPosWithDelay(scrollerPos);
    }

    public void setTitleView() {
        columnCount = 5;
        // The previous settings list is cleared before the reference is replaced with the array
        // from PbStockOptionConfigBean.
        if (titleSettings != null) {
            titleSettings.clear();
        }
        titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();

        int currentWidth = dm.widthPixels;
        int columnNum = titleSettings.size();
        if (columnNum < 4) {
            tatolkWidth = (currentWidth / columnCount + 1) * columnNum;
        } else {
            tatolkWidth = (currentWidth / columnCount + 1) * 4 * columnNum + (currentWidth / (columnCount - 1) + 1) * (columnNum - 4);
        }
        tatolkWidth = tatolkWidth*2;

        LinearLayout headLine = headHorizontalScrollView.findViewById(R.id.hv_head_left);
        headLine.removeAllViews();
        // The left header is filled from the last title to the first, and the right header from
        // first to last, so the two headers mirror each other around the centre.
        for (int column = columnNum - 1; column >= 0; column--) {
            TextView textView = createHeaderTextView(column, currentWidth);
            // This theme colour replaces the pb_color15 colour that createHeaderTextView sets.
            textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            headLine.addView(textView);
        }

        LinearLayout headLine2 = headHorizontalScrollView2.findViewById(R.id.hv_head_right);
        headLine2.removeAllViews();
        for (int column = 0; column <= columnNum - 1; column++) {
            TextView textView = createHeaderTextView(column, currentWidth);
            textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            headLine2.addView(textView);
        }

        // set left list head;
        ViewGroup left_fl = mainLayout.findViewById(R.id.hscrollview_left);
        ViewGroup.LayoutParams params = left_fl.getLayoutParams();
        // With five columns and 1080 px, the left pane is 216 * 2 = 432, the centre is 216 and the
        // right is 432, which together fill the screen.
        params.width = (currentWidth / columnCount) * (columnCount / 2);
        left_fl.setLayoutParams(params);

        // set center list head;
        ViewGroup center_fl = mainLayout.findViewById(R.id.hscrollview_center);
        ViewGroup.LayoutParams params2 = center_fl.getLayoutParams();
        params2.width = (currentWidth / columnCount) ;
        center_fl.setLayoutParams(params2);

        // set right list head;
        ViewGroup right_fl = mainLayout.findViewById(R.id.hscrollview_right);
        ViewGroup.LayoutParams right_params_2 = right_fl.getLayoutParams();
        right_params_2.width = (currentWidth / columnCount) * (columnCount / 2);
        right_fl.setLayoutParams(right_params_2);

        // These directions match the ones linkRelatedViews sets on the body panes, so each header
        // moves the same way as its body.
        headHorizontalScrollView.setLeftToRight(false);
        headHorizontalScrollView2.setLeftToRight(true);

        headHorizontalScrollView.setWidth(tatolkWidth);
        headHorizontalScrollView2.setWidth(tatolkWidth);
    }

    /**
     * Views are looked up only when the fields are still null, so a second call reuses the views
     * but attaches new adapters. All three adapters receive the application context, and both side
     * adapters take screenWidth, columnCount and getCurrentBiaoDiData.
     */
    public void setListAdapter() {
        if (null == upListView) {
            upListView = mainLayout.findViewById(R.id.listView_left);
        }
        upListView.setOnItemClickListener((parent, view, position, id) -> onLeftItemClick(parent, view, position, id));
        upListView.setOnItemLongClickListener((parent, view, position, id) -> onLeftItemLongClick(parent, view, position, id));
        upListView.setScreenItemNum(columnCount / 2);
        upListView.setLeftToRight(false);
        // The true and false flags mark the left and right sides, matching the setLeftToRight
        // directions on their lists.
        upAdapter = new PbTOfferListAdapter2(mContext.getApplicationContext(), screenWidth, qiQuanData.getQiQuanUpData(), true, columnCount, 0,qiQuanData.getCurrentBiaoDiData());
        upListView.setAdapter(upAdapter);
        upListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        upListView.setDividerHeight(1);

        if (null == downListView) {
            downListView = mainLayout.findViewById(R.id.listView_right);
        }
        downListView.setOnItemClickListener((parent, view, position, id) -> onRightItemClick(parent, view, position, id));
        downListView.setOnItemLongClickListener((parent, view, position, id) -> onRightItemLongClick(parent, view, position, id));
        downListView.setScreenItemNum(columnCount / 2);
        downListView.setLeftToRight(true);
        downAdapter = new PbTOfferListAdapter2(mContext.getApplicationContext(), screenWidth, qiQuanData.getQiQuanDownData(), false, columnCount, 0,qiQuanData.getCurrentBiaoDiData());
        downListView.setAdapter(downAdapter);
        downListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        downListView.setDividerHeight(1);

        if (null == middleListView) {
            middleListView = mainLayout.findViewById(R.id.listView_center);
        }
        middleAdapter = new PbTOfferMiddleListAdapter(mContext.getApplicationContext(), qiQuanData.getXQJDataList());
        middleListView.setAdapter(middleAdapter);
        middleListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        middleListView.setDividerHeight(1);

        if (null == horizontalScrollView) {
            horizontalScrollView = mainLayout.findViewById(R.id.hscrollview_left);
            // mListHead is copied from the list only the first time the scroll view is found.
            horizontalScrollView.mListHead = upListView.mListHead;
        }
        if (null == horizontalScrollView2) {
            horizontalScrollView2 = mainLayout.findViewById(R.id.hscrollview_right);
            horizontalScrollView2.mListHead = downListView.mListHead;
        }
        // Both body panes get the tatolkWidth computed by the most recent setTitleView.
        horizontalScrollView2.setWidth(tatolkWidth);
        horizontalScrollView.setWidth(tatolkWidth);
    }

    private void onLeftItemClick(AdapterView<?> parent, View view, int i, long identity) {
        // A tap opens the detail page only when the adapter has rows and the list's mbNegation
        // flag is false.
        if (null != upAdapter && null != upAdapter.getDatas() && !upAdapter.getDatas().isEmpty() && !upListView.mbNegation) {
            openStockDetail(upAdapter.getDatas(), i);
        }
    }

    private boolean onLeftItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != upAdapter && null != upAdapter.getDatas() && !upAdapter.getDatas().isEmpty() && !upListView.mbNegation) {
            // A negative position or a null row consumes the press without showing a menu.
            if (position < 0 || upAdapter.getDatas().get(position) == null) {
                return true;
            }
            if (codeInfo == null) {
                return true;
            }
            try {
                // The row's identifying fields are copied into the shared codeInfo. A
                // NullPointerException while reading them ends the press as consumed.
                codeInfo.ContractID = upAdapter.getDatas().get(position).ContractID;
                codeInfo.ContractName = upAdapter.getDatas().get(position).ContractName;
                codeInfo.MarketID = upAdapter.getDatas().get(position).MarketID;
                codeInfo.GroupFlag = upAdapter.getDatas().get(position).GroupFlag;
                codeInfo.GroupOffset = upAdapter.getDatas().get(position).GroupOffset;
            } catch (NullPointerException e) {
                return true;
            }

            if (null != qiQuanData) {
                qiQuanData.qiquanViewItemLongClickMenu(codeInfo, null);
            }
            return true;
        }
        // This returns false when the guard at the top fails, so the press is not consumed. The
        // right-side handler returns true in the same case.
        return false;
    }

    private long lastClickTime = 0L;

    /**
     * lastClickTime is updated on every call, including rejected ones. Taps at 0, 600 and 1200 ms
     * with a 1000 ms limit therefore reject both later taps, since each gap is only 600 ms. On the
     * very first call lastClickTime is 0, so the gap is the whole current epoch time and the tap
     * passes.
     */
    private boolean isRapidClick(long maxTimeSpan) {
        long timeSpan = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        PbLog.d("onclick", " on click item. time span:" + timeSpan);
        if (timeSpan < maxTimeSpan) {
            return true;
        }
        return false;
    }

    private void openStockDetail(ArrayList<PbStockRecord> dataList, int position) {
        if (isRapidClick(1000L)) {
            return;
        }
        PbLog.d("onclick", " on click item. position:" + position);
        PbStockRecord stockRecord = dataList.get(position);
        // Rows with MarketID 0 or an empty ContractID do not navigate at all.
        if (stockRecord.MarketID != 0 && !TextUtils.isEmpty(stockRecord.ContractID)) {
            // The global stock array is replaced with every row of the tapped list, in list order,
            // so the index passed as stockindex points to the tapped row in it.
            PbGlobalData.getInstance().mCurrentStockArray.clear();
            ArrayList nameTableItems = new ArrayList<>();
            for (int index = 0; index < dataList.size(); index++) {
                PbStockRecord record = dataList.get(index);
                PbNameTableItem item = new PbNameTableItem();
                item.MarketID = record.MarketID;
                item.ContractID = record.ContractID;
                item.GroupFlag = record.GroupFlag;
                nameTableItems.add(item);
            }
            PbGlobalData.getInstance().mCurrentStockArray.addAll(nameTableItems);
            Intent intent = new Intent();
            intent.putExtra("market", stockRecord.MarketID);
            intent.putExtra("code", stockRecord.ContractID);
            intent.putExtra("groupflag", stockRecord.GroupFlag);
            intent.putExtra("stockindex", position);
            // The cast requires this view to be built with an Activity context; an application
            // context would throw a ClassCastException here.
            PbUICommand command = new PbUICommand(801001, (Activity) mContext, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
    }

    private void onRightItemClick(AdapterView<?> parent, View view, int i, long identity) {
        if (null != downAdapter && null != downAdapter.getDatas() && !downAdapter.getDatas().isEmpty() && !downListView.mbNegation) {
                openStockDetail(downAdapter.getDatas(), i);
        }
    }


    private boolean onRightItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != downAdapter && null != downAdapter.getDatas() && !downAdapter.getDatas().isEmpty() && !downListView.mbNegation) {
            if (downAdapter.getDatas() != null) {
                if (position < 0 || downAdapter.getDatas().get(position) == null) {
                    return true;
                }
            }

            if (codeInfo == null) {
                return true;
            }
            try {
                codeInfo.ContractID = downAdapter.getDatas().get(position).ContractID;
                codeInfo.ContractName = downAdapter.getDatas().get(position).ContractName;
                codeInfo.MarketID = downAdapter.getDatas().get(position).MarketID;
                codeInfo.GroupFlag = downAdapter.getDatas().get(position).GroupFlag;
                codeInfo.GroupOffset = downAdapter.getDatas().get(position).GroupOffset;
            } catch (NullPointerException e) {
                return true;
            }

            if (null != qiQuanData) {
                qiQuanData.qiquanViewItemLongClickMenu(codeInfo, null);
            }
            return true;
        }
        return true;
    }

    /**
     * The three scrolls are posted to mHandler rather than run at once, so each reads the list's
     * child count when the queued runnable runs.
     */
    public void scrollListToCenter() {
        mHandler.post(() -> scrollLeftListToSelection());
        mHandler.post(() -> scrollRightListToSelection());
        mHandler.post(() -> scrollCenterListToSelection());
    }

    private void scrollLeftListToSelection() {
        // Places the selected row about half a screen down from the top. For example, 10 children
        // and position 20 give padding 4 and selection 16, while position 2 is clamped to 0.
        int leftPadding = upListView.getChildCount() / 2 - 1;
        int newSelection = Math.max(0, upAdapter.getmTPosition() - leftPadding);
        upListView.setSelection(newSelection);
    }

    private void scrollRightListToSelection() {
        int leftPadding = downListView.getChildCount() / 2 - 1;
        int newSelection = Math.max(0, downAdapter.getmTPosition() - leftPadding);
        downListView.setSelection(newSelection);
    }

    private void scrollCenterListToSelection() {
        int leftPadding = middleListView.getChildCount() / 2  - 1;
        int newSelection = Math.max(0, middleAdapter.getPosition() - leftPadding);
        middleListView.setSelection(newSelection);
    }

    /**
     * All three lists are given the same fixed height, taken from upAdapter, so their rows line
     * up. For example, a row height of 100 with 30 rows and 1 px dividers gives 3000 + 29 = 3029.
     */
    public void setListViewHeight() {
        PbTXBJTListView listView = upListView;
        PbTOfferListAdapter2 listAdapter = (PbTOfferListAdapter2) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0 + listAdapter.getItemHeight() * listAdapter.getCount() + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = upListView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = middleListView.getLayoutParams();
        params2.height = totalHeight;
        middleListView.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = downListView.getLayoutParams();
        params3.height = totalHeight;
        downListView.setLayoutParams(params3);


    }


    protected Context mContext;

    /**
     * RESET_POSITION_MSG returns all four scroll panes to their default positions immediately,
     * unlike the delayed resets in resetScrollPositionsWithDelay.
     */
    public PbHandler mHandler = new PbHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 重置滑动控件的位置到默认值;
                case RESET_POSITION_MSG:
                    horizontalScrollView.resetToDefaultPos();
                    horizontalScrollView2.resetToDefaultPos();
                    headHorizontalScrollView.resetToDefaultPos();
                    headHorizontalScrollView2.resetToDefaultPos();
                    break;
            }
        }
    };

    private static final int RESET_POSITION_MSG = 1;

    private PbTextView createHeaderTextView(int column, int currentWidth) {
        PbTextView textView = new PbTextView(mContext);
        // The 100 dp width given to the constructor is always replaced below by a share of the
        // screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PbViewTools.dip2px(mContext,100), LinearLayout.LayoutParams.MATCH_PARENT);
        // Columns from index 4 on are wider: with 1080 px they get 1080 / 4 = 270 instead of 1080
        // / 5 = 216.
        if (column >= 4) {
            params.width = (currentWidth / (columnCount - 1));
        } else {
            params.width = (currentWidth / columnCount);
        }
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(this.mContext.getResources().getColor(R.color.pb_color15));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)this.mContext.getResources().getDimension(R.dimen.pb_xxh_font33));
        textView.setLayoutParams(params);
        String text = titleSettings.get(column).name;
        // A null or empty title leaves the header cell blank.
        if (text != null && !text.isEmpty()) {
            textView.setText(text);
        }
        return textView;
    }

    /**
     * Applies theme colours from PbThemeManager to the two coloured labels, both header rows and
     * the left title. Called once at build time and again from onThemeChanged.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mainLayout, R.id.tv_rengou, "c_22_10");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mainLayout, R.id.tv_rengou, "c_21_9");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mainLayout, R.id.tv_rengu, "c_22_11");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mainLayout, R.id.tv_rengu, "c_21_9");


        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mainLayout, R.id.hv_head_left, "c_22_23");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mainLayout, R.id.tv_toffer_xq_price, "c_22_23");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mainLayout, R.id.tv_toffer_xq_price, "c_21_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mainLayout, R.id.hv_head_right, "c_22_23");
    }

}
