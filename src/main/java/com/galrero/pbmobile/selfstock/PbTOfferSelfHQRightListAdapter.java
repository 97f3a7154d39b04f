/*
 * Binds a list of name-table items to quote rows, each with a name cell, a code cell and a
 * horizontally scrollable strip of field cells. getView fetches each item's live quote from
 * PbHQDataManager. It splits option and special contract names into two display lines, marks
 * alarmed contracts and main-contract flags with inline icons, and fills each field cell by the
 * field IDs read from the title settings. updateNewTitle must run before rows are built, since
 * fieldIds and fieldCount decide how many cells a row gets. findAlarm refills the alarm set and
 * redraws the list, and tapping a row copies the whole list into global data and opens page 801001
 * for that item.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.adapter.PbBaseHQAdapter;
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
import java.util.HashMap;
import java.util.List;

/**
 * datas is the one list behind both the rows and the click handler, which indexes it by the
 * position bound in getView.
 */
public class PbTOfferSelfHQRightListAdapter extends PbBaseHQAdapter {
    private Context viewContext;

    private int pageId;
    private int visibleCount = 5;

    private ArrayList<PbNameTableItem> datas;
    private LayoutInflater inflater;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private int hqType;
    private ArrayList<Integer> fieldIds;
    private int fieldCount;
    private Activity hostActivity;
    private PbSelfStockFragment stockFragment;

    private PbStockRecord stockRecord;

    /**
     * Keys are MarketID followed by ContractID, built by the same expression in findAlarm and
     * isAlarmed, so the two must stay in step; only key membership is ever read.
     */
    HashMap<String, String> alarmMap = new HashMap<String, String>();
    private Drawable alarmIcon;

    private Drawable zhlyIcon;
    private Drawable zlhyIcon;

    /**
     * Title settings are loaded before the icons, so fieldIds and fieldCount are ready for the
     * first getView; the inflater is taken from the activity, not from context.
     */
    public PbTOfferSelfHQRightListAdapter(Context context,
                                          PbSelfStockFragment fragment,
                                          ArrayList<PbNameTableItem> items,
                                          boolean isCardIndex, int visibleCount, int pageId, Activity activity) {
        super(context);

        viewContext=context;

        hostActivity = activity;
        datas = items;
        this.pageId = pageId;
        this.visibleCount = visibleCount;
        stockFragment = fragment;

        inflater = LayoutInflater.from(hostActivity);

        updateNewTitle();

        alarmIcon = viewContext.getResources().getDrawable(R.drawable.alarm_iocn);
        // ImageSpan draws a drawable within its bounds, and a new Drawable's bounds are empty, so
        // each icon is given its intrinsic size here to be visible inline.
        alarmIcon.setBounds(0, 0, alarmIcon.getIntrinsicWidth(),
                alarmIcon.getIntrinsicHeight());

        zhlyIcon = viewContext.getResources().getDrawable(R.drawable.pb_icon_zhly);
        zhlyIcon.setBounds(0, 0, zhlyIcon.getIntrinsicWidth(),
                zhlyIcon.getIntrinsicHeight());

        zlhyIcon = viewContext.getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
        zlhyIcon.setBounds(0, 0, zlhyIcon.getIntrinsicWidth(),
                zlhyIcon.getIntrinsicHeight());
    }

    public void updateNewTitle() {
        // This if guards only the next statement. Title settings are reloaded only when
        // isSelfStockPage() is true, but fieldIds is rebuilt on every call from whatever
        // titleSettings holds.
        if (isSelfStockPage())
        titleSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        // fieldIds is replaced on every call, so cells are always matched against the latest list.
        fieldIds = new ArrayList<>();

        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting titleSet : titleSettings) {
                // Each title id must be a decimal integer string; parseInt throws
                // NumberFormatException otherwise, leaving fieldIds only partly filled.
                fieldIds.add(Integer.parseInt(titleSet.id));
            }
            // When titleSettings is null or empty this is skipped, so fieldCount keeps its earlier
            // value while fieldIds is empty; the field loop in getView is also bounded by
            // fieldIds.size().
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
        // A null list is treated as empty.
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if(datas == null) {
            return null;
        }

        // No range check is made; a position outside datas throws.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is built only for a fresh view; recycled views bring their holder back through
        // getTag.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_stock_right_listview_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                holder.lineView = convertView.findViewById(R.id.line_item);
                PbObserverCHScrollView item_scroll = (PbObserverCHScrollView)convertView.findViewById(R.id.item_scroll);
                // Only on pages 803000 and 803002 is the fragment told of each row's scroll view
                // and set as its scroll listener.
                if (stockFragment != null && isSelfStockPage()) {
                    stockFragment.addHViews(item_scroll);
                    item_scroll.setHScrollListener(stockFragment);
                }
                holder.scrollView=item_scroll;

                int headItemWidth = getHeadItemWidthPx();
                int rightItemWidth = getRightItemWidthPx();

                ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();

                layoutParams.width = headItemWidth;
                holder.nameLayout.setLayoutParams(layoutParams);

                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
                holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1_code);
                setNameSize(holder.nameText);
                setCodeSize(holder.codeText);
                // Every field cell gets the same fixed width from getRightItemWidthPx and is
                // centred.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(rightItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;

                // The cell count follows fieldCount at the time the row is built; later title
                // changes are bound only up to the smaller of cell count and fieldIds size.
                addTextViewToViewHolder(0, fieldCount, holder.itemLayout, param);

                // Records the font mode the row was built with, so a recycled row can tell below
                // whether it has changed since.
                convertView.setTag(R.id.ll_right, isBigFont);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbNameTableItem nameTableItem = (PbNameTableItem) getItem(position);
        // A null list yields a null item here, and the method then returns null instead of a view.
        if(nameTableItem == null) return null;

        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord optionRecord = new PbStockRecord();
        PbStockBaseInfoRecord stockBaseInfoRd = new PbStockBaseInfoRecord();
        // Option items also need the underlying's quote: when the option record names an
        // underlying, it is fetched into optionRecord with group flag 0, otherwise optionRecord is
        // null. Other items get base info and no option record, so stockBaseInfoRd stays empty for
        // options.
        if (PbDataTools.isStockQiQuan(nameTableItem.MarketID)
                || PbDataTools.isStockQHQiQuan(
                nameTableItem.MarketID,
                nameTableItem.GroupFlag) ||
                PbDataTools.isStockGZQiQuan(
                        nameTableItem.MarketID,
                        nameTableItem.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID,
                    nameTableItem.ContractID, nameTableItem.GroupFlag);
            if (stockRecord.OptionRecord != null) {
                PbHQDataManager.getInstance().getHQData(optionRecord, stockRecord.OptionRecord.StockMarket,
                        stockRecord.OptionRecord.StockCode, 0);
            } else {
                optionRecord = null;
            }
        } else {
            PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID,
                    nameTableItem.ContractID, nameTableItem.GroupFlag);
            PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfoRd, nameTableItem.MarketID, nameTableItem.ContractID);
            optionRecord = null;
        }

        String cValue1 = nameTableItem.ContractName;
        // By default the code line shows field ID 10 of the quote.
        String cValue2 = PbViewTools.getStringByFieldID(stockRecord, 10);

        String STR_EXCH_CONTRACT_ID = "";
        // The quote's exchange contract ID is filled from the name table only when the quote has
        // none and the name table has one.
        if (TextUtils.isEmpty(stockRecord.ExchContractID) && TextUtils.isEmpty(nameTableItem.ExchContractID) == false) {
            stockRecord.ExchContractID = nameTableItem.ExchContractID;
        }

        // 市场中获取是否是期权
        boolean isQhQq = false;
        if (PbDataTools.isStockGZQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag)
                || PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag)
                || PbDataTools.isStockQiQuan(nameTableItem.MarketID)) {
            isQhQq = true;
        }

        if (isQhQq) {
            cValue1 = nameTableItem.ContractName;
            cValue2 = PbViewTools.getStringByFieldID(stockRecord, 10);

            ArrayList<String> nameList = new ArrayList<>();
            // If the option name splits into two parts, the first becomes the name line and the
            // second replaces the field-10 text on the code line; otherwise both keep their
            // defaults.
            if (PbDataTools.separateStringByGouGuorCP(cValue1, nameList)) {
                cValue1 = nameList.get(0);
                cValue2 = nameList.get(1);
            }

            // Options never show an exchange contract ID on the code line.
            STR_EXCH_CONTRACT_ID = "";
        } else if (PbHQDefine.STOCK_ATTR.STOCK_TL == PbDataTools.getStockAttr(PbSTD.IntToString(nameTableItem.MarketID), nameTableItem.ContractID)) {
            ArrayList<String>  nameList = new ArrayList<>();
            boolean ret = PbDataTools.tlStockSeparateString(nameTableItem.ContractName, nameList);
            if (ret && nameList.size() == 2) {
                cValue1 = nameList.get(0);
                STR_EXCH_CONTRACT_ID = nameList.get(1);
            }
        }

        // On a font change the name, code and field cell sizes are redone and the tag updated, so
        // this runs once per recycled row per change.
        Boolean isBigFontTag = (Boolean)convertView.getTag(R.id.ll_right);

        if(isBigFontTag != isBigFont) {
            PbLog.d("listView getItem refresh isBigFont=" + isBigFont + ",isBigFontTag=" + isBigFontTag);
            setNameSize(holder.nameText);
            if(!TextUtils.isEmpty(STR_EXCH_CONTRACT_ID)) {
                setNameSize(holder.codeText);
            } else {
                setCodeSize(holder.codeText);
            }
            refreshTextViewToViewHolder(holder.itemLayout);
            convertView.setTag(R.id.ll_right, isBigFont);
        }

        // New listeners are set on each bind, so a recycled row's click always uses its current
        // position and holder.
        holder.nameLayout.setOnClickListener(new clickListener(position, holder));
        holder.itemLayout.setOnClickListener(new clickListener(position, holder));

        // With no fields, the row returns before its name and code text are set.
        if (fieldCount <= 0) {
            return convertView;
        }

        if (isAlarmed(nameTableItem)) {
            // The " [yj]" suffix is there to be covered by the alarm icon: for the name "ABC"
            // (length 3) the text is "ABC [yj]" (length 8) and the span covers indexes 4 to 8, so
            // the space stays and "[yj]" is drawn as the icon.
            SpannableString spanStr = new SpannableString(cValue1 + " [yj]");
            ImageSpan imageSpan = new ImageSpan(alarmIcon, ImageSpan.ALIGN_BASELINE);
            spanStr.setSpan(imageSpan, cValue1.length() + 1, cValue1.length() + " [yj]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.nameText.setText(spanStr);
        } else {
            holder.nameText.setText(cValue1);
        }

        if(!TextUtils.isEmpty(STR_EXCH_CONTRACT_ID)) {
            holder.codeText.setText(STR_EXCH_CONTRACT_ID);
            setNameSize(holder.codeText);
        } else {
            if(isQhQq){
                setNameSize(holder.codeText);
            } else {
                setCodeSize(holder.codeText);
            }
            // Flag 1 uses the zhly icon and flag 2 the zlhy icon; any other value shows plain
            // text.
            int zhlyFlag = PbDataTools.getStockZhlyFlag(nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag);
            if (zhlyFlag == 1) {
                // Same placement as the alarm icon: for "AB" the text is "AB [main]" (length 9)
                // and the span covers indexes 3 to 9, so "[main]" is drawn as the icon.
                SpannableString spanStr = new SpannableString(cValue2 + " [main]");
                ImageSpan imageSpan = new ImageSpan(zhlyIcon, ImageSpan.ALIGN_BASELINE);
                spanStr.setSpan(imageSpan, cValue2.length() + 1, cValue2.length() + " [main]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.codeText.setText(spanStr);
            } else if (zhlyFlag == 2) {
                SpannableString spanStr = new SpannableString(cValue2 + " [main]");
                ImageSpan imageSpan = new ImageSpan(zlhyIcon, ImageSpan.ALIGN_BASELINE);
                spanStr.setSpan(imageSpan, cValue2.length() + 1, cValue2.length() + " [main]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.codeText.setText(spanStr);
            } else {
                holder.codeText.setText(cValue2);
            }
        }

        // Cell i is bound to fieldIds.get(i) by index; the loop stops at whichever of cell count
        // and field count is smaller, and children that are not TextViews are skipped.
        for(int i = 0; i < holder.itemLayout.getChildCount() && i < fieldIds.size(); i ++) {
            if(holder.itemLayout.getChildAt(i) instanceof TextView) {
                setFieldValue((TextView) holder.itemLayout.getChildAt(i),
                        fieldIds.get(i),
                        stockRecord,
                        optionRecord,
                        stockBaseInfoRd,
                        convertView);
            }
        }

        // Unless the fragment's isZXUPDOWN flag is set, each bound row asks the fragment to
        // request sorting.
        if(!stockFragment.isZXUPDOWN) {
            stockFragment.requestOptionalSorting();
        }

        //设置主题样式
        convertView.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
        holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
        if (isQhQq) {
            holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
        } else if (!TextUtils.isEmpty(STR_EXCH_CONTRACT_ID)) {
            holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
        } else {
            holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
        }
        holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        return convertView;
    }

    /**
     * True only for pageId 803000 or 803002. It decides whether titles are
     * reloaded and whether rows join the fragment's horizontal scroll group.
     */
    private boolean isSelfStockPage() {
        return (pageId == 803000
		   || pageId == 803002);
    }

    public void findAlarm(List<Object> selfStockData) {
        // The alarm set is rebuilt from scratch; null entries and entries that are not PbCodeInfo
        // are skipped, and duplicates collapse onto one key.
        alarmMap.clear();
        for (Object codeInfo : selfStockData) {
            if (codeInfo != null) {
                if (codeInfo instanceof PbCodeInfo) {
                    PbCodeInfo item = (PbCodeInfo) codeInfo;
                    alarmMap.put(item.MarketID + item.ContractID, item.ContractID);
                }
            }
        }
        // Redraws the rows so the alarm icons follow the new set.
        notifyDataSetChanged();
    }

    private boolean isAlarmed(PbNameTableItem item) {
        if (alarmMap.containsKey(item.MarketID + item.ContractID)) {
            return true;
        }
        return false;
    }

    /**
     * Holds the views of one row, found once and kept in the row's tag.
     */
    class ViewHolder {
        LinearLayout nameLayout;
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        LinearLayout itemLayout;
        LinearLayout rightLayout;
        PbObserverCHScrollView scrollView;
        View lineView;
    }

    /**
     * One instance is made per row and per clickable view on each bind, carrying that bind's
     * position and holder.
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
            // The click is dropped when isFastClick() returns false.
            if(!PbBaseFragment.isFastClick()) {
                return;
            }

            if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {

                // Marks the right-hand layout pressed and gives it the theme's press selector
                // before any of the checks below can end the click.
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());

                // Stops here when the register manager wants its page shown before 801001.
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                    return;
                }

                // position indexes datas as it stands at click time.
                PbNameTableItem mQHInfo = datas.get(position);
                //先判断是否支持股票期权
                if (PbDataTools.isStockQiQuan(mQHInfo.MarketID)
                        && !PbStockOptionConfigBean.getInstance().isHQSupportGPQQ()) {
                    return;
                }

                // Items with MarketID 0 are not opened.
                if(mQHInfo.MarketID==0) {
                    return;
                }

                // The whole list is copied into the global current-stock array, and stockindex
                // below gives this row's place in it.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);


                Intent intent = new Intent();
                intent.putExtra("market", mQHInfo.MarketID);
                intent.putExtra("code", mQHInfo.ContractID);
                intent.putExtra("groupflag", mQHInfo.GroupFlag);
                intent.putExtra("stockindex", position);

                // Opens page 801001 for the item with the market, code, group flag and index set
                // on the intent.
                PbUICommand uiCmdDetail = new PbUICommand(801001, hostActivity, intent, false);
                PbUIManager.getInstance().execUICommand(uiCmdDetail);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }

            // Only logs on ACTION_DOWN and returns false, so the touch is not consumed and normal
            // click handling goes on.
            return false;
        }
    }

}
