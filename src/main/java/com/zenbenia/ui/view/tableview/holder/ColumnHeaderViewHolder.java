/*
 * Binds a column header cell of the table. It shows the header's data as text on the skin's
 * list-header background and applies the same text size and height rules as the body cells, so
 * headers track the quote text size setting. Sorting state is handled by the parent sorter holder;
 * this class only asks for a new layout when that state changes.
 */
package com.zenbenia.ui.view.tableview.holder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.tableview.ITableView;
import com.zenbenia.ui.view.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder;
import com.zenbenia.ui.view.tableview.model.ColumnHeader;
import com.zenbenia.ui.view.tableview.sort.SortState;

import skin.support.content.res.SkinCompatResources;

/***
 * 表格列的列头ViewHolder
 *
 *
 */

public class ColumnHeaderViewHolder extends AbstractSorterViewHolder {
    private static final String TAG = "ColumnHeaderViewHolder";
    @NonNull
    private final TextView column_header_textview;
    @NonNull
    private final LinearLayout column_header_container;
    /**
     * The table this header belongs to; its context supplies the skin color for the header
     * background.
     */
    @Nullable
    private final ITableView tableView;


    public ColumnHeaderViewHolder(@NonNull View itemView, @Nullable ITableView tableView) {
        super(itemView);

        this.tableView = tableView;

        column_header_textview = itemView.findViewById(R.id.column_header_textView);
        column_header_container = itemView.findViewById(R.id.column_header_container);
    }

    /***
     * 设置表头字段及样式
     * @param columnHeader
     */
    public void setColumnHeader(@Nullable ColumnHeader columnHeader) {
        column_header_textview.setText(String.valueOf(columnHeader.getData()));

        // The background color is read from the skin on every bind, so a skin change appears the
        // next time the header is bound.
        column_header_container.setBackgroundColor(
                SkinCompatResources.getColor(tableView.getContext(), R.color.es_listHeaderBkColor));

        // Sizes are applied after the text is set, and requestLayout then measures the header
        // again with them.
        initUI();

        column_header_textview.requestLayout();
    }

    /**
     * Setting 0 to 3 picks text x58, x50, x44 or x38 with height x112, x100, x84 or x70; any other
     * value keeps x44 text and y84 height. Keep this table the same as in the cell and row header
     * holders so every part of the grid has one row height.
     */
    private void initUI() {
        float textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x44);
        int containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.y84);
        int textSizeType = EsSPHelperProxy.getQuoteTextSize(itemView.getContext());
        if (textSizeType == 0) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x58);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x112);
        }
        else if (textSizeType == 1) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x50);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x100);
        }
        else if (textSizeType == 2) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x44);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x84);
        }
        else if (textSizeType == 3) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x38);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x70);
        }

        ViewGroup.LayoutParams layoutParams = column_header_container.getLayoutParams();
        layoutParams.height = containerHeight;
        column_header_container.setLayoutParams(layoutParams);

        column_header_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /***
     * 排序中的状态设置
     * @param sortState The new sorting status.
     */
    @Override
    public void onSortingStatusChanged(@NonNull SortState sortState) {
        // Calls the superclass first, then asks the text, the container and the item view to lay
        // out again, so the header is measured after the sort state changes.
        super.onSortingStatusChanged(sortState);
        column_header_textview.requestLayout();
        column_header_container.requestLayout();
        itemView.requestLayout();

    }
}
