package com.galrero.pbmobile.selfstock.multicolumn;

import android.os.Bundle;

import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnActivityViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.BaseActivity;

import net.minidev.json.JSONObject;

import java.util.List;

/**
 * Self-selected stocks of one group ("plateId") as a grid of mini charts: per contract its price
 * cell and its trend or K-line of the chosen cycle; quote pushes redraw the cells.
 */
public class MultiColumnSelfStockActivity extends BaseActivity {
    /** Whether the cells draw their sub-index chart under the price chart. */
    public static boolean isShowIndex = false;
    private static final int PAGE_ID = 803003;
    private static final int COLUMNS = 2;

    private MultiColumnActivityViewHolder mViewHolder;
    private SelfStockDataManager mDataManager;
    private int mPlateId;

    @Override
    protected int getPagerId() {
        return PAGE_ID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlateId = getIntent().getIntExtra("plateId", PbSelfGroup.PLATE_ID_DEFAULT_SELF);
        mViewHolder = new MultiColumnActivityViewHolder(this);
        setContentView(mViewHolder.getRootView());
        mViewHolder.init(this, COLUMNS);
        mDataManager = new SelfStockDataManager(this);
        mViewHolder.multiColumnAdapter.setSelfStockDataManager(mDataManager);
        List<BasicInfoBean> beans = mDataManager.getSelfStock(mPlateId);
        mDataManager.initTrendList(beans.size());
        mViewHolder.multiColumnAdapter.setBasicData(beans);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataManager.requestHQPush();
    }

    @Override
    public boolean onPreProcessMsg(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        return true;
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        mViewHolder.multiColumnAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
    }

    @Override
    public void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        for (int i = 0; i < mDataManager.selfList.size(); i++) {
            mDataManager.updateItemPush(i);
        }
        mViewHolder.multiColumnAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataTimeOut(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
    }
}
