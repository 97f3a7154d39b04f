/*
 * Opens the dialogs and pop-up windows for changing the user's self-selected contracts and groups.
 * The data changes go to PbNewSelfDataManager and the window classes, and results come back
 * through a PbOnSelfChangeListener. One lazily created instance is shared through getInstance.
 * Group-level changes (adding or renaming a group, or adding a group inside the edit window) call
 * onSelfGroupChange, while contract-level changes (main-contract switch or removal, edit-window
 * confirm) call onSelfContractChange. The window-opening methods do nothing for a null Activity,
 * while changeToZL shows its dialogs on PbActivityStack's current activity instead of taking one.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.selfstock.view.PbAddSelfGroupWindow;
import com.galrero.pbmobile.selfstock.view.PbEditSelfGroupWindow;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * 包含了与界面相关的一些操作：如自选分组新建对话框、合约编辑对话框等 主要是支持选择合约和分组后进行相关的增删改操作
 */
public class PbNewSelfUIManager {
    /**
     * Created on the first getInstance call; the class keeps no other fields, so every caller
     * shares the same stateless helper.
     */
    private static PbNewSelfUIManager instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and create
     * separate instances.
     */
    public static synchronized PbNewSelfUIManager getInstance() {
        if (instance == null) {
            instance = new PbNewSelfUIManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private PbNewSelfUIManager() {
    }

    /**
     * 添加自选的方法,新添加的自选合约可能只是一个,也有可能是几个,这时候查看自选列表的分组个数,
     *
     * 如果分组多于一个,则采用弹窗的方式选择分组后再添加自选
     * 否则直接添加自选
     *
     * @param activity         当前界面
     * @param selfChangeListener  修改自选回调监听
     * @param code
     * @param selfList         需要添加的合约
     * @return 弹出分组选择窗口时返回-3，否则返回添加自选的结果
     */
    public int addToSelfWithGroupChoose(Activity activity, PbOnSelfChangeListener selfChangeListener, String code, ArrayList<PbCodeInfo> selfList) {
        // With more than one group the user must pick a target group, so the edit window opens and
        // the add happens there; with zero or one group the contracts are added at once. For
        // example, a count of 2 opens the window and returns -3, while a count of 1 returns
        // addToSelf's result.
        if (PbNewSelfDataManager.getInstance().getSelfGroupCount() > 1) {
            // Passing an ArrayList selects the list overload of editSelfGroup, which hands -1 to
            // the window as its returnValue; -3 is still returned if activity is null and no
            // window appears.
            editSelfGroup(activity,selfChangeListener,selfList, -1);
            return -3;
        } else {
            int index = -1;
            // Both leading arguments are -1, and the result of addToSelf goes back to the caller
            // unchanged.
            return PbNewSelfDataManager.getInstance().addToSelf(-1, index, code, selfList);
        }
    }

    /**
     * 打开新增自选分组dialog
     *
     * @param activity
     * @param selfChangeListener 修改自选回调监听
     */
    public void addSelfGroup(Activity activity, final PbOnSelfChangeListener selfChangeListener) {
        if (activity != null) {
            // A new window is built on each call, and its confirm listener is set before it is
            // shown, so a confirm can never arrive with no listener attached.
            final PbAddSelfGroupWindow groupDialog = new PbAddSelfGroupWindow(activity);
            groupDialog.setConfirmListener(new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
                @Override
                public void onConfirm(String strGroupName) {
                    // The window has dismissed itself before this runs, so a listener that
                    // refreshes or opens another window no longer has this one on top.
                    //添加完成之后，发出通知,更新当前自选分组
                    if(selfChangeListener != null) {
                        selfChangeListener.onSelfGroupChange();
                    }

                }

                @Override
                public void onCancel() {

                }

            });
            // The window is anchored to the android.R.id.content view, the container that holds
            // the activity's own layout.
            groupDialog.showWindow(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    /**
     * 打开对应自选组的重命名dialog
     *
     * @param activity
     * @param selfChangeListener 修改自选回调监听
     */
    public void renameSelfGroup(Activity activity, PbSelfGroup selfGroup, final PbOnSelfChangeListener selfChangeListener) {
        if (activity != null) {
            final PbAddSelfGroupWindow groupDialog = new PbAddSelfGroupWindow(activity);
            // setRenameType(true, selfGroup) turns the add-group window into a rename window for
            // the given group; the rest of the flow is the same as in addSelfGroup.
            groupDialog.setRenameType(true, selfGroup);
            groupDialog.setConfirmListener(new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
                @Override
                public void onConfirm(String strGroupName) {
                    //重命名完成之后，发出通知,更新当前自选分组
                    if(selfChangeListener != null) {
                        selfChangeListener.onSelfGroupChange();
                    }

                }

                @Override
                public void onCancel() {

                }

            });
            groupDialog.showWindow(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    /**
     * 删除当前自选组的Dialog
     *
     * @param activity
     * @param selfChangeListener 修改自选回调监听
     */
    public void removeSelfGroup(Activity activity, final PbOnSelfChangeListener selfChangeListener) {
        if (activity != null) {
            new PbAlertDialog(activity)
                    .builder().setTitle("删除分组")
                    .show();
        }
    }

    /**
     * 直接换月主力合约
     *
     * @param code               合约code
     * @param selfChangeListener 需要监听的界面
     */
    public void changeToZL(final PbCodeInfo code, final int groupId, final PbOnSelfChangeListener selfChangeListener) {
        // A null contract returns at once, with no dialog and no listener call.
        if (code == null) {
            return;
        }
        // Looks up the main contract from the contract's market ID and exchange contract ID; a
        // null result leads to the notice dialog in the else branch.
        final PbCodeInfo zlInfo = PbDataTools.getQiHuoPinZhongZL(code.MarketID, code.ExchContractID);


        if (zlInfo != null) {//转换成主力
            String msg;
            // If the main contract is already in the same group, switching would list it twice, so
            // the user is offered removal of the current contract instead of a replacement.
            if (PbNewSelfDataManager.getInstance().isExistInSelfGroup(zlInfo, groupId)) {//主力已存在。弹窗提示是否删除当前合约
                msg = String.format("主力合约（%s）已存在。是否删除当前合约（%s）？", zlInfo.ContractName, code.ContractName);
                // setCancelable(false) and setCanceledOnTouchOutside(false) leave the two buttons
                // as the only way to close the dialog.
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setTitle("提示")
                        .setMsg(msg)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 主力合约已存在，删除当前合约
                                PbNewSelfDataManager.getInstance().removeContractInGroup(code, groupId);
                                // The listener is notified only after the contract has been
                                // removed, so a refresh it triggers already sees the smaller
                                // group.
                                if(selfChangeListener != null) {
                                    selfChangeListener.onSelfContractChange();
                                }
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing
                    }
                }).show();
            } else {//主力合约不存在，直接更换
                msg = String.format("是否将%s切换成主力合约（%s）？", code.ContractName, zlInfo.ContractName);
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setTitle("提示")
                        .setMsg(msg)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Replaces code with zlInfo inside groupId, then tells the
                                // listener that the group's contracts changed.
                                PbNewSelfDataManager.getInstance().updateContractInGroup(code, zlInfo, groupId);
                                if(selfChangeListener != null) {
                                    selfChangeListener.onSelfContractChange();
                                }
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing
                    }
                }).show();
            }

        } else {

            // This dialog only reports the failure: its button does nothing and the listener is
            // not called.
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setTitle("提示")
                    .setMsg("未找到有效的主力合约")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    /**
     * Opens the bottom edit window for a single contract, with initGroupId as the starting group.
     * A null selfInfo gives the window an empty list rather than null. Confirming reports a
     * contract change, and adding a group inside the window reports a group change.
     */
    public void editSelfGroup(Activity activity, final PbOnSelfChangeListener selfChangeListener, PbCodeInfo selfInfo, int initGroupId) {
        if (activity != null) {
            // initGroupId and -1 are passed both to the constructor and to setSelfDataAndParam, so
            // change both calls together.
            PbEditSelfGroupWindow editWindow = new PbEditSelfGroupWindow(activity, 0,
                    initGroupId, -1)
                    .build();
            // The capacity is 1 because at most one contract is ever added.
            ArrayList<PbCodeInfo> changeSelfList = new ArrayList<>(1);
            if (selfInfo != null) {
                changeSelfList.add(selfInfo);
            }
            editWindow.setSelfDataAndParam(changeSelfList,
                    initGroupId, -1);
            editWindow.setOnConfirmListener(new PbEditSelfGroupWindow.IOnConfirmListener() {
                @Override
                public void onConfirmed() {
                    //修改自选操作完成，通知更新界面
                    if(selfChangeListener != null) {
                        selfChangeListener.onSelfContractChange();
                    }
                }

                @Override
                public void onAddGroup(String groupName) {
                    //添加自选分组操作完成，通知更新自选分组
                    if(selfChangeListener != null) {
                        selfChangeListener.onSelfGroupChange();
                    }
                }
            });
            // Shown at the bottom centre of the activity's content view with no offset.
            editWindow.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * The list overload always starts at group 0 and passes returnValue through to the window. It
     * hands selfList over as given, and the callbacks are the same as in the single-contract
     * overload.
     */
    public void editSelfGroup(Activity activity, final PbOnSelfChangeListener selfChangeListener, ArrayList<PbCodeInfo> selfList, int returnValue) {
        if (activity != null) {
            PbEditSelfGroupWindow editWindow = new PbEditSelfGroupWindow(activity, 0,
                    0, returnValue)
                    .build();
            editWindow.setSelfDataAndParam(selfList,
                    0, returnValue);
            editWindow.setOnConfirmListener(new PbEditSelfGroupWindow.IOnConfirmListener() {
                @Override
                public void onConfirmed() {
                    //修改自选操作完成，通知更新界面
                    if(selfChangeListener != null) {
                        selfChangeListener.onSelfContractChange();
                    }
                }

                @Override
                public void onAddGroup(String groupName) {
                    //添加自选分组操作完成，通知更新自选分组
                    if(selfChangeListener != null) {
                        selfChangeListener.onSelfGroupChange();
                    }
                }
            });
            editWindow.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
