/*
 * Fills a scrolling table of quote rows, one per PbCodeInfo in the list it is given, for contracts
 * whose quote carries an option record. For each row, getView fetches the contract's quote into a
 * reused PbStockRecord, then fetches the quote of the underlying named in that option record, and
 * writes the formatted field values and colours into the row's ViewHolder. Each ViewHolder hands
 * its horizontal scroll view to the shared PbOnHScrollListener when one is given. Column widths
 * come from the base adapter's sizing helpers and are reapplied when the font mode changes. A row
 * click goes through clickListener, which starts UI command 801001 with the contract's market,
 * code and group flag.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.home.PbOnHScrollListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbSaiXuanQQListAdapter extends PbBaseHQAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after the next
     * notifyDataSetChanged; may be null, which getCount treats as an empty list.
     */
    private List<PbCodeInfo> mDatas;
    private DisplayMetrics mScreenSize;
    private LayoutInflater mInflater;
    private View mHeadView;
    private PbOnHScrollListener mHScrollListener;
    /**
     * getView adds each newly inflated row's holder here. This class never removes one, so the
     * list grows with the number of rows inflated, not with the number of contracts.
     */
    public List<ViewHolder> mHolderList = new ArrayList<>();
    /**
     * The holder of the row being bound; every getView call overwrites it, so it is only
     * meaningful during that call.
     */
    private ViewHolder mCurrentHolder = null;

    public boolean isGZQQ = false;

    public PbSaiXuanQQListAdapter(Context context, PbOnHScrollListener listener, List<PbCodeInfo> stockList, View headView) {
        super(context);
        this.mDatas = stockList;
        this.mInflater = LayoutInflater.from(context);
        this.mHeadView = headView;
        this.mContext = context;
        mScreenSize = PbViewTools.getScreenSize(mContext);
        this.mHScrollListener = listener;
    }

    public List<PbCodeInfo> getDatas() {
        return mDatas;
    }

    /**
     * Swaps in the new list and refreshes at once, so rows are rebound against the new contracts;
     * passing null empties the list view.
     */
    public void setDatas(List<PbCodeInfo> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
        if (mDatas == null)
            return 0;
        else
            return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        if (mDatas == null)
            return null;
        else
            return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a contract when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A new row is inflated and wired once: the name column gets the header item width,
            // the data columns are sized, and the holder is stored as the view tag for reuse.
            synchronized (PbSaiXuanQQListAdapter.this) {
                view = mInflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                mCurrentHolder = new PbSaiXuanQQListAdapter.ViewHolder(view);
                ViewGroup.LayoutParams params = mCurrentHolder.mNameLayout.getLayoutParams();
                params.width = getHeadItemWidthPx();
                mCurrentHolder.mNameLayout.setLayoutParams(params);
                mCurrentHolder.applyColumnSizes();

                // remembers the font mode the row was sized for
                view.setTag(R.id.layout, isBigFont);
                view.setTag(mCurrentHolder);
                mHolderList.add(mCurrentHolder);
            }
        } else {
            view = convertView;
            mCurrentHolder = (PbSaiXuanQQListAdapter.ViewHolder) view.getTag();
        }
        // A fresh row always matches here, so only a recycled row sized under the other font mode
        // is resized. For example, a row built with isBigFont false, reused after the mode becomes
        // true, reads false != true, reapplies the column sizes and updates the tag.
        if ((Boolean)view.getTag(R.id.layout) != isBigFont) {
            mCurrentHolder.applyColumnSizes();
            view.setTag(R.id.layout, isBigFont);
        }

        // The two scratch records are created once and reused for every row; getHQData refills
        // them on each call, so no row keeps its own record.
        PbCodeInfo stockInfo = mDatas.get(position);
        if(mStockRecord == null) {
            mStockRecord = new PbStockRecord();
        }

        if(mUnderlyingRecord == null) {
            mUnderlyingRecord = new PbStockRecord();
        }
        PbHQDataManager.getInstance().getHQData(mStockRecord, stockInfo.MarketID, stockInfo.ContractID, stockInfo.GroupFlag);
        // Without an option record there is no underlying market and code to look up, so the row
        // is blanked and returned before the second fetch.
        if(mStockRecord.OptionRecord == null)
        {
            setEmptyValues(mCurrentHolder);
            return  view;
        }
        // The underlying is looked up with the market and code taken from the option record,
        // always with group flag 0.
        PbHQDataManager.getInstance().getHQData(mUnderlyingRecord, mStockRecord.OptionRecord.StockMarket, mStockRecord.OptionRecord.StockCode, 0);
        // Values are written only when the underlying quote is also present, because items 10 to
        // 19 are formatted against it.
        if (mStockRecord.OptionRecord != null && mUnderlyingRecord.HQRecord != null) {
            String desc = PbViewTools.getStringByFieldID(mStockRecord, 22);
            if (desc == null) {
                mCurrentHolder.mNameText.setText("--");
                mCurrentHolder.mCodeText.setText("--");
            } else {
                ArrayList<String> strings = new ArrayList<>();
                // The description is split into two parts: part 0 goes to the name text and part 1
                // to the code text. When it cannot be split, both show "--", the same as for a
                // null description.
                if (PbDataTools.separateStringByGouGuorCP(desc, strings)) {
                    mCurrentHolder.mNameText.setText(strings.get(0));
                    mCurrentHolder.mCodeText.setText(strings.get(1));
                } else {
                    mCurrentHolder.mNameText.setText("--");
                    mCurrentHolder.mCodeText.setText("--");
                }
            }
            mCurrentHolder.mItem2Text.setText(PbViewTools.getStringByFieldID(mStockRecord, 5));
            mCurrentHolder.mItem3Text.setText(PbViewTools.getStringByFieldID(mStockRecord, 17));
            mCurrentHolder.mItem4Text.setText(PbViewTools.getStringByFieldID(mStockRecord, 23));
            mCurrentHolder.mItem5Text.setText(PbViewTools.getStringByFieldID(mStockRecord, 72));
            mCurrentHolder.mItem6Text.setText(PbViewTools.getStringByFieldID(mStockRecord, 73));
            mCurrentHolder.mItem7Text.setText(PbViewTools.getStringByFieldID(mStockRecord, 6));


            mCurrentHolder.mItem8Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 305 ));
            mCurrentHolder.mItem9Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 306 ));
            // From here to item 19 the field values are computed with the underlying record passed
            // in as well, unlike items 2 to 9.
            mCurrentHolder.mItem10Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 320, mUnderlyingRecord));
            mCurrentHolder.mItem11Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 319, mUnderlyingRecord));
            mCurrentHolder.mItem12Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 300, mUnderlyingRecord));
            mCurrentHolder.mItem13Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 301, mUnderlyingRecord));
            mCurrentHolder.mItem14Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 304, mUnderlyingRecord));
            mCurrentHolder.mItem15Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 314, mUnderlyingRecord));
            mCurrentHolder.mItem16Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 315, mUnderlyingRecord));
            mCurrentHolder.mItem17Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 317, mUnderlyingRecord));
            mCurrentHolder.mItem18Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 316, mUnderlyingRecord));

            mCurrentHolder.mItem19Text.setText( PbViewTools.getStringByFieldID( mStockRecord, 318, mUnderlyingRecord));

            // New listeners are attached on every bind so that a recycled row opens the contract
            // at its current position, not the one it showed before.
            mCurrentHolder.mLayout.setOnClickListener(new clickListener(position, mCurrentHolder));
            mCurrentHolder.mContentLayout.setOnClickListener(new clickListener(position, mCurrentHolder));

            // Item 2 takes its colour from getHQDownUpPrice, which receives both the underlying
            // and the option record; items 3 to 19 take theirs from getColorByFieldID below.
            getHQDownUpPrice(5, mCurrentHolder.mItem2Text, mUnderlyingRecord, mStockRecord);

            // Contracts already in the self-selected list draw name and code in colour c_21_13;
            // all others use c_1_18 for the name and c_1_19 for the code.
            if (PbNewSelfDataManager.getInstance().isExistInSelf(mStockRecord.ContractID, mStockRecord.MarketID)) {
                mCurrentHolder.mNameText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
                mCurrentHolder.mCodeText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
            } else {
                mCurrentHolder.mNameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
                mCurrentHolder.mCodeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
            }

            mCurrentHolder.mItem3Text.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 17));
            mCurrentHolder.mItem4Text.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 23));
            mCurrentHolder.mItem5Text.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 72));
            mCurrentHolder.mItem6Text.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 73));
            mCurrentHolder.mItem7Text.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 6));


            mCurrentHolder.mItem8Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 305));
            mCurrentHolder.mItem9Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 306));
            mCurrentHolder.mItem10Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 320));
            mCurrentHolder.mItem11Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 319));
            mCurrentHolder.mItem12Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 300));
            mCurrentHolder.mItem13Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 301));
            mCurrentHolder.mItem14Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 304));
            mCurrentHolder.mItem15Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 314));
            mCurrentHolder.mItem16Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 315));
            mCurrentHolder.mItem17Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 317));
            mCurrentHolder.mItem18Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 316));
            mCurrentHolder.mItem19Text.setTextColor( PbViewTools.getColorByFieldID( mStockRecord, 318));
            mCurrentHolder.mLineBottom.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        } else {
            // An underlying quote with no HQRecord blanks the row too, and the colours from the
            // row's earlier use stay in place.
            setEmptyValues(mCurrentHolder);
        }

        return view;
    }

    /**
     * Shared by all rows and filled lazily in getView; they carry no meaning between calls.
     */
    private PbStockRecord mStockRecord;
    private PbStockRecord mUnderlyingRecord;

    /**
     * Resets name, code and item2 to item19 and clears the click listeners. The name and code
     * colours keep whatever the row showed before.
     */
    private void setEmptyValues(PbSaiXuanQQListAdapter.ViewHolder  holder) {
        holder.mNameText.setText("--");
        holder.mCodeText.setText("--");
        // Without this a recycled blank row would keep the listener of the contract it last showed
        // and open that contract when tapped.
        holder.mLayout.setOnClickListener(null);
        holder.mContentLayout.setOnClickListener(null);
        holder.mItem2Text.setText("--");
        holder.mItem3Text.setText("--");
        holder.mItem4Text.setText("--");
        holder.mItem5Text.setText("--");
        holder.mItem6Text.setText("--");
        holder.mItem7Text.setText("--");
        holder.mItem8Text.setText("--");
        holder.mItem9Text.setText("--");
        holder.mItem10Text.setText("--");
        holder.mItem11Text.setText("--");
        holder.mItem12Text.setText("--");
        holder.mItem13Text.setText("--");
        holder.mItem14Text.setText("--");
        holder.mItem15Text.setText("--");
        holder.mItem16Text.setText("--");
        holder.mItem17Text.setText("--");
        holder.mItem18Text.setText("--");
        holder.mItem19Text.setText("--");
    }

    /**
     * Caches the row's views so that rebinding a recycled row needs no findViewById calls. It also
     * holds the scroll view that the shared listener moves.
     */
    class ViewHolder {
        LinearLayout mNameLayout;
        LinearLayout mContentLayout;

        PbCHScrollView mScrollView;

        PbAutoScaleTextView mNameText;
        PbAutoScaleTextView mCodeText;

        PbAutoScaleTextView mItem2Text;
        PbAutoScaleTextView mItem3Text;
        PbAutoScaleTextView mItem4Text;
        PbAutoScaleTextView mItem5Text;
        PbAutoScaleTextView mItem6Text;
        PbAutoScaleTextView mItem7Text;
        PbAutoScaleTextView mItem8Text;
        PbAutoScaleTextView mItem9Text;
        PbAutoScaleTextView mItem10Text;
        PbAutoScaleTextView mItem11Text;
        PbAutoScaleTextView mItem12Text;
        PbAutoScaleTextView mItem13Text;
        PbAutoScaleTextView mItem14Text;
        PbAutoScaleTextView mItem15Text;
        PbAutoScaleTextView mItem16Text;
        PbAutoScaleTextView mItem17Text;
        PbAutoScaleTextView mItem18Text;
        PbAutoScaleTextView mItem19Text;
        LinearLayout mLayout;
        View mLineBottom;
        public ViewHolder(View view) {
            PbObserverCHScrollView scrollview = (PbObserverCHScrollView) view
                    .findViewById(R.id.item_scroll);
            // With a null listener the row's scroll view is neither registered nor given a
            // listener.
            if (mHScrollListener != null) {
                mHScrollListener.addHViews(scrollview);
                scrollview.setHScrollListener(mHScrollListener);
            }
            mScrollView = scrollview;

            mLineBottom = view.findViewById(R.id.line_bottom);
            mLayout = (LinearLayout) view.findViewById(R.id.layout);
            mNameLayout = (LinearLayout) view.findViewById(R.id.llayout_name);
            mContentLayout = (LinearLayout) view.findViewById(R.id.llayout_content);
            mNameText = (PbAutoScaleTextView) view.findViewById(R.id.item1);
            mCodeText = (PbAutoScaleTextView) view.findViewById(R.id.item1_xqj);
            mItem2Text = (PbAutoScaleTextView) view.findViewById(R.id.item2);
            mItem3Text = (PbAutoScaleTextView) view.findViewById(R.id.item3);
            mItem4Text = (PbAutoScaleTextView) view.findViewById(R.id.item4);
            mItem5Text = (PbAutoScaleTextView) view.findViewById(R.id.item5);
            mItem6Text = (PbAutoScaleTextView) view.findViewById(R.id.item6);
            mItem7Text = (PbAutoScaleTextView) view.findViewById(R.id.item7);
            mItem8Text = (PbAutoScaleTextView) view.findViewById(R.id.item8);
            mItem9Text = (PbAutoScaleTextView) view.findViewById(R.id.item9);
            mItem10Text = (PbAutoScaleTextView) view.findViewById(R.id.item10);
            mItem11Text = (PbAutoScaleTextView) view.findViewById(R.id.item11);
            mItem12Text = (PbAutoScaleTextView) view.findViewById(R.id.item12);
            mItem13Text = (PbAutoScaleTextView) view.findViewById(R.id.item13);
            mItem14Text = (PbAutoScaleTextView) view.findViewById(R.id.item14);
            mItem15Text = (PbAutoScaleTextView) view.findViewById(R.id.item15);
            mItem16Text = (PbAutoScaleTextView) view.findViewById(R.id.item16);
            mItem17Text = (PbAutoScaleTextView) view.findViewById(R.id.item17);
            mItem18Text = (PbAutoScaleTextView) view.findViewById(R.id.item18);
            mItem19Text = (PbAutoScaleTextView) view.findViewById(R.id.item19);
        }

        /**
         * Sizes the name and code texts, then gives every child of the content layout the same
         * width from getRightItemWidthPx and the data text size. Each child must be a
         * PbAutoScaleTextView with LinearLayout.LayoutParams, or the casts fail.
         */
        public void applyColumnSizes(){
            setNameSize(mNameText);
            setCodeSize(mCodeText);
            int width = getRightItemWidthPx();
            for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                PbAutoScaleTextView textView = (PbAutoScaleTextView) mContentLayout.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.width = width;
                textView.setLayoutParams(params);
                setDataItemSize(textView);
            }
        }
    }

    /**
     * Bound to one position and holder at bind time; onClick reads mDatas when it fires, not when
     * it was created.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int mPosition;
        private PbSaiXuanQQListAdapter.ViewHolder mHolder;

        public clickListener(int position, PbSaiXuanQQListAdapter.ViewHolder viewHolder) {
            mPosition = position;
            mHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Only the whole-row layout and the content layout trigger navigation; the same
            // listener is set on both.
            if (v == mHolder.mLayout || v == mHolder.mContentLayout) {
                // Press feedback and the highlight background are applied before the registration
                // check, so they show even when navigation stops there.
                mHolder.mLayout.setPressed(true);
                mHolder.mLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
                // When the register manager asks for its page for command 801001, the click ends
                // here and the quote screen is not opened.
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                    return;
                }
                PbCodeInfo info = mDatas.get(mPosition);
                // The global current-stock array is cleared before the command runs, so the screen
                // it opens starts with no carried-over stock list.
                PbGlobalData.getInstance().mCurrentStockArray.clear();

                Intent intent = new Intent();
                intent.putExtra("market", info.MarketID);
                intent.putExtra("code", info.ContractID);
                intent.putExtra("groupflag", info.GroupFlag);
                // mContext must be an Activity here; the adapter built with any other Context
                // throws ClassCastException on click.
                PbUICommand command = new PbUICommand(801001, (Activity) mContext, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false leaves every touch event unconsumed, so the views' normal click
            // handling still runs.
            return false;
        }
    }
}
