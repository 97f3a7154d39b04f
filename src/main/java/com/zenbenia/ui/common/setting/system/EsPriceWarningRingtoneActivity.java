/*
 * Shows and saves the price-warning sound settings. A switch is stored through EsSPHelperProxy and
 * also shows or hides the options container. A ringing time moves to the next value of TIMES on
 * each chooseTime call. A single-choice list checks the row whose index is the saved ringtone
 * type. Each change is written to preferences and the matching view is updated in the same call,
 * so the screen reflects what was just stored; no setting value is kept in a field.
 */
package com.zenbenia.ui.common.setting.system;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCusSwitchButton;

/**
 * The sound of a reached price warning: whether one rings, which of the sounds (in the order
 * EsTradeNotification plays them) and how many seconds it rings.
 */
public class EsPriceWarningRingtoneActivity extends EsBaseActivity {

    /**
     * The saved ringtone type is a position in this array, so reordering or inserting entries
     * changes which sound an already saved value selects.
     */
    private static final int[] RINGTONES = {R.string.es_ringtone_ding, R.string.es_ringtone_mildly_alarming,
            R.string.es_ringtone_nassau, R.string.es_ringtone_pixie_dust, R.string.es_ringtone_pizzicato,
            R.string.es_ringtone_classic, R.string.es_ringtone_digital, R.string.es_ringtone_synth,
            R.string.es_ringtone_synth_2, R.string.es_ringtone_tada, R.string.es_ringtone_tinkerbell};
    /**
     * Ringing times in seconds, in the order chooseTime cycles through them.
     */
    private static final int[] TIMES = {5, 10, 30, 60};

    /**
     * These views are used by initWidget and the handlers without null checks, so they must be
     * bound before initWidget runs.
     */
    RecyclerView mRv;
    EsBaseToolBar mToolbar;
    EsCusSwitchButton mSwitch;
    TextView mTvTime;
    LinearLayout mLlContainer;
    View mDivideLine;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_price_warning_ringtone;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mToolbar.setSimpleBack(getString(R.string.es_price_warning_ringtone_title));
        // Container visibility follows the saved switch state, so the time and ringtone options
        // are hidden while the sound is off.
        boolean use = EsSPHelperProxy.getIsUsePriceWarningRington(this);
        mSwitch.setChecked(use);
        mLlContainer.setVisibility(use ? View.VISIBLE : View.GONE);
        // The stored time in seconds is the format argument of the time label.
        mTvTime.setText(getString(R.string.es_price_warning_ringtone_time, EsSPHelperProxy.getPriceWarningTime(this)));
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(new RingtoneAdapter());
    }

    /**
     * Saves the new switch state first, then shows or hides the options to match.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EsSPHelperProxy.setIsUsePriceWarningRington(this, isChecked);
        mLlContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps through the ringing times.
     */
    public void chooseTime() {
        int current = EsSPHelperProxy.getPriceWarningTime(this);
        int next = TIMES[0];
        // Finds the stored time in TIMES and takes the one after it, wrapping from the last back
        // to the first. For example, 30 gives 60, and 60 gives index (3 + 1) % 4 = 0, i.e. 5. A
        // stored value not in TIMES leaves next at TIMES[0], so the cycle restarts at 5.
        for (int i = 0; i < TIMES.length; i++) {
            if (TIMES[i] == current) {
                next = TIMES[(i + 1) % TIMES.length];
            }
        }
        // Persists before relabelling, so the label shows the value that will be read next time.
        EsSPHelperProxy.setPriceWarningTime(this, next);
        mTvTime.setText(getString(R.string.es_price_warning_ringtone_time, next));
    }

    /**
     * Lists RINGTONES with one checked row, the saved type; every bind reads the type from
     * preferences instead of keeping it in the adapter.
     */
    private class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // android.R.layout.simple_list_item_single_choice has a CheckedTextView as its root,
            // which the cast in onBindViewHolder depends on.
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            TextView text = (TextView) holder.itemView;
            text.setText(RINGTONES[position]);
            ((android.widget.CheckedTextView) text).setChecked(
                    EsSPHelperProxy.getPriceWarningRingtonType(EsPriceWarningRingtoneActivity.this) == position);
            // The click saves holder.getAdapterPosition() rather than the bound position, so the
            // stored value is the row's position at the moment of the tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EsSPHelperProxy.setPriceWarningRingtonType(EsPriceWarningRingtoneActivity.this,
                            holder.getAdapterPosition());
                    // Rebinding every row lets the previously checked row clear and the tapped one
                    // check, since each bind compares against the newly saved type.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return RINGTONES.length;
        }

        /**
         * The holder adds nothing; its item view is the CheckedTextView itself.
         */
        class Holder extends RecyclerView.ViewHolder {
            Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
