/*
 * Shows the K-line periods as a single row of equal-width tabs and tracks which one is selected.
 * setDatas divides the screen width evenly among the periods, and each bind highlights the
 * selected tab and shows its underline. A tab click first reports the period to the listener, then
 * moves the selection, redraws the old and new rows, and records in FavoriteQuoteData whether the
 * first tab is now selected. setDatas and setListener must be called before binding or clicking,
 * since both are read without null checks.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;

import java.util.List;

public class EsQuoteTypeAdapter extends RecyclerView.Adapter<EsQuoteTypeAdapter.ViewHolder> {

    /**
     * The selected tab and the one selected before it; both start at the first tab.
     */
    private int selectedIndex = 0;
    private int oldSelectedIndex = 0;
    private OnItemClick mListener;
    private Context mContext;
    private List<KLinePeriod> mDatas;
    private int width;

    public EsQuoteTypeAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<KLinePeriod> periodList) {
        mDatas = periodList;
        if (mDatas.size() > 0) {
            // Integer division drops the remainder: a 1080-pixel screen with 7 periods gives 154
            // pixels per tab. An empty list leaves width at 0, and binds then keep the layout's
            // own width.
            width = mContext.getResources().getDisplayMetrics().widthPixels / mDatas.size();
        }
    }

    public void setListener(OnItemClick listener) {
        mListener = listener;
    }

    public void setSelectedIndex(int positon) {
        selectedIndex = positon;
        // Only the two affected rows are redrawn, not the whole list; negative indexes such as
        // RecyclerView.NO_POSITION are skipped.
        if (oldSelectedIndex >= 0) {
            notifyItemChanged(oldSelectedIndex);
        }
        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.es_item_quote_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (position < 0 || position >= getItemCount()) return;
        final KLinePeriod kLinePeriod = mDatas.get(position);
        if (selectedIndex == position) {
            holder.tvKlineType.setSelected(true);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.tvKlineType.setSelected(false);
            holder.line.setVisibility(View.INVISIBLE);
        }

        if(width > 0 ){
            ViewGroup.LayoutParams params = holder.mRlContainer.getLayoutParams();
            params.width = width;
            holder.mRlContainer.setLayoutParams(params);
        }
        holder.tvKlineType.setText(getPeriodName(kLinePeriod));
        holder.tvKlineType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickItem(kLinePeriod);
                oldSelectedIndex = selectedIndex;
                // The holder's adapter position is read at click time because the position
                // captured at bind time can be stale after the list changes.
                selectedIndex = holder.getAdapterPosition();
                setSelectedIndex(selectedIndex);
                // Stores true only when the first tab is the one now selected.
                FavoriteQuoteData.getInstance().setIsMin(selectedIndex == 0);

            }
        });
    }

    /**
     * Period names 0 and 1 use fixed string resources. Name 2 always puts the slice count before
     * the type label. Any other name adds the count only when the slice is not 1, so slice 5 gives
     * "5" plus the label and slice 1 gives the label alone. A null period yields an empty string.
     */
    private String getPeriodName(KLinePeriod kLinePeriod) {
        String typeName = "";
        if (kLinePeriod == null) {
            return typeName;
        }

        int periodName = kLinePeriod.getPeriodName();

        if (periodName == 0) {
            typeName = mContext.getString(R.string.es_kline_period_minute_chart);
        } else if (periodName == 1) {
            typeName = mContext.getString(R.string.es_kline_period_day_line);
        } else if (periodName == 2) {
            typeName = kLinePeriod.getKLineShowSlice() + EsUIApi.convertKLinePeriodType(mContext, kLinePeriod.getKLineShowType());
        } else if (kLinePeriod.getKLineShowSlice() != 1) {
            typeName = kLinePeriod.getKLineShowSlice() + EsUIApi.convertKLinePeriodType(mContext, kLinePeriod.getKLineShowType());
        } else {
            typeName = EsUIApi.convertKLinePeriodType(mContext, kLinePeriod.getKLineShowType());
        }

        return typeName;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvKlineType;
        private View line;
        private RelativeLayout mRlContainer;

        public ViewHolder(View view) {
            super(view);
            tvKlineType = view.findViewById(R.id.es_item_quote_tv_exchange);
            line = view.findViewById(R.id.es_item_quote_divide_line);
            mRlContainer = view.findViewById(R.id.es_item_quote_type_container);
        }
    }

    public interface OnItemClick {
        void clickItem(KLinePeriod kLinePeriod);
    }
}
