/*
 * Shows a popup of check boxes, one per self-stock group, for placing a list of contracts. build
 * must run first, because it creates the layout that setSelfDataAndParam fills through fillGroups.
 * The boxes and mGroupIds are parallel lists: index i is the same group in both. Boxes start
 * ticked on the groups that hold every contract, or, when there are no contracts, on the initial
 * group. Confirm makes the stored groups match the ticks and calls onConfirmed; a group created
 * from here is reported through onAddGroup after the list is refreshed.
 */
package com.galrero.pbmobile.selfstock.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;

import java.util.ArrayList;

/**
 * Bottom window that puts contracts into self-stock groups: one box per group (ticked where all
 * the contracts are in it, and the initial group when there is none), a "new group" entry, and
 * confirm, which adds the contracts to the ticked groups and takes them out of the others.
 */
public class PbEditSelfGroupWindow extends PopupWindow {

    /**
     * Callbacks to the caller: onConfirmed after the groups are stored, and onAddGroup with the
     * name of a group created from this window.
     */
    public interface IOnConfirmListener {
        void onConfirmed();

        void onAddGroup(String groupName);
    }

    private final Activity mActivity;
    /**
     * mType and mReturnValue are only kept here and handed back through the getters for the caller
     * to read.
     */
    private final int mType;
    private int mInitGroupId;
    private int mReturnValue;
    private ArrayList<PbCodeInfo> mContracts = new ArrayList<>();
    private IOnConfirmListener mConfirmListener;
    private LinearLayout mGroupLayout;
    /**
     * Parallel to mGroupIds: the box at index i stands for the group id at index i.
     */
    private final ArrayList<CheckBox> mGroupBoxes = new ArrayList<>();
    private final ArrayList<Integer> mGroupIds = new ArrayList<>();

    public PbEditSelfGroupWindow(Activity activity, int type, int initGroupId, int returnValue) {
        super(activity);
        mActivity = activity;
        mType = type;
        mInitGroupId = initGroupId;
        mReturnValue = returnValue;
    }

    public PbEditSelfGroupWindow build() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(mActivity);
        title.setText("选择分组");
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        mGroupLayout = new LinearLayout(mActivity);
        mGroupLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(mGroupLayout);
        TextView addGroup = new TextView(mActivity);
        addGroup.setText("+ 新建分组");
        addGroup.setPadding(0, pad, 0, pad);
        addGroup.setOnClickListener(v -> openAddGroup());
        root.addView(addGroup);
        Button confirm = new Button(mActivity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> onConfirm());
        root.addView(confirm);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        return this;
    }

    public void setSelfDataAndParam(ArrayList<PbCodeInfo> contracts, int initGroupId, int returnValue) {
        // A null list becomes empty, so the later loops need no null check.
        mContracts = contracts == null ? new ArrayList<>() : contracts;
        mInitGroupId = initGroupId;
        mReturnValue = returnValue;
        fillGroups();
    }

    public void setOnConfirmListener(IOnConfirmListener listener) {
        mConfirmListener = listener;
    }

    public int getReturnValue() {
        return mReturnValue;
    }

    public int getType() {
        return mType;
    }

    private void fillGroups() {
        // Rebuilt from scratch on each call, clearing both parallel lists so their indices stay
        // aligned.
        mGroupLayout.removeAllViews();
        mGroupBoxes.clear();
        mGroupIds.clear();
        ArrayList<PbSelfGroup> groups = PbNewSelfDataManager.getInstance().getAllSelfGroupData();
        for (PbSelfGroup group : groups) {
            CheckBox box = new CheckBox(mActivity);
            box.setText(group.mPlateName);
            // A box is ticked when every contract is already in that group; with no contracts,
            // only the initial group's box is ticked.
            box.setChecked(isAllInGroup(group.mPlateId) || (mContracts.isEmpty() && group.mPlateId == mInitGroupId));
            mGroupLayout.addView(box);
            mGroupBoxes.add(box);
            mGroupIds.add(group.mPlateId);
        }
        // If contracts are given but no group holds them all, exactly one box is ticked: the
        // initial group's, or the first box when that id is not listed. With ids [1,2], an initial
        // id of 2 ticks the second box and an initial id of 7 ticks the first.
        if (!groups.isEmpty() && mContracts.size() > 0 && !anyChecked()) {
            int index = mGroupIds.indexOf(mInitGroupId);
            mGroupBoxes.get(index < 0 ? 0 : index).setChecked(true);
        }
    }

    private boolean anyChecked() {
        for (CheckBox box : mGroupBoxes) {
            if (box.isChecked()) {
                return true;
            }
        }
        return false;
    }

    private boolean isAllInGroup(int plateId) {
        // With no contracts, no group counts as holding them all.
        if (mContracts.isEmpty()) {
            return false;
        }
        for (PbCodeInfo c : mContracts) {
            if (!PbNewSelfDataManager.getInstance().isExistInSelfGroup(c, plateId)) {
                return false;
            }
        }
        return true;
    }

    private void openAddGroup() {
        final PbAddSelfGroupWindow addWindow = new PbAddSelfGroupWindow(mActivity);
        addWindow.setConfirmListener(new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
            @Override
            public void onConfirm(String strGroupName) {
                // Ticks are remembered by group id, because positions can shift in the rebuilt
                // list once the new group appears.
                ArrayList<Integer> oldIds = new ArrayList<>(mGroupIds);
                ArrayList<Integer> checkedIds = new ArrayList<>();
                for (int i = 0; i < mGroupBoxes.size(); i++) {
                    if (mGroupBoxes.get(i).isChecked()) {
                        checkedIds.add(mGroupIds.get(i));
                    }
                }
                // Restores the user's ticks on groups that existed before; the new group keeps
                // whatever tick fillGroups gave it.
                fillGroups();
                for (int i = 0; i < mGroupIds.size(); i++) {
                    if (oldIds.contains(mGroupIds.get(i))) {
                        mGroupBoxes.get(i).setChecked(checkedIds.contains(mGroupIds.get(i)));
                    }
                }
                if (mConfirmListener != null) {
                    mConfirmListener.onAddGroup(strGroupName);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        // Centered over the activity's content view.
        addWindow.showWindow(mActivity, mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private void onConfirm() {
        for (int i = 0; i < mGroupBoxes.size(); i++) {
            int plateId = mGroupIds.get(i);
            if (mGroupBoxes.get(i).isChecked()) {
                // A ticked group gets all the contracts in one call; an unticked group loses each
                // of them.
                PbNewSelfDataManager.getInstance().addToSelf(plateId, -1, null, mContracts);
            } else {
                for (PbCodeInfo c : mContracts) {
                    PbNewSelfDataManager.getInstance().removeContractInGroup(c, plateId);
                }
            }
        }
        // The window closes only after every group has been written, and then the listener is
        // told.
        dismiss();
        if (mConfirmListener != null) {
            mConfirmListener.onConfirmed();
        }
    }
}
