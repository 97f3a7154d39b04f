/*
 * Turns a list of group names into tab-like cells for a horizontal list. Each cell is sized to its
 * text, and the selected cell gets an underline and a highlight colour. The last position has its
 * own view type and never shows the selected style. Neither setter calls notifyDataSetChanged, so
 * cells change only when the list is refreshed.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class PbSelfGroupHLVAdatper extends BaseAdapter {
    private final static int ITEM_TYPE_NORMAL = 0;
    private final static int ITEM_TYPE_LAST = 1;
    /**
     * May be null if the constructor receives null; getCount and getItem treat null as an empty
     * list.
     */
    private List<String> titles;
    private LayoutInflater inflater;
    private Context context;
    private int selectedIndex =0;//默认第一个选中
    private DisplayMetrics displayMetrics;
    /**
     * One Drawable is shared by all cells, and its bounds are reset each time a selected cell is
     * drawn.
     */
    Drawable selectedUnderline;

    public PbSelfGroupHLVAdatper(Context context, List<String> titles) {
        this.titles = titles;
        this.context = context;
        displayMetrics = getDisplayMetrics2(context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedUnderline = this.context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
    }

    private static DisplayMetrics getDisplayMetrics2(Context context) {
        Context appContext = context.getApplicationContext();
        Resources appResources = appContext.getResources();
        return appResources.getDisplayMetrics();
    }


    public void setSeclection(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * A null or empty list is ignored and the previous titles are kept, so this method never
     * empties the adapter.
     */
    public void setTitles(List<String> titles){
        if(titles ==null || titles.isEmpty()){
            return;
        }

        this.titles = titles;
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_NORMAL;
        // Only the final position is ITEM_TYPE_LAST; with 4 titles, position 3 is LAST and
        // positions 0 to 2 are NORMAL.
        if (position != titles.size() - 1) {
            type = ITEM_TYPE_NORMAL;
        } else {
            type = ITEM_TYPE_LAST;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the two constants, so recycled views of the last cell are not reused
        // for other cells.
        return 2;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public String getItem(int position) {
        String em = null;
        // Returns null instead of throwing when titles is null or the position is past the end.
        if (titles != null && position < getCount()) {
            em = titles.get(position);
        }
        return em;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_self_group_hlv_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.hlv_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Measures the title with the TextView's own text size so that the cell and the underline
        // fit the text.
        Paint paint = new Paint();
        paint.setTextSize(viewHolder.textView.getTextSize());
        int textWidth = (int) paint.measureText(titles.get(position));
        // Changes the existing layout params in place on every bind, because a recycled view keeps
        // the width of its earlier title. A title measuring 80 px gets 80 plus dip2px(30).
        viewHolder.textView.getLayoutParams().width = textWidth + PbViewTools.dip2px(30);
        viewHolder.textView.setGravity(Gravity.CENTER);
        viewHolder.textView.setText(titles.get(position));

        int type = getItemViewType(position);
        // The underline is as wide as the text rather than the cell, and the last item never gets
        // it even when selectedIndex points to it.
        if(position == selectedIndex && ITEM_TYPE_LAST != type){
            selectedUnderline.setBounds(0,0,textWidth,selectedUnderline.getMinimumHeight());
            viewHolder.textView.setCompoundDrawables(null,null,null,selectedUnderline);
            viewHolder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
        }else{
            // The clear is needed because a recycled view may still carry the previous cell's
            // underline and colour.
            viewHolder.textView.setCompoundDrawables(null,null,null,null);
            viewHolder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        }

        return convertView;
    }
}
