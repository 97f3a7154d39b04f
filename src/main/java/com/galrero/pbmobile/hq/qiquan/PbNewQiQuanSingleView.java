/*
 * Shows one half of a two-part quote table: a fixed column plus horizontally scrolling columns,
 * built from the title settings and rows supplied by an IPQiQuanData source. The isRightFixed flag
 * picks the layout, the title order, the "up" or "down" data set and the sort column index. A
 * shared scroll listener records the visible row range, and updateHQPushData uses that range to
 * refresh only the rows on screen. A tap copies every row into PbGlobalData and runs a UI command
 * to open the contract. A long press and a tap share one 1000 ms debounce.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.scrolltable.PbSingleColScrollTableView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbNewQiQuanSingleView extends LinearLayout
{
    protected Context mContext;
    private Handler uiHandler;
    private DisplayMetrics screenMetrics;
    private PbHQBaseFragment hqFragment;
    /**
     * The table view is looked up again, and the adapter is replaced, on each setupTable call, so
     * references held elsewhere can go stale after refreshTitleSetting.
     */
    PbSingleColScrollTableView scrollTableView;
    PbSingleScrollTableAdapter adapter;
    private View rootView;
    /**
     * Source of rows, titles, sorting and the long-press menu; every method here calls it without
     * a null check except the long-press handler.
     */
    private IPQiQuanData qiQuanData;
    private ImageView leftArrowView, rightArrowView;
    /**
     * Written by scrollListener and read by updateHQPushData; totalItemCount is only used inside
     * the listener itself.
     */
    int totalItemCount, visibleItemCount, firstVisiblePosition;
    /**
     * Shared by tap and long press, so a long press within 1000 ms of a tap (or the reverse) is
     * ignored.
     */
    private long lastClickTime = 0;
    private boolean isRightSide = false;
    
    public PbNewQiQuanSingleView(Context context, Handler iuiHandler,boolean isRightFixed, IPQiQuanData data, PbHQBaseFragment fragment)
    {
        super(context);
        mContext = context;
        uiHandler = iuiHandler;
        qiQuanData = data;
        hqFragment = fragment;
        // The screen size must be read before initView, because setupTable divides its width to
        // size the columns.
        isRightSide = isRightFixed;
        initScreenSize();
        initView(context);
    }
    
    public void initViewColors()
    {
        
    }
    
    public void onThemeChanged()
    {
        // Theme attributes are reapplied to the inflated tree, then the table and both row lists
        // are redrawn so that cached colours are replaced.
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        if (null != scrollTableView)
        {
            scrollTableView.onThemeChange();
        }
        if(null != adapter)
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    public void updateData()
    {
        // The right-fixed view always shows the "up" data and the left-fixed view the "down" data;
        // setupTable makes the same choice.
        if(isRightSide){
            if(null != adapter)
            {
                adapter.setData(qiQuanData.getQiQuanUpData(), qiQuanData.getTitleSetting(), qiQuanData.getPZPosition());
            }
        }else{
            if(null != adapter)
            {
                adapter.setData(qiQuanData.getQiQuanDownData(), qiQuanData.getTitleSetting(), qiQuanData.getPZPosition());
            }
        }
    }
    /**
     * 更新行情数据推送
     */
    public void updateHQPushData(ArrayList<PbCodeInfo> codeInfos, boolean bForce)
    {
        // Only rows inside the last recorded visible window are touched. For example, first=10,
        // visible=8 and 15 items give i = 10..14. Before any scroll event both fields are 0, so
        // nothing is refreshed.
        int iStartIndex = Math.max(firstVisiblePosition, 0);
        int iEndIndex = Math.min(iStartIndex + visibleItemCount, adapter.getItemCount());
        //遍历可见条目，更新行情数据
        for (int i = iStartIndex; i < iEndIndex; i++)
        {
            PbStockRecord item = adapter.getData().get(i);
            if (null == item)
            {
                continue;
            }
            
            // A forced refresh redraws every visible row and ignores codeInfos.
            if (bForce)
            { // 只刷新可见
                adapter.getRigthAdaptr().notifyItemChanged(i);
                adapter.getLeftAdapter().notifyItemChanged(i);
            }
            else
            {
                // Without a list of changed codes there is nothing to match, so the whole scan
                // stops.
                if (codeInfos == null)
                {
                    break;
                }
                // Walking backwards lets remove(j) run without shifting entries not yet checked.
                // Each matched code is removed from the caller's list, so one pushed code updates
                // at most one row and later rows search a shorter list.
                for (int j = codeInfos.size() - 1; j >= 0; j--)
                {
                    PbCodeInfo codeInfo = codeInfos.get(j);
                    // A row matches on the same MarketID and a ContractID equal when case is
                    // ignored.
                    if (null != codeInfo && codeInfo.MarketID == item.MarketID
                        && codeInfo.ContractID.equalsIgnoreCase(item.ContractID))
                    {
                        // 只更新匹配到的codeinfo
                        adapter.getRigthAdaptr().notifyItemChanged(i);
                        // Both halves are notified so the fixed column and the scrolling columns
                        // of the row stay in step.
                        adapter.getLeftAdapter().notifyItemChanged(i);
                        codeInfos.remove(j);
                        break;
                    }
                }
            }
        }
    }

    
    /**
     * One listener instance is attached to both the left and the right RecyclerView.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        boolean currentAtBottom = false;
        boolean isBottom = false;
        
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The child count is the number of laid-out rows, which serves as the visible count.
            visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            totalItemCount = recyclerView.getLayoutManager().getItemCount();
            if (manager instanceof StaggeredGridLayoutManager)
            {
                int[] visiblearea = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
                // For a staggered grid the smaller of the first two span positions is taken as the
                // top row.
                firstVisiblePosition = Math.min(visiblearea[0], visiblearea[1]);
            }
            else
            {
                firstVisiblePosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            }
            // This marks "near bottom" when fewer than three rows remain below the window. For
            // example, 8 visible from row 30 of 40 gives 38 > 37, so it is true.
            if ((visibleItemCount + firstVisiblePosition) > totalItemCount - 3)
            {
                currentAtBottom = true;
            }
            else
            {
                currentAtBottom = false;
            }
            // 是否已经滑动到底部
            isBottom = (visibleItemCount + firstVisiblePosition) >= totalItemCount;
        }
        
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            
            //移除其他列表的滚动监听
            if (recyclerView.getId() == R.id.listview_left)
            {
                scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
            }
            else
            {
                scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
            }
            
            //滚动结束时重置当前滚动的Listview
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                if (recyclerView.getId() == R.id.listview_left)
                {
                    scrollTableView.getRightListView().addOnScrollListener(scrollListener);
                }
                else
                {
                    scrollTableView.getLeftListView().addOnScrollListener(scrollListener);
                }
            }
            else
            { //移除滚动时其他列表的监听
                if (recyclerView.getId() == R.id.listview_left)
                {
                    scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
                }
                else
                {
                    scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
                }
            }
        }
    };
    
    /**
     * This rebuilds titles, adapter, data and listeners from the current title settings.
     */
    public void refreshTitleSetting()
    {
        setupTable();
    }
    
    private void initScreenSize()
    {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }
    
    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        if(isRightSide){
            // The two layouts differ by fixed side; both must contain R.id.scrolltable, which
            // setupTable looks up.
            rootView = inflater.inflate(R.layout.pb_new_qiquan_single_view_rightfix, null);
        }else{
            rootView = inflater.inflate(R.layout.pb_new_qiquan_single_view_leftfix, null);
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        addView(rootView);

        //设置表头
        setupTable();

        //设置表头点击事件
        scrollTableView.setLeftTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the fixed-column title flips its ascending flag and re-sorts the
                // source. Column index 0 is used for the right-fixed view and 1 for the left-fixed
                // view. updateData then reloads the re-sorted list into the adapter.
                if (isRightSide) {
                    if (scrollTableView.getLeftTitleAscendOrder()) {
                        scrollTableView.setLeftTitle(null, false);
                        qiQuanData.changeDataViaAscendOrder(false,0);
                    } else {
                        scrollTableView.setLeftTitle(null, true);
                        qiQuanData.changeDataViaAscendOrder(true,0);
                    }
                }
                else
                {
                    if (scrollTableView.getLeftTitleAscendOrder()) {
                        scrollTableView.setLeftTitle(null, false);
                        qiQuanData.changeDataViaAscendOrder(false,1);
                    } else {
                        scrollTableView.setLeftTitle(null, true);
                        qiQuanData.changeDataViaAscendOrder(true,1);
                    }
                }
                updateData();
            }
        });
    }

    //获取当前排序
    public boolean getCurrentLeftTitleAscendOrder(){

        // Before the table exists, ascending order is reported.
        if(scrollTableView != null) {

            return scrollTableView.getLeftTitleAscendOrder();
        }
        return true;
    }
    /**
     * 设置表格
     *
     */
    private void setupTable()
    {
        //表格控件
        scrollTableView = (PbSingleColScrollTableView) rootView.findViewById(R.id.scrolltable);
        // Old titles are cleared first so that repeated setupTable calls do not stack duplicate
        // headers.
        scrollTableView.clearRightTitleView();
        ArrayList<PbMyTitleSetting> titleSetting = qiQuanData.getTitleSetting();

        if(isRightSide){
            if (null != titleSetting)
            {
                // The right-fixed view adds titles last-to-first, so its columns mirror the
                // left-fixed view, which adds them in list order.
                for (int i = titleSetting.size()-1; i >= 0; i--)
                {
                    //选择显示数据
                    PbAutoScaleTextView scaleTextView = new PbAutoScaleTextView(mContext);
                    scaleTextView.setPbTextColor("c_21_2");
                    // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to
                    // avoid scaling it a second time.
                    int defaultSize = (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33);//默认字号
                    scaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultSize);
                    scaleTextView.setInitTextSize(defaultSize);
                    scaleTextView.setPadding(2,0,2,0);
                    scaleTextView.setGravity(Gravity.CENTER);
                    scaleTextView.setText(titleSetting.get(i).name);
                    scaleTextView.setLines(1);

                    scrollTableView.addRightTitleView(scaleTextView);
                }
            }
        }else{
            if (null != titleSetting)
            {
                for (int i = 0; i < titleSetting.size(); i++)
                {
                    //选择显示数据
                    PbAutoScaleTextView scaleTextView = new PbAutoScaleTextView(mContext);
                    scaleTextView.setPbTextColor("c_21_2");
                    int defaultSize = (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33);//默认字号
                    scaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultSize);
                    scaleTextView.setInitTextSize(defaultSize);
                    scaleTextView.setPadding(2,0,2,0);
                    scaleTextView.setGravity(Gravity.CENTER);
                    scaleTextView.setText(titleSetting.get(i).name);
                    scaleTextView.setLines(1);
                    
                    scrollTableView.addRightTitleView(scaleTextView);
                }
            }
        }

        //设置表格行数据
        adapter = new PbSingleScrollTableAdapter(mContext, isRightSide,scrollTableView, new PbCommonViewHolder.onItemCommonClickListener()
        {
            @Override
            public void onItemClickListener(int position)
            {
                // The adapter's data is passed on as a raw ArrayList; onItemClick indexes it by
                // the clicked position.
                onItemClick((ArrayList) adapter.getData(), position);
            }

            @Override
            public void onItemLongClickListener(int position)
            {
                if(null != qiQuanData)
                {
                    // 是否处于高频点击防抖动操作
                    if (isClickTooFrequent(1000))
                    {
                        return;
                    }

                    // If no record exists at the position, an empty PbCodeInfo is still passed to
                    // the menu.
                    PbCodeInfo objCodeInfo = new PbCodeInfo();
                    PbStockRecord record = adapter.getItem(position);
                    if (null != record)
                    {
                        objCodeInfo.MarketID = record.MarketID;
                        objCodeInfo.ContractName = record.ContractName;
                        objCodeInfo.ContractID = record.ContractID;
                        objCodeInfo.ExchContractID = record.ExchContractID;
                        objCodeInfo.GroupOffset = record.GroupOffset;
                        objCodeInfo.GroupFlag = record.GroupFlag;
                    }
                    qiQuanData.qiquanViewItemLongClickMenu(objCodeInfo, null);
                }
            }
        });
        // Each column is a fifth of the screen width; a 1080 px wide screen gives 216 px.
        int width = screenMetrics.widthPixels / 5;
        //设置行参数
        adapter.setItemParam(screenMetrics, width, 4, 40);
        //设置adapter
        scrollTableView.setAdapter(adapter.getLeftAdapter(),adapter.getRigthAdaptr());

        //设置数据
        if(isRightSide){
            adapter.setData(qiQuanData.getQiQuanUpData(), qiQuanData.getTitleSetting(), qiQuanData.getPZPosition());
        }else{
            adapter.setData(qiQuanData.getQiQuanDownData(), qiQuanData.getTitleSetting(), qiQuanData.getPZPosition());
        }

        // The table view is the same inflated instance on every call, so the listener is removed
        // before it is added again to keep it from being attached twice.
        addScrollListeners();
    }
    
    private void addScrollListeners()
    {
        scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
        scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
        scrollTableView.getRightListView().addOnScrollListener(scrollListener);
        scrollTableView.getLeftListView().addOnScrollListener(scrollListener);
    }
    
    /**
     * 是否高频点击，防抖动
     */
    private boolean isClickTooFrequent(long limitMillis)
    {
        // lastClickTime is reset even when the click is rejected, so steady rapid tapping stays
        // blocked until a full gap of limitMillis. The first click compares against 0 and always
        // passes.
        long spanMillis = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        PbLog.d("onclick", " on click item. time span:" + spanMillis);
        return (spanMillis < limitMillis);
    }
    
    private void onItemClick(ArrayList<PbStockRecord> stockRecords, int position)
    {
        
        // 是否处于高频点击防抖动操作
        if (isClickTooFrequent(1000))
        {
            return;
        }
        PbLog.d("onclick", " on click item. position:" + position);
        PbStockRecord record = stockRecords.get(position);
        //判断当前是否为无效合约
        if (0 == record.MarketID || TextUtils.isEmpty(record.ContractID))
        {
            return;
        }
        //更新行情栏合约表，跳转详情
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        ArrayList<PbNameTableItem> recordItems = new ArrayList<>();
        for (int i = 0; i < stockRecords.size(); i++)
        {
            PbStockRecord hqRecord = stockRecords.get(i);
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = hqRecord.MarketID;
            item.ContractID = hqRecord.ContractID;
            item.GroupFlag = hqRecord.GroupFlag;
            recordItems.add(item);
        }
        PbGlobalData.getInstance().mCurrentStockArray.addAll(recordItems);
        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        intent.putExtra("stockindex", position);
        // mContext is cast to Activity, so this view must be created with an Activity context for
        // a tap to work.
        PbUICommand uiCommand = new PbUICommand(801001, (Activity) mContext, intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }
    
}
