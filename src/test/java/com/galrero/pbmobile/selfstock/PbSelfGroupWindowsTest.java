/*
 * Robolectric tests for the 自选 groups, run against the shared PbNewSelfDataManager singleton. The
 * first two drive the add-group and edit-group popup windows directly on a bare Activity. The rest
 * open the main page through PbStockAndOptionPagesTest.openQuotePage and switch to the third
 * bottom-menu entry to reach the tab bar, the long-press menu and the sort headers. Views are
 * found either by child index or by their visible text through PbBankTransferTest.findByText.
 * Because groups, contracts, app status and the top page are global, most tests record what they
 * find and undo their changes in finally.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.PbStockAndOptionPagesTest;
import com.galrero.pbmobile.selfstock.view.PbAddSelfGroupWindow;
import com.galrero.pbmobile.selfstock.view.PbEditSelfGroupWindow;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J13 groups: a named group is added, and the group window files a contract into it. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfGroupWindowsTest {

    @Test
    public void addAGroupAndFileAContractIntoIt() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        self.init();
        // The plain Activity only hosts the popup windows; the data manager has to be initialised
        // before any group is read or added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The listener writes the confirmed name into this one-element array, because locals
        // captured by the anonymous class must be effectively final.
        String[] confirmed = new String[1];
        PbAddSelfGroupWindow add = new PbAddSelfGroupWindow(activity);
        add.setConfirmListener(new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
            public void onConfirm(String name) {
                confirmed[0] = name;
            }

            public void onCancel() {
            }
        });
        // The add window is read by index: child 1 is the name field, and child 2 is a row whose
        // child 1 is clicked as the confirm button.
        ViewGroup root = (ViewGroup) add.getContentView();
        ((EditText) root.getChildAt(1)).setText("有色");
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        assertEquals("有色", confirmed[0]);
        // The new group's id is looked up by its name and stays -1 if nothing matches. Asserting
        // that it is above PLATE_ID_DEFAULT_SELF shows that a group other than the default one was
        // created.
        int plate = -1;
        for (PbSelfGroup g : self.getAllSelfGroupData()) {
            if ("有色".equals(g.mPlateName)) {
                plate = g.mPlateId;
            }
        }
        assertTrue(plate > PbSelfGroup.PLATE_ID_DEFAULT_SELF);

        ArrayList<PbCodeInfo> contracts = new ArrayList<>();
        contracts.add(new PbCodeInfo(2000, "cu2701"));
        // The window is built for the new plate and handed the contract list. Child 1 of its
        // content holds one CheckBox per group.
        PbEditSelfGroupWindow edit = new PbEditSelfGroupWindow(activity, 0, plate, -1).build();
        edit.setSelfDataAndParam(contracts, plate, -1);
        ViewGroup groups = (ViewGroup) ((ViewGroup) edit.getContentView()).getChildAt(1);
        // Only the box whose text is 有色 may be ticked, because the window was opened for that
        // plate; every other box must be unticked.
        for (int i = 0; i < groups.getChildCount(); i++) {
            CheckBox box = (CheckBox) groups.getChildAt(i);
            assertEquals("有色".contentEquals(box.getText()), box.isChecked());
        }
        // Child 3 is the confirm view. After it is clicked, the contract must sit in the new group
        // only, not in the default group.
        View confirm = ((ViewGroup) edit.getContentView()).getChildAt(3);
        confirm.performClick();
        assertTrue(self.isExistInSelfGroup(contracts.get(0), plate));
        assertTrue(!self.isExistInSelfGroup(contracts.get(0), PbSelfGroup.PLATE_ID_DEFAULT_SELF));
        self.deleteSelfGroup(plate);
    }

    /** The group window: a group ticked, then a new group added from the window, and confirm files the contract as ticked. */
    @Test
    public void ticksChosenBeforeANewGroupStayForTheConfirm() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        self.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PbCodeInfo copper = new PbCodeInfo(2000, "cu2701");
        // This records whether copper was already in the default group, so the finally block
        // removes it there only if this test added it.
        boolean inDefault = self.isExistInSelfGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
        // addSelfGroup returns the new plate id, which the final assertion checks against.
        int metals = self.addSelfGroup("有色");
        try {
            // The window is opened for the default group, so 有色 must start unticked.
            PbEditSelfGroupWindow edit = new PbEditSelfGroupWindow(activity, 0, PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1).build();
            edit.setSelfDataAndParam(new ArrayList<>(List.of(copper)), PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1);
            ViewGroup content = (ViewGroup) edit.getContentView();
            CheckBox metalsBox = (CheckBox) PbBankTransferTest.findByText(content.getChildAt(1), "有色");
            assertTrue(!metalsBox.isChecked());
            metalsBox.performClick();
            PbBankTransferTest.findByText(content, "+ 新建分组").performClick();
            // Tapping "+ 新建分组" opens the add window as a second popup, which is fetched from the
            // application shadow as the latest popup shown.
            PbAddSelfGroupWindow add = (PbAddSelfGroupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((EditText) ((ViewGroup) add.getContentView()).getChildAt(1)).setText("农产品");
            PbBankTransferTest.findByText(add.getContentView(), "确定").performClick();
            // Once 农产品 appears among the boxes, the tick placed on 有色 before the add must still
            // hold when confirm is clicked.
            assertTrue(PbBankTransferTest.findByText(content.getChildAt(1), "农产品") != null);
            content.getChildAt(3).performClick();
            assertTrue(self.isExistInSelfGroup(copper, metals));
        } finally {
            // The loop iterates over a copy because it deletes groups while walking them. Groups
            // are matched by name, which also catches 农产品, whose id was never captured.
            for (PbSelfGroup g : new ArrayList<>(self.getAllSelfGroupData())) {
                if ("有色".equals(g.mPlateName) || "农产品".equals(g.mPlateName)) {
                    self.deleteSelfGroup(g.mPlateId);
                }
            }
            if (!inDefault) {
                self.removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            }
        }
    }

    /** 自选's "+" tab, its new-group window cancelled, opens the window again when tapped again. */
    @Test
    public void plusTabTappedAgainAfterACancelOpensTheNewGroupWindowAgain() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = PbStockAndOptionPagesTest.openQuotePage();
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            TabLayout tabs = page.get().findViewById(R.id.pb_self_groups_tab_layout);
            // The "+" entry is taken to be the last tab.
            View plus = tabs.getTabAt(tabs.getTabCount() - 1).view;
            plus.performClick();
            PbAddSelfGroupWindow first = (PbAddSelfGroupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            PbBankTransferTest.findByText(first.getContentView(), "取消").performClick();
            plus.performClick();
            PbAddSelfGroupWindow again = (PbAddSelfGroupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Each getLatestPopupWindow call returns the newest popup, so the second tap must have
            // produced a different window that is showing; dismissWindow then closes it before
            // cleanup.
            assertTrue(again != first && again.isShowing());
            again.dismissWindow();
        } finally {
            if (page != null) {
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }
    /** 自选's long-press menu, 切换主力 on 螺纹2701: the dialog names the main contract (螺纹2701, the group's own). */
    @Test
    public void switchToMainNamesTheMainContract() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbCodeInfo rebar = new PbCodeInfo(2000, "rb2701");
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = PbStockAndOptionPagesTest.openQuotePage();
            PbNewSelfDataManager.getInstance().addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, new ArrayList<>(List.of(rebar)));
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            ListView rows = page.get().findViewById(R.id.lv_pb_mystock_listview);
            int row = 1; // under the pull-to-refresh header
            // The walk starts at row 1 and stops at the first row whose ContractID is rb2701.
            while (!"rb2701".equals(((PbNameTableItem) rows.getItemAtPosition(row)).ContractID)) {
                row++;
            }
            // The long-click listener is called directly with a null view and with the row as both
            // position and id, so no touch handling is involved.
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            PbBankTransferTest.findByText(menu, "切换主力").performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
            // The dialog's txt_msg text must match the whole sentence exactly, including the
            // full-width parentheses.
            assertEquals("主力合约（螺纹2701）已存在。是否删除当前合约（螺纹2701）？", message.getText().toString());
        } finally {
            if (page != null) {
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbNewSelfDataManager.getInstance().removeContractInGroup(rebar, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }

    /** 自选's groups of one contract each: a sort of the second, cancelled, shows the second group's contract again. */
    @Test
    public void cancelledSortShowsTheGroupsOwnContracts() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        ActivityController<PbBaseMainActivity> page = null;
        // This holds the two new plate ids. Finally deletes only ids above PLATE_ID_DEFAULT_SELF,
        // so the default group is never removed here.
        int[] plates = new int[2];
        try {
            page = PbStockAndOptionPagesTest.openQuotePage();
            plates[0] = self.addSelfGroup("有色");
            self.addToSelf(plates[0], -1, null, new ArrayList<>(List.of(new PbCodeInfo(2000, "cu2701"))));
            plates[1] = self.addSelfGroup("农产品");
            self.addToSelf(plates[1], -1, null, new ArrayList<>(List.of(new PbCodeInfo(2001, "m2701"))));
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            TabLayout tabs = page.get().findViewById(R.id.pb_self_groups_tab_layout);
            ListView rows = page.get().findViewById(R.id.lv_pb_mystock_listview);
            // The loop climbs from the list through its parents until it reaches a view that
            // contains hv_head, the 自选 page that holds the header row.
            View selfPage = rows;
            while (selfPage.findViewById(R.id.hv_head) == null) {
                selfPage = (View) selfPage.getParent();
            }
            // For each group, the loop selects its tab, taps 最新 to sort, then taps 取消排序 wherever
            // it appears in the window. The second group is left showing at the end.
            for (String group : new String[]{"有色", "农产品"}) {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    if (PbBankTransferTest.findByText(tabs.getTabAt(i).view, group) != null) {
                        tabs.getTabAt(i).view.performClick();
                    }
                }
                ShadowLooper.idleMainLooper();
                PbBankTransferTest.findByText(selfPage.findViewById(R.id.hv_head), "最新").performClick();
                ShadowLooper.idleMainLooper();
                PbBankTransferTest.findByText(page.get().getWindow().getDecorView(), "取消排序").performClick();
                ShadowLooper.idleMainLooper();
            }
            assertEquals(2, rows.getAdapter().getCount()); // under the pull-to-refresh header
            // After the cancel, the single data row must be the second group's own m2701 and not a
            // row carried over from the first group.
            assertEquals("m2701", ((PbNameTableItem) rows.getItemAtPosition(1)).ContractID);
        } finally {
            // leaveOnSelfStock takes the page, status and top id and restores them.
            PbStockAndOptionPagesTest.leaveOnSelfStock(page, status, top);
            for (int plate : plates) {
                if (plate > PbSelfGroup.PLATE_ID_DEFAULT_SELF) {
                    self.deleteSelfGroup(plate);
                }
            }
        }
    }

    /**
     * 自选's headers, each tapped once (falling): the rows rank by the figure they show. 涨跌: no change (豆粕2701 at its
     * settlement) before a fall (浦发银行沽12月1000's -0.0050); 成交量: 上证指数's 1.00万 before 浦发银行's 350.
     */
    @Test
    public void headersRankByTheFiguresShown() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ArrayList<PbCodeInfo> contracts = new ArrayList<>();
        // Only contracts not already in 自选 are collected, so the finally block removes exactly the
        // ones this test added to the default group.
        for (PbCodeInfo c : List.of(new PbCodeInfo(2001, "m2701"), new PbCodeInfo(9000, "10006002"), new PbCodeInfo(1000, "000001"), new PbCodeInfo(1000, "600000"))) {
            if (!PbNewSelfDataManager.getInstance().isExistInSelf(c.ContractID, c.MarketID)) {
                contracts.add(c);
            }
        }
        ActivityController<PbBaseMainActivity> page = null;
        // The current m2701 quote is read into meal before the tick is pushed, so finally can push
        // back the price that getPriceByFieldNo(5, meal) reads from it.
        PbStockRecord meal = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(meal, (short) 2001, "m2701", 0);
        try {
            PbHQService.pushTick((short) 2001, "m2701", 2886, 0); // at its settlement: no change
            page = PbStockAndOptionPagesTest.openQuotePage();
            PbNewSelfDataManager.getInstance().addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, contracts);
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            ListView rows = page.get().findViewById(R.id.lv_pb_mystock_listview);
            View self = rows;
            while (self.findViewById(R.id.hv_head) == null) {
                self = (View) self.getParent();
            }
            for (String title : new String[]{"涨跌", "成交量"}) {
                View header = PbBankTransferTest.findByText(self.findViewById(R.id.hv_head), title);
                // The header's index within its parent is reused as the child index inside each
                // row's hv_item, so each row is read in the same column.
                int column = ((ViewGroup) header.getParent()).indexOfChild(header);
                header.performClick(); // falling
                ShadowLooper.idleMainLooper();
                // A count above 4 means the pull-to-refresh header plus at least four data rows.
                assertTrue(rows.getAdapter().getCount() > 4);
                // last starts at Double.MAX_VALUE and each row's value must be no greater than the
                // previous one, so the rows must fall or stay equal.
                double last = Double.MAX_VALUE;
                for (int i = 1; i < rows.getAdapter().getCount(); i++) { // under the pull-to-refresh header
                    View row = rows.getAdapter().getView(i, null, rows);
                    String shown = ((TextView) ((ViewGroup) row.findViewById(R.id.hv_item)).getChildAt(column)).getText().toString();
                    // A trailing 万 is stripped and the number scaled by 10000: "1.00万" gives 10000
                    // and "350" gives 350, so 10000 before 350 passes. For 涨跌, 0 comes before
                    // -0.0050.
                    double value = PbSTD.StringToDouble(shown.replace("万", "")) * (shown.endsWith("万") ? 10000 : 1);
                    assertTrue(title + " " + shown + " after " + last, value <= last);
                    last = value;
                }
            }
        } finally {
            PbStockAndOptionPagesTest.leaveOnSelfStock(page, status, top);
            for (PbCodeInfo c : contracts) {
                PbNewSelfDataManager.getInstance().removeContractInGroup(c, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            }
            // This pushes m2701 back to the price saved before the test so the shared quote data
            // is left as found.
            PbHQService.pushTick((short) 2001, "m2701", PbViewTools.getPriceByFieldNo(5, meal), 0);
        }
    }
}
