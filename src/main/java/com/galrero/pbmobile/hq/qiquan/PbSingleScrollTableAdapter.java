/*
 * Builds a two-pane option quote table: a fixed left column with one contract label per row, and a
 * horizontally scrolling right pane with one cell per configured title setting. The outer adapter
 * gives each of the table view's two RecyclerViews its own page adapter. Each page adapter passes
 * getPZPosition() to its holder before binding, and the holder colors the row by whether its index
 * equals, precedes or follows that position. Column widths live in static fields read only when
 * holders are constructed, so setItemParam must run before holders are created for a new width to
 * take effect.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.scrolltable.PbScrollTableAdadperImpl;
import com.galrero.pbmobile.customui.scrolltable.PbSingleColScrollTableView;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbSingleScrollTableAdapter extends PbScrollTableAdadperImpl<PbStockRecord, PbMyTitleSetting> {
    /**
     * Pixel width of the left name column, applied as layout width in PbLeftViewHolder's
     * constructor. Being static, it is shared by every adapter instance, and 80 holds until
     * setItemParam is called.
     */
    static int firstColWidth = 80;
    /**
     * Pixel width of each right-pane cell, read once per cell in addTextCell when a
     * PbRightViewHold is built.
     */
    static int colWidth = 60;
    private PbSingleColScrollTableView scrollTable;

    public PbSingleScrollTableAdapter(Context context, boolean isCall, PbSingleColScrollTableView scrollTable, PbCommonViewHolder.onItemCommonClickListener clickListener) {
        super(context);
        this.scrollTable = scrollTable;
        // The same isCall flag reaches both sides: the left holder uses it to choose the label
        // format, and the right holder receives it as reversed to mirror column order.
        setAdapterImpl(new PbLeftPageAdapter(this, isCall, mContext, scrollTable.getLeftListView(), clickListener),
                new PbRightPageadapter(this, isCall, mContext, scrollTable.getRightListView(), clickListener));
    }

    /**
     * Splits the space left of the first column evenly, with integer division dropping the
     * remainder: widthPixels 1080, fiirstColWidth 180, colCount 6 gives (1080 - 180) / 6 = 150. A
     * colCount of 0 throws ArithmeticException.
     */
    public void setItemParam(DisplayMetrics dm, int fiirstColWidth, int colCount, int flag) {
        firstColWidth = fiirstColWidth;
        colWidth = (dm.widthPixels - firstColWidth) / (colCount);
    }

    public static class PbLeftPageAdapter extends PbBaseScrollTableAdater {
        private boolean isCall;
        PbCommonViewHolder.onItemCommonClickListener clickListener;

        public PbLeftPageAdapter(PbScrollTableAdadperImpl adadperImpl, boolean isCall, Context context, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener clickListener) {
            super(adadperImpl, context, recyclerView);
            this.isCall = isCall;
            this.clickListener = clickListener;
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {

            View itemView = mInflate.inflate(R.layout.pb_scroll_table_item_left_layout, parent, false);

            return new PbLeftViewHolder(itemView, isCall);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder baseViewHolder, int i) {
            if (baseViewHolder instanceof PbLeftViewHolder) {
                baseViewHolder.setCommonClickListener(clickListener);
                PbLeftViewHolder holder = ((PbLeftViewHolder) baseViewHolder);
                // The position must be set before bind, because bind compares it with the row
                // index to pick the background.
                holder.setPosition(getPZPosition());
                holder.bind((PbStockRecord) getItem(i), i);
            }
        }

    }

    static class PbLeftViewHolder extends PbCommonViewHolder {
        private boolean isCall;
        PbAutoScaleTextView nameView;
        int position = 0;
        PbThemeView lineView;

        public PbLeftViewHolder(View itemView, boolean isCall) {
            super(itemView);
            this.isCall = isCall;
            nameView = itemView.findViewById(R.id.id_name);
            // Width comes from the static firstColWidth; -1 is MATCH_PARENT, so the label fills
            // the row height.
            nameView.setLayoutParams(new LinearLayout.LayoutParams(firstColWidth, -1));
            nameView.setPbTextColor("c_21_1");
            // getDimension returns pixels as a float; the cast truncates to whole pixels, matching
            // the COMPLEX_UNIT_PX unit used below.
            int fontSize = (int) itemView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            nameView.setGravity(Gravity.CENTER);
            nameView.setBgColor("c_22_23");
            nameView.setLines(1);
            lineView = itemView.findViewById(R.id.id_line);
            lineView.setBgColor("c_22_24");
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void bind(PbStockRecord item, int postion) {
            if (item == null) {
                return;
            }
            // A row with an empty ContractID shows "----" and returns before the background is
            // set, so it keeps whatever color the recycled view last had.
            if (item.ContractID.isEmpty()) {
                if (nameView != null) {
                    nameView.setText("----");
                }
                return;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            // Loads the quote of the underlying (OptionRecord's market and code, group flag 0)
            // into a fresh record, which the field 307 lookup takes as its extra argument.
            PbHQDataManager.getInstance().getHQData(stockRecord, item.OptionRecord.StockMarket, item.OptionRecord.StockCode, 0);
            String strikePrice = PbViewTools.getStringByFieldID(item, 307, stockRecord);
            String contractName = "";
            // An empty field 307 text makes the label "----"; otherwise it is combined with the
            // suffix derived from field 22.
            if (TextUtils.isEmpty(strikePrice)) {
                contractName = "----";
            } else {
                if (PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag)) {
                    strikePrice = PbSTD.subZeroAndDot(strikePrice);
                }
                String suffix = PbDataTools.distinguishStockName(PbViewTools.getStringByFieldID(item, 22));
                // Calls put "C " in front and puts show " P" at the end: text "3.5" with an empty
                // suffix gives "C 3.5" or "3.5 P".
                if (isCall) {
                    contractName = "C " + strikePrice + suffix;
                } else {
                    contractName = strikePrice + suffix + " P";
                }
            }
            if (nameView != null) {
                nameView.setText(contractName);
                nameView.setPbTextColor("c_21_1");
            }
            // Only the row whose index equals position gets c_25_21; the other two branches both
            // use c_22_23.
            if (position == postion) {
                nameView.setBgColor("c_25_21");
            } else if (postion < position) {
                nameView.setBgColor("c_22_23");
            } else {
                nameView.setBgColor("c_22_23");
            }
            lineView.setBgColor("c_22_24");
        }
    }

    public static class PbRightPageadapter extends PbBaseScrollTableAdater {
        private boolean reversed;
        PbCommonViewHolder.onItemCommonClickListener clickListener;

        public PbRightPageadapter(PbScrollTableAdadperImpl adadperImpl, boolean reversed, Context context, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener clickListener) {
            super(adadperImpl, context, recyclerView);
            this.reversed = reversed;
            this.clickListener = clickListener;
        }

        /**
         * Only delegates to the base class, as does onBindViewHolder below.
         */
        @Override
        public PbCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {

            View itemView = mInflate.inflate(R.layout.pb_scroll_table_item_right_layout, parent, false);

            // The holder creates one cell per title setting existing at this moment; rows made
            // before the settings change keep their old cell count.
            return new PbRightViewHold(itemView, (ArrayList<PbMyTitleSetting>) getTitleSettings(), reversed);
        }

        @Override
        public void onBindViewHolder(PbCommonViewHolder baseViewHolder, int i) {
            super.onBindViewHolder(baseViewHolder, i);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder baseViewHolder, int i) {
            if (baseViewHolder instanceof PbRightViewHold) {
                baseViewHolder.setCommonClickListener(clickListener);
                PbRightViewHold holder = ((PbRightViewHold) baseViewHolder);
                holder.setPosition(getPZPosition());
                holder.bind((PbStockRecord) getItem(i), i);
            }
        }

    }

    static class PbRightViewHold extends PbCommonViewHolder {
        ArrayList<PbMyTitleSetting> titleSettings;
        private boolean reversed;
        PbLinearlayout rowLayout;
        int position = 0;
        PbThemeView divider;

        public PbRightViewHold(View itemView, ArrayList<PbMyTitleSetting> titleSettings, boolean reversed) {
            super(itemView);
            int i = 0;
            this.titleSettings = titleSettings;
            this.reversed = reversed;
            rowLayout = (PbLinearlayout) getView(R.id.id_move_layout);
            rowLayout.setPbBgColor("c_22_4");
            if (titleSettings != null) {
                // Every cell starts as "----" in c_21_1 at the current colWidth. With null
                // settings the row has no cells, and bind then shows nothing.
                for (i = 0; i < titleSettings.size(); i++) {
                    addTextCell(itemView, "----", colWidth, "c_21_1", rowLayout);
                }
            }
            divider = itemView.findViewById(R.id.id_line);
            divider.setBgColor("c_22_5");
        }

        private TextView addTextCell(View itemView, String text, int width, String colorResId, LinearLayout layout) {
            PbAutoScaleTextView textView = new PbAutoScaleTextView(itemView.getContext());
            // An empty color key falls back to c_21_1.
            if (TextUtils.isEmpty(colorResId)) {
                textView.setPbTextColor("c_21_1");
            } else {
                textView.setPbTextColor(colorResId);
            }
            // Cast to int first, so the size is truncated to whole pixels before use as a float.
            // The same value also goes to setInitTextSize.
            float fontSize = (int) itemView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            textView.setInitTextSize(fontSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setLines(1);
            // Width is in pixels; height -1 is MATCH_PARENT.
            layout.addView(textView, width, -1);
            return textView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void bind(PbStockRecord item, int postion) {
            if (item == null) {
                return;
            }
            // Placeholder rows and missing settings set every cell to "--" and return without
            // touching the row background.
            if (item.ContractID.isEmpty()) {
                this.clearValues();
                return;
            }
            if (titleSettings == null || titleSettings.size() <= 0) {
                this.clearValues();
                return;
            }
            // Refreshes the row's own record in place from the data manager, using its market,
            // contract and group flag. The underlying then goes into a fresh record, as in the
            // left holder.
            PbHQDataManager.getInstance().getHQData(item, item.MarketID, item.ContractID, item.GroupFlag);
            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, item.OptionRecord.StockMarket, item.OptionRecord.StockCode, 0);
            PbLinearlayout layout = (PbLinearlayout) getView(R.id.id_move_layout);
            int count = layout.getChildCount();
            // In reversed mode, child i shows setting count - 1 - i. With 4 cells, child 0 shows
            // setting 3 and child 3 shows setting 0, so the first setting sits nearest the center
            // column.
            if (reversed) {
                // columns are laid out right to left
                for (int i = 0; i < count; i++) {
                    if (layout.getChildAt(i) instanceof TextView) {
                        int index = count - 1 - i;
                        int id = PbSTD.StringToInt(titleSettings.get(index).id);
                        bindCell((TextView) layout.getChildAt(i), id, item, stockRecord);
                    }
                }
                // The highlighted row gets c_22_4. Rows before it get c_25_19 when reversed and
                // c_25_20 otherwise, and rows after it get the other color, so the two sides are
                // mirror images.
                if (position == postion) {
                    layout.setPbBgColor("c_22_4");
                } else if (postion < position) {
                    layout.setPbBgColor("c_25_19");
                } else {
                    layout.setPbBgColor("c_25_20");
                }
            } else {
                for (int i = 0; i < count; i++) {
                    if (layout.getChildAt(i) instanceof TextView) {
                        int id = PbSTD.StringToInt(titleSettings.get(i).id);
                        bindCell((TextView) layout.getChildAt(i), id, item, stockRecord);
                    }
                }
                if (position == postion) {
                    layout.setPbBgColor("c_22_4");
                } else if (postion < position) {
                    layout.setPbBgColor("c_25_20");
                } else {
                    layout.setPbBgColor("c_25_19");
                }
            }
            // Both the item container and the divider are recolored each bind, since recycled
            // views may carry other colors.
            PbRelativeLayout line = (PbRelativeLayout) getView(R.id.ll_item_right);
            if (line != null)
                line.setPbBgColor("c_22_5");
            if (divider != null) {
                divider.setBgColor("c_22_5");
            }
        }

        /**
         * Writes "--" into every TextView child of the row layout. Colors and backgrounds from an
         * earlier bind are kept.
         */
        private void clearValues() {
            LinearLayout layout = (LinearLayout) getView(R.id.id_move_layout);
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (layout.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) layout.getChildAt(i);
                    textView.setText("--");
                }
            }
        }

        /**
         * Text is set only when it differs, sparing an unchanged cell a redundant update. The
         * field color is always applied first, and applyCellStyle may then replace it.
         */
        private void bindCell(TextView view, int fieldId, PbStockRecord item, PbStockRecord stockRecord) {
            String text = PbViewTools.getStringByFieldID(item, fieldId, stockRecord);
            if (!view.getText().toString().equals(text)) {
                view.setText(text);
            }
            view.setTextColor(PbViewTools.getColorByFieldID(item, fieldId));
            applyCellStyle(fieldId, view, stockRecord, item);
        }

        /**
         * Only field 5 gets extra styling: its text is compared against the texts of fields 70 and
         * 71. Every other field keeps the color from getColorByFieldID.
         */
        protected void applyCellStyle(int fieldId, TextView view, PbStockRecord stockRecord, PbStockRecord item) {
            if (fieldId == 5) {
                // item is passed as the record whose price drives the color. fallbackPrice is 0,
                // and both backgrounds are transparent, so only limit hits show a colored
                // background.
                applyColors(view, item, 0, PbViewTools.getStringByFieldID(item, fieldId, stockRecord),
                        PbViewTools.getStringByFieldID(item, 70, null),
                        PbViewTools.getStringByFieldID(item, 71, null),
                        R.color.pb_transparent, R.color.pb_transparent);
            }
        }

        /**
         * Checks run in order: placeholder text gets the equal color, text equal to upLimit gets
         * the up color as background, text equal to downLimit gets the down color, and any other
         * text gets a color from a price difference. An empty upLimit can never match, because the
         * placeholder check runs first.
         */
        private void applyColors(TextView view, PbStockRecord stockRecord, int fallbackPrice, String text, String upLimit, String downLimit, int emptyBgResId, int normalBgResId) {
            if (isEmptyValue(text)) {
                view.setTextColor(PbThemeManager.getInstance().getEqualColor());
                view.setBackgroundResource(emptyBgResId);
            } else if (text.equals(upLimit)) {
                view.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                view.setBackgroundColor(PbThemeManager.getInstance().getUpColor());
            } else if (text.equals(downLimit)) {
                view.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                view.setBackgroundColor(PbThemeManager.getInstance().getDownColor());
            } else {
                // The argument is the last price minus getCustomZDPrice: nLastPrice 1050 and a
                // custom price of 1000 pass 50. A null record or HQRecord uses fallbackPrice in
                // place of the last price.
                view.setTextColor(PbViewTools.getColor((stockRecord != null && stockRecord.HQRecord != null
                        ? stockRecord.HQRecord.nLastPrice : fallbackPrice) - PbViewTools.getCustomZDPrice(stockRecord)));
                view.setBackgroundResource(normalBgResId);
            }
        }

        /**
         * Both placeholders count as empty: "----" from construction or the left column, and "--"
         * from clearValues.
         */
        private boolean isEmptyValue(String text) {
            return "----".equals(text) || "--".equals(text);
        }
    }
}
