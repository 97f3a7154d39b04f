/*
 * Position ranking screen driven by EsChampionListPresenterImpl through the EsChampionListView
 * callbacks. On start it shows the ranking half and asks for the trading days. Once they arrive,
 * getTradeDateSuccessfully starts from the "commodityNo" extra or from the first exchange. Each
 * chooser passes a list index to the presenter, which calls back the update methods; these read
 * the presenter's lists at that index. The two halves share the header views, type tabs, message
 * line and RecyclerView. mIsMatch decides which presenter method each click reaches, and the
 * company comes back from EsChampionCompanyListActivity through onActivityResult.
 */
package com.zenbenia.ui.quote.champion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.dialog.EsNewCustomListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Position rankings (extra "commodityNo" preselects a commodity): the members ranked by volume, long or
 * short positions of a commodity or contract on a trading day, with their share as a pie; and a member
 * company's positions in each contract of the commodity by the same kinds or net. Each table sorts by its
 * header.
 */
public class EsChampionListActivity extends EsBaseActivity implements EsChampionListView {

    /**
     * Used by the company click and checked in onActivityResult.
     */
    private static final int COMPANY_REQUEST_CODE = 1;

    private EsChampionListPresenterImpl mPresenter;
    private TextView mTvExchange;
    private TextView mTvCommodity;
    private TextView mTvContract;
    private TextView mTvCompany;
    private TextView mTvDate;
    private TextView mTvMessage;
    private TextView mTvHeaderRank;
    private TextView mTvHeaderMember;
    private TextView mTvHeaderQty;
    private TextView mTvHeaderChg;
    /**
     * Index 0 is the ranking half and 1 the company half, matching showHalf's select call.
     */
    private final TextView[] mTitleTabs = new TextView[2];
    /**
     * A tab's index is the kind number given to the presenter: 0 to 2 on both halves, and 3 (net)
     * only on the company half, where that tab is visible.
     */
    private final TextView[] mTypeTabs = new TextView[4];
    private CakeView mCakeView;
    private RecyclerView mList;
    private final List<ChampionPosition> mPositions = new ArrayList<>();
    private final List<ChampionPositionStruct> mStructs = new ArrayList<>();
    private PositionAdapter mAdapter;
    private StructAdapter mStructAdapter;
    /** The ranking half (true) or the company positions half; the kind chosen on each. */
    private boolean mIsMatch = true;
    /**
     * Each half keeps its own kind, so showHalf can reselect the right tab after a switch.
     */
    private int mMatchType;
    private int mStructType;

    @Override
    protected int getContentView() {
        return R.layout.es_champion_list_activity;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_champion_list_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_champion_list_title));
        mTvExchange = findViewById(R.id.es_champion_list_tv_exchange);
        mTvCommodity = findViewById(R.id.es_champion_list_tv_commodity);
        mTvContract = findViewById(R.id.es_champion_list_tv_contract);
        mTvCompany = findViewById(R.id.es_champion_list_tv_company);
        mTvDate = findViewById(R.id.es_champion_list_tv_date);
        mTvMessage = findViewById(R.id.es_champion_list_tv_message);
        mTvHeaderRank = findViewById(R.id.es_champion_list_tv_header_rank);
        mTvHeaderMember = findViewById(R.id.es_champion_list_tv_header_member);
        mTvHeaderQty = findViewById(R.id.es_champion_list_tv_header_qty);
        mTvHeaderChg = findViewById(R.id.es_champion_list_tv_header_chg);
        mTitleTabs[0] = findViewById(R.id.es_champion_list_tv_title_match);
        mTitleTabs[1] = findViewById(R.id.es_champion_list_tv_title_struct);
        mTypeTabs[0] = findViewById(R.id.es_champion_list_tv_match);
        mTypeTabs[1] = findViewById(R.id.es_champion_list_tv_buy);
        mTypeTabs[2] = findViewById(R.id.es_champion_list_tv_sell);
        mTypeTabs[3] = findViewById(R.id.es_champion_list_tv_pure);
        mCakeView = findViewById(R.id.es_champion_list_cake);
        mList = findViewById(R.id.es_champion_list_rv_position);
        mAdapter = new PositionAdapter();
        mStructAdapter = new StructAdapter();
        mList.setLayoutManager(new LinearLayoutManager(this));

        // The presenter must exist before showHalf, which calls mPresenter.changeTitle.
        mPresenter = new EsChampionListPresenterImpl(this, this);
        mPresenter.register();
        showHalf(true);

        mTitleTabs[0].setOnClickListener(v -> showHalf(true));
        mTitleTabs[1].setOnClickListener(v -> showHalf(false));
        for (int i = 0; i < mTypeTabs.length; i++) {
            // A copy of i for the lambda, so each tab passes its own kind when clicked.
            final int type = i;
            mTypeTabs[i].setOnClickListener(v -> {
                select(mTypeTabs, type);
                if (mIsMatch) {
                    mMatchType = type;
                    mPresenter.setSelectedType(type);
                } else {
                    mStructType = type;
                    mPresenter.setPositionSelectedType(type);
                }
            });
        }
        mTvExchange.setOnClickListener(v -> choose(R.string.es_champion_list_exchange, mPresenter.getExchangeStrData(),
                index -> {
                    if (mIsMatch) {
                        mPresenter.chooseMatchExchange(index);
                    } else {
                        mPresenter.chooseStructExchange(index);
                    }
                }));
        mTvCommodity.setOnClickListener(v -> choose(R.string.es_champion_list_commodity, mPresenter.getCommodityStrData(),
                index -> {
                    if (mIsMatch) {
                        mPresenter.chooseMatchCommodity(index);
                    } else {
                        mPresenter.chooseStructCommodity(index);
                    }
                }));
        // The contract label is visible only on the ranking half, so this chooser goes straight to
        // the ranking method.
        mTvContract.setOnClickListener(v -> choose(R.string.es_champion_list_contract, mPresenter.getContractStrData(),
                index -> mPresenter.chooseMatchContract(index)));
        mTvDate.setOnClickListener(v -> choose(R.string.es_champion_list_date, mPresenter.getDateStrData(),
                index -> {
                    if (mIsMatch) {
                        mPresenter.chooseMatchDate(index);
                    } else {
                        mPresenter.chooseStructDate(index);
                    }
                }));
        // the member companies of the commodity on the day, one of which is picked
        mTvCompany.setOnClickListener(v -> {
            // With no commodities loaded there is no contract or day to send to the company list.
            if (mPresenter.getCommodityStrData().isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, EsChampionCompanyListActivity.class);
            intent.putExtra("contractNo", mPresenter.getCurrentMatchPositionContract());
            // itemOf turns an out-of-range date index into "".
            intent.putExtra("date", itemOf(mPresenter.getDateStrData(), mPresenter.getDateIndex()));
            startActivityForResult(intent, COMPANY_REQUEST_CODE);
        });
        // Only the ranking half sorts by rank; on the company half the rank column is blank.
        mTvHeaderRank.setOnClickListener(v -> {
            if (mIsMatch) {
                mPresenter.sortMatchPositionRecyclerview();
            }
        });
        mTvHeaderQty.setOnClickListener(v -> {
            if (mIsMatch) {
                return;
            }
            // The net kind (3) sorts its quantity column through
            // sortPurePositionRecyclerview(true); the other kinds use the structure sort.
            if (mStructType == 3) {
                mPresenter.sortPurePositionRecyclerview(true);
            } else {
                mPresenter.sortPositionStructRecyclerview();
            }
        });
        mTvHeaderChg.setOnClickListener(v -> {
            // The change column sorts only for the net kind, with false choosing the change rather
            // than the quantity.
            if (!mIsMatch && mStructType == 3) {
                mPresenter.sortPurePositionRecyclerview(false);
            }
        });

        // the trading days come first; the list is asked for once they are known
        mPresenter.getValidTradeDay();
    }

    /**
     * Selects and colours just the tab at index and resets the rest; an index outside the array
     * leaves none selected.
     */
    private void select(TextView[] tabs, int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.es_quote_item_trade_bg)
                    : getResources().getColor(R.color.es_quote_header_text_color));
        }
    }

    /**
     * The ranking half (contract chooser, three kinds, pie, members by rank) or the company positions half
     * (company chooser, the kinds and net, the company's contracts), each on its own kind.
     */
    private void showHalf(boolean isMatch) {
        // mIsMatch is set first, because every click listener reads it to choose its presenter
        // method.
        mIsMatch = isMatch;
        select(mTitleTabs, isMatch ? 0 : 1);
        select(mTypeTabs, isMatch ? mMatchType : mStructType);
        mTvContract.setVisibility(isMatch ? View.VISIBLE : View.GONE);
        mTvCompany.setVisibility(isMatch ? View.GONE : View.VISIBLE);
        mTypeTabs[3].setVisibility(isMatch ? View.GONE : View.VISIBLE);
        mCakeView.setVisibility(isMatch ? View.VISIBLE : View.GONE);
        mTvHeaderRank.setText(isMatch ? getString(R.string.es_champion_list_header_rank) : "");
        mTvHeaderMember.setText(isMatch ? R.string.es_champion_list_header_member : R.string.es_champion_list_contract);
        mTvHeaderQty.setText(R.string.es_champion_list_header_qty);
        mTvHeaderChg.setText(R.string.es_champion_list_header_chg);
        // Clears any message from the other half; the presenter may set a new one through the
        // callbacks.
        mTvMessage.setText("");
        // Swapping adapters shows the rows already held for that half without a new request.
        mList.setAdapter(isMatch ? mAdapter : mStructAdapter);
        mPresenter.changeTitle(isMatch);
    }

    /** A header's title with the arrow of the order its column is sorted in. */
    private String sorted(int titleId, boolean ascending) {
        // For example, "Qty" with ascending true gives "Qty ↑", and with false gives "Qty ↓".
        return getString(titleId) + (ascending ? " ↑" : " ↓");
    }

    private interface OnChosen {
        void onChosen(int index);
    }

    /**
     * A null or empty list opens no dialog; otherwise the checked row's index goes to onChosen and
     * the dialog's onClick is left empty.
     */
    private void choose(int titleId, final List<String> data, final OnChosen onChosen) {
        if (data == null || data.isEmpty()) {
            return;
        }
        new EsNewCustomListDialog(this, getString(titleId), data, false, new EsNewCustomListDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View v) {
            }

            @Override
            public void useSelectValue(String value, int currentChecked) {
                onChosen.onChosen(currentChecked);
            }
        }).show();
    }

    private static String itemOf(List<String> data, int index) {
        // For a list of 3, indexes 0 to 2 give an item, and -1 or 3 give "".
        return index >= 0 && index < data.size() ? data.get(index) : "";
    }

    @Override
    public void getTradeDateSuccessfully() {
        updateDate(mPresenter.getDateIndex());
        String commodityNo = getIntent().getStringExtra("commodityNo");
        // Only a commodity number containing "|" is passed on as the default; without one, the
        // first exchange is chosen.
        if (commodityNo != null && commodityNo.contains("|")) {
            mPresenter.setDefaultCommodity(commodityNo);
        } else {
            mPresenter.chooseMatchExchange(0);
        }
    }

    @Override
    public void getTradeDateFail() {
        mTvMessage.setText(R.string.es_champion_get_data_fail);
    }

    @Override
    public void showLoading() {
        mTvMessage.setText(R.string.es_champion_list_loading);
    }

    /** Takes the loading note away; a message that the answer put there (no data) stays. */
    @Override
    public void cancelLoading() {
        // The text is compared with the loading string, so a failure or no-data message set
        // meanwhile is not cleared.
        if (getString(R.string.es_champion_list_loading).contentEquals(mTvMessage.getText())) {
            mTvMessage.setText("");
        }
    }

    @Override
    public void updateExchange(int index) {
        mTvExchange.setText(itemOf(mPresenter.getExchangeStrData(), index));
    }

    @Override
    public void updateCommodity(int index) {
        mTvCommodity.setText(itemOf(mPresenter.getCommodityStrData(), index));
    }

    @Override
    public void updateContract(int index) {
        mTvContract.setText(itemOf(mPresenter.getContractStrData(), index));
    }

    @Override
    public void updateDate(int index) {
        mTvDate.setText(itemOf(mPresenter.getDateStrData(), index));
    }

    @Override
    public void updateCompany(String companyName) {
        mTvCompany.setText(companyName);
    }

    @Override
    public void updateChart(List<CakeValue> cakeValues) {
        // null: the kind has no rows on the day, which says so as a day with no data does
        if (cakeValues == null) {
            // clearChart empties the ranking rows as well; the setValues call below then also gets
            // null, leaving the pie blank.
            clearChart();
            mTvMessage.setText(R.string.es_champion_get_data_fail);
        }
        mCakeView.setValues(cakeValues);
    }

    @Override
    public void clearChart() {
        mCakeView.setValues(null);
        mPositions.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateMatchPositionRecyclerview(List<ChampionPosition> positions, boolean isSequence) {
        // rows come also from an answer kept from before, with no loading to end: no message stays over them
        if (!positions.isEmpty()) {
            mTvMessage.setText("");
        }
        mPositions.clear();
        mPositions.addAll(positions);
        mAdapter.notifyDataSetChanged();
        // The rank arrow follows isSequence: true shows "↑", false shows "↓".
        mTvHeaderRank.setText(sorted(R.string.es_champion_list_header_rank, isSequence));
    }

    @Override
    public void updatePositionStruct(int type, List<ChampionPositionStruct> structs) {
        if (!structs.isEmpty()) {
            mTvMessage.setText("");
        }
        mStructs.clear();
        mStructs.addAll(structs);
        mStructAdapter.notifyDataSetChanged();
    }

    /**
     * The arrow goes on the quantity, or on the net kind's change when that was sorted (isPure false);
     * in sequence the largest comes first.
     */
    @Override
    public void updatePositionStructIcon(int type, boolean isSequence, boolean isPure) {
        // For example, kind 3 sorted by change (isPure false) with isSequence true shows "Chg ↓"
        // and a plain quantity header; any other kind puts the arrow on quantity.
        boolean onChange = type == 3 && !isPure;
        mTvHeaderQty.setText(onChange ? getString(R.string.es_champion_list_header_qty)
                : sorted(R.string.es_champion_list_header_qty, !isSequence));
        mTvHeaderChg.setText(onChange ? sorted(R.string.es_champion_list_header_chg, !isSequence)
                : getString(R.string.es_champion_list_header_chg));
    }

    @Override
    public void getDataFail(String message) {
        mTvMessage.setText(message);
    }

    @Override
    public void connectNetwork() {
        // A restored connection starts again from the trading days, which then reselect the
        // commodity.
        mPresenter.getValidTradeDay();
    }

    /**
     * A member's row opens its trend over the trading days; the total row has none.
     */
    private void openTrend(int index) {
        // The index is the clicked row's adapter position, and the presenter returns the matching
        // item; the total row is recognised by its member text matching es_champion_total.
        ChampionPosition item = mPresenter.getSelectedMatchPositionItem(index);
        if (getString(R.string.es_champion_total).equals(item.getMember())) {
            return;
        }
        Intent intent = new Intent(this, EsChampionTrendActivity.class);
        intent.putExtra("member", item.getMember());
        intent.putExtra("contractNo", mPresenter.getCurrentMatchPositionContract());
        intent.putExtra("type", mPresenter.getCurrentMatchPositionType());
        // The dates are copied into an ArrayList because putStringArrayListExtra takes that type.
        intent.putStringArrayListExtra("dates", new ArrayList<>(mPresenter.getDateStrData()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, changes nothing; otherwise the name goes both to
        // the label and to the presenter, which loads that company's structure.
        if (requestCode == COMPANY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String company = data.getStringExtra("companyName");
            updateCompany(company);
            mPresenter.chooseStructCompany(company);
        }
    }

    /**
     * The presenter takes the engine's rankings only while the page is shown: the trend and member pages over it ask
     * for rankings of their own (other days, other contracts).
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.register();
    }

    @Override
    protected void onStop() {
        // Unregistering on stop means replies requested by the company list or the trend page are
        // not taken as this page's rankings.
        mPresenter.unRegister();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPresenter.unRegister();
        super.onDestroy();
    }

    private class PositionAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ChampionPosition item = mPositions.get(position);
            holder.mRank.setText(String.valueOf(item.getRank()));
            holder.mMember.setText(item.getMember());
            holder.mQty.setText(String.valueOf(item.getQty()));
            holder.mChg.setText(String.valueOf(item.getChg()));
            // The position is read at click time, so a row moved after binding still opens the
            // right member.
            holder.itemView.setOnClickListener(v -> openTrend(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mPositions.size();
        }
    }

    /** The company's contracts: code, quantity and change, under the ranking's columns. */
    private class StructAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ChampionPositionStruct item = mStructs.get(position);
            // Structure rows have no rank, and clearing it stops a recycled ranking row from
            // showing an old rank.
            holder.mRank.setText("");
            holder.mMember.setText(item.getCode());
            holder.mQty.setText(String.valueOf(item.getQty()));
            holder.mChg.setText(String.valueOf(item.getChg()));
        }

        @Override
        public int getItemCount() {
            return mStructs.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final TextView mRank;
        final TextView mMember;
        final TextView mQty;
        final TextView mChg;

        Holder(ViewGroup parent) {
            // The row is inflated without attaching it, since RecyclerView adds the holder's view
            // itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.es_champion_list_item, parent, false));
            mRank = itemView.findViewById(R.id.es_champion_list_item_tv_rank);
            mMember = itemView.findViewById(R.id.es_champion_list_item_tv_member);
            mQty = itemView.findViewById(R.id.es_champion_list_item_tv_qty);
            mChg = itemView.findViewById(R.id.es_champion_list_item_tv_chg);
        }
    }

    /**
     * The members' shares as pie slices, in the colours the presenter gives.
     */
    public static class CakeView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<CakeValue> mValues;

        public CakeView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * null or an empty list draws nothing on the next onDraw.
         */
        void setValues(List<CakeValue> values) {
            mValues = values;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mValues == null || mValues.isEmpty()) {
                return;
            }
            float total = 0;
            for (CakeValue value : mValues) {
                total += value.getItemValue();
            }
            // A total of zero or less draws nothing, so the sweep division below is never made by
            // zero.
            if (total <= 0) {
                return;
            }
            // The pie is the largest centred square: for 400 by 300 the oval is (50, 0, 350, 300).
            float size = Math.min(getWidth(), getHeight());
            RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            // Slices start at -90 degrees (twelve o'clock) and go clockwise; values 30 and 10 give
            // sweeps of 270 and 90.
            float start = -90;
            for (CakeValue value : mValues) {
                float sweep = value.getItemValue() / total * 360;
                // getColors must give a string Color.parseColor accepts, such as "#RRGGBB".
                mPaint.setColor(Color.parseColor(value.getColors()));
                // useCenter true draws each arc as a wedge to the centre.
                canvas.drawArc(oval, start, sweep, true, mPaint);
                start += sweep;
            }
        }
    }
}
