/*
 * Base screen that shows the companies in mListData in a RecyclerView, one row per company with
 * its name and address-type name, plus a back view that finishes. A subclass fills or replaces
 * mListData, calls updateListData to redraw, may call turnToCompany to scroll, and receives each
 * row tap through OnClick. The adapter reads mListData on every call rather than keeping a copy,
 * so a replaced list shows up once the adapter is notified.
 */
package com.zenbenia.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.trade.bean.CloudTradeCompany;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.login.data.EsSiteListData;

import java.util.List;

/**
 * A list of trading sites to choose from; a subclass fills mListData in initData and answers the tap in
 * OnClick.
 */
public abstract class EsBaseSiteActivity extends EsBaseActivity {

    /**
     * Starts as an EsSiteListData built from null until a subclass replaces it.
     */
    protected EsSiteListData mListData = new EsSiteListData(null);
    protected RecyclerView mSiteList;
    private SiteAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_site_list;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mSiteList = findViewById(R.id.es_activity_site_list_rv);
        mSiteList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SiteAdapter();
        mSiteList.setAdapter(mAdapter);
        View back = findViewById(R.id.es_activity_site_list_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public abstract void OnClick(View view, int position);

    /**
     * Shows mListData again after it was replaced.
     */
    protected void updateListData() {
        // The adapter exists only after initWidget, so an earlier call does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the company of the first saved account.
     */
    protected void turnToCompany(LinearLayoutManager layoutManager) {
        List<?> saved = EsLoginAccountData.getInstance().getmListSavedLoginData();
        // Nothing to scroll to without a layout manager or a saved account.
        if (layoutManager == null || saved.isEmpty()) {
            return;
        }
        EsLoginAccountData.LoginAccount account = (EsLoginAccountData.LoginAccount) saved.get(0);
        List<CloudTradeCompany> companies = mListData.getCloudTradeCompanies();
        for (int i = 0; i < companies.size(); i++) {
            // A row matches only when both its company number and its address type agree with the
            // saved account, and the first match wins. If the account has company C and address
            // type 2 and row 3 is C with 2, the list scrolls so that row 3 sits at the top (offset
            // 0). With no match, the list stays where it is.
            if (account.getCompanyNo().equals(companies.get(i).getCompanyNo())
                    && account.getAddrTypeNo().equals(companies.get(i).getAddrTypeNo())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    private class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_item_site_list, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            CloudTradeCompany company = mListData.getCloudTradeCompanies().get(position);
            holder.mName.setText(company.getCompanyName());
            holder.mAddr.setText(company.getAddrTypeName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than bind time, so it stays correct
                    // after rows move. RecyclerView gives -1 if the row is no longer in the
                    // adapter.
                    OnClick(v, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mListData.getCloudTradeCompanies().size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView mName;
            final TextView mAddr;

            Holder(View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.es_item_site_list_tv_company);
                mAddr = itemView.findViewById(R.id.es_item_site_list_tv_addr);
            }
        }
    }
}
