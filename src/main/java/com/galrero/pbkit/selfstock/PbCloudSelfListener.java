package com.galrero.pbkit.selfstock;

/**
 * Outcome of syncing the self-stock groups with the cloud.
 */
public interface PbCloudSelfListener {
    void onSelfUploadSuccess();

    void onSelfUploadFail();

    void onSelfDownloadSuccess();

    void onSelfDownloadFail();

    void onSelfAuthExpire();

    void onSelfDownloadSuccessNoData();

    default void onLastUploadTimeGet(String lastBackupTimeStamp, String lastBackupDevice) {
    }
}
