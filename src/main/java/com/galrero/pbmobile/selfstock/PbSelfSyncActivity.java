/*
 * Syncs self-selected contracts and groups between the device and the cloud. Requests go through
 * PbNewSelfDataManager, and this activity is passed in as the PbCloudSelfListener that receives
 * the results. Guest logins are offered the registration page instead. An upload first fetches the
 * last cloud backup details, shows them in a confirmation and only then uploads, while a download
 * is confirmed directly. After a successful download, leaving by the back arrow or the back key
 * returns RESULT_OK.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbkit.selfstock.PbCloudSelfListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;

public class PbSelfSyncActivity extends PbBaseActivity implements View.OnClickListener,PbCloudSelfListener {

    ImageView backButton;
    TextView titleView;
    ImageView uploadButton;
    ImageView downloadButton;
    /**
     * Set only in onSelfDownloadSuccess; it stays false after a failed download or an empty cloud.
     */
    boolean downloaded;

    @Override
    protected String getStatisticsTitle(){
        return getString(R.string.IDS_STATISTICS_SELF_SYNC);
    }

    @Override
    public void onPreCreated(){
        super.onPreCreated();
        // The layout must be set before initViews, which looks up its views.
        setContentView(R.layout.pb_self_sync_activity);
        initViews();
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_TongBuZiXuan);

        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        uploadButton = (ImageView)findViewById(R.id.iv_btn_upload_self);
        uploadButton.setOnClickListener(this);
        downloadButton = (ImageView)findViewById(R.id.tv_btn_download_self);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Compares against the stored buttons' IDs; these three buttons are the only views that
        // register this listener.
        if(viewID == backButton.getId()){
            setResultIfDownloaded();
            finish();
        }else if(viewID == uploadButton.getId()){
            // Both upload and download need a non-guest login; guests see the same dialog pointing
            // to the registration page.
            if (PbGlobalData.getInstance().isGuestLogin()) {
                new PbAlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("本操作需要先登录云认证，确认要前往认证登录页吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbRegisterManager.getInstance().showRegisterPage();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                // This does not upload yet: it only asks for the last backup details, and the
                // confirmation appears once onLastUploadTimeGet is called back.
                PbNewSelfDataManager.getInstance().getLastUploadTime(PbSelfSyncActivity.this);
            }
        }else if(viewID == downloadButton.getId()){
            if (PbGlobalData.getInstance().isGuestLogin()) {
                new PbAlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("本操作需要先登录云认证，确认要前往认证登录页吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbRegisterManager.getInstance().showRegisterPage();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                // A download replaces all local data, so the user confirms before
                // downloadCloudSelfToLocal is called.
                new PbAlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("本操作将下载所有云端自选合约、自选分组到本地，并覆盖所有本地数据，确认要继续吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调用接口下载云端数据到本地
                                PbNewSelfDataManager.getInstance().downloadCloudSelfToLocal(PbSelfSyncActivity.this);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super handles the back key, so it is in place when the activity
        // finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResultIfDownloaded();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setResultIfDownloaded() {
        if(downloaded){
            // Nothing is set when no download succeeded, so the activity's default result is left
            // unchanged.
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onLastUploadTimeGet(String lastBackupTimeStamp, String lastBackupDevice) {
        // The confirmation text includes the previous backup details when there are any.
        String msg = buildUploadMessage(lastBackupTimeStamp, lastBackupDevice);
        //弹窗提示，确认后上传
        new PbAlertDialog(PbSelfSyncActivity.this).builder()
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbNewSelfDataManager.getInstance().uploadLocalSelfToCloud(PbSelfSyncActivity.this);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private String buildUploadMessage(String lastBackupTimeStamp, String lastBackupDevice) {
        // A null or empty timestamp gives the plain warning, and the device is then ignored. With
        // timestamp T and device D, the suffix reads 云端最后备份时间为T由D设备上传.
        if(TextUtils.isEmpty(lastBackupTimeStamp)){
            //没有备份记录，弹窗普通提示
            return "本操作将上传所有本地自选合约、自选分组到云端，并覆盖所有云端数据，确认要继续吗？";
        }
        return String.format("本操作将上传所有本地自选合约、自选分组到云端，并覆盖所有云端数据，确认要继续吗？（云端最后备份时间为%s由%s设备上传）",lastBackupTimeStamp,lastBackupDevice);
    }

    @Override
    public void onSelfUploadSuccess() {
        PbSingleToast.makeText(this,"成功从本地上传自选合约",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelfUploadFail() {
        PbSingleToast.makeText(this,"同步自选合约失败",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelfDownloadSuccess() {
        // The flag is set before the toast so that a later back press returns RESULT_OK.
        downloaded = true;
        PbSingleToast.makeText(this,"成功从云端同步自选合约",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelfDownloadFail() {
        PbSingleToast.makeText(this,"下载自选合约失败",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelfAuthExpire() {
        // An expired authorisation is handled by the base activity's showAuthExpireDialog.
        showAuthExpireDialog();
    }

    @Override
    public void onSelfDownloadSuccessNoData() {
        // An empty cloud leaves downloaded false, so the caller gets no RESULT_OK.
        PbSingleToast.makeText(this,"云端为空",Toast.LENGTH_LONG).show();
    }
}
