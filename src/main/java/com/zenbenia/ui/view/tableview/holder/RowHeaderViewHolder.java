/*
 * Binds a row header cell. It writes the header data as text, then sizes the row with the same
 * quote text size rules as the body cells and column headers, so each row header follows the row
 * height setting. Both views are public fields, found once in the constructor.
 */
package com.zenbenia.ui.view.tableview.holder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.zenbenia.ui.view.tableview.model.RowHeader;

/***
 * 表格行的行头ViewHolder
 *
 *
 */

public class RowHeaderViewHolder extends AbstractViewHolder {
    @NonNull
    public final TextView row_header_textview;
    public RelativeLayout row_header_container;

    public RowHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        row_header_textview = itemView.findViewById(R.id.row_header_textview);
        row_header_container = itemView.findViewById(R.id.row_header_container);
    }

    /***
     * 对行头的显示值及样式进行设置
     * @param row_header
     */
    public void setRowHeader(RowHeader row_header) {
        row_header_textview.setText(String.valueOf(row_header.getData()));
        // No requestLayout follows here; the setLayoutParams call inside initUI already asks for a
        // new layout.
        initUI();
    }

    /**
     * Setting 0 to 3 gives text x58, x50, x44 or x38 and height x112, x100, x84 or x70; any other
     * value keeps x44 text and y84 height. These values match the cell and column header holders,
     * so the row header has the same height as its cells.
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

        ViewGroup.LayoutParams layoutParams = row_header_container.getLayoutParams();
        layoutParams.height = containerHeight;
        row_header_container.setLayoutParams(layoutParams);

        // The pixel unit is used because getDimensionPixelSize has already converted the dimension
        // to pixels.
        row_header_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
