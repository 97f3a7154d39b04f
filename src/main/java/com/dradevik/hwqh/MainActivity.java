/*
 * Main screen. onCreate makes sure one FlutterEngine is cached and adds a bottom tab only for each
 * tab fragment class found in the app. It then restores the previously shown tab after recreation
 * and runs the update check. Index i ties together TAB_FRAGMENTS[i], the tab name at i, mTabs[i]
 * and the fragment tag, which is the class name. selectTab is the one place tabs change: it hides
 * the current fragment and shows or creates the chosen one, so each visited fragment stays alive
 * while hidden. EventBus messages from the tab pages lead to selectTab and showPlates.
 */
package com.dradevik.hwqh;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dradevik.hwqh.view.HomeFlutterFragment;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.plate.PlateDataManager;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.dialog.EsCusUpdateDialog;
import com.zenbenia.ui.util.EsAppUpdate;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页面：底部标签切换首页(Flutter)、行情、资金、期权、交易、资讯、自选和设置
 */
@Route(path = "/estar/mainActivity")
public class MainActivity extends AppCompatActivity {

    /**
     * Key under which onCreate stores the engine in FlutterEngineCache, which is process-wide, so
     * a recreated activity finds the same engine.
     */
    public static final String ENGINE_ID = "my_engine_id";
    /**
     * Kept as its own constant so onEvent can find the trade tab's index (4) by string.
     */
    private static final String TAB_TRADE = "com.zenbenia.ui.trade.EsTradeFragment";
    // 各标签页的 Fragment，不在当前构建中的标签不显示
    private static final String[] TAB_FRAGMENTS = {
            HomeFlutterFragment.class.getName(),
            "com.zenbenia.ui.quote.EsQuoteFragment",
            "com.zenbenia.ui.quote.funds.EsFundsFragment",
            "com.zenbenia.ui.quote.option.EsOptionFragment",
            TAB_TRADE,
            "com.zenbenia.ui.common.news.EsNewsFragment",
            "com.zenbenia.ui.quote.favorite.EsFavoriteFragment",
            "com.zenbenia.ui.common.setting.EsSettingFragment"};

    /**
     * Parallel to TAB_FRAGMENTS; a slot stays null when that class is not in the build, and
     * selectTab ignores such an index.
     */
    private final TextView[] mTabs = new TextView[TAB_FRAGMENTS.length];
    /**
     * Stays -1 until the first selectTab, so the first switch hides nothing.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // HomeFlutterFragment 使用缓存的引擎
        if (FlutterEngineCache.getInstance().get(ENGINE_ID) == null) {
            FlutterEngineCache.getInstance().put(ENGINE_ID, new FlutterEngine(getApplicationContext()));
        }
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        // Read by the same index as TAB_FRAGMENTS, so the array needs a name at each of the eight
        // positions, in that order.
        String[] names = getResources().getStringArray(R.array.main_tabs);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            if (!isInBuild(TAB_FRAGMENTS[i])) {
                continue;
            }
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            // eight tabs share a phone's width: a name takes one line, at the size that fits it
            tab.setMaxLines(1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tab, 8, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text, getTheme()));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Width 0 with weight 1 gives each added tab an equal share of the bar, however many
            // tabs are in the build.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTabs[i] = tab;
        }
        // Registered here and unregistered in onDestroy, which also runs after the finish() below.
        EventBus.getDefault().register(this);
        // 重建时(如换肤)回到原来显示的标签
        int shown = 0;
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(TAB_FRAGMENTS[i]);
            // The last restored fragment that is not hidden wins. With none restored, the home tab
            // (0) is shown; its class is always present because it is referenced directly.
            shown = restored != null && !restored.isHidden() ? i : shown;
        }
        // After recreation mCurrentTab is still -1, so this only shows the chosen fragment; the
        // others were saved hidden and come back hidden.
        selectTab(shown);
        // 版本检查：低于底层版本时只能更新（只打开更新页面），新版本先显示更新内容，低于服务器版本时提示前往更新
        EsAppUpdate appUpdate = new EsAppUpdate(this);
        if (appUpdate.isNeedForceUpdate()) {
            EsUIApi.startAPPUpdateActivity();
            // A forced update leaves this screen: the update page opens and this activity closes.
            finish();
        } else if (!appUpdate.startFirstUpdate(new EsCusUpdateDialog.UpdateDialogListener() {
            @Override
            public void onUpdate() {
                // 与更新提示的确定一样，前往软件更新页面
                EsUIApi.startAPPUpdateActivity();
            }

            @Override
            public void onCancel() {
            }
        })) {
            // Runs only when startFirstUpdate returns false.
            appUpdate.startUpdate();
        }
    }

    private boolean isInBuild(String className) {
        try {
            // With false the class is only looked up and loaded; its static initializers do not
            // run.
            Class.forName(className, false, getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    void selectTab(int index) {
        // Selecting the shown tab, or a tab whose class is absent, does nothing; an index above 7
        // throws.
        if (index == mCurrentTab || mTabs[index] == null) {
            return;
        }
        String tag = TAB_FRAGMENTS[index];
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            // Fragments are found by tag rather than kept in fields, so lookups still work after
            // the fragment manager has recreated them.
            Fragment current = getSupportFragmentManager().findFragmentByTag(TAB_FRAGMENTS[mCurrentTab]);
            if (current != null) {
                transaction.hide(current);
            }
            mTabs[mCurrentTab].setSelected(false);
        }
        if (fragment == null) {
            // On the first visit the fragment factory creates the fragment from its class name,
            // and the tag lets later calls find it.
            fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), tag);
            transaction.add(R.id.main_content, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss(); // a K-line page over it may switch its tab after its state was saved
        mTabs[index].setSelected(true);
        mCurrentTab = index;
    }

    /**
     * 行情列表和K线页面的交易按钮(action 3)切换到交易标签，并把所带的合约经粘性事件(action 47)放到下单板；
     * 行情页的板块键(action 1)打开板块列表；行情、资金和交易页的设置键(action 2)打开设置；无账户的交易页(action 51)切到自选或行情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage event) {
        if (event.getAction() == 1) {
            showPlates();
        } else if (event.getAction() == 2) {
            // Settings is the last tab (7).
            selectTab(TAB_FRAGMENTS.length - 1);
        } else if (event.getAction() == 3) {
            if (event.getContent() != null) {
                // Sticky, so the trade page receives the contract even when it registers with
                // EventBus only after its tab is created.
                EventBus.getDefault().postSticky(new EsEventMessage(event.getSender(), 47, event.getContent()));
            }
            // EventBus hands on action 47 once this event is delivered: the tab opens after it, so a trade tab
            // that already exists shows the contract as it restores its board
            new Handler(Looper.getMainLooper()).post(() -> selectTab(Arrays.asList(TAB_FRAGMENTS).indexOf(TAB_TRADE)));
        } else if (event.getAction() == 51) {
            // 交易页无账户时离开：有自选去自选，否则去行情；交易页显示时发出，标签在其后切换(页面未因重建而关闭时)
            final int tab = "Favorite".equals(event.getContent()) ? 6 : 1;
            new Handler(Looper.getMainLooper()).post(() -> {
                // The runnable runs after this event returns, and by then the activity may be
                // gone.
                if (!isDestroyed()) {
                    selectTab(tab);
                }
            });
        }
    }

    /**
     * 有合约的板块供选择，选中的板块交给行情列表并显示行情页
     */
    private void showPlates() {
        // plates and names are filled together, so the dialog's which indexes both.
        final List<Plate> plates = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Plate plate : PlateDataManager.getInstance().getPlates()) {
            if (!EsDataApi.getContractOfPlate(plate).isEmpty()) {
                plates.add(plate);
                names.add(plate.getPlateName());
            }
        }
        // With no plate left, the dialog still opens, with no items.
        new AlertDialog.Builder(this).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EsQuoteListData.getInstance().setPlate(plates.get(which));
                selectTab(1); // 资金、期权页的板块键选中的板块也在行情页列出
                // once the list has laid out the new plate's rows, the rows it shows are subscribed (action 22)
                new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new EsEventMessage(0, 22, null)));
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
