/*
 * Drives the quick-trade price keyboard under Robolectric against a stub price source and checks
 * the price field. initPriceMode writes the default price-type label, and each type button
 * replaces it with its own label. Digit and point keys then build a typed number that replaces the
 * label.
 */
package com.galrero.pbmobile.customui.quick;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the quick-trade price keyboard puts the chosen price type, with its premium, or typed digits in the price field. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradePriceKeyBoardTest {

    @Test
    public void priceKeysChooseTypePremiumOrTypedPrice() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        EditText priceEdit = new EditText(activity);
        PbStockRecord record = new PbStockRecord();
        PbQuickTradePriceKeyBoard keyboard = new PbQuickTradePriceKeyBoard(activity);
        // The keyboard reads its step, stock record and target field through this stub, and every
        // assertion below reads that same EditText.
        keyboard.setInput(new PbQuickTradePriceKeyBoard.IPPriceData() {
            public float getMiniPriceStep() {
                return 10;
            }

            public PbStockRecord getStockRecord() {
                return record;
            }

            public EditText getPriceEdit() {
                return priceEdit;
            }
        });

        keyboard.initPriceMode();
        assertEquals("对手价", priceEdit.getText().toString());
        // Each type button overwrites the field with its own label rather than appending, so the
        // field holds one label at a time.
        keyboard.findViewById(R.id.btn_price_zuixinjia).performClick();
        assertEquals("最新价", priceEdit.getText().toString());
        keyboard.findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals("最新超一", priceEdit.getText().toString());

        // Typed keys replace the label left by the last type button: 7, point, 5 gives exactly 7.5
        // with no label text left over.
        keyboard.findViewById(R.id.btn_price_7).performClick();
        keyboard.findViewById(R.id.btn_price_point).performClick();
        keyboard.findViewById(R.id.btn_price_5).performClick();
        assertEquals("7.5", priceEdit.getText().toString());
    }
}
