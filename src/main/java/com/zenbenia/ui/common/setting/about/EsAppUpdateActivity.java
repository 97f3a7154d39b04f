/*
 * Shows the update page. It reads the server's version info from the data layer and compares it
 * with the installed version. That one comparison decides both the new-version text and whether
 * the update button works. A tap hands the version and package number to the shared update manager
 * and starts the download.
 */
package com.zenbenia.ui.common.setting.about;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.VersionInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.EsAppUpdate;
import com.zenbenia.ui.util.EsUpdateManager;
import com.zenbenia.ui.util.EsWebUrlData;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * The app update page (EsUIApi.startAPPUpdateActivity): the installed version, the server's newest
 * version and what it brings; "update" downloads that version's package and installs it
 * (EsUpdateManager).
 */
public class EsAppUpdateActivity extends EsBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.es_app_update_activity;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_app_update_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_app_update_title));

        VersionInfo versionInfo = EsDataApi.getVersionUpdateInfo();
        final String newVersion = versionInfo.getCurVersion();
        String localVersion = EsUIApi.getVersion(this);
        // The result is used twice below. True shows the new version's title and enables the
        // button. False shows the already-newest text and leaves the button disabled, so a tap can
        // only start an update when the comparison offered one.
        boolean isVersionLower = EsAppUpdate.compareVersion(newVersion, localVersion);

        ((TextView) findViewById(R.id.es_app_update_tv_local_version))
                .setText(getString(R.string.es_app_update_local_version, localVersion));
        ((TextView) findViewById(R.id.es_app_update_tv_new_version)).setText(isVersionLower
                ? getString(R.string.es_cus_update_dialog_title, newVersion)
                : getString(R.string.es_app_update_newest));
        ((TextView) findViewById(R.id.es_app_update_tv_info)).setText(versionInfo.getUpdateInfo());

        Button update = findViewById(R.id.es_app_update_btn_update);
        update.setEnabled(isVersionLower);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is a shared instance. init must come before update, so that it holds
                // the application, version and package number for the download that update starts.
                // newVersion is final so this listener can capture it.
                EsUpdateManager manager = EsUpdateManager.getInstance();
                manager.init(getApplication(), newVersion, EsDataApi.getPackageNo());
                manager.update(EsWebUrlData.getAppDownloadUrl(EsAppUpdateActivity.this, newVersion));
            }
        });
    }
}
