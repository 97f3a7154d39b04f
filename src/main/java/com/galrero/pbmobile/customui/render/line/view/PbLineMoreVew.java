/*
 * Provides the "more" panel of the line-drawing window, whose lock, delete, delete all, delete
 * node, hide all and show all buttons report the user's choice to mSelectionListener as numeric
 * operation codes. initWindow binds the buttons from the portrait or landscape layout and must run
 * first. setViewData then reads the parent PbDrawLineWindow's current line item, and setSelected
 * enables or disables the item-specific buttons to match it. Every button click closes the panel
 * through showWindow(false), and delete all asks for confirmation in a dialog before its code is
 * sent.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLineButton;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

class PbLineMoreVew extends PbLineWidget implements View.OnClickListener, PbLineButton.OnCheckedChangeListener {
    private static final String TAG = "PbLineMoreVew";
    private PbLineButton lockButton;
    private PbLineButton deleteButton;
    private PbLineButton deleteNodeButton;
    private PbLineButton hideAllButton;
    private PbLineButton showAllButton;
    /**
     * Confirmation dialog for delete all; it is built on first use and reused afterwards.
     */
    PbAlertDialog deleteDialog;

    public PbLineMoreVew(Context context) {
        super(context);
    }

    public PbLineMoreVew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getPortraitLayoutID() {
        return R.layout.pb_line_more_window_porait_layout;
    }

    @Override
    public int getLandLayoutID() {
        return R.layout.pb_line_more_window_landscape_layout;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        lockButton = findViewById(R.id.pb_line_lock);
        deleteButton = findViewById(R.id.pb_line_delete);

        PbLineButton deleteAllButton = findViewById(R.id.pb_line_delete_all);
        deleteNodeButton = findViewById(R.id.pb_line_delete_node);
        hideAllButton = findViewById(R.id.pb_line_hide_all);
        showAllButton = findViewById(R.id.pb_line_show_all);

        deleteButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        deleteNodeButton.setOnClickListener(this);
        hideAllButton.setOnClickListener(this);
        showAllButton.setOnClickListener(this);
        // Delete node and lock start disabled until setSelected sees a selected line item.
        deleteNodeButton.setCheckedEnable(false);

        lockButton.setCheckedEnable(false);
        lockButton.setChecked(false);
        lockButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Delete sends code 3 only when the parent's current line is selected. This if stands
        // apart from the chain below, but the delete id matches none of those branches, so only
        // this branch acts.
        if (viewId == R.id.pb_line_delete) {
            if (isCurrentItemSelected() && null != mSelectionListener) {
                mSelectionListener.onOperateClick(3);
            }
        }

        // Delete node sends code 7 only after canDeleteCurrentNode passes, and that check may show
        // a toast explaining the refusal; show all sends 6 and hide all sends 5.
        if (viewId == R.id.pb_line_delete_node) {
            if (canDeleteCurrentNode() && null != mSelectionListener) {
                mSelectionListener.onOperateClick(7);
            }
        } else if (viewId == R.id.pb_line_show_all && null != mSelectionListener) {
            mSelectionListener.onOperateClick(6);
        } else if (viewId == R.id.pb_line_hide_all && null != mSelectionListener) {
            mSelectionListener.onOperateClick(5);
        }
        else if (viewId == R.id.pb_line_delete_all) {
            // The dialog is created once, and later clicks only show it again. Confirming sends
            // code 4, and cancelling only dismisses the dialog.
            if (deleteDialog == null) {
                deleteDialog = new PbAlertDialog(mContext)
                        .builder()
                        .setMsg("是否删除当前所有画线？")
                        .setCancelable(false)
                        .setPositiveButtonColor(PbThemeManager.getInstance().getColorById("c_22_22"))
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("删除", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != mSelectionListener) {
                                    mSelectionListener.onOperateClick(4);
                                }
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });
            }
            deleteDialog.show();
        }
        // Runs for every click, so the panel closes even when no code was sent, and also right
        // after the delete-all dialog is shown.
        showWindow(false);
    }

    /**
     * Casts the parent to PbDrawLineWindow and returns false when there is no current line item;
     * otherwise it returns that item's own selection flag.
     */
    private boolean isCurrentItemSelected() {
        PbDrawLineWindow parent = (PbDrawLineWindow) getParentView();
        boolean isSelected = false;
        if (parent.getCurrentLineItem() != null) {
            isSelected = parent.getCurrentLineItem().isSelected();
        }
        return isSelected;
    }


    @Override
    public void onCheckedChange(PbLineButton butonView, boolean isChecked) {
        int viewId = butonView.getId();
        if (viewId == R.id.pb_line_lock && isCurrentItemSelected()) {
            if (isChecked) {
                lockButton.setText(mContext.getString(R.string.IDS_LINE_UnLOCK));
                if (null != mSelectionListener) {
                    mSelectionListener.onOperateClick(1);
                }
            } else {
                lockButton.setText(mContext.getString(R.string.IDS_LINE_LOCK));
                if (null != mSelectionListener) {
                    mSelectionListener.onOperateClick(2);
                }
            }
            showWindow(false);
        }
    }

    @Override
    public void setSelected(PbLineItem item) {
        super.setSelected(item);
        if (item == null || !item.isSelected()) {
            lockButton.setCheckedEnable(false);
            deleteButton.setCheckedEnable(false);
            deleteNodeButton.setCheckedEnable(false);
        } else {
            lockButton.setCheckedEnable(true);
            if (item.isLocked()) {
                lockButton.setChecked(true);
                lockButton.setText(mContext.getString(R.string.IDS_LINE_UnLOCK));
            } else {
                lockButton.setChecked(false);
                lockButton.setText(mContext.getString(R.string.IDS_LINE_LOCK));
            }

            deleteButton.setCheckedEnable(true);
            deleteNodeButton.setCheckedEnable(canDeleteNode(item));
        }
    }

    /**
     * True only for an unlocked item of lineType 5 with more than three control points; for
     * example, 4 points gives true and 3 gives false.
     */
    private boolean canDeleteNode(PbLineItem item) {
        if (null == item) {
            return false;
        }
        if (item.lineType != 5) {
            return false;
        }
        if (item.isLocked()) {
            return false;
        }
        if (item.controlPoints.size() > 3) {
            return true;
        }
        return false;
    }

    /**
     * Checks the parent's current item at click time. It must be lineType 5 and unlocked, have
     * more control points than PbLineConstants.Poly_Line_Point_Least, and have a chosen control
     * point (currentControlIndex not negative). The last two failures show a toast, while a locked
     * item or another line type fails silently.
     */
    private boolean canDeleteCurrentNode() {
        PbDrawLineWindow parent = (PbDrawLineWindow) getParentView();
        PbLineItem item = parent.getCurrentLineItem();
        if (null != item && item.lineType == 5) {
            if (item.isLocked()) {
                return false;
            }

            if (item.controlPoints.size() <= PbLineConstants.Poly_Line_Point_Least) {
                PbToastUtils.showToast(String.format("请最少保留%s个节点", PbLineConstants.Poly_Line_Point_Least));
                return false;
            }
            if (item.currentControlIndex < 0) {
                PbToastUtils.showToast("请先选择要删除的节点");
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewData() {
        super.setViewData();
        setSelected(((PbDrawLineWindow) getParentView()).getCurrentLineItem());
    }
}
