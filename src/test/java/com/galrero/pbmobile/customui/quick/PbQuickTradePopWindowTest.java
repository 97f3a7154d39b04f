package com.galrero.pbmobile.customui.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J14: buying from the quick-trade bar opens the futures order page on the contract shown. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradePopWindowTest {

    @Test
    public void buyOpensTheOrderPageOfTheContractsTradeType() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // the page in front, as the app's entries report it (the trade opens from it)
        PbMobileApplication.initApp(activity);
        PbCodeInfo option = PbGlobalData.getInstance().getCurrentOption();
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, (short) 2000, "cu2701", 0);
        record.MarketID = 2000;
        record.ContractID = "cu2701";
        boolean[] dismissed = new boolean[1];

        PbQuickTradePopWindow bar = new PbQuickTradePopWindow(activity);
        bar.setIPData(new IPQuickTradeData() {
            public int getPageId() {
                return 801306;
            }

            public DialogInterface.OnDismissListener getDismissListener() {
                return dialog -> dismissed[0] = true;
            }

            public PbStockRecord getStockRecord() {
                return record;
            }

            public PbCodeInfo getCodeInfoForTrade() {
                return null;
            }
        });
        assertEquals(802301, PbQuickTradePopWindow.tradePageId(record));
        try {
            ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dismissed[0]);
            assertEquals("cu2701", PbGlobalData.getInstance().getCurrentOption().ContractID);
        } finally {
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(null);
            PbGlobalData.getInstance().setCurrentOption(option);
        }
    }
}
