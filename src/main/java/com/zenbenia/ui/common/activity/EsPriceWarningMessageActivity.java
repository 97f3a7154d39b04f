/*
 * Shows a price-alert screen that loops a chosen ringtone and vibrates until the user dismisses
 * the dialog or the configured warning time runs out. onCreate opens the dialog, prepares and
 * starts the sound, starts vibration, and posts a timed stop after getPriceWarningTime seconds.
 * Dismissing the dialog clears the stored price-warning data, stops sound and vibration, and
 * finishes. onDestroy removes the pending stop, releases the player and clears the data again. A
 * new intent replaces the dialog but does not restart the sound, and the Back key is swallowed.
 */
package com.zenbenia.ui.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.dialog.EsPriceWarningNoticeDialog;
import com.zenbenia.ui.util.EsTradeNotification;

import java.io.IOException;

public class EsPriceWarningMessageActivity extends Activity {

    private final static String TAG = "EsPriceWarningMessageActivity";

    /**
     * Bound to the main looper so the timed stop runs on the UI thread; onDestroy removes anything
     * still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    private EsPriceWarningNoticeDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_activity_price_warning_message);
        mMediaPlayer = new MediaPlayer();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        showDialog();
        startAlarmLoop(this);
        vibrate();

        // The setting is in seconds. For example, 30 gives a delay of 30000 ms before sound and
        // vibration are cut.
        int time = EsSPHelperProxy.getPriceWarningTime(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EsPriceWarningMessageActivity.this.stopAlarm();
                mVibrator.cancel();
            }
        }, time * 1000);
    }


    private void startAlarmLoop(Context context) {
        // 判断是否是静音模式
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sound starts only in normal ringer mode. In silent or vibrate mode the player is still
        // prepared but stays idle, while vibration follows its own setting.
        boolean playSound = (audioManager != null &&
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        final long finalStartAlarmTime = System.currentTimeMillis();
        final int time = EsSPHelperProxy.getPriceWarningTime(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);     //默认设置音频流为MUSIC

        AssetFileDescriptor file;

        // Values 0 to 10 pick a bundled clip, and any other value falls back to R.raw.ready.
        switch (EsSPHelperProxy.getPriceWarningRingtonType(this)) {
            case 0:
                file = context.getResources().openRawResourceFd(R.raw.ding);
                break;
            case 1:
                file = context.getResources().openRawResourceFd(R.raw.mildlyalarming);
                break;
            case 2:
                file = context.getResources().openRawResourceFd(R.raw.nassau);
                break;
            case 3:
                file = context.getResources().openRawResourceFd(R.raw.pixiedust);
                break;
            case 4:
                file = context.getResources().openRawResourceFd(R.raw.pizzicato);
                break;
            case 5:
                file = context.getResources().openRawResourceFd(R.raw.ring_classic_02);
                break;
            case 6:
                file = context.getResources().openRawResourceFd(R.raw.ring_digital_02);
                break;
            case 7:
                file = context.getResources().openRawResourceFd(R.raw.ring_synth_02);
                break;
            case 8:
                file = context.getResources().openRawResourceFd(R.raw.ring_synth_04);
                break;
            case 9:
                file = context.getResources().openRawResourceFd(R.raw.tada);
                break;
            case 10:
                file = context.getResources().openRawResourceFd(R.raw.tinkerbell);
                break;
            default:
                file = context.getResources().openRawResourceFd(R.raw.ready);
                break;
        }

        // Offset and length are passed because the raw-resource descriptor points into the
        // packaged file, not at a standalone clip. A failure is only logged, and the descriptor is
        // closed in finally either way.
        try {
            mMediaPlayer.setDataSource(
                    file.getFileDescriptor(),
                    file.getStartOffset(),
                    file.getLength());
            mMediaPlayer.prepare();
        } catch (IOException ex) {
            EsLog.d(TAG, ex.toString());
        } finally {
            try {
                file.close();
            } catch (IOException ex) {
                EsLog.d(TAG, ex.toString());
            }
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //如果当前时间与开始播放时间相差大于某个时间的时候,终止递归(系统设置的时间)
                if (System.currentTimeMillis() - finalStartAlarmTime < time * 1000) {
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        if (playSound && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    private void vibrate() {
        // 根据用户设置是否震动
        if (EsSPHelperProxy.getIsShake(this)) {
            // Repeat index 0 loops the pattern. On O and later every segment has amplitude 255, so
            // the motor runs steadily; before O the long[] form alternates 1 s wait and 1 s on.
            long pattern[] = { 1000, 1000, 1000, 1000 };
            int amplitude[] = { 255, 255, 255, 255 };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect oneShot = VibrationEffect.createWaveform(pattern,amplitude,0);
                mVibrator.vibrate(oneShot);
            } else {
                mVibrator.vibrate(pattern, 0);
            }
        }
    }


    /**
     * stop() followed by prepare() puts the player back in the prepared state so start() could be
     * called again. The null check covers a call after onDestroy has released it.
     */
    public void stopAlarm() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            try {
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timed stop so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mVibrator.cancel();
        EsTradeNotification.getInstance(getApplicationContext()).clearPriceWarningData();
    }

    private void showDialog() {
        mDialog = EsPriceWarningNoticeDialog.create(this);
        // Clears the alert data first, then stops sound and vibration, then finishes, which also
        // triggers the cleanup in onDestroy.
        mDialog.setCancelListener(new EsPriceWarningNoticeDialog.EsPriceWarningNoticeDialogListener() {
            @Override
            public void onCancel() {
                EsTradeNotification
                        .getInstance(getApplicationContext())
                        .clearPriceWarningData();
                Vibrator vibrator =
                        (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(new long[] {1}, -1);
                stopAlarm();
                mVibrator.cancel();
                finish();
            }
        });
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old dialog is dismissed first so only one is on screen, then showDialog replaces
        // mDialog with a fresh one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        showDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the dialog is the only way out of the alarm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
