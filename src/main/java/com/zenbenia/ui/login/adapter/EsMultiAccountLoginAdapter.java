/*
 * Keeps three lists: every account shown, the checked subset and the subset marked as failed.
 * Binding reads membership in the last two to set each checkbox and its failure label. Toggling a
 * box updates the checked list, removes that account's failure mark, and tells the listener
 * whether anything is still checked. The caller reads the selection through getCheckedAccountList,
 * marks failures after a login attempt with notifyFailAccount, and resets the selection with
 * clearCheckedAccountList.
 */
package com.zenbenia.ui.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts (with a saved password) to log in together. Each row can be checked; a row whose
 * login failed is marked until the next try.
 */
public class EsMultiAccountLoginAdapter extends RecyclerView.Adapter<EsMultiAccountLoginAdapter.Holder> {

    public interface IItemClickListener {
        /**
         * @param isEnable whether at least one account is checked
         */
        void checkAccount(boolean isEnable);
    }

    private final Context mContext;
    /**
     * The caller's list itself is stored, so changes made to it appear after a notify.
     */
    private final List<EsLoginAccountData.LoginAccount> mAccounts;
    /**
     * Membership tests and removals rely on LoginAccount.equals.
     */
    private final List<EsLoginAccountData.LoginAccount> mChecked = new ArrayList<>();
    private final List<EsLoginAccountData.LoginAccount> mFailed = new ArrayList<>();
    private IItemClickListener mListener;

    public EsMultiAccountLoginAdapter(Context context, List<EsLoginAccountData.LoginAccount> accounts) {
        mContext = context;
        mAccounts = accounts;
    }

    public void setItemClickListener(IItemClickListener listener) {
        mListener = listener;
    }

    public List<EsLoginAccountData.LoginAccount> getCheckedAccountList() {
        // Returns a copy, so the caller can iterate it while boxes keep changing.
        return new ArrayList<>(mChecked);
    }

    public void clearCheckedAccountList() {
        mChecked.clear();
        // The rebind unchecks each visible box with its listener detached, so no callback fires;
        // the listener is therefore told false directly.
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.checkAccount(false);
        }
    }

    public void notifyFailAccount(List<EsLoginAccountData.LoginAccount> failed) {
        // Replaces the earlier marks completely; an empty list clears every failure label.
        mFailed.clear();
        mFailed.addAll(failed);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.es_item_multi_login_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final EsLoginAccountData.LoginAccount account = mAccounts.get(position);
        holder.mAccount.setText(account.getCompanyName() + " " + account.getUserNo());
        holder.mState.setText(mFailed.contains(account) ? mContext.getString(R.string.es_multi_login_account_failed) : "");
        // A recycled holder still carries the previous row's listener, and setChecked would fire
        // it and add or remove that other row's account.
        holder.mCheck.setOnCheckedChangeListener(null);
        holder.mCheck.setChecked(mChecked.contains(account));
        holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Guards against adding the same account twice when the box is re-checked.
                if (!mChecked.contains(account)) {
                    mChecked.add(account);
                }
            } else {
                mChecked.remove(account);
            }
            // The mark is dropped from mFailed; the row's label text changes only when the row is
            // next bound.
            mFailed.remove(account);
            if (mListener != null) {
                mListener.checkAccount(!mChecked.isEmpty());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox mCheck;
        final TextView mAccount;
        final TextView mState;

        Holder(View itemView) {
            super(itemView);
            mCheck = itemView.findViewById(R.id.es_item_multi_login_cb);
            mAccount = itemView.findViewById(R.id.es_item_multi_login_tv_account);
            mState = itemView.findViewById(R.id.es_item_multi_login_tv_state);
        }
    }
}
