package com.dradevik.hwqh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dradevik.hwqh.view.PrivacyDialog;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.ui.common.setting.about.EsUploadDailyActivity;
import com.zenbenia.ui.util.EsSPHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void agreedStartRunsTheEngineStartThenTheNoticeThenTheMainPage() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        privacy.findViewById(R.id.es_custom_toast_dialog_tv_confirm).performClick();
        ShadowLooper.idleMainLooper();

        TextView progress = activity.findViewById(R.id.tv_start_loading);
        assertEquals(activity.getString(R.string.start_loading_his_init), progress.getText().toString());
        // the data file's notice, of type 'T', shows in a dialog and is stored as shown
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotSame(privacy, notice);
        assertEquals("行情与交易服务已接入。",
                ((TextView) notice.findViewById(R.id.es_custom_toast_dialog_tv_content)).getText().toString());
        assertEquals(1L, EsSPHelper.getNoticeId(context));
        notice.findViewById(R.id.es_custom_toast_dialog_tv_confirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNoticeShownBeforeIsNotShownAgain() {
        EsSPHelper.setPrivacyConfirm(context, true);
        EsSPHelper.setNoticeId(context, 1L);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrivacyDialogsDisclaimerLinkOpensTheDisclaimer() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.es_custom_toast_dialog_tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        assertEquals("com.zenbenia.ui.common.activity.EsDisclaimerActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartGivesTheEngineTheAppsPackageNumberWhichAboutShows() {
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
        EventBus.getDefault().post(new QuoteEvent(4).setSrvError(-7, "refused"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.es_custom_toast_dialog_tv_title);
        assertTrue(title.getText().toString().endsWith("(-7)"));
    }
}
