/*
 * Feeds a list of PbIndexBean entries into rows that show each index name. The row at
 * selectedPosition is drawn in a different colour, in fake bold and at 14sp; every other row is
 * drawn at 13sp. Rows are 40dp tall and reuse recycled views through a ViewHolder.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexBean;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

class SubIndexSelectionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<PbIndexBean> indexList;
    int indexType;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    SubIndexSelectionAdapter(Context context,  List<PbIndexBean> indexList) {
        this.indexList = indexList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setIndexList( List<PbIndexBean> list) {
        indexList = list;
    }

    @Override
    public int getCount() {
        if (indexList == null)
            return 0;
        return indexList.size();
    }

    @Override
    public Object getItem(int position) {
        return getIndexBean(position);
    }

    public PbIndexBean getIndexBean(int position) {
        if (indexList == null)
            return null;
        // A null list yields null, but a position outside 0 to size-1 throws from List.get.
        return indexList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getItemHeight(){
        return PbDisplayUtils.dp2px(context, 40);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null ;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_detail_landscape_subindex_list_item, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_subindex_id);
                // Storing the holder in the tag lets recycled rows skip findViewById.
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItemHeight() > 0) {
            // The row is inflated without a parent, so the layout's own root size is not applied.
            // The height is set here explicitly instead.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        }

        PbIndexBean bean = getIndexBean(position);
        if (bean != null) {
            holder.titleText.setText( PbIndexBean.getIndexNameByIndexId(bean));
        }

        // setTextSize takes sp, so a selected row is 14sp and an unselected one is 13sp.
        if (position == selectedPosition) {
            holder.titleText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.titleText.setTextSize(14);
        } else {
            holder.titleText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            holder.titleText.getPaint().setFakeBoldText(false);
            holder.titleText.setTextSize(13);
        }

        return convertView;
    }
    class ViewHolder {
        TextView titleText;
    }
}
