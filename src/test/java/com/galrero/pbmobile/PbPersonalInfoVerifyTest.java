/*
 * Drives the personal-info presenter with a view whose callbacks do nothing and a data manager
 * holding a name under key "308" and an id number under "310". Each attempt opens the verify
 * dialog, fills in its two fields and confirms. The outcome lands in the data manager's editeable
 * flags, which the test polls while running the main looper.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.galrero.pbmobile.trade.personalinfo.PbIPersonalInfoView;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J23: the details become editable only after the holder's name and id number match. */
@RunWith(RobolectricTestRunner.class)
public class PbPersonalInfoVerifyTest {

    /**
     * The view callbacks are not needed, since the assertions read the data manager's flags
     * directly.
     */
    private static final PbIPersonalInfoView NO_VIEW = new PbIPersonalInfoView() {
        @Override
        public void updateEditMode() {
        }

        @Override
        public void updateModifyBtn() {
        }

        @Override
        public void updateEditable() {
        }

        @Override
        public void updateSaveBtn() {
        }
    };

    private static void verify(Presenter presenter, String name, String id) throws InterruptedException {
        presenter.onModifyBtnClicked();
        // The latest dialog is the one the modify click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_idcard_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_idcard_num)).setText(id);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Sleeps 20 ms and runs the main looper on each round, for up to 10 s, so posted work can set
     * the flags; on timeout it returns quietly.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void detailsOpenForEditingOnlyForTheHolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalDataManager data = new PersonalDataManager();
        JSONObject record = new JSONObject();
        record.put("308", "张三");
        record.put("310", "110101199001011234");
        data.setPersonalData(record);
        Presenter presenter = new Presenter(activity, NO_VIEW, data, null, 802030, 802030, 0);

        // A wrong name with the right id makes the modify button clickable again, but the details
        // stay locked.
        verify(presenter, "李四", "110101199001011234");
        waitUntil(() -> data.editeable.isModifyBtnClickable);
        assertFalse(data.editeable.isEditable);

        // Both fields now match the record, so the details become editable and the presenter
        // enters editing mode.
        verify(presenter, "张三", "110101199001011234");
        waitUntil(() -> data.editeable.isEditable);
        assertTrue(data.editeable.isEditable);
        assertTrue(data.editeable.isInEditingMode);
    }
}
