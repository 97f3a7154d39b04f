/*
 * RecyclerView adapter for the multi-column watch list. It keeps a list of BasicInfoBean rows and
 * a map from market and contract to row index. Each bind sets the row height from the total height
 * given by setTotalHeight, fills the basic fields, then adds trend or K-line data from
 * SelfStockDataManager. Data for a row is requested only when it is missing or marked for refresh.
 * All rows share the one view type given by IPViewType, so setIPViewType must be called before the
 * list lays out.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.KLineDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.data.TrendDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemKLineViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemTrendViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemViewHolder;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiColumnAdapter extends RecyclerView.Adapter<MultiColumnItemViewHolder> {
    SelfStockDataManager dataManager;
    IPViewType viewTypeProvider;
    private List<BasicInfoBean> basicInfoList;
    /**
     * Maps a market-and-contract key to its row index; rebuilt in full each time setBasicData
     * runs.
     */
    HashMap<String, Integer> positionMap;
    public static final int NOT_IN_LIST = -1;

    /**
     * Stays zero until setTotalHeight is called; while zero, rows keep their layout height.
     */
    private int totalHeight = 0;

    //item高度
    int normalItemHeight = PbViewTools.dip2px(100);
    int indexItemHeight = PbViewTools.dip2px(112);

    /**
     * Rebinds every row so the new height is applied to views already on screen.
     */
    public void setTotalHeight(int height) {
        totalHeight = height;
        notifyDataSetChanged();
    }

    public void setIPViewType(IPViewType iPViewType) {
        viewTypeProvider = iPViewType;
    }

    /**
     * Uses the same index as the basic list, so the trend list must be at least as long.
     */
    private TrendDataBean getTrendData(int position) {
        if (dataManager == null) {
            return null;
        }
        List<TrendDataBean> trendList = dataManager.getTrendList();
        return trendList.get(position);
    }

    private KLineDataBean getKLineData(int position) {
        if (dataManager == null) {
            return null;
        }
        // Takes the K-line list for the current view type, so each view type has its own records.
        List<KLineDataBean> kLineList = dataManager.getKLineList(viewTypeProvider.getViewType());
        return kLineList.get(position);
    }

    public void setSelfStockDataManager(SelfStockDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not affect the
     * rows. It does not notify; the caller must refresh the view.
     */
    public void setBasicData(List<BasicInfoBean> basicInfoBean) {
        if (basicInfoList == null) {
            basicInfoList = new ArrayList<>();
        }
        basicInfoList.clear();
        basicInfoList.addAll(basicInfoBean);
        updatePositionMap(basicInfoList);
    }

    private void updatePositionMap(List<BasicInfoBean> basicInfoBeans) {
        if (positionMap == null) {
            positionMap = new HashMap<>();
        }
        positionMap.clear();

        int position = 0;
        // If two beans share a key, the later index wins: with the same contract at 2 and 5, the
        // map holds 5.
        for (BasicInfoBean basicInfoBean : basicInfoBeans) {
            positionMap.put(buildPositionKey(basicInfoBean.contractId, basicInfoBean.marketId), position);
            position++;
        }
    }

    /**
     * Returns NOT_IN_LIST when the map is still unbuilt or the key is absent.
     */
    public int getPositionInList(String contractId, short marketId) {
        if (positionMap == null || positionMap.get(buildPositionKey(contractId, marketId)) == null) {
            return NOT_IN_LIST;
        } else {
            return positionMap.get(buildPositionKey(contractId, marketId));
        }
    }

    /**
     * Builds the key from market id then contract id: market 7 with contract "ABC" gives "7_ABC".
     */
    private String buildPositionKey(String contractId, short marketId) {
        return (int) marketId + "_" + contractId;
    }

    //布局允许同时显示的item数量
    static int indexColumnCount = 5;
    /**
     * Index mode shows 5 rows at once, normal mode 6.
     */
    static int columnCount = 6;

    private int getColumnCount() {
        if (MultiColumnSelfStockActivity.isShowIndex) {
            return indexColumnCount;
        }
        return columnCount;
    }

    /**
     * Used when a full count of rows would be too short, so one fewer row fills the height.
     */
    private int getColumnCountMinusOne() {
        if (MultiColumnSelfStockActivity.isShowIndex) {
            return indexColumnCount - 1;
        }
        return columnCount - 1;
    }

    //KLine的最小高度
    public int getDefaultItemHeight() {
        if (MultiColumnSelfStockActivity.isShowIndex) {
            return indexItemHeight;
        } else {
            return normalItemHeight;
        }
    }

    /**
     * Divides the height by the row count, but a result at or below the default height uses one
     * fewer row. Example: in normal mode with default 300px and total 1500px, 1500/6 is 250, which
     * is not above 300, so the height is 1500/5 = 300.
     */
    private int calculateItemHeight() {
        int itemHeight = totalHeight / getColumnCount();
        if (itemHeight <= getDefaultItemHeight()) {
            return totalHeight / getColumnCountMinusOne();
        } else {
            return itemHeight;
        }
    }

    @Override
    public MultiColumnItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1000 gives a trend holder; any other value gives a K-line holder.
        if (viewType == 1000) {
            return new MultiColumnItemTrendViewHolder(parent);
        } else {
            return new MultiColumnItemKLineViewHolder(parent);
        }
    }

    private void applyItemHeight(@NonNull MultiColumnItemViewHolder holder) {
        // Only runs once a total height is known, so row heights are never set to zero.
        if (totalHeight > 0) {
            ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
            itemLayoutParams.height = calculateItemHeight();
            holder.itemView.setLayoutParams(itemLayoutParams);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MultiColumnItemViewHolder holder, int position) {
        // Positions past the list, or an empty list, give placeholder rows.
        BasicInfoBean basicInfo = getBasicInfo(position);
        if (basicInfo == null) {
            holder.resetInitStatus();
            return;
        }

        applyItemHeight(holder);

        holder.setBasicInfo(basicInfo);

        // Every row reads the shared provider here, so a change of view type affects the whole
        // list.
        int viewType = viewTypeProvider.getViewType();
        if (viewType == 1000) {
            TrendDataBean trendDataBean = getTrendData(position);
            // Data is requested only when absent or marked for refresh; the holder then gets
            // whatever trend is present, possibly null, until the reply arrives.
            if (trendDataBean.trend == null || trendDataBean.refresh) {
                if (dataManager != null && basicInfo != null) {
                    dataManager.requestContractTrend(basicInfo, position);

                    // Clearing the flag after the request keeps later binds of this row from
                    // asking again.
                    trendDataBean.refresh = false;
                    PbLog.d("SelfStockDataManager", " request trend data. position:" + position);
                }
            }
            ((MultiColumnItemTrendViewHolder) holder).setTrendLineData(trendDataBean.trend);
            PbLog.d("SelfStockDataManager", " set trend data. position:" + position);
            ((MultiColumnItemTrendViewHolder) holder).updateData(basicInfo.contractInfo);
        } else {
            KLineDataBean kLineData = getKLineData(position);
            if (kLineData.kLineRecords == null || kLineData.refresh) {
                if (dataManager != null && basicInfo != null) {
                    dataManager.requestContractKLine(basicInfo, position, viewType);

                    kLineData.refresh = false;
                    PbLog.d("SelfStockDataManager", " request kline data. position:" + position);
                }
            }
            ((MultiColumnItemKLineViewHolder) holder).setKLineData(dataManager.getKLineCycle(viewType), kLineData);
            PbLog.d("SelfStockDataManager", " set kline data. position:" + position);
            ((MultiColumnItemKLineViewHolder) holder).updateData(basicInfo.contractInfo);
        }
    }

    /**
     * Returns null instead of throwing for an empty list or an index past the end, which
     * onBindViewHolder turns into a reset row.
     */
    private BasicInfoBean getBasicInfo(int position) {
        if (basicInfoList == null || basicInfoList.size() < 1) {
            return null;
        }
        if (position > basicInfoList.size() - 1) {
            return null;
        }
        return basicInfoList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so all rows share one view type and are recycled together.
        return viewTypeProvider.getViewType();
    }

    @Override
    public int getItemCount() {
        return basicInfoList == null ? 0 : basicInfoList.size();
    }

    public interface IPViewType {
        int getViewType();
    }
}
