/*
 * Collects a group name in a centered popup and, on confirm, either adds a new self-stock group or
 * renames an existing one through PbNewSelfDataManager. setRenameType switches the mode and
 * pre-fills the field. The confirm button trims the name and rejects an empty or already used one
 * with a toast; otherwise it stores the change, closes the window and only then calls the
 * listener. Cancel closes the window and calls onCancel without storing anything.
 */
package com.galrero.pbmobile.selfstock.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;

/**
 * Window that names a new self-stock group, or renames one (rename type). Confirm stores the
 * group and hands its name to the confirm listener.
 */
public class PbAddSelfGroupWindow extends PopupWindow {

    /**
     * Callback of the window's two buttons; onConfirm gets the trimmed name after it has been
     * stored.
     */
    public interface AddSelfGroupConfirmInterface {
        void onConfirm(String strGroupName);

        void onCancel();
    }

    private final EditText mNameEdit;
    private final TextView mTitleView;
    /**
     * True only when a non-null group was passed to setRenameType; onConfirmClick uses it to
     * choose between rename and add.
     */
    private boolean mRename = false;
    private PbSelfGroup mRenameGroup;
    private AddSelfGroupConfirmInterface mConfirmListener;

    public PbAddSelfGroupWindow(Activity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 48 px at density 3.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        mTitleView = new TextView(activity);
        mTitleView.setText("新建分组");
        mTitleView.setGravity(Gravity.CENTER);
        root.addView(mTitleView);
        mNameEdit = new EditText(activity);
        mNameEdit.setHint("请输入分组名称");
        mNameEdit.setSingleLine(true);
        root.addView(mNameEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dismissWindow();
            if (mConfirmListener != null) {
                mConfirmListener.onCancel();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> onConfirmClick(activity));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        // 85% of the screen width, e.g. 918 px on a 1080 px wide screen.
        setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the name field can take keyboard input.
        setFocusable(true);
    }

    /**
     * Rename mode: the window edits the given group's name instead of adding a group.
     */
    public void setRenameType(boolean rename, PbSelfGroup group) {
        // A null group falls back to add mode, so rename mode always has a group whose id
        // onConfirmClick can read.
        mRename = rename && group != null;
        mRenameGroup = group;
        if (mRename) {
            mTitleView.setText("重命名分组");
            mNameEdit.setText(group.mPlateName);
        }
    }

    public void setConfirmListener(AddSelfGroupConfirmInterface listener) {
        mConfirmListener = listener;
    }

    public void setGroupName(String name) {
        mNameEdit.setText(name);
    }

    private void onConfirmClick(Activity activity) {
        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "分组名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        for (PbSelfGroup g : PbNewSelfDataManager.getInstance().getAllSelfGroupData()) {
            // A name clashes when another group already has it. In rename mode the group being
            // renamed is skipped: renaming group 3 to its own name passes, but renaming it to a
            // name held by group 5 fails.
            if (name.equals(g.mPlateName) && (!mRename || g.mPlateId != mRenameGroup.mPlateId)) {
                Toast.makeText(activity, "分组名称已存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (mRename) {
            PbNewSelfDataManager.getInstance().renameSelfGroup(mRenameGroup.mPlateId, name);
        } else {
            PbNewSelfDataManager.getInstance().addSelfGroup(name);
        }
        // The listener runs after the store call and the dismiss, so it sees the new or renamed
        // group.
        dismissWindow();
        if (mConfirmListener != null) {
            mConfirmListener.onConfirm(name);
        }
    }

    public void showWindow(Activity activity, View anchor) {
        // Does nothing without a live activity or an anchor; the anchor only supplies the window
        // to show over, and the popup is centered in it.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismissWindow() {
        // Guarded so that a call when the window is already closed does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
