/*
 * Shows one option series as a T-quote built from three vertical RecyclerViews (calls, strikes,
 * puts), all fed the same pair list from the EsOptionListData singleton, so row i in every column
 * is the same pair. The call and put columns sit inside HorizontalScrollViews, and their title
 * rows are inflated from the row layouts so titles line up with the cells. The constructor only
 * builds views. initOptionListView must run before updateSeries, the notify methods or
 * updateUITextSize do anything, since those return early while the adapters are null. Quotes are
 * subscribed and unsubscribed through EsDataApi for every contract of the current series.
 */
package com.zenbenia.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsOptionListData;
import com.zenbenia.ui.quote.adapter.EsOptionListAdapter;
import com.zenbenia.ui.quote.adapter.EsPutOptionListAdapter;
import com.zenbenia.ui.quote.adapter.EsStrikePriceAdapter;

import java.util.List;

/**
 * The option T-quote (T型报价): calls on the left, strikes in the middle, puts on the right, one
 * row per contract pair of the current series (EsOptionListData). The call and put columns scroll
 * sideways; a tap on a call or put opens its K-line.
 */
public class EsTOptionList extends LinearLayout {

    /**
     * Set by setActivity and cleared by removeActivity; while it is null, taps on calls or puts
     * open nothing.
     */
    private Activity mActivity;
    private final RecyclerView mRvCall;
    private final RecyclerView mRvStrike;
    private final RecyclerView mRvPut;
    private final HorizontalScrollView mHsvCall;
    private final HorizontalScrollView mHsvPut;
    private final ViewGroup mCallHeader;
    private final ViewGroup mPutHeader;
    private final TextView mTvStrikeHeader;
    /**
     * The three adapters stay null until initOptionListView creates all of them together, which is
     * why later methods test mCallAdapter alone.
     */
    private EsOptionListAdapter mCallAdapter;
    private EsPutOptionListAdapter mPutAdapter;
    private EsStrikePriceAdapter mStrikeAdapter;

    public EsTOptionList(Context context) {
        this(context, null);
    }

    public EsTOptionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.es_view_option_t_list, this);
        mRvCall = findViewById(R.id.es_view_option_t_list_rv_call);
        mRvStrike = findViewById(R.id.es_view_option_t_list_rv_strike);
        mRvPut = findViewById(R.id.es_view_option_t_list_rv_put);
        mHsvCall = findViewById(R.id.es_view_option_t_list_hsv_call);
        mHsvPut = findViewById(R.id.es_view_option_t_list_hsv_put);
        // The column titles sit in a row of the same layout as the calls' and puts' rows.
        ViewGroup callHeader = findViewById(R.id.es_view_option_t_list_fl_call_header);
        ViewGroup putHeader = findViewById(R.id.es_view_option_t_list_fl_put_header);
        // The put header is inflated from its own row layout, so each header's children follow the
        // column order of its side's rows.
        LayoutInflater.from(context).inflate(R.layout.es_quote_es_item_list_option, callHeader, true);
        LayoutInflater.from(context).inflate(R.layout.es_quote_es_item_weakness_list_option, putHeader, true);
        // Both row layouts share the root id es_item_list_option_ll_main, so each header is that
        // row container, whose children take the titles.
        mCallHeader = callHeader.findViewById(R.id.es_item_list_option_ll_main);
        mPutHeader = putHeader.findViewById(R.id.es_item_list_option_ll_main);
        mTvStrikeHeader = findViewById(R.id.es_view_option_t_list_tv_strike_header);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void removeActivity() {
        mActivity = null;
    }

    /**
     * Call once before showing data; calling again replaces the adapters and listeners, and the
     * lists show nothing until updateSeries hands them pairs.
     */
    public void initOptionListView() {
        Context context = getContext();
        mCallAdapter = new EsOptionListAdapter(context);
        mPutAdapter = new EsPutOptionListAdapter(context);
        mStrikeAdapter = new EsStrikePriceAdapter(context);
        initList(mRvCall, mCallAdapter);
        initList(mRvStrike, mStrikeAdapter);
        initList(mRvPut, mPutAdapter);
        // A click and a long click do the same thing: both open the K-line of the call in the
        // tapped row.
        mCallAdapter.setOnItemClickListener(new EsOptionListAdapter.OnItemClickListener() {
            @Override
            public void onClickInCallContract(View view, int position) {
                openKLine(position, true);
            }

            @Override
            public void onLongClickCallContract(View view, int position) {
                openKLine(position, true);
            }
        });
        mPutAdapter.setOnItemClickListener(new EsPutOptionListAdapter.OnItemClickListener() {
            @Override
            public void onClickInPutContract(View view, int position) {
                openKLine(position, false);
            }

            @Override
            public void onLongClickPutContract(View view, int position) {
                openKLine(position, false);
            }
        });
        updateHeaderUI();
    }

    /**
     * Each list gets a vertical LinearLayoutManager, and nested scrolling is turned off so it
     * doesn't take part in nested scrolling with its parents.
     */
    private void initList(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    /**
     * position indexes the series' pairs, because every adapter holds that list; contract1 is the
     * call side and contract2 the put side, so position 2 on the put side opens
     * pairs.get(2).getContract2(). The bounds check drops a position that no longer exists after
     * the list changed.
     */
    private void openKLine(int position, boolean isCall) {
        List<OptionContractPair> pairs = EsOptionListData.getInstance().getOptionContractPairsOfSeries();
        if (mActivity == null || position < 0 || position >= pairs.size()) {
            return;
        }
        Contract contract = isCall ? pairs.get(position).getContract1() : pairs.get(position).getContract2();
        if (contract != null) {
            EsUIApi.startEsKLineActivity(contract.getContractNo());
        }
    }

    /** Shows the pairs of the series, sorted by strike, and subscribes their quotes. */
    public void updateSeries(OptionSeries series) {
        if (mCallAdapter == null || series == null) {
            return;
        }
        updateHeaderSeries(series);
        EsOptionListData.getInstance().sortOptionContractPairs();
        List<OptionContractPair> pairs = EsOptionListData.getInstance().getOptionContractPairsOfSeries();
        mCallAdapter.setPairs(pairs);
        mPutAdapter.setPairs(pairs);
        mStrikeAdapter.setPairs(pairs);
        subSeriesPairs(true);
        nofityAllList();
    }

    /**
     * Only the call and put adapters take the series' target contract; the strike column does not.
     */
    public void updateHeaderSeries(OptionSeries series) {
        if (mCallAdapter == null || series == null) {
            return;
        }
        mCallAdapter.setTargetContract(series.getTargetContract());
        mPutAdapter.setTargetContract(series.getTargetContract());
    }

    /**
     * Redraws from the singleton's current series; nothing happens when there is none or the
     * adapters are not built.
     */
    public void updatePage() {
        updateSeries(EsOptionListData.getInstance().getCurrentOptionSeries());
    }

    /**
     * Only reorders the pairs; the columns show the new order on the next notify.
     */
    public void updateSort() {
        EsOptionListData.getInstance().sortOptionContractPairs();
    }

    /**
     * position is the pair's index in the series; this is a no-op before initOptionListView.
     */
    public void notifyCallAdapter(int position) {
        if (mCallAdapter != null) {
            mCallAdapter.notifyItemChanged(position);
        }
    }

    public void notifyPutAdapter(int position) {
        if (mPutAdapter != null) {
            mPutAdapter.notifyItemChanged(position);
        }
    }

    public void notifyStrikeAdapter(int position) {
        if (mStrikeAdapter != null) {
            mStrikeAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Full redraw of all three columns.
     */
    public void nofityAllList() {
        if (mCallAdapter == null) {
            return;
        }
        mCallAdapter.notifyDataSetChanged();
        mStrikeAdapter.notifyDataSetChanged();
        mPutAdapter.notifyDataSetChanged();
    }

    /**
     * Subscribes (or unsubscribes) the quotes of both sides of the current series' pairs; a side
     * the series lacks is skipped. The list page (EsLOptionList) shares it.
     */
    static void subSeriesPairs(boolean subscribe) {
        // Walks the singleton's current pairs at call time, so unsubscribing must happen while the
        // series whose quotes are subscribed is still current. Each pair yields up to two contract
        // numbers.
        for (OptionContractPair pair : EsOptionListData.getInstance().getOptionContractPairsOfSeries()) {
            for (Contract contract : new Contract[]{pair.getContract1(), pair.getContract2()}) {
                if (contract == null) {
                    continue;
                }
                if (subscribe) {
                    EsDataApi.subQuote(contract.getContractNo());
                } else {
                    EsDataApi.unSubQuote(contract.getContractNo());
                }
            }
        }
    }

    public void unSubShowPair() {
        subSeriesPairs(false);
    }

    /** The page was hidden: the pairs shown stop their quotes. */
    public void unSubCallShowPair() {
        unSubShowPair();
    }

    /** Back to the columns next to the strikes: the calls' right end, the puts' left end. */
    public void recoverHorizonScrollView() {
        // Posted so the scroll runs after layout, when the columns' widths are known. FOCUS_RIGHT
        // takes the calls to their right end and FOCUS_LEFT takes the puts to their left end, the
        // ends next to the strike column.
        mHsvCall.post(new Runnable() {
            @Override
            public void run() {
                mHsvCall.fullScroll(View.FOCUS_RIGHT);
                mHsvPut.fullScroll(View.FOCUS_LEFT);
            }
        });
    }

    /** The column titles, in the order of the rows' columns. */
    public void updateHeaderUI() {
        // Both sides use the same titles array: title i goes to child i of each header row.
        String[] titles = getResources().getStringArray(R.array.es_option_list_column_titles);
        setTitles(mCallHeader, titles);
        setTitles(mPutHeader, titles);
        mTvStrikeHeader.setText(R.string.es_option_list_strike_price);
    }

    private static void setTitles(ViewGroup header, String[] titles) {
        // Stops at the shorter of children and titles, so 6 children and 4 titles fill the first
        // 4. A child that is not a TextView skips its title rather than shifting the later ones.
        for (int i = 0; i < header.getChildCount() && i < titles.length; i++) {
            if (header.getChildAt(i) instanceof TextView) {
                ((TextView) header.getChildAt(i)).setText(titles[i]);
            }
        }
    }

    /** The quote text size changed: every row takes it again. */
    public void updateUITextSize() {
        if (mCallAdapter == null) {
            return;
        }
        // The refresh flag is set on every adapter before the full redraw, so each bound row takes
        // the new text size.
        mCallAdapter.setIsRefresh(true);
        mPutAdapter.setIsRefresh(true);
        mStrikeAdapter.setIsRefresh(true);
        nofityAllList();
    }
}
