package com.zenbenia.ui.data.quote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.HisQuoteTimeBucket;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.quote.bean.QuoteField;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.simplethread.SimpleRunnable;
import com.zenbenia.data.util.simplethread.TaskManager;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.quote.kline.bean.KLineParam;
import com.zenbenia.ui.quote.kline.utils.TimeCount;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.util.EsSPHelper;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K线数据管理类
 */
public class EsKLineData {
    private static final String TAG = "EsKLineData";

    public static final int VIEW_PAGE_ITEM_NEWS_POSITION = 0;
    public static final int VIEW_PAGE_ITEM_BET_PANNEL_POSITION = 1;
    public static final int VIEW_PAGE_ITEM_MIN_POSITION = 2;
    public static final int VIEW_PAGE_ITEM_KLINE_POSITION = 3;

    public static final int KLINE_PRICE_UP = 2;
    public static final int KLINE_PRICE_DOWN = 3;
    public static final int KLINE_PRICE_NO_CHANGE = 4;

    private static final int KLINE_HANDLE_MESSAGE_SHOW_PROGRESS = 0;
    private static final int KLINE_HANDLE_MESSAGE_HIDE_PROGRESS = 1;
    private static final int KLINE_HANDLE_MESSAGE_QUOTE_LOGIN = 2;
    private static final int KLINE_HANDLE_MESSAGE_QUOTE_UPDATE = 3;
    private static final int KLINE_HANDLE_MESSAGE_HIS_QUOTE_LOGIN = 4;
    private static final int KLINE_HANDLE_MESSAGE_HIS_QUOTE_UPDATE = 5;
    private static final int KLINE_HANDLE_MESSAGE_HIS_MIN_UPDATE = 6;

    /** KLine参数SharedPreferences的key的分割符 */
    private static final String KEY_SPLIT = "#";
    private static final String PERIOD_KEY_NAME = "KLine_Period";
    private static final String MAIN_PARAMS_KEY = "Main_Params";
    private static final String SUB_PARAMS_KEY = "Sub_Params";
    private static final String VOLUME_PARAMS_KEY = "Volume_Params";
    private static final String CHILD_PARAMS_KEY = "Child_Params";

    public static final String KLINE_NO_DATA_TOAST = "no_data";

    /**  主图指标key值 */
    public static final String KEY_MA = "MA";
    public static final String KEY_EMA = "EMA";
    public static final String KEY_SAR = "SAR";
    public static final String KEY_BOLL = "BOLL";
    public static final String KEY_PUBU = "PUBU";
    public static final String KEY_HCL = "HCL";
    public static final String KEY_MIKE = "MIKE";
    public static final String KEY_SP = "SP";
    public static final String KEY_BBI = "BBI";
    public static final String KEY_DKX = "DKX";
    public static final String KEY_EMA2 = "EMA2";
    public static final String KEY_SMA = "SMA";
    public static final String KEY_BBIBOLL = "BBIBOLL";
    public static final String KEY_CDP = "CDP";
    public static final String KEY_EMPTY = "EMPTY";
    /**  副图指标key值 */
    public static final String KEY_CJL = "CJL";
    public static final String KEY_MV = "MV";
    public static final String KEY_CCL = "CCL";
    public static final String KEY_OBV = "OBV";
    public static final String KEY_MACD = "MACD";
    public static final String KEY_KD = "KD";
    public static final String KEY_KDJ = "KDJ";
    public static final String KEY_RSI = "RSI";
    public static final String KEY_SLOWKD = "SLOWKD";
    public static final String KEY_WR = "WR";
    public static final String KEY_BIAS = "BIAS";
    public static final String KEY_CR = "CR";
    public static final String KEY_ATR = "ATR";
    public static final String KEY_DMI = "DMI";
    public static final String KEY_CCI = "CCI";
    public static final String KEY_PSY = "PSY";
    public static final String KEY_ROC = "ROC";
    public static final String KEY_MTM = "MTM";
    public static final String KEY_DDI = "DDI";
    public static final String KEY_DMA = "DMA";
    public static final String KEY_ARBR = "ARBR";
    public static final String KEY_TRIX = "TRIX";

    /**
     * 单例模式
     */
    private static EsKLineData instance;

    /** 多日分时数据 */
    private List<HisQuoteData> mHisMinDataList;

    /**  K线参数设置 主图 副图 子图 当前的索引 */
    private int mMainCurrentIndex;
    private int mVolumeCurrentIndex;
    private int mChildCurrentIndex;
    private int mSubCurrentIndex;

    /** K 线横竖相关标识 */
    private boolean mIsLand;
    private boolean mIsSecondLineTopValue;
    private boolean mIsDrawCross = false;

    /**  面板是否勾选 */
    private boolean mIsPannelChecked = true;

    /** 是否双指线 */
    private boolean mDoubleLineMain;
    private boolean mDoubleLineChild;
    private boolean mIsNewContract;

    /** K线缩放大小 */
    private float mScale = 1.0F;

    /** 数据是否已显示 */
    private boolean mIsShowData;

    /**  绘图相关 */
    private boolean mIsDrawModel;
    private ArrayList<DrawLine> mDrawLines;
    /**  绘图时选择的委托手数 */
    private String mDrawLineLots;

    private final HashMap<String, Double> mCostPriceMap = new HashMap<>();

    /**
     * 是否分钟图
     */
    private boolean mShowHisMin;
    /**
     * 选择的 TC 资讯类型索引
     */
    private int mSelectedTCIndex = -1;
    private boolean mTcSwitch = false;

    /**
     * 参数配置中是否包含成交量副图
     */
    private boolean mIsHasVolumeInParamConfig;

    /**
     * 当前交易的合约
     */
    private Contract mContract;
    /**  报价数据 */
    private QuoteBetData mQuoteBetData = new QuoteBetData();
    /**  k 线周期数据 */
    private ArrayList<KLinePeriod> mKLinePeriods = new ArrayList<>();
    /**  K 线当前选择的周期索引 */
    private int mSelectedPeriodIndex;

    /** 已选择的合约 */
    private List<Contract> mContractArrayList;

    /** 默认指标 */
    private final ArrayList<String> mDefaultKeys = new ArrayList<>();

    /** K线参数数据 */
    private HashMap<String, ArrayList<KLineParam>> mParamsMap = new HashMap<>();
    private ArrayList<String> mSubKeys;
    private ArrayList<String> mKeys;

    /**  TAB 当前选择的界面索引 */
    private int mTabCurrentIndex = 2;

    /** 多日分时天数 */
    private int mDateCount;
    /**  K 线数据 多日下的 时间戳 sub data的数据 */
    private ArrayList<HisQuoteTimeBucket> mMinHisBaseTimeBucket = new ArrayList<>();
    private ArrayList<HisQuoteTimeBucket> mMinHisCalTimeBucket = new ArrayList<>();

    /** 量、仓 横竖相当的中间参数 */
    private int mLandVolumeCurrentIndex;
    private int mMainLastIndex;
    private int mVolumeLastIndex;

    private long waitTime = 0L;
    private long lastUpdateTime = 0L;

    private Context mContext;

    private boolean mIsMainContract;

    public static EsKLineData getInstance() {
        if (instance == null) {
            instance = new EsKLineData();
        }
        return instance;
    }

    private final KLineHandle mHandle;

    private EsKLineData() {
        mDateCount = 1;
        mShowHisMin = false;
        mHandle = new KLineHandle(this);
    }

    public void init(Context context) {
        mContext = context;
        initPeriodData(context);
        initParamData(context);
        initChartVision(context);
        initParamJsonData(context);

        // 默认关闭画线模式
        mIsDrawModel = false;

        mIsPannelChecked = true;
        if (EsDataApi.isContainTrade()) {
            mDrawLines = new ArrayList<>();
            mDrawLines.add(new DrawLine(0));
            mDrawLines.add(new DrawLine(1));
            mDrawLines.add(new DrawLine(2));
            mDrawLines.add(new DrawLine(3));
            getDrawLineOrder();
        }

        mTimeCount = new TimeCount(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCurrentTimeCount = (short) (millisUntilFinished / 1000);
                KLineEvent event = new KLineEvent.Builder()
                        .setSender(2)
                        .setAction(2111)
                        .setData(mCurrentTimeCount)
                        .buildEvent();
                EventBus.getDefault().post(event);
            }
        };
    }

    /**
     * 异步计算开仓成本
     */
    public void calculateCostPriceInBackground(final Context context) {
        SimpleRunnable task = new SimpleRunnable() {
            @Override
            public void run() {
                calculateCostPrice(context);
                KLineEvent event = new KLineEvent.Builder()
                        .setSender(2)
                        .setAction(2112)
                        .buildEvent();
                EventBus.getDefault().post(event);
            }
        };
        TaskManager.getInstance().execute(task);
    }


    private static final String EMPTY_INDICATOR = "EMPTY";

    private void initParamJsonData(Context context) {
        String json = EsSPHelper.getIndexConfig(context);
        if (null == json || json.isEmpty()) {
            // 默认勾选的指标
            initDefaultKey();
            JSONObject jsonObject = new JSONObject();
            for (String key : mDefaultKeys) {
                try {
                    jsonObject.put(key, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 默认不勾选的指标
            for (String key : mKeys) {
                try {
                    if (!jsonObject.has(key)) {
                        jsonObject.put(key, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EsSPHelper.setIndexConfig(context, jsonObject.toString());
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.has(EMPTY_INDICATOR)) {
                    jsonObject.put(EMPTY_INDICATOR, true);
                    EsSPHelper.setIndexConfig(context, jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initDefaultKey() {
        mDefaultKeys.add(KEY_MA);
        mDefaultKeys.add(KEY_SAR);
        mDefaultKeys.add(KEY_BOLL);
        mDefaultKeys.add(KEY_PUBU);
        mDefaultKeys.add(KEY_SMA);
        mDefaultKeys.add(KEY_EMPTY);
        mDefaultKeys.add(KEY_CJL);
        mDefaultKeys.add(KEY_MACD);
        mDefaultKeys.add(KEY_KDJ);
        mDefaultKeys.add(KEY_RSI);
        mDefaultKeys.add(KEY_WR);
        mDefaultKeys.add(KEY_BIAS);
        mDefaultKeys.add(KEY_CCI);
        mDefaultKeys.add(KEY_PSY);
        mDefaultKeys.add(KEY_MTM);
        mDefaultKeys.add(KEY_DMI);
    }

    private void initPeriodData(Context context) {
        mKLinePeriods = new ArrayList<>();

        getPeriodFromSp(context);
        if (mKLinePeriods.size() == 0) {
            getDefaultPeriod();
        }
    }

    public boolean isLand() {
        return mIsLand;
    }

    /**
     * 设置合约
     */
    public void setContract(Contract contract) {
        if (contract != null) {
            this.mContract = contract;
            mIsMainContract = EsDataApi.isMainContract(contract.getContractNo());

            clearData();
            initQuoteData();
            registerQuote(false);
            showProgressMessage();
            getDrawLineOrder();

            KLineEvent event = new KLineEvent.Builder()
                    .setAction(2000)
                    .setSender(2)
                    .buildEvent();
            EventBus.getDefault().post(event);
        }
    }

    private void clearData() {
        mHisDataList.clear();
        mHisMinDataList = null;
    }

    /**
     * 获取当前合约
     */
    public Contract getContract() {
        return mContract;
    }

    /**
     * 获取最小变动价
     */
    public double getTickPrice() {
        if (mContract != null) {
            return mContract.getCommodity().getTickPrice();
        }
        return 1.0d;
    }

    /**
     * 获取当前合约的报价数据
     */
    public QuoteBetData getBetData() {
        return mQuoteBetData;
    }

    private void initQuoteData() {
        mQuoteBetData = new QuoteBetData(mContract);
        mMinHisBaseTimeBucket = null;
        mMinHisCalTimeBucket = null;

        updateQuoteField();
    }

    private void initParamData(Context context) {
        mParamsMap = new HashMap<>();

        getKLineKeys();

        for (String key : mKeys) {
            getKLineParams(context, key);
        }
    }

    private void initChartVision(Context context) {
        // 初始化是否显示行情数据栏
        mIsShowQuotes = EsSPHelper.getMarketQuote(context);
        // 初始化是否显示副图数据
        mIsShowVolume = EsSPHelper.getMinSub(context);
        // 初始化是否显示日线界面的副图
        mIsShowDaySub = EsSPHelper.getDaySub(context);
        // 初始化多日行情Count
        mDateCount = EsSPHelper.getMultiMinCount(context);
    }

    /**
     * 保存图表显示设置
     */
    public void saveChartVision(Context context) {
        // 保存是否显示行情数据栏
        EsSPHelper.setMarketQuote(context, mIsShowQuotes);
        // 保存是否显示副图数据
        EsSPHelper.setMinSub(context, mIsShowVolume);
        // 保存是否显示日线界面的副图
        EsSPHelper.setIsShowDaySub(context, mIsShowDaySub);
        // 保存多日行情Count
        EsSPHelper.setMultiMinCount(context, mDateCount);
    }

    /**
     * 获取指标key
     */
    private void getKLineKeys() {
        mSubKeys = new ArrayList<>();
        mKeys = new ArrayList<>();

        // 子图
        mSubKeys.add(KEY_CJL);
        mSubKeys.add(KEY_MACD);

        // 主图
        mKeys.add(KEY_MA);
        mKeys.add(KEY_EMA);
        mKeys.add(KEY_SAR);
        mKeys.add(KEY_BOLL);
        mKeys.add(KEY_PUBU);
        mKeys.add(KEY_HCL);
        mKeys.add(KEY_MIKE);
        mKeys.add(KEY_SP);
        mKeys.add(KEY_BBI);
        mKeys.add(KEY_DKX);
        mKeys.add(KEY_EMA2);
        mKeys.add(KEY_SMA);
        mKeys.add(KEY_BBIBOLL);
        mKeys.add(KEY_CDP);
        mKeys.add(KEY_EMPTY);
        mMainLastIndex = mKeys.size() - 1;

        // 量、仓副图，横屏时与其余副图合并切换
        mKeys.add(KEY_CJL);
        mKeys.add(KEY_MV);
        mKeys.add(KEY_CCL);
        mKeys.add(KEY_OBV);
        mVolumeLastIndex = mKeys.size() - 1;
        mKeys.add(KEY_MACD);
        mKeys.add(KEY_KD);
        mKeys.add(KEY_KDJ);
        mKeys.add(KEY_RSI);
        mKeys.add(KEY_SLOWKD);
        mKeys.add(KEY_WR);
        mKeys.add(KEY_BIAS);
        mKeys.add(KEY_CR);
        mKeys.add(KEY_ATR);
        mKeys.add(KEY_DMI);
        mKeys.add(KEY_CCI);
        mKeys.add(KEY_PSY);
        mKeys.add(KEY_ROC);
        mKeys.add(KEY_MTM);
        mKeys.add(KEY_DDI);
        mKeys.add(KEY_DMA);
        mKeys.add(KEY_ARBR);
        mKeys.add(KEY_TRIX);
    }

    /**
     * 获取指标参数
     */
    private void getKLineParams(Context context, String key) {
        String keys = EsSPHelper.getSP(context).getString(key, "");
        String[] params = keys.split(KEY_SPLIT);
        ArrayList<KLineParam> paramList = new ArrayList<>();

        // 如果SharedPreferences没有缓存对应指标的K线参数
        if (keys.isEmpty() || params.length <= 0) {
            paramList = getDefaultInfo(key);
        } else {
            for (String param : params) {
                KLineParam paramObject = KLineParam.getParamObject(param);
                if (paramObject != null) {
                    paramList.add(paramObject);
                }
            }
        }

        if (paramList.size() > 0) {
            mParamsMap.put(key, paramList);
        }
    }

    /**
     * 获取指标默认参数
     */
    public ArrayList<KLineParam> getDefaultInfo(String key) {
        ArrayList<KLineParam> paramList = new ArrayList<>();

        switch (key) {
            case KEY_BOLL:
                paramList.add(new KLineParam("N", "26"));
                paramList.add(new KLineParam("P", "2.0"));
                break;
            case KEY_SAR:
                paramList.add(new KLineParam("Step", "2"));
                paramList.add(new KLineParam("Limit", "20"));
                break;
            case KEY_MA:
                paramList.add(new KLineParam("MA1", "5"));
                paramList.add(new KLineParam("MA2", "10"));
                paramList.add(new KLineParam("MA3", "20"));
                paramList.add(new KLineParam("MA4", "0"));
                paramList.add(new KLineParam("MA5", "0"));
                paramList.add(new KLineParam("MA6", "0"));
                paramList.add(new KLineParam("MA7", "0"));
                paramList.add(new KLineParam("MA8", "0"));
                break;
            case KEY_EMA:
                paramList.add(new KLineParam("MA1", "5"));
                paramList.add(new KLineParam("MA2", "10"));
                paramList.add(new KLineParam("MA3", "20"));
                paramList.add(new KLineParam("MA4", "0"));
                paramList.add(new KLineParam("MA5", "0"));
                paramList.add(new KLineParam("MA6", "0"));
                paramList.add(new KLineParam("MA7", "0"));
                paramList.add(new KLineParam("MA8", "0"));
                break;
            case KEY_SMA:
                paramList.add(new KLineParam("MA1", "5"));
                paramList.add(new KLineParam("MA2", "10"));
                paramList.add(new KLineParam("MA3", "20"));
                paramList.add(new KLineParam("MA4", "40"));
                paramList.add(new KLineParam("MA5", "60"));
                paramList.add(new KLineParam("MA6", "0"));
                paramList.add(new KLineParam("MA7", "0"));
                paramList.add(new KLineParam("MA8", "0"));
                break;
            case KEY_EMA2:
                paramList.add(new KLineParam("MA1", "5"));
                paramList.add(new KLineParam("MA2", "10"));
                paramList.add(new KLineParam("MA3", "20"));
                paramList.add(new KLineParam("MA4", "40"));
                paramList.add(new KLineParam("MA5", "60"));
                paramList.add(new KLineParam("MA6", "0"));
                paramList.add(new KLineParam("MA7", "0"));
                paramList.add(new KLineParam("MA8", "0"));
                break;
            case KEY_BBI:
                paramList.add(new KLineParam("N1", "3"));
                paramList.add(new KLineParam("N2", "6"));
                paramList.add(new KLineParam("N3", "12"));
                paramList.add(new KLineParam("N4", "24"));
                break;
            case KEY_PUBU:
                paramList.add(new KLineParam("M1", "4"));
                paramList.add(new KLineParam("M2", "6"));
                paramList.add(new KLineParam("M3", "9"));
                paramList.add(new KLineParam("M4", "13"));
                paramList.add(new KLineParam("M5", "18"));
                paramList.add(new KLineParam("M6", "24"));
                break;
            case KEY_MACD:
                paramList.add(new KLineParam("Short", "12"));
                paramList.add(new KLineParam("Long", "26"));
                paramList.add(new KLineParam("M", "9"));
                break;
            case KEY_KD:
                paramList.add(new KLineParam("N", "9"));
                paramList.add(new KLineParam("M1", "3"));
                paramList.add(new KLineParam("M2", "3"));
                break;
            case KEY_KDJ:
                paramList.add(new KLineParam("N", "9"));
                paramList.add(new KLineParam("M1", "3"));
                paramList.add(new KLineParam("M2", "3"));
                break;
            case KEY_RSI:
                paramList.add(new KLineParam("N1", "7"));
                paramList.add(new KLineParam("N2", "14"));
                paramList.add(new KLineParam("N3", "21"));
                break;
            case KEY_SLOWKD:
                paramList.add(new KLineParam("N", "9"));
                paramList.add(new KLineParam("M1", "3"));
                paramList.add(new KLineParam("M2", "3"));
                paramList.add(new KLineParam("M3", "3"));
                break;
            case KEY_CCI:
                paramList.add(new KLineParam("N", "14"));
                break;
            case KEY_WR:
                paramList.add(new KLineParam("N", "14"));
                break;
            case KEY_BIAS:
                paramList.add(new KLineParam("N1", "6"));
                paramList.add(new KLineParam("N2", "12"));
                paramList.add(new KLineParam("N3", "24"));
                break;
            case KEY_TRIX:
                paramList.add(new KLineParam("P", "12"));
                paramList.add(new KLineParam("N", "20"));
                break;
            case KEY_MTM:
                paramList.add(new KLineParam("P", "6"));
                paramList.add(new KLineParam("W", "6"));
                break;
            case KEY_PSY:
                paramList.add(new KLineParam("N", "12"));
                paramList.add(new KLineParam("M", "6"));
                break;
            case KEY_DMI:
                paramList.add(new KLineParam("N", "14"));
                paramList.add(new KLineParam("M", "6"));
                break;
            case KEY_CDP:
                paramList.add(new KLineParam("N", "3"));
                break;
            case KEY_DDI:
                paramList.add(new KLineParam("N", "13"));
                paramList.add(new KLineParam("N1", "30"));
                paramList.add(new KLineParam("M", "10"));
                paramList.add(new KLineParam("M1", "5"));
                break;
            case KEY_ARBR:
                paramList.add(new KLineParam("N", "26"));
                break;
            case KEY_HCL:
                paramList.add(new KLineParam("N", "10"));
                break;
            case KEY_MIKE:
                paramList.add(new KLineParam("N", "12"));
                break;
            case KEY_DKX:
                paramList.add(new KLineParam("N", "10"));
                break;
            case KEY_BBIBOLL:
                paramList.add(new KLineParam("N", "10"));
                paramList.add(new KLineParam("M", "3"));
                break;
            case KEY_MV:
                paramList.add(new KLineParam("N", "10"));
                paramList.add(new KLineParam("M", "20"));
                break;
            case KEY_CR:
                paramList.add(new KLineParam("N", "26"));
                paramList.add(new KLineParam("M1", "5"));
                paramList.add(new KLineParam("M2", "10"));
                paramList.add(new KLineParam("M3", "20"));
                paramList.add(new KLineParam("M4", "0"));
                break;
            case KEY_ATR:
                paramList.add(new KLineParam("N", "26"));
                break;
            case KEY_ROC:
                paramList.add(new KLineParam("N", "24"));
                paramList.add(new KLineParam("M", "20"));
                break;
            case KEY_DMA:
                paramList.add(new KLineParam("SHORT", "10"));
                paramList.add(new KLineParam("LONG", "50"));
                paramList.add(new KLineParam("M", "10"));
                break;
            default:
                break;
        }
        return paramList;
    }

    /**
     * 保存K线指标参数
     */
    public void saveKLineParam(Context context, String key, ArrayList<KLineParam> paramList) {
        // 缓存当前参数
        mParamsMap.put(key, paramList);
        // 保存
        SharedPreferences sp = EsSPHelper.getSP(context);
        StringBuilder keys = new StringBuilder();
        for (KLineParam param : paramList) {
            keys.append(param.getParamString()).append(KEY_SPLIT);
        }
        sp.edit().putString(key, keys.toString()).apply();
    }

    public void saveAllKLineParam(Context context) {
        for (String key : mParamsMap.keySet()) {
            saveKLineParam(context, key, mParamsMap.get(key));
        }
    }

    /**
     * K 线指标被选中的设置
     */
    public ArrayList<String> getAllParamsKey() {
        return mKeys;
    }

    public String getMainParamsKey() {
        return mKeys.get(mMainCurrentIndex);
    }

    public String getPreviousMainParamsKey() {
        int currentIndex;
        if (mMainCurrentIndex - 1 < 0) {
            currentIndex = mMainLastIndex;
        } else {
            currentIndex = mMainCurrentIndex - 1;
        }
        return mKeys.get(currentIndex);
    }

    public String getNextMainParamsKey() {
        if (mMainCurrentIndex + 1 > mMainLastIndex) {
            mMainCurrentIndex = 0;
        } else {
            mMainCurrentIndex = mMainCurrentIndex + 1;
        }
        return getMainParamsKey();
    }

    public String getVolumeParamsKey() {
        return mKeys.get(1 + mMainLastIndex + mVolumeCurrentIndex);
    }

    public String getNextVolumeParamsKey() {
        if (mMainLastIndex + mVolumeCurrentIndex + 2 > mVolumeLastIndex) {
            mVolumeCurrentIndex = 0;
        } else {
            mVolumeCurrentIndex = mVolumeCurrentIndex + 1;
        }
        return getVolumeParamsKey();
    }

    public String getChildParamsKey() {
        if (mIsLand) {
            return mKeys.get(1 + mMainLastIndex + mLandVolumeCurrentIndex);
        }
        return mKeys.get(1 + mVolumeLastIndex + mChildCurrentIndex);
    }

    public String getNextChildParamsKey() {
        if (mIsLand) {
            if (mLandVolumeCurrentIndex + mMainLastIndex + 2 >= mKeys.size()) {
                mLandVolumeCurrentIndex = 0;
            } else {
                mLandVolumeCurrentIndex = mLandVolumeCurrentIndex + 1;
            }
        } else {
            if (mChildCurrentIndex + mVolumeLastIndex + 2 >= mKeys.size()) {
                mChildCurrentIndex = 0;
            } else {
                mChildCurrentIndex = mChildCurrentIndex + 1;
            }
        }
        return getChildParamsKey();
    }

    public void setNextSubParamsKey() {
        if (mSubCurrentIndex + 1 >= mSubKeys.size()) {
            mSubCurrentIndex = 0;
        } else {
            mSubCurrentIndex = mSubCurrentIndex + 1;
        }
    }

    /**
     * 设置当前子图的类型
     */
    public void setSubParamsKey(int index) {
        mSubCurrentIndex = index;
    }

    /**
     * 获取当前子图的指标key
     */
    public String getCurrentSubParamsKey() {
        return mSubKeys.get(mSubCurrentIndex);
    }

    public ArrayList<KLineParam> getParamsOfKey(String key) {
        return mParamsMap.get(key);
    }

    public HashMap<String, ArrayList<KLineParam>> getAllParams() {
        return mParamsMap;
    }

    public int getTabCurrentIndex() {
        return mTabCurrentIndex;
    }


    public void setTabCurrentIndex(int tabCurrentIndex) {
        mTabCurrentIndex = tabCurrentIndex;
    }

    /**
     * K 线的 MENU 数据获取
     */
    private void getDefaultPeriod() {
        mKLinePeriods.add(new KLinePeriod('D', 1));
        mKLinePeriods.add(new KLinePeriod('M', 1));
        mKLinePeriods.add(new KLinePeriod('M', 15));
        mKLinePeriods.add(new KLinePeriod('H', 1));
        mKLinePeriods.add(new KLinePeriod('W', 1));
        mKLinePeriods.add(new KLinePeriod('O', 1));
        mKLinePeriods.add(new KLinePeriod('Q', 1));
        mKLinePeriods.add(new KLinePeriod('y', 1));
        mKLinePeriods.add(new KLinePeriod('Y', 1));
    }

    private void getPeriodFromSp(Context context) {
        mKLinePeriods.clear();
        SharedPreferences sp = EsSPHelper.getSP(context);
        String periods = sp.getString(PERIOD_KEY_NAME, "");
        String[] params = periods.split(KEY_SPLIT);
        KLinePeriod period;
        if (!periods.isEmpty() && params.length > 0) {
            mKLinePeriods.clear();
            for (String param : params) {
                period = KLinePeriod.getPeriodObject(param);
                if ((period.getKLineType() != 'T'
                        && period.getKLineType() != '\u0001')
                        && !mKLinePeriods.contains(period)) {
                    mKLinePeriods.add(period);
                }
            }
        }
    }

    public void movePeriod(Context context, int fromPosition, int toPosition) {
        mKLinePeriods.add(fromPosition, mKLinePeriods.remove(toPosition));
        if (mSelectedPeriodIndex == toPosition) {
            mSelectedPeriodIndex = fromPosition;
        } else if (mSelectedPeriodIndex >= fromPosition && mSelectedPeriodIndex < toPosition) {
            mSelectedPeriodIndex++;
        } else if (mSelectedPeriodIndex > toPosition && mSelectedPeriodIndex <= fromPosition) {
            mSelectedPeriodIndex--;
        }
        saveAllPeriodToSP(context);
    }

    public void removePeriod(Context context, int position) {
        if (position < mKLinePeriods.size()) {
            if (position == mSelectedPeriodIndex) {
                mSelectedPeriodIndex = 0;
            } else if (position < mSelectedPeriodIndex) {
                mSelectedPeriodIndex--;
            }
            mKLinePeriods.remove(position);
            saveAllPeriodToSP(context);
        }
    }

    public void resetPeriod(Context context) {
        mKLinePeriods = new ArrayList<>();
        getDefaultPeriod();
        saveAllPeriodToSP(context);
    }

    private void saveAllPeriodToSP(Context context) {
        if (mKLinePeriods != null && mKLinePeriods.size() > 0) {
            SharedPreferences sp = EsSPHelper.getSP(context);
            StringBuilder periods = new StringBuilder();
            for (KLinePeriod period : mKLinePeriods) {
                if (period != null) {
                    periods.append(period.getPeriodString()).append(KEY_SPLIT);
                }
            }
            sp.edit().putString(PERIOD_KEY_NAME, periods.toString()).apply();
        }
    }

    public void savePeriod(Context context, KLinePeriod period) {
        if (!mKLinePeriods.contains(period)) {
            SharedPreferences sp = EsSPHelper.getSP(context);
            StringBuilder periods = new StringBuilder(sp.getString(PERIOD_KEY_NAME, ""));
            if (periods.length() == 0 && mKLinePeriods.size() > 0) {
                for (KLinePeriod period0 : mKLinePeriods) {
                    periods.append(period0.getPeriodString()).append(KEY_SPLIT);
                }
            }
            periods.append(period.getPeriodString()).append(KEY_SPLIT);
            sp.edit().putString(PERIOD_KEY_NAME, periods.toString()).apply();
            mKLinePeriods.add(period);
        }
    }

    public ArrayList<KLinePeriod> getKLinePeriods() {
        return mKLinePeriods;
    }

    /**
     * 用同步下来的周期列表替换本地周期
     */
    public void syncKlinePeriods(Context context, JSONArray array) {
        mKLinePeriods.clear();
        EsSPHelper.getSP(context).edit().putString(PERIOD_KEY_NAME, "").apply();
        for (int i = 0; i < array.size(); i++) {
            com.alibaba.fastjson.JSONObject periodObject = array.getJSONObject(i);
            if (periodObject != null) {
                savePeriod(context, new KLinePeriod(periodObject.getString("Type").charAt(0),
                        periodObject.getIntValue("Value")));
            }
        }
    }

    /**
     * 用同步下来的指标参数替换本地参数
     */
    public void syncIndexParameter(Context context, com.alibaba.fastjson.JSONObject object) {
        mParamsMap.clear();
        for (String key : object.keySet()) {
            com.alibaba.fastjson.JSONObject paramObject = object.getJSONObject(key);
            ArrayList<KLineParam> paramList = new ArrayList<>();
            for (String name : paramObject.keySet()) {
                paramList.add(new KLineParam(name, paramObject.getString(name)));
            }
            final ArrayList<KLineParam> defaultList = getInstance().getDefaultInfo(key);
            // 按默认参数的顺序排列
            Collections.sort(paramList, new Comparator<KLineParam>() {
                @Override
                public int compare(KLineParam param, KLineParam param1) {
                    return getParamIndex(param, defaultList) - getParamIndex(param1, defaultList);
                }
            });
            saveKLineParam(context, key, paramList);
        }
    }

    private int getParamIndex(KLineParam param, List<KLineParam> paramList) {
        for (int i = 0; i < paramList.size(); i++) {
            if (paramList.get(i).getName().equals(param.getName())) {
                return i;
            }
        }
        return 0;
    }

    public KLinePeriod getCurrentPeriods() {
        if (mSelectedPeriodIndex > -1 && mSelectedPeriodIndex < mKLinePeriods.size()) {
            return mKLinePeriods.get(mSelectedPeriodIndex);
        }
        return null;
    }

    public int getSelectedPeriodIndex() {
        return mSelectedPeriodIndex;
    }

    public void setSelectedPeriodIndex(int selectedPeriodIndex) {
        if (mSelectedPeriodIndex != selectedPeriodIndex) {
            mSelectedPeriodIndex = selectedPeriodIndex;
        }
    }

    public void setSelectedTCIndex(Context context, int selectedTCIndex) {
        EsSPHelper.setTCNewsType(context, selectedTCIndex + 1);
        mSelectedTCIndex = selectedTCIndex;
    }

    public boolean getTCSwitch() {
        return mTcSwitch;
    }

    public void setTCSwitch(boolean tcSwitch) {
        mTcSwitch = tcSwitch;
    }

    public boolean isInTcMode() {
        return mIsMainContract && !isLand() && getSelectedPeriodIndex() >= 0 && getTCSwitch();
    }


    /**
     * K 线横竖屏标识
     */
    public void setLand(boolean land) {
        if (mIsLand != land) {
            mIsLand = land;
            if (mIsLand) {
                if (mIsHasVolumeInParamConfig) {
                    mLandVolumeCurrentIndex = 0;
                } else {
                    int landSize = mVolumeLastIndex + mChildCurrentIndex;
                    mLandVolumeCurrentIndex = landSize - mMainLastIndex;
                }
            }
            KLineEvent event = new KLineEvent.Builder()
                    .setSender(2)
                    .setAction(2101)
                    .buildEvent();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 分钟图
     */
    public void showHisMinTick(boolean isShow) {
        mShowHisMin = isShow;
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2102)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    public boolean isShowHisMin() {
        return mShowHisMin;
    }

    /**
     * 行情切换周期
     */
    public void changeCurrentPeriod(int selectedPeriod) {
        showProgressMessage();
        mSelectedPeriodIndex = selectedPeriod;
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2103).buildEvent();
        EventBus.getDefault().post(event);
    }

    private void updateKLineQuote() {
        mQuoteBetData.setContractData(mContract);
        updateQuoteField();
        if (!mTimeCount.isStarted()) {
            mTimeCount.startTime();
        }
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2001)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    public void updateKLineHisQuote(char kLineType) {
        if (getDateCount() > 0) {
            subHisMinData();
        }
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2002)
                .setData(kLineType)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    private void updateKLineHisMin() {
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2003)
                .buildEvent();
        EventBus.getDefault().post(event);
    }


    private void showProgress() {
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2104)
                .buildEvent();
        EventBus.getDefault().post(event);
    }


    private void hideProgress(String date) {
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2105)
                .setContent(date)
                .buildEvent();
        EventBus.getDefault().post(event);
    }


    private void updateTCData() {
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2004)
                .buildEvent();

        EventBus.getDefault().post(event);
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void quoteEvent(QuoteEvent event) {
        int action = event.getAction();
        EsLog.d(TAG, "quoteEvent = " + action);
        if (action == 33) {
            if (mHandle != null) {
                mHandle.sendEmptyMessage(KLINE_HANDLE_MESSAGE_QUOTE_LOGIN);
            }
        } else if (event.getContractNo().equals(mContract.getContractNo())) {
            long now = System.currentTimeMillis();
            long updateTime = now - lastUpdateTime;
            // 间隔不足 200ms 的更新先合并，累计等待达到 1s 时再刷新
            if (waitTime < 1000L && updateTime < 200L) {
                waitTime += updateTime;
                return;
            }

            lastUpdateTime = now;
            waitTime = 0L;
            if (mHandle != null) {
                mHandle.sendEmptyMessage(KLINE_HANDLE_MESSAGE_QUOTE_UPDATE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void hisQuoteEvent(HisQuoteEvent event) {
        int action = event.getAction();
        EsLog.d(TAG, "hisQuoteEvent = " + action);
        switch (action) {
            case 65:
                if (mHandle != null) {
                    mHandle.sendEmptyMessage(KLINE_HANDLE_MESSAGE_HIS_QUOTE_LOGIN);
                }
                break;

            case 120:
                updateHisMinData(event.getContractNo());
                if (mHandle != null) {
                    mHandle.sendEmptyMessage(KLINE_HANDLE_MESSAGE_HIS_MIN_UPDATE);
                }
                break;
            default:
                if (event.getContractNo().equals(mContract.getContractNo()) && mHandle != null) {
                    Message msg = mHandle.obtainMessage(KLINE_HANDLE_MESSAGE_HIS_QUOTE_UPDATE);
                    msg.obj = event.getKLineType();
                    mHandle.sendMessage(msg);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void tradeEvent(TradeEvent event) {
        int action = event.getAction();
        String companyNo = event.getCompanyNo();
        String userNo = event.getUserNo();
        String addrNo = event.getAddressNo();

        // 是否当前账号的推送信息
        if (!EsLoginAccountData.getInstance()
                .isCurrentAccount(companyNo, userNo, addrNo)) {
            return;
        }
        if (action == 99) {
            KLineEvent eventBus = new KLineEvent.Builder()
                    .setSender(2)
                    .setAction(2110)
                    .buildEvent();
            EventBus.getDefault().post(eventBus);
        } else if (action == 115) {
            getDrawLineOrder();
            KLineEvent eventBus = new KLineEvent.Builder()
                    .setSender(2)
                    .setAction(2109)
                    .buildEvent();
            EventBus.getDefault().post(eventBus);
        } else if (action == 100) {
            calculateCostPrice(mContext);
            KLineEvent eventBus = new KLineEvent.Builder()
                    .setSender(2)
                    .setAction(2112)
                    .buildEvent();
            EventBus.getDefault().post(eventBus);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void newsEvent(NewsEvent event) {
        int action = event.getAction();
        if (action == 8203) {
            if (!mHasChampion) {
                mHasChampion = true;
            }
        } else if (action == 8204) {
            if (mHasChampion) {
                mHasChampion = false;
            }
        }
    }

    private void showProgressMessage() {
        mIsShowData = false;
        mHandle.removeMessages(KLINE_HANDLE_MESSAGE_SHOW_PROGRESS);
        mHandle.removeMessages(KLINE_HANDLE_MESSAGE_HIDE_PROGRESS);
        mHandle.sendEmptyMessage(KLINE_HANDLE_MESSAGE_SHOW_PROGRESS);
        // 5 秒后仍未隐藏则按无数据处理
        Message msg = mHandle.obtainMessage(KLINE_HANDLE_MESSAGE_HIDE_PROGRESS);
        msg.arg1 = 1;
        mHandle.sendMessageDelayed(msg, 5000L);
    }

    public void hideProgressMessage() {
        mIsShowData = true;
        mHandle.removeMessages(KLINE_HANDLE_MESSAGE_SHOW_PROGRESS);
        mHandle.removeMessages(KLINE_HANDLE_MESSAGE_HIDE_PROGRESS);
        mHandle.sendEmptyMessage(KLINE_HANDLE_MESSAGE_HIDE_PROGRESS);
    }

    private static class KLineHandle extends Handler {

        /**  弱引用 */
        private final WeakReference<EsKLineData> weakReference;

        KLineHandle(EsKLineData container) {
            weakReference = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            final EsKLineData mContainer = weakReference.get();

            if (mContainer == null) {
                return;
            }

            switch (msg.what) {
                case KLINE_HANDLE_MESSAGE_SHOW_PROGRESS:
                    mContainer.showProgress();
                    break;
                case KLINE_HANDLE_MESSAGE_HIDE_PROGRESS:
                    String date = msg.arg1 == 1 ? KLINE_NO_DATA_TOAST : "";
                    mContainer.hideProgress(date);
                    break;
                case KLINE_HANDLE_MESSAGE_QUOTE_LOGIN:
                    if (mContainer.mContract != null) {
                        EsDataApi.unSubQuote(mContainer.mContract.getContractNo());
                        EsDataApi.subQuote(mContainer.mContract.getContractNo());
                        mContainer.updateKLineQuote();
                    }
                    break;
                case KLINE_HANDLE_MESSAGE_QUOTE_UPDATE:
                    mContainer.updateKLineQuote();
                    break;
                case KLINE_HANDLE_MESSAGE_HIS_QUOTE_LOGIN:
                    Contract contract = mContainer.mContract;
                    if (contract != null) {
                        EsDataApi.unSubHisQuote(contract.getContractNo());
                        if (EsDataApi.subHisQuote(contract.getContractNo()) > 1) {
                            mContainer.updateKLineHisQuote((char) 0);
                        }
                    }
                    break;
                case KLINE_HANDLE_MESSAGE_HIS_QUOTE_UPDATE:
                    mContainer.updateKLineHisQuote((Character) msg.obj);
                    break;
                case KLINE_HANDLE_MESSAGE_HIS_MIN_UPDATE:
                    mContainer.updateKLineHisMin();
                    break;
                default:
                    break;
            }
        }
    }

    //***********************副图，子图参数***********************//

    /**
     * K 线头部显示的 行情数据
     */
    private QuoteField[] mBidQuoteField;
    private QuoteField[] mAskQuoteField;

    /** 报价刷新倒计时 */
    private short mCurrentTimeCount;
    private TimeCount mTimeCount;

    /** 行情栏、副图显示开关 */
    private boolean mIsShowQuotes;
    private boolean mIsShowVolume;
    private boolean mIsShowDaySub;

    private boolean mHasChampion;

    public String formatPrice(double price) {
        return EsDataApi.formatPrice(mContract.getCommodity(), price, false);
    }

    public QuoteField[] getBidQuoteField() {
        return mBidQuoteField;
    }

    public QuoteField[] getAskQuoteField() {
        return mAskQuoteField;
    }


    /**
     * 注册报价回调
     *
     * @param isContainedPanel 是否需要注册事件订阅
     */
    public void registerQuote(boolean isContainedPanel) {
        if (null == mContract) {
            return;
        }

        if (isContainedPanel && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        int subResult = EsDataApi.subQuote(mContract.getContractNo());
        EsLog.d(TAG, "registerQuote = " + subResult + ", callback = " + isContainedPanel);

        if (subResult > 0) {
            if (subResult > 1) {
                updateKLineQuote();
            }
            if (EsDataApi.subHisQuote(mContract.getContractNo()) > 1) {
                updateKLineHisQuote((char) 0);
            }
        }

        if (mContract.isArbitrageContract()) {
            Contract tradeContract = EsDataApi.getTradeContract(mContract.getContractNo());
            if (tradeContract == null) {
                EsLog.d(TAG, " %s fail to transfer to trade contract", mContract.getContractNo());
                return;
            }
            int tradeSubResult = EsDataApi.subQuote(tradeContract.getContractNo());
            if (tradeSubResult > 1) {
                updateKLineQuote();
            }

            EsDataApi.subHisQuote(tradeContract.getContractNo());

        } else if (mContract.isOptionContract()) {
            String target = EsDataApi.optionToTarget(mContract.getContractNo());
            Contract targetContract = EsDataApi.getContract(target);
            if (null != targetContract) {
                EsDataApi.subQuote(target);
            }
        }
    }

    /**
     * 取消注册报价回调
     *
     * @param isContainedPanel 是否需要取消事件订阅
     */
    public void unregisterQuote(boolean isContainedPanel) {
        if (null == mContract) {
            return;
        }
        if (isContainedPanel && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        EsDataApi.unSubQuote(mContract.getContractNo());
        int unSubResult = EsDataApi.unSubHisQuote(mContract.getContractNo());
        EsDataApi.unSubHisMinuteAll();

        if (mContract.isArbitrageContract()) {
            Contract tradeContract = EsDataApi.getTradeContract(mContract.getContractNo());
            if (tradeContract == null) {
                EsLog.d(TAG, " %s fail to transfer to trade contract", mContract.getContractNo());
                return;
            }
            EsDataApi.unSubQuote(tradeContract.getContractNo());
            EsDataApi.unSubHisQuote(tradeContract.getContractNo());
        } else if (mContract.isOptionContract()) {
            String target = EsDataApi.optionToTarget(mContract.getContractNo());
            EsDataApi.unSubQuote(target);
        }
        EsLog.d(TAG, "unregisterQuote = " + unSubResult + ", callback = " + isContainedPanel);
    }

    /**
     * 是不是分时数据界面
     */
    public boolean isMinTick() {
        return getTabCurrentIndex() == VIEW_PAGE_ITEM_MIN_POSITION;
    }

    /**
     * 是不是分钟 M、H 界面
     */
    public boolean isMinDayLine() {
        KLinePeriod kLinePeriod = mKLinePeriods.get(mSelectedPeriodIndex);
        if (null != kLinePeriod) {
            char periodChar = kLinePeriod.getKLineType();
            return getTabCurrentIndex() == VIEW_PAGE_ITEM_KLINE_POSITION
                    && (periodChar == 'M' || periodChar == 'H');
        }
        return false;
    }

    /**
     * @return 是不是K线
     */
    public boolean isKLinePage() {
        return getTabCurrentIndex() == VIEW_PAGE_ITEM_KLINE_POSITION;
    }

    /**
     * @return 是不是日线
     */
    public boolean isDayLinePage() {
        KLinePeriod kLinePeriod = mKLinePeriods.get(mSelectedPeriodIndex);
        return getTabCurrentIndex() == VIEW_PAGE_ITEM_KLINE_POSITION
                && null != kLinePeriod && kLinePeriod.getKLineType() == 'D'
                && kLinePeriod.getKLineSlice() == 1;
    }

    public boolean isShowQuotes() {
        return mIsShowQuotes || mIsLand;
    }

    public void setShowQuotes(boolean isShowQuotes) {
        mIsShowQuotes = isShowQuotes;
    }

    public boolean isShowVolume() {
        return mIsShowVolume;
    }

    public void setShowVolume(boolean showVolume) {
        mIsShowVolume = showVolume;
    }

    public boolean isShowDaySub() {
        return mIsShowDaySub;
    }

    public void setShowDaySub(boolean showDaySub) {
        mIsShowDaySub = showDaySub;
    }

    //***********************绘图***********************//
    public boolean isDrawLineModel() {
        return mIsDrawModel;
    }

    public boolean setDrawModel(boolean isDrawModel) {
        if (!mIsShowData) {
            return false;
        }
        mIsDrawModel = isDrawModel;
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2106)
                .buildEvent();
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * 绘图选择的手数
     */
    public BigInteger getDrawLineLots() {
        if (mDrawLineLots == null) {
            return BigInteger.ZERO;
        }

        return new BigInteger(mDrawLineLots);
    }

    public void setDrawLineLost(String lots) {
        mDrawLineLots = lots;
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2108)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * 获取被选择的绘制线
     */
    public DrawLine getSelectedLine() {
        return mSelectedLine;
    }

    private DrawLine mSelectedLine;

    /**
     * 选中指定类型的画线，并更新委托手数
     */
    public void selectDrawLine(Context context, int viewType) {
        if (mDrawLines == null || mContract == null) {
            return;
        }

        for (DrawLine line : mDrawLines) {
            if (line == null) {
                continue;
            }

            if (line.getType() == viewType) {
                line.selected(true);
                mSelectedLine = line;
            } else {
                line.selected(false);
            }
        }

        OrderData data = mSelectedLine.getOrderData();
        if (data != null) {
            mDrawLineLots = EsQuoteUtil.dealLargeQty(context, data.getOrderQty());
        } else {
            String defaultVol = String.valueOf(
                    EsSPHelper.getCommodityNumByNo(context, mContract.getCommodity().getCommodityNo()));
            mDrawLineLots = defaultVol;
        }

        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(2107)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * 保存待提交的画线委托，在委托刷新后提交
     */
    public void confirmDrawLineOrder(InsertOrder deleteOrder) {
        mDeleteOrder = deleteOrder;
    }

    public void getDrawLineOrder() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null || mQuoteBetData == null) {
            return;
        }

        boolean isUpdated = false;
        SparseArray<OrderData> updateOrders = new SparseArray<>();

        List<OrderData> orders = EsDataApi.getOrderData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo(), 'C', '\0', "", -1, true);
        if (orders != null && orders.size() > 0) {

            Contract contract = EsKLineData.getInstance().getContract();
            if (contract == null) {
                return;
            }

            Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
            if (tradeContract == null) {
                tradeContract = contract;
            }

            for (OrderData order : orders) {
                if (order != null
                        && order.getContractNo().equals(tradeContract.getContractNo())
                        && (order.getOrderWay() == 'd')
                        // 以下状态的委托不进行展示
                        && order.getOrderState() != 'H'
                        && order.getOrderState() != 'M'
                        && order.getOrderState() != 'B'
                        && order.getOrderState() != '9'
                        && order.getOrderState() != 'F'
                        && order.getOrderState() != 0) {
                    char direct = order.getDirect();
                    if (contract.isForeignContract()) {
                        // 外盘不区分开平，买卖分别对应 0、1
                        if (direct == 'B') {
                            updateOrders.put(0, order);
                        } else {
                            updateOrders.put(1, order);
                        }
                    } else if (order.getOffset() == 'O') {
                        if (direct == 'B') {
                            updateOrders.put(0, order);
                        } else {
                            updateOrders.put(1, order);
                        }
                    } else {
                        if (direct == 'B') {
                            updateOrders.put(3, order);
                        } else {
                            updateOrders.put(2, order);
                        }
                    }
                }
            }
        }

        synchronized (EsKLineData.class) {
            isUpdated = mDeleteOrder != null;
            for (DrawLine line : mDrawLines) {
                OrderData order = updateOrders.get(line.getType());

                if (isUpdated && order != null && order.getContractNo().equals(mDeleteOrder.getContractNo())) {
                    isUpdated = false;
                }

                line.setOrderData(order);
            }

            if (isUpdated) {
                if (mDeleteOrder.getOffset() == 'C') {
                    EsDataApi.coverTradeOrder(mDeleteOrder, false);
                } else {
                    EsDataApi.openTradeOrder(mDeleteOrder);
                }
                mDeleteOrder = null;
            }
        }
    }

    public ArrayList<DrawLine> getDrawLines() {
        return mDrawLines;
    }

    private InsertOrder mDeleteOrder;

    //***********************跳转***********************//
    /**
     * 选择合约页面跳转标志
     */
    private boolean mIsToSearch;

    public void setToSearch(boolean toSearch) {
        mIsToSearch = toSearch;
    }

    public boolean isToSearch() {
        return mIsToSearch;
    }

    /**
     * 登录页面跳转标志
     */
    private boolean mIsToLogin;

    public void setToLogin(boolean isToLogin) {
        mIsToLogin = isToLogin;
    }

    public boolean isToLogin() {
        return mIsToLogin;
    }

    private void updateQuoteField() {
        QuoteField[][] fields;
        if (mContract.isArbitrageContract()) {
            fields = EsDataApi.getQuoteField(EsDataApi.getTradeContract(mContract.getContractNo()));
        } else {
            fields = EsDataApi.getQuoteField(mContract);
        }
        if (fields != null) {
            mBidQuoteField = fields[0];
            mAskQuoteField = fields[1];
        } else {
            mBidQuoteField = new QuoteField[10];
            mAskQuoteField = new QuoteField[10];
        }
    }

    public void setDoubleLineMain(boolean isDoubleLineMain) {
        mDoubleLineMain = isDoubleLineMain;
    }

    public boolean getDoubleLineMain() {
        return mDoubleLineMain;
    }

    public void setDoubleLineChild(boolean isDoubleLineChild) {
        mDoubleLineChild = isDoubleLineChild;
    }

    public boolean getDoubleLineChild() {
        return mDoubleLineChild;
    }

    public void setSecondLineTopValue(boolean isSecondLineTopValue) {
        mIsSecondLineTopValue = isSecondLineTopValue;
    }

    public boolean getIsSecondLineTopValue() {
        return mIsSecondLineTopValue;
    }

    public void setIsHasVolumeInParamConfig(boolean isHasVolumeInParamConfig) {
        mIsHasVolumeInParamConfig = isHasVolumeInParamConfig;
    }

    public void setIsNewContract(boolean newContract) {
        mIsNewContract = newContract;
    }

    public boolean getIsNewContract() {
        return mIsNewContract;
    }

    public void setPannelChecked(boolean pannelChecked) {
        mIsPannelChecked = pannelChecked;
    }

    public boolean getPannelChecked() {
        return mIsPannelChecked;
    }

    public void setDrawCross(boolean drawCross) {
        mIsDrawCross = drawCross;
    }

    public boolean isDrawCross() {
        return mIsDrawCross;
    }


    //***********************缓存数据***********************//
    public void saveCurrentParamsKey(Context context) {
        SharedPreferences sp = EsSPHelper.getSP(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SUB_PARAMS_KEY, mSubCurrentIndex);
        edit.putInt(MAIN_PARAMS_KEY, mMainCurrentIndex);
        edit.putInt(VOLUME_PARAMS_KEY, mVolumeCurrentIndex);
        edit.putInt(CHILD_PARAMS_KEY, mChildCurrentIndex);
        edit.apply();
    }

    private void getMainParamsFromSp(Context context) {
        SharedPreferences sp = EsSPHelper.getSP(context);
        mSubCurrentIndex = sp.getInt(SUB_PARAMS_KEY, 0);
        mMainCurrentIndex = sp.getInt(MAIN_PARAMS_KEY, 0);
        mVolumeCurrentIndex = sp.getInt(VOLUME_PARAMS_KEY, 0);
        mChildCurrentIndex = sp.getInt(CHILD_PARAMS_KEY, 0);
    }

    //***********************K线数据***********************//

    public void initParams(Context context) {
        mScale = EsSPHelper.getKLineScaleSize(context);
        getMainParamsFromSp(context);
    }

    public void stopTimeCount() {
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    public void refreshTimeCount() {
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount.startTime();
        }
    }

    //***********************计算开仓成本***********************//
    private final HashMap<String, Long> mCostQtyMap = new HashMap<>();

    //***********************开仓成本***********************//
    public static final String KEY_COST_PRICE_LONG = "Cost_Price_Long";
    public static final String KEY_COST_PRICE_SHORT = "Cost_Price_Short";
    public static final String KEY_COST_QTY_LONG = "Cost_Qty_Long";
    public static final String KEY_COST_QTY_SHORT = "Cost_Qty_Short";

    /**
     * 计算开仓成本
     */
    private synchronized void calculateCostPrice(Context context) {
        mCostPriceMap.clear();
        mCostQtyMap.clear();

        if (mContract == null) {
            return;
        }

        // 开关开了才会计算，否则不计算
        boolean isShowPositionCost = EsSPHelper.getIsShowPositionCost(context);
        if (!isShowPositionCost) {
            return;
        }

        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }

        double longPriceSum = 0d;
        long longQtySum = 0L;
        double shortPriceSum = 0d;
        long shortQtySum = 0L;

        List<PositionData> positionData = EsDataApi.getPositionData(account.getCompanyNo(),
                account.getUserNo(), account.getAddrTypeNo(), "", -1, true);
        for (PositionData position : positionData) {
            if (!position.getContractNo().equals(mContract.getContractNo())) {
                continue;
            }

            if (position.getDirect() == 'B') {
                longPriceSum += position.getPositionPrice() * position.getPositionQty().doubleValue();
                longQtySum += position.getPositionQty().longValue();
            } else if (position.getDirect() == 'S') {
                shortPriceSum += position.getPositionPrice() * position.getPositionQty().doubleValue();
                shortQtySum += position.getPositionQty().longValue();
            }
        }

        if (longQtySum == 0) {
            mCostPriceMap.put(KEY_COST_PRICE_LONG, 0d);
            mCostQtyMap.put(KEY_COST_QTY_LONG, 0L);
        } else {
            mCostPriceMap.put(KEY_COST_PRICE_LONG, longPriceSum / longQtySum);
            mCostQtyMap.put(KEY_COST_QTY_LONG, longQtySum);
        }
        if (shortQtySum == 0) {
            mCostPriceMap.put(KEY_COST_PRICE_SHORT, 0d);
            mCostQtyMap.put(KEY_COST_QTY_SHORT, 0L);
        } else {
            mCostPriceMap.put(KEY_COST_PRICE_SHORT, shortPriceSum / shortQtySum);
            mCostQtyMap.put(KEY_COST_QTY_SHORT, shortQtySum);
        }
    }

    /**
     * 获取开仓成本
     */
    public synchronized HashMap<String, Double> getCostPrice() {
        return mCostPriceMap.isEmpty() ? null : new HashMap<>(mCostPriceMap);
    }

    public synchronized HashMap<String, Long> getCostQtyMap() {
        return mCostQtyMap.isEmpty() ? null : new HashMap<>(mCostQtyMap);
    }

    private List<HisQuoteData> mHisDataList = new ArrayList<>();

    public void setHisQuote(List<HisQuoteData> quoteData) {
        mHisDataList = quoteData;
    }

    public List<HisQuoteData> getHisDataList() {
        return mHisDataList;
    }

    /**
     * 获取多日行情日期，用于绘制多日行情的表头
     */
    public ArrayList<String> getMinDate() {
        ArrayList<String> dates = new ArrayList<>();
        KLinePeriod day = new KLinePeriod('D', 1);
        List<HisQuoteData> datas = EsDataApi.getKLineData(mContract, day, 0, mDateCount);

        if (datas.size() < mDateCount) {
            int size = datas.size();
            for (int i = 0; i < mDateCount - size; i++) {
                datas.add(0, new HisQuoteData());
            }
        }

        for (int i = 0; i < mDateCount; i++) {
            long date = datas.get(i).getTradeDate();
            long days = date % 10000L;
            long month = days / 100L;
            long dayOfMonth = days % 100L;
            String monthString = String.format(Locale.getDefault(), "%02d", month);
            String dayString = String.format(Locale.getDefault(), "%02d", dayOfMonth);
            dates.add(monthString + "/" + dayString);
        }
        return dates;
    }

    public void setScale(Context context, float scale) {
        this.mScale = scale;
        EsSPHelper.setKLineScaleSize(context, scale);
    }

    public float getScale() {
        return mScale;
    }

    public List<Contract> getContractArrayList() {
        return mContractArrayList;
    }

    public void setContractList(List<Contract> contractArrayList) {
        mContractArrayList = contractArrayList;
    }

    public void setDateCount(int dateCount) {
        mHisMinDataList = null;
        if (dateCount > mDateCount) {
            mDateCount = dateCount;
            subHisMinData();
        } else {
            mDateCount = dateCount;
        }
    }

    /**
     * 获取多日天数
     */
    public int getDateCount() {
        return mShowHisMin ? 1 : mDateCount;
    }

    public ArrayList<HisQuoteTimeBucket> getBaseTimeBucketData() {
        if (mMinHisBaseTimeBucket == null) {
            long day;
            if (mQuoteBetData != null) {
                day = mQuoteBetData.getTradeDay().longValue() / 1000000000L;
            } else {
                day = 0;
            }
            mMinHisBaseTimeBucket = EsDataApi.getBaseTimeBucketData(
                    mContract.getCommodity().getCommodityNo(), day);
        }
        return mMinHisBaseTimeBucket;
    }

    public ArrayList<HisQuoteTimeBucket> getCalTimeBucketData() {
        if (mMinHisCalTimeBucket == null) {
            long day;
            if (mQuoteBetData != null) {
                day = mQuoteBetData.getTradeDay().longValue() / 1000000000L;
            } else {
                day = 0;
            }
            mMinHisCalTimeBucket = EsDataApi.getCalTimeBucketData(
                    mContract.getCommodity().getCommodityNo(), day);
        }
        return mMinHisCalTimeBucket;
    }

    public int getCalTimeBucketSize() {
        return mMinHisCalTimeBucket != null ? mMinHisCalTimeBucket.size() : 0;
    }

    private void subHisMinData() {
        if (mContract == null) {
            return;
        }
        int minDateCount = getDateCount() - 1;
        if (minDateCount == 0) {
            return;
        }
        List<HisQuoteData> hisDatas = EsDataApi.getKLineData(mContract,
                new KLinePeriod('D', 1), 1, minDateCount);
        for (HisQuoteData his : hisDatas) {
            EsDataApi.subMinQuote(mContract.getContractNo(), his.getTradeDate());
        }
    }

    private void updateHisMinData(String contractNo) {
        if (mContract == null) {
            return;
        }
        int minDateCount = getDateCount() - 1;
        if (minDateCount == 0) {
            return;
        }

        if (!mContract.getContractNo().equals(contractNo)) {
            return;
        }

        mHisMinDataList = EsDataApi.getLastMultiDayHisMinData(
                mContract, minDateCount);
    }

    /**
     * 多日行情
     *
     * @param datas 当日分时数据
     */
    public List<HisQuoteData> getHisMinData(List<HisQuoteData> datas) {
        if (mContract == null) {
            return datas;
        }
        int minDateCount = getDateCount() - 1;
        if (minDateCount == 0) {
            return datas;
        }
        if (mHisMinDataList == null || mHisMinDataList.size() == 0) {
            mHisMinDataList = EsDataApi.getLastMultiDayHisMinData(
                    mContract, minDateCount);
        }
        if (mHisMinDataList == null || mHisMinDataList.size() == 0) {
            subHisMinData();
            return datas;
        }

        int hisSize = mHisMinDataList.size();
        HisQuoteData preData = mHisMinDataList.get(hisSize - 1);
        int totalSize = hisSize + datas.size();

        // 用前一日最后一条有效数据补齐当日开头的无效数据
        if (preData != null && preData.isValidity()) {
            for (HisQuoteData data : datas) {
                if (data.isValidity()) {
                    break;
                }
                data.setPreKlineEntity(preData);
                data.setAvgPrice(preData.getAvgPrice());
                data.setClosePrice(preData.getClosePrice());
                data.setHighPrice(preData.getHighPrice());
                data.setLowPrice(preData.getLowPrice());
                data.setPosition(preData.getPosition());
                data.setSettlePrice(preData.getSettlePrice());
                data.setOpenPrice(preData.getOpenPrice());
                data.setTotalQty(preData.getTotalQty());
                data.setValidity(true);
            }
        }

        List<HisQuoteData> curHisMin = new ArrayList<>(totalSize);
        curHisMin.addAll(mHisMinDataList);
        curHisMin.addAll(datas);
        return curHisMin;
    }

    public boolean hasChampion() {
        return mHasChampion;
    }
}
