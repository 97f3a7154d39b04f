/*
 * Shows a funds banner of three text cells, each displaying an account value of the current trade
 * session as "title:  value". The constructor inflates pb_detail_zj_banner into this view and
 * calls initZJConfigData. That method collects the three cells and builds the list of titled
 * field-ID pairs: it reuses the list already on the current PbTradeData, else parses the future
 * money config, else uses three defaults. Values appear only when refreshZJView is called:
 * updateZJData fetches the money JSON from the current trade data, and updateZJView writes its
 * first data record into the cells in list order.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 资金视图
 */
public class PbTradeZiJinBanner extends LinearLayout implements PbOnThemeChangedListener {

    View rootView;
    private TextView equityView;
    private TextView availableFundView;
    private TextView riskRateView;
    /**
     * Cells in fill order: equity, available fund, risk rate; index i shows m_ZJDataList entry i.
     */
    private TextView[] valueViews;

    /**
     * Money JSON whose "data" array's first object supplies the values; while null, updateZJView
     * does nothing.
     */
    public JSONObject mMoney ;
    /**
     * Titled field-ID pairs copied from the trade data; each record holds a primary and a backup
     * field ID in mStepVaules.
     */
    protected List<PbTradeZJRecord> m_ZJDataList = new ArrayList<PbTradeZJRecord>();

    public PbTradeZiJinBanner(Context context) {
        this(context,null);
    }

    public PbTradeZiJinBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because initZJData finds the cells in the inflated tree.
        initWindow(context);
        initZJData();
    }

    @Override
    public void onThemeChanged() {
        // Rethemes the banner only; values are not reloaded.
        PbViewTools.traversalViewTheme((ViewGroup)rootView);
    }

    public void initWindow(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as parent, so the cells become children and findViewById on this
        // finds them.
        rootView = inflater.inflate(R.layout.pb_detail_zj_banner, this);
    }
    
    private void initZJData() {
        initZJConfigData();
    }
    
    protected void updateZJView() {
        if(mMoney == null) {
            return;
        }

        if (valueViews == null || valueViews.length == 0) {
            return;
        }

        JSONArray dataList = (JSONArray) mMoney.get("data");
        if (dataList != null) {
            JSONObject  jsonMoneyRecord = null;
            // Only the first object of "data" is used; an empty array leaves every cell unchanged.
            if (dataList.size() > 0) {
                jsonMoneyRecord = (JSONObject) dataList.get(0);
            }

            if (jsonMoneyRecord != null) {
                for (int i = 0; i < valueViews.length && i < m_ZJDataList.size(); i++) {
                    // Cells without a matching m_ZJDataList entry keep their text. Any extra
                    // entries are never shown.
                    PbTradeZJRecord zjRecord = m_ZJDataList.get(i);
                    String text = zjRecord.mTitle + ":  ";

                    String value = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0],zjRecord.mStepVaules[1],jsonMoneyRecord);

                    // A null cell ends the whole update, so later cells keep their old text; an
                    // empty value shows as the title followed by "--".
                    if (TextUtils.isEmpty(value) || valueViews[i] == null) {
                        if (valueViews[i] == null) {
                            return;
                        }
                        text += "--";
                    } else {
                        // 最后一项原样显示，其余项保留小数
                        if (i == valueViews.length - 1) {
                            text += value;
                        } else {
                            text += PbTradeDetailUtils.roundDecimal(value);
                        }
                    }
                    valueViews[i].setText(text);
                }
            }
        }else
        {
            // A missing "data" key sets all three cells to a bare "--" with no title. This happens
            // when updateZJData found no trade data and mMoney stayed an empty JSONObject.
            getEquity().setText("--");
            getTvAvailableFund().setText("--");
            getRiskRate().setText("--");
        }
    }

    public void refreshZJView() {
        // Data must be fetched before the view reads mMoney.
        updateZJData();
        updateZJView();
    }

    protected void updateZJData() {
        if (mMoney == null) {
            // An empty object lets updateZJView reach the "--" branch instead of returning early
            // when there is no trade data.
            mMoney = new JSONObject();
        }
        if (m_ZJDataList == null || m_ZJDataList.size() == 0) {
            // Retries the setup that found no trade data at construction; only done while the list
            // is empty, because initZJConfigData appends.
            initZJConfigData();
        }

        PbTradeData tdInfo = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tdInfo != null) {
            // If GetMoney returns null, updateZJView returns early and the cells keep their
            // previous text.
            mMoney = tdInfo.GetMoney();
        }
    }

    public void initZJConfigData() {

        // The cell array is built once; later calls skip this step.
        if (valueViews == null || valueViews.length == 0) {
            this.valueViews = new TextView[3];
            this.valueViews[0] = getEquity();
            this.valueViews[1] = getTvAvailableFund();
            this.valueViews[2] = getRiskRate();
        }

        PbTradeData tdInfo = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tdInfo == null) {
            // Without trade data the list stays empty until a later refreshZJView retries.
            return;
        }

        // 交易数据中已有资金配置时直接使用
        if (tdInfo.m_ZJDataList != null && tdInfo.m_ZJDataList.size() > 0) {
            // A list already stored on the trade data is copied and used as is.
            m_ZJDataList.addAll(tdInfo.m_ZJDataList);
            return;
        }

        JSONObject jsonObject = PbTradeConfigJson.getInstance().getFutureMoneyWt();
        if (jsonObject != null)
        {
            final String strZDCount = "icount";
            // "icount" gives the item count; with "2", keys "item1" and "item2" are read. Each
            // item is comma-separated into a title, a primary field ID and a backup field ID, read
            // as PbSTD.GetValue parts 1, 2 and 3.
            final String count = jsonObject.getAsString(strZDCount);
            int iZDCount = PbSTD.StringToInt(count);
            for (int i = 0; i < iZDCount; i++)
            {

                final String strItem = "item" + String.format("%d", (i + 1));
                String strContent = jsonObject.getAsString(strItem);
                if (TextUtils.isEmpty(strContent))
                {
                    continue;
                }

                String gridName = PbSTD.GetValue(strContent, 1,
                        ',');
                // Items without a title are skipped entirely.
                if (gridName.isEmpty())
                {
                    continue;
                }
                PbTradeZJRecord record = new PbTradeZJRecord();

                record.mTitle = gridName;

                String gridId = PbSTD.GetValue(strContent, 2, ',');
                if (gridId.isEmpty())
                {
                    // A title with no IDs is still kept, with mStepVaules left as PbTradeZJRecord
                    // initialises it.
                    tdInfo.m_ZJDataList.add(record);
                    continue;
                }

                record.mStepVaules[0] = PbSTD.StringToInt(gridId);

                gridId = PbSTD.GetValue(strContent, 3, ',');
                if (gridId.isEmpty())
                {
                    tdInfo.m_ZJDataList.add(record);
                    continue;
                }

                record.mStepVaules[1] = PbSTD.StringToInt(gridId);

                tdInfo.m_ZJDataList.add(record);
            }
        }

        // 没有配置时使用默认的三项
        if(tdInfo.m_ZJDataList.size() <= 0)
        {
            String [] strTitle = new String[]{"权益", "可用", "风险度"};
            int [] keys = new int[]{97, 111, 345};
            int [] keys1 = new int[]{0, 0, 0};
            for (int i = 0; i < strTitle.length; i++)
            {
                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = strTitle[i];
                record.mStepVaules[0] = keys[i];
                record.mStepVaules[1] = keys1[i];
                tdInfo.m_ZJDataList.add(record);
            }
        }

        // Records are first stored on the trade data, so later banners take the cached branch
        // above; each call appends, so repeating it duplicates entries.
        m_ZJDataList.addAll(tdInfo.m_ZJDataList);
    }

    /**
     * Each getter looks up its cell once and caches it.
     */
    public TextView getEquity() {
        if (equityView == null) {
            equityView = findViewById(R.id.tv_equity);
        }
        return equityView;
    }

    public TextView getRiskRate() {
        if (riskRateView == null) {
            riskRateView = findViewById(R.id.tv_risk_rate);
        }
        return riskRateView;
    }

    private TextView getTvAvailableFund() {
        if (availableFundView == null) {
            availableFundView = findViewById(R.id.tv_avaliable);
        }
        return availableFundView;
    }

}
