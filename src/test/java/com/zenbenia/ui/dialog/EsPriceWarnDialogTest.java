/*
 * Builds the price-warning dialog on a plain activity for a quote contract, then touches the
 * ceiling field to bring up the price keyboard. It checks that the keys lie in rows below the
 * fields, types 2800 and confirms. The confirm listener copies its highest-price argument into an
 * array that the test asserts on.
 */
package com.zenbenia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The K-line's price-warning dialog: a touch on a price field opens the price keyboard under the fields,
 * its keys in rows, and the typed price is what the dialog confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class EsPriceWarnDialogTest {

    /**
     * Vertical position in window coordinates, so keys in different rows compare correctly even
     * when their parents differ, which getTop alone would not handle.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /**
     * Sends only a down event at (1, 1) inside the view. The test uses it on the price field and
     * on the confirm button instead of performClick.
     */
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void typesAPriceOnTheKeyboardUnderTheFields() {
        Zenbenia.attachBaseContext(RuntimeEnvironment.getApplication());
        EsDataApi.initDataAPI(RuntimeEnvironment.getApplication(), "test");
        EsDataApi.startUpDataAPI();
        Activity kline = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous listener hand the confirmed ceiling back to the
        // test.
        final String[] above = new String[1];
        EsPriceWarnDialog.build(kline).setContract(EsDataApi.getQuoteContract("DCE|F|M|2505"))
                .setBtnClick(new EsPriceWarnDialog.EsDialogClickListener() {
                    @Override
                    public void clickConfirm(Contract contract, double lastPrice, String rangeStr, String highest,
                                             String lowest, String increaseUp, String increaseDown) {
                        above[0] = highest;
                    }

                    @Override
                    public void clickCancel() {
                    }
                }).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        touch(dialog.findViewById(R.id.es_price_warn_et_price_ceiling));
        // Runs posted work so the keyboard is shown and laid out before any positions are read.
        ShadowLooper.idleMainLooper();

        View one = dialog.findViewById(R.id.button_trade_keyboard_key1);
        View two = dialog.findViewById(R.id.button_trade_keyboard_key2);
        View four = dialog.findViewById(R.id.button_trade_keyboard_key4);
        assertTrue(one.isShown());
        // 1 2 3 in a row, 4 under 1, and the fields above the keys
        assertEquals(top(one), top(two));
        assertTrue(two.getLeft() > one.getLeft() && top(four) > top(one));
        assertTrue(top(dialog.findViewById(R.id.es_price_warn_et_increase_down)) < top(one));

        // Keys 2, 8, 0, 0 type 2800, which the confirm must pass on as the highest price.
        for (int key : new int[]{R.id.button_trade_keyboard_key2, R.id.button_trade_keyboard_key8,
                R.id.button_trade_keyboard_key0, R.id.button_trade_keyboard_key0}) {
            dialog.findViewById(key).performClick();
        }
        // Done ends the keyboard entry before the confirm is touched.
        dialog.findViewById(R.id.ImageView_trade_keyboard_keyDone).performClick();
        touch(dialog.findViewById(R.id.ed_base_custom_dialog_confirm));
        assertEquals("2800", above[0]);
    }
}
