/*
 * Robolectric tests of the start screen. On a first run it shows the privacy dialog; after the
 * user agrees, it shows loading progress, then the data file's notice, then starts MainActivity.
 * Values stored through EsSPHelper decide which dialogs appear: the privacy-confirmed flag and the
 * id of the last notice shown. Tests set these before building the activity. Tests that read
 * served pages start a news server on a loopback port and point EsWebApi at it.
 */
package com.dradevik.hwqh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradevik.hwqh.view.PrivacyDialog;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.stub.news.EsNewsServer;
import com.zenbenia.ui.common.activity.EsDisclaimerActivity;
import com.zenbenia.ui.common.activity.EsPrivacyActivity;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.common.setting.about.EsUploadDailyActivity;
import com.zenbenia.ui.quote.kline.KLineActivityTest;
import com.zenbenia.ui.util.EsSPHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The application context is used for every EsSPHelper read and write. Robolectric creates a
     * new application for each test, so stored values do not carry over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void agreedStartRunsTheEngineStartThenTheNoticeThenTheMainPage() {
        // No privacy flag is set, so the privacy dialog is the latest dialog right after setup.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        privacy.findViewById(R.id.es_custom_toast_dialog_tv_confirm).performClick();
        // Idling lets the start, agreed to by the click, move on to loading and the notice.
        ShadowLooper.idleMainLooper();

        TextView progress = activity.findViewById(R.id.tv_start_loading);
        assertEquals(activity.getString(R.string.start_loading_his_init), progress.getText().toString());
        // the data file's notice, of type 'T', shows in a dialog and is stored as shown
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice is a separate dialog from the privacy one.
        assertNotSame(privacy, notice);
        assertEquals("行情与交易服务已接入。",
                ((TextView) notice.findViewById(R.id.es_custom_toast_dialog_tv_content)).getText().toString());
        // The notice's id, 1, is stored; aNoticeShownBeforeIsNotShownAgain stores this same value
        // to skip the notice.
        assertEquals(1L, EsSPHelper.getNoticeId(context));
        notice.findViewById(R.id.es_custom_toast_dialog_tv_confirm).performClick();
        // MainActivity is started only when the notice's confirm is clicked.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A started app's notice reads on its white card, in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNoticeReadsInBothSkins() {
        // The block runs once in each skin. Each run sets the stored values itself, so the two
        // runs begin the same way.
        KLineActivityTest.inBothSkins(() -> {
            EsSPHelper.setPrivacyConfirm(context, true);
            EsSPHelper.setNoticeId(context, 0L); // not shown yet
            ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
            ShadowLooper.idleMainLooper();
            Dialog notice = ShadowDialog.getLatestDialog();
            for (int text : new int[]{R.id.es_custom_toast_dialog_tv_title, R.id.es_custom_toast_dialog_tv_content,
                    R.id.es_custom_toast_dialog_tv_confirm}) {
                // The title, content and confirm views are each checked against the fill behind
                // them.
                PbMarketDetailTest.assertReadsOnItsFill(notice.findViewById(text));
            }
            // Destroying the start keeps the first skin's activity from affecting the second run.
            start.destroy();
        });
    }

    @Test
    public void aNoticeShownBeforeIsNotShownAgain() {
        EsSPHelper.setPrivacyConfirm(context, true);
        // The stored id equals the data file's notice id, so after idling the start goes straight
        // to MainActivity with no notice.
        EsSPHelper.setNoticeId(context, 1L);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text served at the address that the screen's web view loaded (Robolectric's WebView shows none). */
    private static String page(Activity screen, int webView) throws IOException {
        // If the view loaded nothing, url is null and new URL throws MalformedURLException, an
        // IOException. The whole body is read as UTF-8.
        String url = shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void thePrivacyDialogsLinksOpenTheDisclaimerAndThePrivacyStatementWithTheirText() throws IOException {
        // the news server stand-in and its setting, as the start command starts them
        EsNewsServer news = new EsNewsServer(0);
        news.start();
        EsWebApi.setNewsServer(news.getUrl());
        // what the manifest's provider does as the app starts: the zenbenia part opens its pages from this app
        Zenbenia.attachBaseContext(context);
        try {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            TextView content = privacy.findViewById(R.id.es_custom_toast_dialog_tv_content);
            ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
            // The test expects the disclaimer to be the first clickable span in the dialog's text
            // and the statement the second.
            links[0].onClick(content);
            Intent disclaimer = shadowOf(activity).getNextStartedActivity();
            assertEquals(EsDisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
            assertTrue(page(Robolectric.buildActivity(EsDisclaimerActivity.class, disclaimer).setup().get(),
                    R.id.es_activity_disclaimer_webview).contains("<h3>Disclaimer and risk disclosure</h3>"));
            links[1].onClick(content);
            Intent statement = shadowOf(activity).getNextStartedActivity();
            assertEquals(EsPrivacyActivity.class.getName(), statement.getComponent().getClassName());
            assertTrue(page(Robolectric.buildActivity(EsPrivacyActivity.class, statement).setup().get(),
                    R.id.es_activity_privacy_webview).contains("<h3>Privacy statement</h3>"));
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            news.stop();
        }
    }

    @Test
    public void theStartGivesTheEngineTheAppsPackageNumberWhichAboutShows() {
        // With privacy already confirmed, setup alone, without idling, is enough for the engine to
        // have the version and package that the About screen reads.
        EsSPHelper.setPrivacyConfirm(context, true);
        Robolectric.buildActivity(StartActivity.class).setup();
        Activity about = Robolectric.buildActivity(EsUploadDailyActivity.class).setup().get();
        assertEquals("Version 1.0, package hwqh",
                ((TextView) about.findViewById(R.id.es_activity_simple_list_tv_header)).getText().toString());
    }

    @Test
    public void aQuoteErrorShowsTheErrorDialogWithItsCode() {
        EsSPHelper.setPrivacyConfirm(context, true);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The server error carries code -7, and the dialog title must end with that code in
        // brackets, "(-7)".
        EventBus.getDefault().post(new QuoteEvent(4).setSrvError(-7, "refused"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.es_custom_toast_dialog_tv_title);
        assertTrue(title.getText().toString().endsWith("(-7)"));
    }

    /** The privacy statement, read through the privacy dialog's link and agreed there, leads back to the dialog, whose agree starts the app. */
    @Test
    public void aStatementAgreedFromThePrivacyDialogLeadsBackToIt() {
        // This is needed so the statement page can be opened from the dialog's link.
        Zenbenia.attachBaseContext(context);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.es_custom_toast_dialog_tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[1].onClick(content);
        EsPrivacyActivity statement = Robolectric.buildActivity(EsPrivacyActivity.class,
                shadowOf(start.get()).getNextStartedActivity()).setup().get();
        // Agreeing on the statement starts an intent back to the start. newIntent gives it to the
        // same start activity instead of building a new one.
        statement.findViewById(R.id.es_activity_privacy_tv_agree).performClick();
        start.newIntent(shadowOf(statement).getNextStartedActivity());
        // The privacy dialog must still be up and the start not finishing, so the agree is still
        // asked for.
        assertTrue(privacy.isShowing() && !start.get().isFinishing());
        privacy.findViewById(R.id.es_custom_toast_dialog_tv_confirm).performClick();
        // The privacy flag is stored only by the dialog's own confirm.
        assertTrue(EsSPHelper.getPrivacyConfirm(context));
    }

    /** A tap on the start's ad, with the quote account kept, opens the ad's page; back from it, the start goes on. */
    @Test
    public void aTapOnTheAdOpensItsPageAndTheStartGoesOnAfterIt() {
        EsSPHelper.setPrivacyConfirm(context, true);
        // Notice id 1 skips the notice. The stored user, password and ad url set up the case with
        // a kept account and an ad.
        EsSPHelper.setNoticeId(context, 1L);
        EsSPHelper.getSP(context).edit().putString("EstarLoginUserNo", "13800000001")
                .putString("EstarLoginPassword", "888888").putString("FADUrl", "https://ad.example/1").apply();
        // tapped while the engine's start still runs
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).create();
        // Only create() has run, so the tap happens while the start is still in progress.
        start.get().findViewById(R.id.rl_loading_main).performClick();
        ShadowLooper.idleMainLooper();
        Intent ad = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("https://ad.example/1", ad.getStringExtra("url"));
        // A canceled result with no data is what returning from the page gives; the start must
        // then go on to MainActivity.
        shadowOf(start.get()).receiveResult(ad, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The back key on the privacy dialog leaves it up to answer, rather than an empty start that goes nowhere. */
    @Test
    public void theBackKeyLeavesThePrivacyDialogToAnswer() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The back key is sent to the dialog itself, and it must stay showing.
        privacy.onBackPressed();
        assertTrue(privacy.isShowing());
    }

    /** The back key on the start's notice leaves it up to confirm, rather than a start that never reaches the main page. */
    @Test
    public void theBackKeyLeavesTheNoticeToConfirm() {
        EsSPHelper.setPrivacyConfirm(context, true);
        Robolectric.buildActivity(StartActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice shows only after idling, since privacy was confirmed beforehand; back must
        // leave it showing.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
    }
}
