/*
 * Hosts a list view that fills its parent and shows ranking rows through PbGPListViewAdapter. The
 * adapter is created once over the rankList field, and updateData refills that list in place
 * before notifying the adapter. A theme change only re-notifies the adapter, while the content
 * background colour is taken from the theme once in the constructor.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGPListViewAdapter;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbLzCCView extends LinearLayout implements AdapterView.OnItemClickListener{

    protected Context mContext;
    private PbGPListViewAdapter adapter;
    /**
     * The adapter holds this exact list, so it must be changed in place and never reassigned.
     */
    private ArrayList<PbTopRankData> rankList;
    private DisplayMetrics screenMetrics;
    private View contentView;
    private ListView listView;

    public PbLzCCView(Context context) {
        super(context);
        mContext = context;
        initScreenSize();
        initContentView(mContext);
    }

    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initContentView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.pb_hq_detail_zhishu_listview, null);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentParam);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // This is always true on the single call from the constructor, so the adapter is created
        // exactly once.
        if (this.listView == null) {
            this.listView = contentView.findViewById(R.id.pb_zq_trade_cc_listview);

            this.rankList = new ArrayList<PbTopRankData>();
            this.adapter = new PbGPListViewAdapter(mContext, rankList);    //for listview
            this.listView.setAdapter(this.adapter);
        }
        // Read once here, so a later theme change leaves this colour unchanged.
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        this.addView(contentView);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(param);
    }


    private void setRankData(ArrayList<PbTopRankData> data) {
        replaceRankData(data);
        notifyDataSet();
    }

    public void notifyDataSet() {
        adapter.notifyDataSetChanged();
    }


    private void replaceRankData(ArrayList<PbTopRankData> data) {
        // Clearing and refilling the shared list lets notifyDataSet redraw without rebinding the
        // adapter.
        this.rankList.clear();
        this.rankList.addAll(data);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    public void updateData(ArrayList<PbTopRankData> data) {
        // A null argument leaves the rows as they are, while an empty list empties the view.
        if (data == null){
            return;
        }else {
            setRankData(data);
        }
    }

    public void onThemeChanged() {
        // The adapter is redrawn so its rows can re-read theme colours.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
