package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J13: the self-selected contracts of a group reach the multi-column view with their quotes. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfStockMultiColumnTest {

    @Test
    public void groupContractsShowWithTheirQuotesInTheMultiColumnView() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        self.init();
        int plate = PbSelfGroup.PLATE_ID_DEFAULT_SELF;
        ArrayList<PbCodeInfo> add = new ArrayList<>();
        add.add(new PbCodeInfo((short) 2000, "cu2701"));
        add.add(new PbCodeInfo((short) 2000, "rb2701"));
        assertEquals(2, self.addToSelf(plate, -1, null, add));

        SelfStockDataManager data = new SelfStockDataManager(RuntimeEnvironment.getApplication());
        CountDownLatch reply = new CountDownLatch(1);
        PbHQListener listener = new PbHQListener() {
            @Override
            public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int moduleId, int reservId, int size, JSONObject d) {
                reply.countDown();
            }
        };
        PbHQController.getInstance().addHQListener(listener);
        try {
            List<BasicInfoBean> beans = data.getSelfStock(plate);
            assertEquals(2, beans.size());
            assertTrue(data.requestHQPush() > 0);
            assertTrue(reply.await(10, TimeUnit.SECONDS));
            data.updateItemPush(0);
            assertEquals("cu2701", beans.get(0).contractId);
            // the latest price as the engine holds it now (an earlier test may have ticked the contract)
            PbStockRecord copper = new PbStockRecord();
            assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
            assertEquals(PbViewTools.getStringByFieldID(copper, 5), beans.get(0).currentPrice);
        } finally {
            PbHQController.getInstance().removeHQListener(listener);
            self.removeContractInGroup(add.get(0), plate);
            self.removeContractInGroup(add.get(1), plate);
        }
    }
}
