/*
 * Lists the favorite contracts with live quotes. Each refresh reloads them from the presenter into
 * one shared list, subscribes each contract's quote and rebinds the adapter, which reads that list
 * and the two column flags. Refreshes come from onResume, from the tab being shown again, from the
 * presenter's delete callback, from the clear dialog and from EventBus messages, and onPause drops
 * every quote subscription. Quote events rebind single rows by contract number. A drag tells the
 * presenter the old and new index before the local list moves, so both keep the same order.
 */
package com.zenbenia.ui.quote.favorite;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsMvpFragment;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.quote.adapter.BaseListAdapter;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;
import com.zenbenia.ui.quote.favorite.favoritequote.EsFavoriteQuoteActivity;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The favorites tab: the favorite contracts with their quotes, the add button when there are none; a
 * row opens its K-line, its menu removes it or trades it, a long press drags it to another place. The
 * toolbar's clear removes them all.
 */
public class EsFavoriteFragment extends EsMvpFragment<EsFavoriteEditPresenterImpl>
        implements EsFavoriteEditView, BaseListAdapter.OnItemClickListener {

    EsBaseToolBar mToolBar;
    LinearLayout ll_title_double;
    LinearLayout ll_title_single;
    LinearLayout rl_up_and_down;
    LinearLayout rl_turnover;
    TextView tv_newest_or_old_price;
    TextView tv_change;
    TextView tv_turnover;
    LinearLayout mFavoriteLayout;
    RelativeLayout mAddFavoriteLayout;
    TextView mTvContractNameDouble;
    TextView mTvLastDouble;
    TextView mTvChangDouble;
    TextView mTvPositionDouble;
    TextView mTvContractNameSingle;
    RecyclerView mFavoriteListView;
    TextView mTvAddFavorite;
    ImageView mIvRise;
    ImageView mIvMatch;
    ImageView mIvDoubleMatch;
    ImageView mIvDoubleRise;

    /**
     * Final and refilled in place; the inner adapter binds each row straight from it, so a row's
     * position is its index here.
     */
    private final List<Contract> mContracts = new ArrayList<>();
    private FavoriteListAdapter mAdapter;
    /**
     * The left column shows the change (false) or the change ratio (true); the right one the volume
     * (false) or the open interest (true).
     */
    private boolean mShowRatio;
    private boolean mShowPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.es_favorite_fragment;
    }

    @Override
    protected EsFavoriteEditPresenterImpl createPresenter() {
        return new EsFavoriteEditPresenterImpl(this);
    }

    /**
     * Wires the toolbar, builds the adapter over mContracts and attaches a drag-only touch helper,
     * then shows the single-title header with labels for the starting flags (change and volume).
     */
    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mToolBar.setTitle(getString(R.string.es_favorite_fragment_title));
        mToolBar.setLeftIcons(R.string.es_icon_toolbar_multi_kline_double);
        // The two right icons in this order arrive as toolbar_right_first (search) and
        // toolbar_right_second (clear) in the listener below.
        mToolBar.setRightIcons(new int[]{R.string.es_icon_search, R.string.es_icon_favorite_clear});
        mToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first) {
                    // the favorites as a grid of charts
                    startActivity(new Intent(mContext, EsFavoriteQuoteActivity.class));
                } else if (id == R.id.toolbar_right_first) {
                    mPresenter.jumpToSearchActivity();
                } else if (id == R.id.toolbar_right_second) {
                    clearFavorites();
                }
            }
        });
        mAdapter = new FavoriteListAdapter(mContext);
        mAdapter.setShowSingle(true);
        mAdapter.setListContract(mContracts);
        mAdapter.setOnItemClickListener(this);
        mFavoriteListView.setLayoutManager(new LinearLayoutManager(mContext));
        mFavoriteListView.setAdapter(mAdapter);
        // Drag directions are up and down; the swipe flags are 0, so onSwiped is never reached and
        // stays empty.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                int oldPosition = from.getAdapterPosition();
                int newPosition = to.getAdapterPosition();
                // The presenter gets the indexes before the local list moves, while both still
                // hold the old order.
                mPresenter.switchContractPosition(oldPosition, newPosition);
                // Example: moving from 3 to 1 removes the item at 3 and inserts it at 1, shifting
                // the items at 1 and 2 down to 2 and 3.
                mContracts.add(newPosition, mContracts.remove(oldPosition));
                mAdapter.notifyItemMoved(oldPosition, newPosition);
                // Returning true reports the move as done, so the helper keeps calling onMove for
                // each row passed during one drag.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(mFavoriteListView);
        ll_title_double.setVisibility(View.GONE);
        updateHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: quotes are subscribed again each time the fragment comes back to
        // the front.
        updateFavoriteList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // the main screen's tabs hide and show it: shown again, it lists the favorites as they are now
        if (!hidden) {
            updateFavoriteList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every quote subscription through the data API, not only the favorites'; they come
        // back in updateFavoriteList.
        EsDataApi.unSubAllQuote();
    }

    /**
     * Shows the favorites (or the add button when there are none) and subscribes their quotes.
     */
    void updateFavoriteList() {
        // Cleared then refilled, so removals and new orders made elsewhere show up here.
        mContracts.clear();
        mContracts.addAll(mPresenter.getFavoriteContract());
        mFavoriteLayout.setVisibility(mContracts.isEmpty() ? View.GONE : View.VISIBLE);
        mAddFavoriteLayout.setVisibility(mContracts.isEmpty() ? View.VISIBLE : View.GONE);
        for (Contract contract : mContracts) {
            EsDataApi.subQuote(contract.getContractNo());
        }
        // A full rebind, since the list may have changed in any place.
        mAdapter.notifyDataSetChanged();
    }

    private void clearFavorites() {
        // Only onConfirm acts: it empties the favorites through the shared favorites data rather
        // than the presenter, then relists, which shows the add layout. Cancel does nothing.
        EsCustomDialog.create(mContext)
                .setTitle(getString(R.string.es_favorite_fragment_title))
                .setContent(getString(R.string.es_favorite_fragment_clear))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        EsFavoriteListData.getInstance().clearFavorite();
                        updateFavoriteList();
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    /**
     * Must run with a rebind of the rows, since onBindViewHolder reads the same two flags to
     * choose its values.
     */
    private void updateHeader() {
        tv_change.setText(mShowRatio ? R.string.es_favorite_fragment_change_ratio : R.string.es_quote_price_change);
        tv_turnover.setText(mShowPosition ? R.string.es_quote_qty_inventory : R.string.es_quote_qty_turnover);
        mTvContractNameSingle.setText(R.string.es_activity_price_warn_contract_name);
    }

    /**
     * Example: the first call turns mShowRatio from false to true, the header reads change ratio
     * and every row rebinds with its percentage string.
     */
    public void changeProfitAndLossShow() {
        mShowRatio = !mShowRatio;
        updateHeader();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as changeProfitAndLossShow, for the volume or open interest column.
     */
    public void changeTurnOver() {
        mShowPosition = !mShowPosition;
        updateHeader();
        mAdapter.notifyDataSetChanged();
    }

    public void setAddFavorite() {
        mPresenter.jumpToSearchActivity();
    }

    @Override
    public void onClickItem(View view, int position) {
        // Positions come from getAdapterPosition and can be RecyclerView.NO_POSITION (-1) or
        // outside a list that has just been refilled; those clicks are ignored.
        if (position >= 0 && position < mContracts.size()) {
            EsUIApi.startEsKLineActivity(1, position, 0);
        }
    }

    @Override
    public void onClickDealFavorite(View view, int position) {
        if (position >= 0 && position < mContracts.size()) {
            // The presenter deletes a list of contracts, so the one row is wrapped in a list; the
            // screen changes only when updateFavoriteList runs again, as restoreUIAfterDelete
            // does.
            List<Contract> deleted = new ArrayList<>();
            deleted.add(mContracts.get(position));
            mPresenter.deleteSelectedContract(deleted);
        }
    }

    @Override
    public void onClickTrade(View view, int position) {
        if (position >= 0 && position < mContracts.size()) {
            // Posts the row's contract number on the default EventBus; the other screens that
            // handle it are subscribed elsewhere.
            EventBus.getDefault().post(new EsEventMessage.Builder(3).setSender(0)
                    .setContent(mContracts.get(position).getContractNo()).buildEvent());
        }
    }

    @Override
    public void restoreUIAfterDelete() {
        updateFavoriteList();
    }

    @Override
    public void updateThemeUI(boolean isNightTheme) {
        // Rebinds every row; the flag itself is not read here.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage message) {
        // 20: the lists of contracts changed
        if (message.getAction() == 20 && isResumed()) {
            // Only while resumed; a paused fragment relists on its next onResume anyway.
            updateFavoriteList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        // Rebinds only the rows whose contract number equals the event's; every match is updated,
        // not just the first.
        if (event.getAction() == 32) {
            for (int i = 0; i < mContracts.size(); i++) {
                if (mContracts.get(i).getContractNo().equals(event.getContractNo())) {
                    mAdapter.notifyItemChanged(i);
                }
            }
        } else if (event.getAction() == 33) {
            // The other handled action rebuilds the whole list and its subscriptions.
            updateFavoriteList();
        }
    }

    /**
     * Binds rows from the fragment's mContracts, mShowRatio and mShowPosition, on top of the base
     * holder's binding.
     */
    private class FavoriteListAdapter extends BaseListAdapter {

        FavoriteListAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(QuoteBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Contract contract = mContracts.get(position);
            QuoteBetData data = new QuoteBetData(contract);
            // With no last price the difference is forced to 0 rather than computed against a zero
            // price.
            double diff = data.getLastPrice() == 0 ? 0 : data.calculateDiffPrice();
            holder.setTextColor(diff, false, 0);
            holder.mTvLastPrice.setText(data.getLastPriceString());
            String change = mShowRatio ? data.getPriceChangePercentageString() : data.getPriceChangeString();
            holder.mTvPriceChange.setText(change);
            // Holders are recycled, so the sign texts are set to empty on every bind rather than
            // left from a former row.
            holder.mTvPrecentSignRise.setText("");
            holder.mTvMatchQty.setText(EsQuoteUtil.dealLargeQty(mContext,
                    mShowPosition ? data.getPosition() : data.getTotalQty()));
            holder.mTvPrecentSignMatch.setText("");
            holder.tv_add_favorite.setText(R.string.es_quote_remove_favorite);
            holder.tv_add_favorite.setOnClickListener(v -> {
                // Reads the position at click time, not the one captured at bind, since a drag may
                // have moved the row since; the swipe menu is closed afterwards.
                mOnItemClickListener.onClickDealFavorite(v, holder.getAdapterPosition());
                holder.swipeMenuLayout.smoothClose();
            });
        }
    }
}
