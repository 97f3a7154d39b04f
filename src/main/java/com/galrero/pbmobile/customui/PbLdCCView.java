/*
 * Wraps a list view that fills its parent and shows ranking rows through PbGPListViewAdapter. The
 * constructor binds the adapter once to rankList. updateData then copies new rows into that same
 * list and notifies the adapter, so the adapter never needs a new reference. Theme changes only
 * re-notify the adapter, while the content background colour is read once at construction.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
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

import net.minidev.json.JSONArray;

public class PbLdCCView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context mContext;
    private PbGPListViewAdapter adapter;
    /**
     * This list is owned here and read by the adapter. Its contents are replaced in place, never
     * the reference.
     */
    private ArrayList<PbTopRankData> rankList;
    private DisplayMetrics screenMetrics;
    private View contentView;
    private ListView listView;
    private JSONArray jsonData;
    private Handler handler;

    public PbLdCCView(Context context) {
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

        // This runs once per instance, because initContentView is only called from the constructor
        // while listView is still null.
        if (this.listView == null) {
            this.listView = contentView.findViewById(R.id.pb_zq_trade_cc_listview);

            this.rankList = new ArrayList<PbTopRankData>();
            this.adapter = new PbGPListViewAdapter(mContext, rankList);    //for listview
            this.listView.setAdapter(this.adapter);
        }
        // Set once from a theme colour id, so onThemeChanged does not repaint this background.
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
        // Clear then addAll keeps the same list object that the adapter was given, so notifying is
        // enough to redraw.
        this.rankList.clear();
        this.rankList.addAll(data);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    public void updateData(ArrayList<PbTopRankData> data) {
        // A null list is ignored and the current rows stay on screen, while an empty list clears
        // them.
        if (data == null){
            return;
        }else {
            setRankData(data);
        }
    }

    public void onThemeChanged() {
        // This re-asks the adapter for its rows so they can pick up new theme colours.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
