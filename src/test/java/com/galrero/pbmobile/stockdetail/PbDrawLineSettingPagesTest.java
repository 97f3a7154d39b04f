/*
 * Checks the two draw-line settings pages against shared state: one line is saved for the copper
 * contract, then the manager page must list it in a single row and remove it when that row's
 * button is clicked. After that, the shape-tool page's checkboxes are changed and pausing the page
 * must leave exactly the checked shape types saved. Both the saved lines and the shown shapes
 * outlive the test, so the shown types are captured first and put back in the @After method.
 */
package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineShapeManger;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedList;

/** J10: the drawer's draw-line pages: the manager lists and deletes saved lines, the tool page picks the shapes shown. */
@RunWith(RobolectricTestRunner.class)
public class PbDrawLineSettingPagesTest {

    /**
     * Shape types that were shown before the test changed them; read at the start of the test and
     * saved again in restore().
     */
    private int[] shownShapes;

    /** The saved lines and the shapes shown are shared settings: put them back. */
    @After
    public void restore() {
        // Drops the line the test saved, so later tests start with no saved lines.
        PbLineDataManager.getInstance().clearLines();
        ArrayList<Integer> types = new ArrayList<>();
        for (int type : shownShapes) {
            types.add(type);
        }
        // Saving the captured types as a list puts back the shapes that were shown before the tool
        // page was changed.
        new PbLineShapeManger().saveShowTypes(types);
    }

    @Test
    public void managerListsSavedLinesAndDeletesThem_toolPageChoosesShapes() {
        // The kit is initialised and quotes started before getHQData is asked to fill the record.
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // Read before the tool page is opened, since pausing that page overwrites these types.
        shownShapes = new PbLineShapeManger().getShowTypes();
        PbStockRecord copper = new PbStockRecord();
        // The record must be filled for copper, because the manager row's text is taken from the
        // contract's name and code.
        assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
        // A type-4 line with one control point; the manager row is expected to name it 水平线.
        PbLineItem line = PbLineItem.createNewLine(4);
        PbPoint point = new PbPoint();
        point.date = 20261211;
        point.price = 72000000;
        line.addControlPoint(point);
        LinkedList<PbLineItem> lines = new LinkedList<>();
        lines.add(line);
        // Cleared first so the manager lists only this line and the row count is exactly one.
        PbLineDataManager.getInstance().clearLines();
        // Stored under the copper record and period 0, then written to local storage before the
        // manager page is built, because that page must list it.
        PbLineDataManager.getInstance().saveContractLinesToMap(copper, 0, lines);
        PbLineDataManager.getInstance().saveLinesDataToLocal(copper);

        PbDrawLineManagerActivity manager = Robolectric.buildActivity(PbDrawLineManagerActivity.class).setup().get();
        // The content view's first child is the list, and the list's first child holds one row per
        // saved line.
        ViewGroup list = (ViewGroup) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout rows = (LinearLayout) list.getChildAt(0);
        assertEquals(1, rows.getChildCount());
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        // The row's text gives the contract name, code and period, a line break, then the line's
        // shape name.
        assertEquals("沪铜2701(cu2701) 周期日K\n水平线", ((TextView) row.getChildAt(0)).getText().toString());
        ((Button) row.getChildAt(1)).performClick();
        // Clicking the row's button deletes the line: no digests remain, and the rows layout shows
        // the 暂无画线 placeholder in place of the row.
        assertTrue(manager.loadDigests().isEmpty());
        assertEquals("暂无画线", ((TextView) rows.getChildAt(0)).getText().toString());

        ActivityController<PbDrawLineShapeSettingActivity> tools = Robolectric.buildActivity(PbDrawLineShapeSettingActivity.class).setup();
        // The content view's first child holds the layout of shape checkboxes as its first child.
        LinearLayout boxes = (LinearLayout) ((ViewGroup) ((ViewGroup) tools.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // the first boxes are 直线, 射线, 线段: keep only 直线 and 水平线 checked
        for (int i = 1; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            box.setChecked("直线".contentEquals(box.getText()) || "水平线".contentEquals(box.getText()));
        }
        // Pausing is the step the test relies on to save the choices: with only 直线 and 水平线
        // checked, the saved types must be {1, 4}.
        tools.pause();
        assertArrayEquals(new int[]{1, 4}, new PbLineShapeManger().getShowTypes());
        // Runs any tasks still posted to the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
