package com.dradevik.hwqh;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.ui.common.ZenbeniaContentProvider;
import com.zenbenia.ui.login.EsCompanyListActivity;
import com.zenbenia.ui.login.EsLoginActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.stub.news.EsNewsServer;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in Robolectric from its launcher activity, follows the screens
 * that open, agrees to each dialog, visits the main screen's tabs, saves a PNG of each under target/screens/
 * and prints its visible text (and each change of it while a screen works; for a web page, the text served at
 * its address).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final File dir = new File("target/screens");
    private int count;
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // the device's media player, which the app's sounds play on (each a tenth of a second here)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // the manifest's provider, which a device creates as the app starts
        Robolectric.setupContentProvider(ZenbeniaContentProvider.class, "com.dradevik.hwqh.zenbenia");
        // the news server stand-in on a loopback port, and the setting that points the app at it
        EsNewsServer news = new EsNewsServer(0);
        news.start();
        EsWebApi.setNewsServer(news.getUrl());
        // the galrero servers' stand-in on a loopback port, and the settings that point the app at it
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Dialog seen = null;
        for (int screens = 0; next != null && next.getComponent() != null && screens < 10; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            String name = cls.getSimpleName();
            save(name, activity.getWindow().getDecorView());
            String text = text(activity.getWindow().getDecorView());
            next = null;
            for (int quiet = 0; next == null && quiet < 30; ) {
                if (looper.isIdle()) {
                    quiet++;
                    Thread.sleep(100);
                } else {
                    looper.runOneTask();
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && dialog != seen) {
                    seen = dialog;
                    settle(dialog.getWindow().getDecorView());
                    save(name + "-dialog", dialog.getWindow().getDecorView());
                    View confirm = dialog.findViewById(R.id.es_custom_toast_dialog_tv_confirm);
                    if (confirm != null) {
                        confirm.performClick();
                    }
                }
                agreeToGalreroStart(activity);
                startServices();
                String now = text(activity.getWindow().getDecorView());
                if (!now.equals(text)) {
                    System.out.print("  -> " + now.trim().replace("\n", " | ") + "\n");
                    text = now;
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (activity instanceof MainActivity) {
                showTabs((MainActivity) activity);
                // the home page's online-hall button, called as Dart calls it, leads into the galrero part
                MainActivityTest.callHome("jumpToHall", null);
                for (int i = 0; i < 100 && next == null; i++) {
                    Thread.sleep(20);
                    looper.idle();
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
        }
    }

    /** Creates and starts each service that the app starts, as a device does (the zenbenia part's connection watcher). */
    private static void startServices() throws ClassNotFoundException {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
        }
    }

    /** The galrero start's own steps: agrees to its privacy screen, picks a futures company, allows the permissions it asks for. */
    private void agreeToGalreroStart(Activity activity) throws IOException {
        View agree = activity.findViewById(R.id.btn_agree);
        if (agree != null && agree.isShown() && agree.isEnabled()) {
            save(activity.getClass().getSimpleName() + "-privacy", activity.getWindow().getDecorView());
            agree.performClick();
        }
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        if (chooser != null && chooser.getComponent() != null && PbJgChooseActivity.class.getName().equals(chooser.getComponent().getClassName())) {
            // the futures-company chooser, opened for a result: the first company is picked
            shadowOf(activity).getNextStartedActivity();
            Activity choose = Robolectric.buildActivity(PbJgChooseActivity.class, chooser).setup().visible().get();
            save("PbJgChooseActivity", choose.getWindow().getDecorView());
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(activity).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            Intent request = shadowOf(activity).peekNextStartedActivity();
            if (request != null && request.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity(); // the system's permission prompt, answered here
            }
            System.out.print("  -> allowed " + String.join(", ", asked.requestedPermissions) + "\n");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]); // each PERMISSION_GRANTED (0)
        }
    }

    private void showTabs(MainActivity main) throws IOException, InterruptedException, ClassNotFoundException {
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle(main.getWindow().getDecorView());
            if (!tabs.getChildAt(i).isSelected()) {
                // the Trade tab with no account hands over to the quotes: log in first, as a user does
                logIn(main);
                tabs.getChildAt(i).performClick();
                settle(main.getWindow().getDecorView());
            }
            save("MainActivity-" + ((TextView) tabs.getChildAt(i)).getText(), main.getWindow().getDecorView());
        }
    }

    /**
     * Logs in to the data file's account (company ZB, user 10001) from the Settings tab's login key: the first
     * company of the list, the user and password typed, the statement agreed to.
     */
    private void logIn(MainActivity main) throws IOException, InterruptedException, ClassNotFoundException {
        MainActivityTest.openTab(main, 7);
        main.findViewById(R.id.es_fragment_login_tv_login).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<EsLoginActivity> controller = Robolectric.buildActivity(EsLoginActivity.class, start).setup().visible();
        EsLoginActivity login = controller.get();
        login.findViewById(R.id.rl_choose_site).performClick();
        Intent choose = shadowOf(login).getNextStartedActivity();
        EsCompanyListActivity companies = Robolectric.buildActivity(EsCompanyListActivity.class, choose).setup().visible().get();
        settle(companies.getWindow().getDecorView());
        ((RecyclerView) companies.findViewById(R.id.es_activity_site_list_rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(login).receiveResult(choose, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        ((TextView) login.findViewById(R.id.et_login_user_no)).setText("10001");
        ((TextView) login.findViewById(R.id.et_login_password)).setText("111111");
        login.findViewById(R.id.ll_notice_check).performClick();
        settle(login.getWindow().getDecorView());
        save("EsLoginActivity", login.getWindow().getDecorView());
        // the login first asks for the phone and location permissions, then for the overlay setting: each allowed
        for (int tries = 0; tries < 3 && EsLoginAccountData.getInstance().getCurrentAccount() == null; tries++) {
            login.findViewById(R.id.tv_login).performClick();
            settle(login.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View allow = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.ed_base_custom_dialog_setting) : null;
            if (allow != null) {
                save("EsLoginActivity-dialog", dialog.getWindow().getDecorView());
                allow.performClick();
                Intent settings = shadowOf(login).getNextStartedActivity();
                ShadowSettings.setCanDrawOverlays(settings != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction()));
                agreeToGalreroStart(login);
            }
        }
        // the login closes once the account is in
        controller.pause().stop().destroy();
        // a page that the login goes on to (the Options tab, once shown, opens its strategy order) is shown, then left
        for (Intent opened; (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class), opened).setup().visible().get();
            settle(page.getWindow().getDecorView());
            save(page.getClass().getSimpleName(), page.getWindow().getDecorView());
            page.onBackPressed();
        }
        settle(main.getWindow().getDecorView());
    }

    /**
     * Runs the main looper, its clock going on as a device's does, until the view is laid out and its text has
     * stayed the same for half a second.
     */
    private static void settle(View view) throws InterruptedException {
        String text = null;
        for (int quiet = 0, round = 0; quiet < 5 && round < 50; round++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            String now = text(view);
            quiet = now.equals(text) && view.getWidth() > 0 ? quiet + 1 : 0;
            text = now;
            Thread.sleep(100);
        }
    }

    private void save(String name, View view) throws IOException {
        String file = String.format("%02d-%s.png", ++count, name);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.print("== " + file + "\n" + text(view) + page(view));
    }

    /**
     * The web pages of a screen, which Robolectric's WebView neither draws nor runs: the address each
     * loaded and the text of the page served there.
     */
    private static String page(View view) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (url != null) {
            text.append("  web page ").append(url).append('\n');
            try (InputStream in = new URL(url.replaceFirst("#.*", "")).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String line : html.replaceAll("(?s)<(head|script|style)\\b.*?</\\1>|<!--.*?-->", "")
                        .replaceAll("</?(span|b|i|em|strong)\\b[^>]*>", "").replaceAll("<[^>]*>", "\n")
                        .replace("&nbsp;", " ").split("\n")) {
                    if (!line.trim().isEmpty()) {
                        text.append("    ").append(line.trim()).append('\n');
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(page(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
