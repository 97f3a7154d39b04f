/*
 * Shows one checkbox per line shape from PbLineShapeManger and saves the ticks whenever the page
 * pauses. A box starts ticked when its type is among the types currently shown. checkBoxes is
 * filled in the same order as allShapes, so index i of one matches index i of the other, and
 * saveSelection relies on that pairing. After a save, a local broadcast tells listeners to reload
 * the shown shapes.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.line.PbLineShapeManger;
import com.galrero.pbmobile.customui.render.line.view.PbLineShapeEntity;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 画线工具自定义：勾选画线工具栏中显示的线型，离开页面时保存
 */
public class PbDrawLineShapeSettingActivity extends AppCompatActivity {
    /**
     * This list runs parallel to allShapes: checkBoxes.get(i) belongs to allShapes.get(i).
     */
    private final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private List<PbLineShapeEntity> allShapes;
    private PbLineShapeManger shapeManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.IDS_LINE_SHAPE_SETTING);
        shapeManger = new PbLineShapeManger();
        allShapes = shapeManger.getAllLineShapeList();
        // These are the types shown in the toolbar now. They are used only to set each box's
        // starting tick.
        int[] shown = shapeManger.getShowTypes();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = PbViewTools.dip2px(this, 12);
        content.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(this);
        tip.setText(R.string.IDS_LINE_SHAPE_SETTING_TIP);
        content.addView(tip);
        for (PbLineShapeEntity shape : allShapes) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(shape.name);
            boolean checked = false;
            // A shape starts ticked if its type equals any shown type.
            for (int type : shown) {
                if (type == shape.type) {
                    checked = true;
                    break;
                }
            }
            checkBox.setChecked(checked);
            checkBoxes.add(checkBox);
            content.addView(checkBox);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    /**
     * 勾选的线型按默认顺序保存，并通知画线窗口刷新；全部未勾选时不保存
     */
    public void saveSelection() {
        ArrayList<Integer> types = new ArrayList<>();
        // Types are collected in allShapes order, not in the order the user ticked them.
        for (int i = 0; i < allShapes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                types.add(allShapes.get(i).type);
            }
        }
        // With nothing ticked, the old setting stays and no broadcast is sent, so this page never
        // saves an empty toolbar.
        if (!types.isEmpty()) {
            shapeManger.saveShowTypes(types);
            // Only receivers registered on the local manager for this exact action string get the
            // change notice.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pb_draw_line_shape_setting_action"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, so one visit to the page can save more than once.
        saveSelection();
    }
}
