/*
 * Shows a table with a header row of COLUMN_COUNT titles and a RecyclerView. Each row starts with
 * its pair's strike price and has one cell per column. All data is read on demand from the
 * EsOptionListData singleton, which holds the pairs, the current series and the call/put flag;
 * this view keeps no copy, so one of the notify methods must follow each change for the rows to
 * redraw. EsTOptionList.subSeriesPairs handles quote subscription: updateSeries turns it on and
 * unSubShowPair turns it off.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsOptionListData;
import com.zenbenia.ui.view.tableview.ITableView;
import com.zenbenia.ui.view.tableview.holder.CellViewHolder;
import com.zenbenia.ui.view.tableview.holder.ColumnHeaderViewHolder;
import com.zenbenia.ui.view.tableview.holder.RowHeaderViewHolder;
import com.zenbenia.ui.view.tableview.model.Cell;
import com.zenbenia.ui.view.tableview.model.ColumnHeader;
import com.zenbenia.ui.view.tableview.model.RowHeader;

import java.util.List;

/**
 * The option list page (L型): one side of the current series (calls or puts, switched by its
 * button, kept in EsOptionListData), a row per contract pair headed by its strike, 17 quote columns
 * that mirror for puts.
 */
public class EsLOptionList extends LinearLayout implements ITableView {

    /**
     * There is one header view and one cell per row for each index 0 to 16. Titles are looked up
     * in the string array by index, so that array needs at least 17 entries.
     */
    private static final int COLUMN_COUNT = 17;

    private final LinearLayout mLlColumnHeader;
    private final TextView mTvSwitch;
    private final RowAdapter mAdapter = new RowAdapter();

    public EsLOptionList(Context context) {
        this(context, null);
    }

    public EsLOptionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as root adds the layout's children to this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.es_view_option_l_list, this);
        mLlColumnHeader = findViewById(R.id.es_view_option_l_list_ll_column_header);
        mTvSwitch = findViewById(R.id.es_view_option_l_list_tv_switch);
        RecyclerView rows = findViewById(R.id.es_view_option_l_list_rv_rows);
        rows.setLayoutManager(new LinearLayoutManager(context));
        rows.setNestedScrollingEnabled(false);
        rows.setAdapter(mAdapter);
        mTvSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flips the shared call/put flag, so other views reading EsOptionListData see
                // the new side too. The header and every row are then rebuilt from the flag.
                EsOptionListData.getInstance().setIsLShowCall(!EsOptionListData.getInstance().getIsLShowCall());
                updateHeaderUI();
                nofityAllList();
            }
        });
    }

    public void updatePage() {
        updateSeries();
    }

    /** Shows the pairs of the current series, sorted by strike, and subscribes their quotes. */
    public void updateSeries() {
        // Rows are bound by index into this list, so it is sorted in place before the adapter is
        // told to rebind.
        EsOptionListData.getInstance().sortOptionContractPairs();
        // Passing true subscribes; unSubShowPair passes false to undo it.
        EsTOptionList.subSeriesPairs(true);
        nofityAllList();
    }

    public void updateItem(int position) {
        // position is an index into getOptionContractPairsOfSeries, the same list onBindViewHolder
        // reads.
        mAdapter.notifyItemChanged(position);
    }

    public void nofityAllList() {
        mAdapter.notifyDataSetChanged();
    }

    public void unSubShowPair() {
        EsTOptionList.subSeriesPairs(false);
    }

    /** The switch names the side shown; the column titles follow its (mirrored) order. */
    public void updateHeaderUI() {
        boolean isCall = EsOptionListData.getInstance().getIsLShowCall();
        mTvSwitch.setText(isCall ? R.string.es_option_list_call : R.string.es_option_list_put);
        String[] titles = getResources().getStringArray(R.array.es_option_l_list_column_titles);
        // The header views are rebuilt on every call rather than relabelled.
        mLlColumnHeader.removeAllViews();
        for (int i = 0; i < COLUMN_COUNT; i++) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.es_table_view_column_header_layout, mLlColumnHeader, false);
            // as wide as the cells under it (CellViewHolder takes this width)
            view.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.es_option_list_header_title_width);
            // For puts the titles run backwards: column 0 shows titles[16] and column 16 shows
            // titles[0]. The header id stays the column index i.
            new ColumnHeaderViewHolder(view, this).setColumnHeader(
                    new ColumnHeader(String.valueOf(i), titles[isCall ? i : COLUMN_COUNT - 1 - i]));
            mLlColumnHeader.addView(view);
        }
    }

    /**
     * Reads the shared pair list on every call, so the item count and binding see the list as it
     * is at that moment.
     */
    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(HORIZONTAL);
            return new RowHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            List<OptionContractPair> pairs = EsOptionListData.getInstance().getOptionContractPairsOfSeries();
            OptionContractPair pair = pairs.get(position);
            // contract1 is shown for calls and contract2 for puts; both sides share the strike
            // shown in the row header.
            Contract contract = EsOptionListData.getInstance().getIsLShowCall() ? pair.getContract1() : pair.getContract2();
            OptionSeries series = EsOptionListData.getInstance().getCurrentOptionSeries();
            // The series' target contract goes to every cell next to the row's own quote. With no
            // current series, the target is built from null.
            QuoteBetData target = new QuoteBetData(series == null ? null : series.getTargetContract());
            // Both QuoteBetData objects are built once per bind and shared by the row's 17 cells.
            QuoteBetData quote = new QuoteBetData(contract);
            holder.rowHeader.setRowHeader(new RowHeader(String.valueOf(position), pair.getStrikePrice()));
            for (int i = 0; i < COLUMN_COUNT; i++) {
                // Cell ids read column-row, for example "3-12" for column 3 of row 12. Each cell
                // gets the row's contract, its quote, the target's quote and both indexes.
                holder.cells[i].setCell(new Cell(i + "-" + position, contract), quote, target, position, i);
            }
        }

        @Override
        public int getItemCount() {
            return EsOptionListData.getInstance().getOptionContractPairsOfSeries().size();
        }
    }

    /**
     * Builds a row's views once; onBindViewHolder only refills them.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        final RowHeaderViewHolder rowHeader;
        final CellViewHolder[] cells = new CellViewHolder[COLUMN_COUNT];

        RowHolder(LinearLayout row) {
            super(row);
            LayoutInflater inflater = LayoutInflater.from(row.getContext());
            // Inflating with the row as parent but without attaching gives the views LinearLayout
            // params; they are then added by hand, the header first and then the cells.
            View header = inflater.inflate(R.layout.es_table_view_row_header_layout, row, false);
            row.addView(header);
            rowHeader = new RowHeaderViewHolder(header);
            for (int i = 0; i < COLUMN_COUNT; i++) {
                View cell = inflater.inflate(R.layout.es_table_view_cell_layout, row, false);
                row.addView(cell);
                // cells[i] is column i, in the same order as the header titles.
                cells[i] = new CellViewHolder(cell);
            }
        }
    }
}
