package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.selfstock.view.PbAddSelfGroupWindow;
import com.galrero.pbmobile.selfstock.view.PbEditSelfGroupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J13 groups: a named group is added, and the group window files a contract into it. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfGroupWindowsTest {

    @Test
    public void addAGroupAndFileAContractIntoIt() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        self.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String[] confirmed = new String[1];
        PbAddSelfGroupWindow add = new PbAddSelfGroupWindow(activity);
        add.setConfirmListener(new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
            public void onConfirm(String name) {
                confirmed[0] = name;
            }

            public void onCancel() {
            }
        });
        ViewGroup root = (ViewGroup) add.getContentView();
        ((EditText) root.getChildAt(1)).setText("有色");
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        assertEquals("有色", confirmed[0]);
        int plate = -1;
        for (PbSelfGroup g : self.getAllSelfGroupData()) {
            if ("有色".equals(g.mPlateName)) {
                plate = g.mPlateId;
            }
        }
        assertTrue(plate > PbSelfGroup.PLATE_ID_DEFAULT_SELF);

        ArrayList<PbCodeInfo> contracts = new ArrayList<>();
        contracts.add(new PbCodeInfo(2000, "cu2701"));
        PbEditSelfGroupWindow edit = new PbEditSelfGroupWindow(activity, 0, plate, -1).build();
        edit.setSelfDataAndParam(contracts, plate, -1);
        ViewGroup groups = (ViewGroup) ((ViewGroup) edit.getContentView()).getChildAt(1);
        for (int i = 0; i < groups.getChildCount(); i++) {
            CheckBox box = (CheckBox) groups.getChildAt(i);
            assertEquals("有色".contentEquals(box.getText()), box.isChecked());
        }
        View confirm = ((ViewGroup) edit.getContentView()).getChildAt(3);
        confirm.performClick();
        assertTrue(self.isExistInSelfGroup(contracts.get(0), plate));
        assertTrue(!self.isExistInSelfGroup(contracts.get(0), PbSelfGroup.PLATE_ID_DEFAULT_SELF));
        self.deleteSelfGroup(plate);
    }
}
