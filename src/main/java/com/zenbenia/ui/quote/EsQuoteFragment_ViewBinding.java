/*
 * Finds thirteen views in the inflated layout, casts each and assigns it to the fragment's fields,
 * then attaches six click handlers that call fragment methods. Each lookup requires its id, and a
 * missing view throws with the quoted field or method text. Both up-and-down layouts call
 * changeProfitAndLossShow and both turn-over layouts call changeTurnOver. unbind reverses the
 * setup: it nulls the fields, detaches the handlers, and can run only once.
 */
package com.zenbenia.ui.quote;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * Binds the views and click handlers of EsQuoteFragment (ButterKnife's generated form); unbind reverses it.
 */
public class EsQuoteFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null here marks the bindings as already released.
     */
    private EsQuoteFragment target;
    /**
     * view0 to view5 are kept only so unbind can detach their listeners.
     */
    private View view0;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;

    @UiThread
    public EsQuoteFragment_ViewBinding(final EsQuoteFragment target, View source) {
        this.target = target;

        View view;
        // The quoted text names the field in the exception thrown when the id is absent or the
        // view has another type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.quote_recycle_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", EsBaseToolBar.class);
        target.mIvRise = Utils.findRequiredViewAsType(source, R.id.iv_rise, "field 'mIvRise'", ImageView.class);
        target.mRlUpAndDown = Utils.findRequiredViewAsType(source, R.id.ll_up_and_down, "field 'mRlUpAndDown'", LinearLayout.class);
        target.mRlTurnOver = Utils.findRequiredViewAsType(source, R.id.ll_turn_over, "field 'mRlTurnOver'", LinearLayout.class);
        target.mChooseCommodityView = Utils.findRequiredViewAsType(source, R.id.choose_commodity, "field 'mChooseCommodityView'", RecyclerView.class);
        target.mIvMatch = Utils.findRequiredViewAsType(source, R.id.iv_match, "field 'mIvMatch'", ImageView.class);
        target.mTvPositionDouble = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'mTvPositionDouble'", TextView.class);
        target.mTvContractNameSingle = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'mTvContractNameSingle'", TextView.class);
        target.mIvDoubleRise = Utils.findRequiredViewAsType(source, R.id.iv_double_rise, "field 'mIvDoubleRise'", ImageView.class);
        target.mIvDoubleMatch = Utils.findRequiredViewAsType(source, R.id.iv_double_match, "field 'mIvDoubleMatch'", ImageView.class);
        target.mTvLastDouble = Utils.findRequiredViewAsType(source, R.id.tv_last, "field 'mTvLastDouble'", TextView.class);
        target.mTvContractNameDouble = Utils.findRequiredViewAsType(source, R.id.tv_contract_name_name, "field 'mTvContractNameDouble'", TextView.class);
        // The same ll_up_and_down view bound to mRlUpAndDown is looked up again here to attach its
        // click handler.
        view = Utils.findRequiredView(source, R.id.ll_up_and_down, "method 'changeProfitAndLossShow'");
        view0 = view;
        // The debouncing listener ignores further clicks until the accepted one has been handled,
        // so a double tap calls the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeProfitAndLossShow();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_turn_over, "method 'changeTurnOver'");
        view1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeTurnOver();
            }
        });
        // The two "double" layouts go into view4 and view5 while sort and commodity use view2 and
        // view3; unbind releases all six either way.
        view = Utils.findRequiredView(source, R.id.ll_double_up_and_down, "method 'changeProfitAndLossShow'");
        view4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeProfitAndLossShow();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_double_turn_over, "method 'changeTurnOver'");
        view5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeTurnOver();
            }
        });
        // Tapping the sort area calls turnToSort.
        view = Utils.findRequiredView(source, R.id.ll_sort, "method 'turnToSort'");
        view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToSort();
            }
        });
        // The contract-name area opens commodity selection through chooseCommodity.
        view = Utils.findRequiredView(source, R.id.contract_no_and_name, "method 'chooseCommodity'");
        view3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseCommodity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local first because the field is cleared next, and the null check makes a
        // second unbind throw.
        EsQuoteFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment drop its references to views that will not be used
        // again.
        target.mRecyclerView = null;
        target.mToolBar = null;
        target.mIvRise = null;
        target.mRlUpAndDown = null;
        target.mRlTurnOver = null;
        target.mChooseCommodityView = null;
        target.mIvMatch = null;
        target.mTvPositionDouble = null;
        target.mTvContractNameSingle = null;
        target.mIvDoubleRise = null;
        target.mIvDoubleMatch = null;
        target.mTvLastDouble = null;
        target.mTvContractNameDouble = null;

        // Removing the listeners stops the views from keeping the fragment reachable through the
        // handlers.
        view0.setOnClickListener(null);
        view0 = null;

        view1.setOnClickListener(null);
        view1 = null;

        view2.setOnClickListener(null);
        view2 = null;

        view3.setOnClickListener(null);
        view3 = null;

        view4.setOnClickListener(null);
        view4 = null;

        view5.setOnClickListener(null);
        view5 = null;
    }
}
