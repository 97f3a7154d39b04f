/*
 * Shows searched contracts in a RecyclerView, one row per contract, with its name, exchange, a
 * main-contract marker and a favorite toggle. Each row stores its bound position as a tag on both
 * the row body and the add area, so click handlers can map back to the list. A tap on the row body
 * goes to the listener set by the caller. A tap on the add area flips the contract's membership in
 * the EsFavoriteListData singleton and swaps the icon in place. The item count is zero until a
 * list is set.
 */
package com.zenbenia.ui.quote.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.view.EsIconTextView;

import java.util.ArrayList;

public class EsSearchListAdapter extends RecyclerView.Adapter<EsSearchListAdapter.SearchViewHolder> {

    public interface ISearchListItemListener {
        void onClick( View v, int adapterPosition);
        void onLongClick( View v, int adapterPosition);
    }
    private ISearchListItemListener mISearchListItemListener;

    /**
     * A null argument is ignored, so a listener, once set, cannot be cleared through this method.
     */
    public void setISearchListItemListener(ISearchListItemListener iSearchListItemListener) {
        if (iSearchListItemListener != null) {
            mISearchListItemListener = iSearchListItemListener;
        }
    }

    private ArrayList<Contract> mContractArrayList;


    /**
     * A null list is ignored and the previous list stays; the list is kept by reference, so later
     * changes made by the caller show up on the next bind.
     */
    public void setContractArrayList( ArrayList<Contract> contractArrayList) {
        if ( contractArrayList != null)
            mContractArrayList = contractArrayList;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.es_search_item_list_search, parent,false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        Contract commodityInfo = mContractArrayList.get(position);
        // The holder reads the contract itself by position; the tags it sets rely on that
        // position.
        holder.setContractInfo(position);
    }


    @Override
    public int getItemCount() {
        return mContractArrayList == null ? 0 : mContractArrayList.size();
    }

    //搜索结果列表项
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mContractNo;
        private TextView mExchangeName;
        private EsIconTextView mImageView;
        private LinearLayout mLlAdd;
        private TextView mMainNotice;
        private RelativeLayout mRlMain;

        public SearchViewHolder(final View itemView) {
            super(itemView);
            init();
        }

        /**
         * Both clickable areas are tagged with the position at bind time; the click handlers cast
         * the tag back to an int.
         */
        private void setContractInfo(int position) {
            Contract contract = mContractArrayList.get(position);
            String contractName = contract.getContractName();
            // Reaches through the commodity to its exchange, so every contract shown needs a
            // commodity with an exchange.
            String exchangeName = contract.getCommodity().getExchange().getExchangeName();

            //设置名字
            this.mContractNo.setText(contractName);
            this.mExchangeName.setText(exchangeName);
            mLlAdd.setTag( position);
            mRlMain.setTag( position);

            // The main-contract notice is shown only when EsDataApi reports this contract number
            // as main, and is hidden otherwise so a recycled row does not keep an old marker.
            if (EsDataApi.isMainContract(contract.getContractNo()))
                mMainNotice.setVisibility(View.VISIBLE);
            else
                mMainNotice.setVisibility(View.GONE);

            //设置自选符号
            if (!EsFavoriteListData.getInstance().isFavoriteContract(contract)) {
                this.mImageView.setText(R.string.es_icon_search_favorite_add);
            } else {
                this.mImageView.setText(R.string.es_icon_search_favorite_delete);
            }
        }

        private void init() {
            mContractNo = (TextView) itemView.findViewById(R.id.tv_search_contractNo);
            mMainNotice = (TextView) itemView.findViewById(R.id.tv_quote_main_notice);
            mExchangeName = (TextView) itemView.findViewById(R.id.tv_search_exchangeName);
            mImageView = (EsIconTextView) itemView.findViewById(R.id.ib_search_favorite);
            mLlAdd = (LinearLayout) itemView.findViewById(R.id.es_search_activity_search_ll_add);
            mRlMain = (RelativeLayout) itemView.findViewById(R.id.rl_search_main);
            // Taps on the row body go to the holder's own onClick, which forwards them with the
            // tagged position.
            mRlMain.setOnClickListener(this);

            mLlAdd.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ( int) view.getTag();
                    // Guards against a tag left from an earlier bind after the list was replaced
                    // by a shorter one. Example: a tag of 5 with a list of size 3 does nothing.
                    if ( position < mContractArrayList.size()) {
                        Contract contract = mContractArrayList.get(position);
                        // The icon is set straight away from the new state, without rebinding the
                        // row.
                        if (EsFavoriteListData.getInstance().isFavoriteContract( contract)) {
                            EsFavoriteListData.getInstance().removeFavoriteContract( contract);
                            mImageView.setText(R.string.es_icon_search_favorite_add);
                        } else {
                            EsFavoriteListData.getInstance().addFavoriteContract( contract);
                            mImageView.setText(R.string.es_icon_search_favorite_delete);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // When no listener is set, row taps do nothing.
            if ( mISearchListItemListener != null)
                mISearchListItemListener.onClick( view, ( int)view.getTag());
        }
    }
}
