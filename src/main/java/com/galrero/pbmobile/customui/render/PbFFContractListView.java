/*
 * Shows a contract list in a layout whose ListView is built lazily, the first time the window is
 * shown, and reports which contract the user picks. The caller fills the list with setContracts,
 * then showWindow(true) inflates the ListView and creates the inner adapter. The adapter reads
 * quote data for each row from the shared HQ data manager and highlights the row at
 * currentPosition. A scroll listener keeps startIndex and endIndex on the visible range, and
 * notifyItemChanged uses that range to redraw only the rows whose contract is in a pushed code
 * list.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.hq.adapter.PbBaseHQAdapter;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFContractListView extends RelativeLayout implements PbOnThemeChangedListener {
    private static final String TAG = "PbFFContractListView";
    ContractItemClick itemClickListener;
    /**
     * This is a private copy of the caller's list, cleared and refilled by setContracts, so later
     * edits to the caller's list are not seen. It stays null until setContracts first runs.
     */
    ArrayList<PbNameTableItem> contracts;
    ListView listView;
    ContractListAdapter adapter;
    /**
     * This is an index into contracts. getView compares it with each row position to choose the
     * bold, highlighted style.
     */
    int currentPosition;
    private OnShowListener showListener;
    private OnDismissListener dismissListener;
    private ScrollStopListener scrollStopListener;
    /**
     * Holds one flag per contract, in the same order as contracts. getView reads it by row
     * position: 1 adds the main icon, 2 adds the sub icon, and any other value adds no icon.
     */
    private ArrayList<Integer> zlhyFlags;
    private int startIndex  = 0;//需要刷新推送数据的起始位置
    /**
     * The loop in notifyItemChanged stops before this index. Both bounds are overwritten on every
     * onScroll callback, so 0 and 12 only apply until the list first reports a scroll.
     */
    private int endIndex = 12;

    /**
     * This many rows on each side of currentPosition are tracked when the list reports no visible
     * items. For example, currentPosition 25 gives a startIndex of 15 and an endIndex of 35 on a
     * long list.
     */
    private int preloadRange = 10;

    /**
     * Only stores the index if the view is not built yet. Once it is built, this redraws the rows
     * to move the highlight and then scrolls. The header count is added because ListView positions
     * count header views before the contracts.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        if(null != listView)
        {
            listView.setSelection(position+listView.getHeaderViewsCount());
            listView.smoothScrollToPosition(position + listView.getHeaderViewsCount());
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public PbFFContractListView(Context context) {
        super(context);
    }

    public PbFFContractListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visibility is read before it changes, so the listeners fire only on a real change: showing
     * from GONE calls onShow, and hiding from VISIBLE calls onDismiss. Starting from INVISIBLE
     * fires neither.
     */
    public void showWindow(boolean show) {
        int visibility = getVisibility();
        setVisibility(show ? VISIBLE : GONE);
        if (show) {
            if (null == listView) {
                initView();
            }
            if(visibility == GONE)
            {
                if(null != showListener)
                {
                    showListener.onShow();
                }
            }
        } else {
            if(visibility == VISIBLE)
            {
                if(null != dismissListener)
                {
                    dismissListener.onDismiss();
                }
            }
        }
    }
    public void setOnShowListener(OnShowListener showListener){
        this.showListener = showListener;
    }
    public void setOnDismissListener(OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    /**
     * Does not notify the adapter or rebuild zlhyFlags. A null list leaves contracts empty. It has
     * to run before the first showWindow(true), because the adapter constructor iterates
     * contracts.
     */
    public void setContracts(ArrayList<PbNameTableItem> contracts, int currentPosition, ContractItemClick itemClickListener) {
        if (null == this.contracts) {
            this.contracts = new ArrayList<>();
        }
        this.contracts.clear();
        if(null != contracts) {
            this.contracts.addAll(contracts);
        }
        this.itemClickListener = itemClickListener;
        this.currentPosition = currentPosition;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * With header views, the tracked range is used as it is, and offset maps a contract index to a
     * child index. Without headers, the range grows to cover the visible positions too. For
     * example, with first 5, last 14, startIndex 5 and endIndex 15, the loop visits 5 to 14, and a
     * match at 8 redraws child 8 - 5 = 3.
     */
    public void notifyItemChanged(ArrayList<PbCodeInfo> arrayList,boolean isReload) {
        if(null == listView || null == adapter)
        {
            return;
        }
        int start = startIndex;
        int end = endIndex;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int headerCount = listView.getHeaderViewsCount();
        // With headers, offset is headerCount at the top of the list and 1 once scrolled. For
        // example, with one header and first 0, contract 3 maps to child 3 + 1 - 0 = 4.
        int offset = 0;
        if(headerCount > 0)
        {
            if(first != 0)
            {
                offset = 1;
            }
            else
            {
                offset = headerCount;
            }
        }
        else
        {
            start = Math.min(first,startIndex);
            end = Math.max(last,endIndex);
        }
        // Copying the list through tmp keeps its content and order, and the full
        // notifyDataSetChanged then rebinds every visible row whatever arrayList holds.
        if(isReload)
        {
            ArrayList<PbNameTableItem> tmp = new ArrayList<>();
            tmp.addAll(contracts);
            contracts.clear();
            contracts.addAll(tmp);
            adapter.notifyDataSetChanged();
            return;
        }
        if(null == arrayList || arrayList.size() == 0)
        {
            return;
        }
        for ( ; start < contracts.size() && start < end; start++) {
            PbNameTableItem tempItem = contracts.get(start);
            if (tempItem != null && hasCurrentContract(arrayList, tempItem)) {
                // A negative index is clamped to 0, because getChildAt only accepts indexes
                // counted from the first visible child.
                int index = start + offset - first;
                if(index < 0)
                {
                    index = 0;
                }
                View view = listView.getChildAt(index);
                // Passing the on-screen child as convertView makes getView refill that view's
                // holder in place, so one row updates without rebinding the whole list. The
                // returned view is not needed.
                adapter.getView(start, view, listView);
            }
        }
    }

    /**
     * A contract matches only when both its ContractID and its MarketID match. Null entries are
     * skipped, and a null or empty list gives false. item.ContractID is dereferenced, so it must
     * not be null.
     */
    public boolean hasCurrentContract(ArrayList<PbCodeInfo> arrayList, PbNameTableItem item) {
        if (arrayList != null && arrayList.size() > 0) {
            for (PbCodeInfo codeInfo : arrayList) {
                if (codeInfo != null && item.ContractID.equals(codeInfo.ContractID) && item.MarketID == codeInfo.MarketID) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void onThemeChanged() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the layout into this view and then wires the adapter, the click listener and the
     * scroll listener. The adapter constructor computes zlhyFlags from contracts at this point.
     */
    private void initView() {
        inflate(getContext(), R.layout.pb_detail_contract_list_landscape, this);
        listView = (ListView) findViewById(R.id.pb_detail_contract_lv);
        adapter = new ContractListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is forwarded, once scrolling has stopped.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 卷已经停止
                        // 回调 卷已停止
                        if(null != scrollStopListener){
                            scrollStopListener.onScrollStop();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // No visible items is handled by a window around currentPosition, clamped to the
                // list. For example, currentPosition 3 with 50 contracts gives 0 to 13.
                if(visibleItemCount == 0)
                {
                    if(null == contracts || contracts.size() == 0)
                    {
                        return;
                    }
                    startIndex = Math.max(0,currentPosition - preloadRange);
                    endIndex = Math.min(contracts.size() - 1,currentPosition + preloadRange);
                    return;
                }
                else
                {
                    if(null == contracts || contracts.size() == 0)
                    {
                        return;
                    }
                    // A total above contracts.size() means header rows are counted, so the first
                    // visible position is moved back by one to turn it into a contract index. At
                    // the top, the header takes one visible slot. For example, first 0 with 10
                    // visible gives 0 to 9, and first 6 with 10 visible gives 5 to 15.
                    if(totalItemCount > contracts.size())
                    {
                        if(firstVisibleItem <= 0)
                        {
                            startIndex = 0;
                            endIndex = startIndex + visibleItemCount - 1;
                        }
                        else
                        {
                            startIndex = firstVisibleItem - 1;
                            endIndex = startIndex + visibleItemCount;
                        }
                    }
                    else
                    {
                        startIndex = firstVisibleItem;
                        endIndex = startIndex + visibleItemCount;
                    }
                    // The end is capped at the list size so the loop in notifyItemChanged never
                    // reads past the last contract.
                    if(endIndex > contracts.size())
                    {
                        endIndex = contracts.size();
                    }
                }

            }
        });
    }

    /**
     * The listener gets the position and the contract before the highlight moves to the clicked
     * row. Clicks are ignored while the list is null or empty.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        if (null == contracts || contracts.size() == 0) {
            return;
        }
        PbNameTableItem item = contracts.get(position);
        if (null != itemClickListener) {
            itemClickListener.onClick(position, item);
        }
        currentPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void setStopListener(ScrollStopListener stopListener)
    {

        this.scrollStopListener = stopListener;
    }


    /**
     * Binds one row per contract, read from the outer view's shared contracts list.
     */
    public class ContractListAdapter extends PbBaseHQAdapter {
        private Drawable mainIcon;

        private Drawable subIcon;

        /**
         * Rebuilds the flags from scratch, one PbDataTools lookup per contract. The constructor
         * calls it, so the flags match contracts as they stood then.
         */
        public void updateZlhyFlags() {
            zlhyFlags = new ArrayList<>();
            for (PbNameTableItem item : contracts) {
                int zlhyFlag = PbDataTools.getStockZhlyFlag(item.MarketID, item.ContractID, item.GroupFlag);
                zlhyFlags.add(zlhyFlag);
            }
        }

        /**
         * ImageSpan draws a drawable within its bounds, and these are empty until set. Setting
         * them to the intrinsic size makes both icons visible in the code text.
         */
        public ContractListAdapter() {
            mainIcon = PbFFContractListView.this.getContext().getResources().getDrawable(R.drawable.pb_icon_zhly);
            mainIcon.setBounds(0, 0, mainIcon.getIntrinsicWidth(), mainIcon.getIntrinsicHeight());
            subIcon = PbFFContractListView.this.getContext().getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
            subIcon.setBounds(0, 0, subIcon.getIntrinsicWidth(), subIcon.getIntrinsicHeight());
            updateZlhyFlags();
        }

        @Override
        public int getCount() {
            if (null == contracts) {
                return 0;
            } else {
                return contracts.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (null == contracts) {
                return null;
            } else {
                return contracts.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and caches child lookups only when no recycled view is given. After that it
         * rebuilds the quote records on every bind. A null item returns null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                synchronized(this) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(PbFFContractListView.this.getContext()).inflate(R.layout.pb_contract_list_item, null);

                    holder.nameView = (PbTextView) convertView.findViewById(R.id.contract_item_name);
                    holder.codeView = (PbAutoScaleTextView) convertView.findViewById(R.id.contract_item_code);
                    holder.priceView = (PbTextView) convertView.findViewById(R.id.contract_item_price);
                    holder.zhangdieView = (PbAutoScaleTextView) convertView.findViewById(R.id.contract_item_zhangdie);
                    holder.zhangdiefuView = (PbAutoScaleTextView) convertView.findViewById(R.id.contract_item_zhangdiefu);
                    holder.container = (RelativeLayout) convertView.findViewById(R.id.pb_contract_list_item_rl);
                    holder.dividerView = convertView.findViewById(R.id.contract_item_divider_line);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PbNameTableItem item = (PbNameTableItem) getItem(position);
            if (item == null) {
                return null;
            }
            PbStockRecord hqRecord = new PbStockRecord();
            PbStockRecord basePriceRecord = new PbStockRecord();
            PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();
            // For option markets, the quote is loaded, and then the underlying's quote is loaded
            // from the market and code in OptionRecord, using group flag 0. basePriceRecord
            // becomes null when there is no OptionRecord. Other markets load the quote plus base
            // info and have no base price.
            if (PbDataTools.isStockQiQuan(item.MarketID) ||
                    PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag) ||
                    PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData(hqRecord, item.MarketID, item.ContractID, item.GroupFlag);
                if (null != hqRecord.OptionRecord) {
                    PbHQDataManager.getInstance().getHQData(basePriceRecord, hqRecord.OptionRecord.StockMarket, hqRecord.OptionRecord.StockCode, 0);
                } else {
                    basePriceRecord = null;
                }
            } else {
                PbHQDataManager.getInstance().getHQData(hqRecord, item.MarketID, item.ContractID, item.GroupFlag);
                PbHQDataManager.getInstance().getStockBaseInfo(baseInfoRecord, item.MarketID, item.ContractID);
                basePriceRecord = null;
            }

            String nameString = item.ContractName;
            String codeString = PbViewTools.getStringByFieldID(hqRecord, 10);
            String subCode = "";
            // The ExchContractID from the name table fills in when the quote lacks it, so the
            // later lookups on hqRecord, including setFieldValue, see it.
            if (TextUtils.isEmpty(hqRecord.ExchContractID) && !TextUtils.isEmpty(item.ExchContractID)) {
                hqRecord.ExchContractID = item.ExchContractID;
            }
            boolean isQQ = PbDataTools.isStockQiQuan(item.MarketID) ||
                    PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag) ||
                    PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
            if (isQQ) {
                nameString = PbViewTools.getStringByFieldID(hqRecord, 22);
                codeString = PbViewTools.getStringByFieldID(hqRecord, 10);
            } else {
                // For STOCK_TL contracts, the name is split into two parts: the first is shown as
                // the name and the second replaces the code text. If the split does not give
                // exactly two parts, ContractName and the field-10 code stay.
                int stockAttr = PbDataTools.getStockAttr(PbSTD.IntToString(item.MarketID), item.ContractID);
                if (PbHQDefine.STOCK_ATTR.STOCK_TL == stockAttr) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    boolean isTLStock = PbDataTools.tlStockSeparateString(item.ContractName, arrayList);
                    if (isTLStock && arrayList.size() == 2) {
                        nameString = arrayList.get(0);
                        subCode = arrayList.get(1);
                    }
                }
            }
            holder.nameView.setText(nameString);

            // 代码后缀显示主力/次主力合约图标
            if (!TextUtils.isEmpty(subCode)) {
                holder.codeView.setText(subCode);
            } else if (zlhyFlags.get(position) == 1) {
                // subCode takes precedence over the flags. The span runs from after the space to
                // the end of the string. For example, with codeString "AB" it covers indexes 3 to
                // 9, so the icon replaces "[main]" and the space stays as a gap.
                SpannableString spannableString = new SpannableString(codeString + " [main]");
                ImageSpan icon_mainSpan = new ImageSpan(mainIcon, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(icon_mainSpan, codeString.length() + 1, (codeString + " [main]").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.codeView.setText(spannableString);
            } else if (zlhyFlags.get(position) == 2) {
                SpannableString spannableString = new SpannableString(codeString + " [main]");
                ImageSpan icon_subSpan = new ImageSpan(subIcon, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(icon_subSpan, codeString.length() + 1, (codeString + " [main]").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.codeView.setText(spannableString);
            }else {
                holder.codeView.setText(codeString);
            }

            // Each field ID is resolved by the base adapter's setFieldValue from the three
            // records, which may include a null basePriceRecord.
            setFieldValue(holder.priceView, 5, hqRecord, basePriceRecord, baseInfoRecord, convertView);
            setFieldValue(holder.zhangdieView, 32, hqRecord, basePriceRecord, baseInfoRecord, convertView);
            setFieldValue(holder.zhangdiefuView, 24, hqRecord, basePriceRecord, baseInfoRecord, convertView);

            // Both branches set the background and the typefaces, because a recycled view may
            // still carry the other style.
            if (currentPosition == position) {
                holder.container.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_7"));
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.priceView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.container.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.priceView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // Theme colors are set on every bind so that recycled rows follow the current theme.
            PbThemeManager.getInstance().setBackgroundColor(holder.dividerView, "c_24_9");
            PbThemeManager.getInstance().setTextColor(holder.nameView, "c_21_1");
            PbThemeManager.getInstance().setTextColor(holder.codeView, "c_21_2");
            return convertView;
        }

        /**
         * Stored as the row's tag so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            RelativeLayout container;
            PbTextView nameView;
            PbAutoScaleTextView codeView;
            PbTextView priceView;
            PbAutoScaleTextView zhangdieView;
            PbAutoScaleTextView zhangdiefuView;
            View dividerView;
        }
    }

    /**
     * data is the PbNameTableItem at the clicked position.
     */
    public interface ContractItemClick {
        public void onClick(int position, Object data);
    }

    public interface ScrollStopListener{
        public void onScrollStop();
    }
    public interface OnShowListener{
        public void onShow();
    }
    public interface OnDismissListener{
        public void onDismiss();
    }


}
