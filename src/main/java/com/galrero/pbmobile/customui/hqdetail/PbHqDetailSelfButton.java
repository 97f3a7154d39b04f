/*
 * Shows whether the current record is in the self-stock list and toggles that on tap. refreshData
 * stores the record and asks the self-stock manager for membership, and updateText then picks the
 * label and its theme colour from that flag and the orientation. Removal takes the contract out of
 * every group. Adding goes straight to the manager, or through the group-picking window when there
 * are several groups and the context is an activity.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.selfstock.view.PbEditSelfGroupWindow;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * "+自选" / "删自选" button of the detail page: shows whether the contract is self-selected and
 * toggles it (with more than one group the group window lets the user pick).
 */
public class PbHqDetailSelfButton extends AppCompatTextView implements PbOnThemeChangedListener {
    private PbStockRecord mRecord;
    private boolean mPortrait = true;
    /**
     * Cached membership, recomputed only by refreshData, so changes made elsewhere appear only
     * after the next refresh.
     */
    private boolean mInSelf = false;

    public PbHqDetailSelfButton(Context context) {
        this(context, null);
    }

    public PbHqDetailSelfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> toggle());
        updateText();
    }

    public void setPortrait(boolean portrait) {
        mPortrait = portrait;
        updateText();
    }

    public void refreshData(PbStockRecord record) {
        mRecord = record;
        // A null record counts as not in the list, and toggle() then returns without doing
        // anything.
        mInSelf = record != null && PbNewSelfDataManager.getInstance().isExistInSelf(record.ContractID, record.MarketID);
        updateText();
    }

    /**
     * @param owner and receiver of the page showing the button, kept for its quote requests
     */
    public void refreshData(PbStockRecord record, int owner, int receiver) {
        refreshData(record);
    }

    public boolean isInSelf() {
        return mInSelf;
    }

    private void toggle() {
        if (mRecord == null) {
            return;
        }
        PbCodeInfo code = new PbCodeInfo(mRecord.MarketID, mRecord.ContractID, mRecord.GroupFlag, mRecord.ContractName);
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        if (mInSelf) {
            // Removing from every group id also covers a contract that sits in several groups at
            // once.
            for (Integer plateId : self.getSelfGroupPlateIdList()) {
                self.removeContractInGroup(code, plateId);
            }
        } else {
            ArrayList<PbCodeInfo> list = new ArrayList<>();
            list.add(code);
            // With a single group, or without an activity to host the window, the contract is
            // added directly below.
            if (self.getSelfGroupCount() > 1 && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                PbEditSelfGroupWindow window = new PbEditSelfGroupWindow(activity, 0, 0, -1).build();
                window.setSelfDataAndParam(list, 0, -1);
                window.setOnConfirmListener(new PbEditSelfGroupWindow.IOnConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        // The window reports back later, so the label refreshes only when the user
                        // confirms; the method returns right after showing the window.
                        refreshData(mRecord);
                    }

                    @Override
                    public void onAddGroup(String groupName) {
                    }
                });
                window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                return;
            }
            self.addToSelf(-1, -1, code.ContractID, list);
        }
        refreshData(mRecord);
    }

    private void updateText() {
        String text = mInSelf ? "删自选" : "+自选";
        // In landscape, 自选 is dropped from the label: "+自选" becomes "+" and "删自选" becomes "删".
        setText(mPortrait ? text : text.replace("自选", ""));
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        setTextColor(PbThemeManager.getInstance().getColorById(mInSelf ? "c_21_3" : "c_21_9"));
    }
}
