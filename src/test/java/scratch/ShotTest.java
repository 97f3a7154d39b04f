package scratch;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.quote.kline.KLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void tactic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.zenbenia.ui.quote.option.EsOptionFragment option = new com.zenbenia.ui.quote.option.EsOptionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, option).commitNow();
        ShadowLooper.idleMainLooper();
        shot(host.getWindow().getDecorView(), "option_t");
        option.getView().findViewById(R.id.toolbar_right_second).performClick();
        android.app.Dialog tactics = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) tactics.findViewById(R.id.es_tatic_list_dialog_ll_list)).getChildAt(2).performClick();
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        android.app.Activity order = Robolectric.buildActivity(com.zenbenia.ui.quote.option.EsTacticOrderActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 50; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        shot(order.getWindow().getDecorView(), "tactic");
    }

    @Test
    public void shots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ShadowLooper.idleMainLooper();
        List<Contract> contracts = new ArrayList<>();
        contracts.add(EsDataApi.getContract("SHFE|F|CU|2501"));
        EsUIApi.startEsKLineActivity(0, contracts);
        KLineActivity a = Robolectric.buildActivity(KLineActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.es_kline_nav_button_kline).performClick();
        ShadowLooper.idleMainLooper();
        shot(a.getWindow().getDecorView(), "kline_day");
        a.findViewById(R.id.es_kline_nav_button_min).performClick();
        ShadowLooper.idleMainLooper();
        shot(a.getWindow().getDecorView(), "kline_min");
        a.findViewById(R.id.es_kline_nav_button_pannel).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.es_kline_pannel_view_tv_match_detail).performClick();
        ShadowLooper.idleMainLooper();
        shot(a.getWindow().getDecorView(), "kline_pannel");
        a.findViewById(R.id.es_kline_nav_button_news).performClick();
        for (int i = 0; i < 100; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        shot(a.getWindow().getDecorView(), "kline_news");
    }
}
