/*
 * Turns trade events from the event bus (order, strategy-order and fill callbacks, and
 * price-monitor events) into short localized messages. Each message is shown one at a time in a
 * floating top window, with optional vibration and sound. The background event handlers pick a
 * formatter by action code; each formatter builds a string and posts MSG_ADD_NOTIFY to a
 * main-looper Handler. That handler keeps at most five pending messages, dropping the oldest, and
 * shows them 500 ms apart through MSG_SHOW_NOTIFY. One instance is shared through getInstance, and
 * startNotify must be called before any event is received. Vibration is throttled by a flag that a
 * delayed handler message resets.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderNotify;
import com.zenbenia.data.common.bean.MonitorStateData;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.activity.EsPriceWarningMessageActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.view.EsFixTextView;
import com.zenbenia.ui.view.EsIconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lazily created single instance. Event callbacks arrive on event-bus background threads, and they
 * reach the views only by posting to the main-looper handler.
 */
public class EsTradeNotification {

    private static final String TAG = "EsTradeNotification";

    /**
     * Created on the first getInstance call and then reused, together with the context given on
     * that first call.
     */
    private static EsTradeNotification mInstance = null;

    /**
     * Used for resources, preferences, system services and for starting the price warning
     * activity.
     */
    private Context mContext;

    /**
     * The single inflated notification view, reused for every message. Each show overwrites its
     * icon, color and text before the window helper displays it.
     */
    private View mView;

    private Vibrator mVibrator;

    /**
     * Vibration gate. vibrate clears it, and WINDOW_VIBRATE_GRANTED sets it back 3500 ms later, so
     * any vibration requested inside that window is skipped.
     */
    private boolean mbVibratingGranted = true;

    /**
     * Bound to the main looper, so queue handling, view updates and the vibration gate reset run
     * on the UI thread whichever thread posts.
     */
    private Handler mOrderHandler;

    private EsWindowManagerHelper mWindowManagerHelper;

    private EsIconTextView mTvImage;

    private EsFixTextView mTvNotification;

    /**
     * Shared between the configurable price warning ringtone loaded by initMediaPlayer and the
     * fixed trade sound loaded by initTradeMediaPlayer. initTradeMediaPlayer can set it to null,
     * so users check for null.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Replay counter kept in a one-element array so the anonymous completion listener in
     * initMediaPlayer can change it. startAlarm sets it to 2, which with that listener gives one
     * play and two replays.
     */
    final int times[] = {2};

    // message queue begin
    private final static int MSG_ADD_NOTIFY = 1000;
    /**
     * Takes one pending message from the queue and displays it.
     */
    private final static int MSG_SHOW_NOTIFY = 1001;
    /**
     * Sent with a delay after a vibration to re-enable vibrating.
     */
    private final static int WINDOW_VIBRATE_GRANTED = 2001;
    /**
     * Delay before the next vibration is allowed, used as the delay of WINDOW_VIBRATE_GRANTED.
     */
    private static final int M_MIN_INTERVAL_OF_VIBRATION = 3500; // ms

    /**
     * 通知延时时间,单位毫秒
     */
    private static final int DELAY_TIME_SHOW = 500;

    /**
     * 消息队列的最大容量
     */
    private static final int NOTIFY_LISE_SIZE = 5;

    /**
     * 消息队列
     */
    private BlockingQueue<TradeNotify> mMessageQueue;

    /**
     * One queued notification. Its type comes from the message's arg1, and the display step treats
     * any type other than 0 with the failure style.
     */
    private class TradeNotify {
        // type = 0 成功信息， type = 1 失败信息
        int type;
        String content;
    }
    // message queue end


    private final List<MonitorOrder> mPriceWarningData = new ArrayList<>();

    /**
     * Builds the window helper, the reusable view, the vibrator, the bounded queue and the
     * main-thread handler, then loads the price warning ringtone into the shared player.
     */
    private EsTradeNotification(Context context) {
        mContext = context;

        // The window helper gets its width and height from dimension resources plus a popup
        // animation style, and hosts mView as a top window.
        mWindowManagerHelper = EsWindowManagerHelper.getInstance(context,
                context.getResources().getDimensionPixelOffset(R.dimen.x1037),
                context.getResources().getDimensionPixelOffset(R.dimen.x126),
                R.style.es_popup_window_anim);
        mView = LayoutInflater.from(context).inflate(R.layout.es_view_notification_orderback, null);
        mTvImage = mView.findViewById(R.id.view_trade_notification_image);
        mTvNotification = mView.findViewById(R.id.view_trade_notification_feedback);

        EsIconTextView ivClose = mView.findViewById(R.id.view_trade_notification_close);
        // Closing removes only the window on screen. Messages still queued keep being shown by the
        // handler chain.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWindowManagerHelper.removeTopWindow();

            }
        });

        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Capacity is NOTIFY_LISE_SIZE (5). add throws on a full queue, which is why
        // MSG_ADD_NOTIFY frees a slot first and catches the exception.
        mMessageQueue = new LinkedBlockingQueue<>(NOTIFY_LISE_SIZE);

        // Every message is handled here on the main thread, even those posted from event-bus
        // background threads.
        mOrderHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_ADD_NOTIFY:
                    {
                        // A full queue loses its oldest entry. For example, if six messages arrive
                        // before any is shown, the first is dropped and messages two to six
                        // remain.
                        int size = mMessageQueue.size();
                        EsLog.d(TAG, "msg queue size = " + size);
                        if (size >= NOTIFY_LISE_SIZE) {
                            // 移除第一个
                            mMessageQueue.poll();
                        }

                        String content = (String) msg.obj;
                        TradeNotify notify = new TradeNotify();
                        notify.type = msg.arg1;
                        notify.content = content;
                        // The queue is bounded, so add can throw IllegalStateException; the
                        // exception is logged and the new message is lost.
                        try {
                            mMessageQueue.add(notify);
                        } catch (IllegalStateException e) {
                            EsLog.d(TAG, "MSG_ADD_NOTIFY", e);
                        }

                        // A show is started only when none is pending, so a burst of adds starts a
                        // single display chain instead of several at once.
                        if (!mOrderHandler.hasMessages(MSG_SHOW_NOTIFY)) {
                            mOrderHandler.sendEmptyMessage(MSG_SHOW_NOTIFY);
                        }
                    }
                        break;

                    case MSG_SHOW_NOTIFY:
                    {
                        // 取出下一条通知
                        TradeNotify notify = mMessageQueue.poll();
                        // An empty queue ends the chain, and any stale show messages are removed.
                        if (notify == null) {
                            mOrderHandler.removeMessages(MSG_SHOW_NOTIFY);
                            break;
                        }

                        // Type 0 gets the success style; every other type gets the failure style.
                        if (notify.type == 0) {
                            showOrderSuccess(notify.content);
                        } else {
                            showOrderFail(notify.content);
                        }

                        // While entries remain, the next one is shown 500 ms after this one. The
                        // chain stops once the queue is empty, and the next add restarts it.
                        if (mMessageQueue.size() > 0 && !mOrderHandler.hasMessages(MSG_SHOW_NOTIFY)) {
                            mOrderHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFY, DELAY_TIME_SHOW);
                        }

                    }
                        break;

                    case WINDOW_VIBRATE_GRANTED:
                        mbVibratingGranted = true;
                        break;
                }

                // Returning false lets the Handler run its own handleMessage too, which this plain
                // Handler instance leaves empty.
                return false;
            }
        });

        // The constructor loads the user-selected price warning ringtone. Later trade alarms
        // replace it through initTradeMediaPlayer.
        initMediaPlayer(mContext);
    }

    /**
     * Formats conditional (strategy) orders. An empty time condition means the strategy type
     * decides the format: trigger-price strategies C, E and D use showStrategyOrder, and
     * stop-price types use showStopOrder. Any other type yields no message. A non-empty time
     * condition uses the time-triggered format.
     */
    private void onDealStrategy(OrderData data) {
        if (data == null)
            return;

        if (data.getTimeCondition().equals("")) {
            // 策略类型
            char orderState = data.getStrategyType();
            switch (orderState) {
                case 'C':
                case 'E':
                case 'D':
                    // Passes the trigger mode as the mode shown before the compare sign, and the
                    // trigger price as the price.
                    showStrategyOrder(data.getOrderState(), data.getContractNo(), data.getDirect(), data.getOffset(),
                            data.getOrderQty().longValue(), data.getTriggerMode(), data.getTriggerCondition(), data.getTriggerPrice());
                    break;

                case 'P':
                case 'L':
                case 'B':
                case 'F':
                case 'O':
                case 'S':
                case 'T':
                case 'U':
                case 'A':
                    // Stop types show the stop price type and the stop price instead of the
                    // trigger fields.
                    showStopOrder(data.getOrderState(), data.getContractNo(), data.getDirect(), data.getOffset(),
                            data.getOrderQty().longValue(), data.getStopPriceType(), data.getTriggerCondition(), data.getStopPrice());
                    break;
                default:
                    break;
            }
        }else {
            // Time-triggered orders show the raw time condition text.
            showTimeStrategyOrder(data.getOrderState(), data.getContractNo(), data.getDirect(), data.getOffset(),
                    data.getOrderQty().longValue(), data.getTimeCondition());
        }
    }
    /**
     * Forwards the fill fields to showOrderMatch, converting the fill quantity to a long.
     */
    private void onDealMatch(MatchData data) {
        showOrderMatch(data.getContractNo(), data.getMatchPrice(), data.getDirect(), data.getOffset(),
                data.getMatchQty().longValue());
    }
    /**
     * Maps the order state to a message. State 9 uses the cancel-success text (action 1). States B
     * and F show the order's error text. The listed states use the order-success text. Any other
     * state, such as 5, shows nothing but can still sound the alarm below.
     */
    private void onDealOrder(OrderData data) {
        if (data == null)
            return;
        //报单状态
        char orderState = data.getOrderState();
        switch (orderState) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '6':
            case '7':
            case '8':
            case 'A':
            case 'C':
            case 'D':
            case 'E':
            case 'G':
            case 'H':
            case 'I':
            case 'J':
            case 'K':
            case 'L':
                showOrderSuccess(0, data.getContractNo(),
                        data.getOrderPrice(), data.getDirect(), data.getOffset(),
                        data.getOrderQty().longValue(), data.getOrderType(),
                        EstarTransformation.OrderState2String(mContext, data.getOrderState(),
                                data.getOrderType()));
                break;

            case '9':
                showOrderSuccess(1, data.getContractNo(),
                        data.getOrderPrice(), data.getDirect(), data.getOffset(),
                        data.getOrderQty().longValue(), data.getOrderType(),
                        EstarTransformation.OrderState2String(mContext, data.getOrderState(),
                                data.getOrderType()));
                break;

            case 'B':
            case 'F':
                showOrderFail(data.getContractNo(), data.getErrorText());
                break;

            default:
                break;

        }

        // 交易结束的消息提示
        if (data.getOrderState() == '4' ||
                data.getOrderState() == '5' ||
                data.getOrderState() == '6' ||
                data.getOrderState() == '9' ||
                data.getOrderState() == 'B') {
            tradeAlarm(data.getCompanyNo(), data.getUserNo());
        }
    }

    /**
     * Sounds the trade alarm only when the order's user and company match the current login
     * account, the trade ringtone preference is on, and the app is not in the background.
     */
    private void tradeAlarm(String tradeCompany, String loginAccount) {
        // 是否是当前登录账号委托推送回来的消息
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null && account.getUserNo().equals(loginAccount) &&
                account.getCompanyNo().equals(tradeCompany)) {

            if (EsSPHelperProxy.getIsUseTradeRington(mContext) && !EsUIApi.IsBackground) {
                // Loads the fixed trade sound into the shared player before playing, replacing the
                // price warning ringtone; initMediaPlayer itself runs only in the constructor.
                initTradeMediaPlayer(mContext);
                startAlarm(mContext);
            }
        }
    }

    /**
     * Returns the live list, not a copy. showPriceMonitorReach adds to it from event-bus
     * background threads.
     */
    public List<MonitorOrder> getPriceWarningData() {
        return mPriceWarningData;
    }

    /**
     * Empties the list of price-warning orders collected for the warning activity.
     */
    public void clearPriceWarningData() {
        mPriceWarningData.clear();
    }

    /**
     * Creates the instance on the first call using that call's context; contexts passed on later
     * calls are ignored.
     */
    public static EsTradeNotification getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EsTradeNotification(context);
        }

        return mInstance;
    }

    /**
     * Loads the price warning ringtone chosen by the preference index: 0 to 10 select specific raw
     * sounds, and any other value selects the default sound. The completion listener replays with
     * a vibration while the counter is above zero, then closes the descriptor.
     */
    private void initMediaPlayer(Context context) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        // reset returns the player to the idle state, so a new data source can be set even if one
        // was loaded before.
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AssetFileDescriptor file = null;
        switch (EsSPHelperProxy.getPriceWarningRingtonType(mContext))
        {
            case 0:
                file = context.getResources().openRawResourceFd(R.raw.ding);// resId是raw里的音乐文件
                break;
            case 1:
                file = context.getResources().openRawResourceFd(R.raw.mildlyalarming);// resId是raw里的音乐文件
                break;
            case 2:
                file = context.getResources().openRawResourceFd(R.raw.nassau);// resId是raw里的音乐文件
                break;
            case 3:
                file = context.getResources().openRawResourceFd(R.raw.pixiedust);// resId是raw里的音乐文件
                break;
            case 4:
                file = context.getResources().openRawResourceFd(R.raw.pizzicato);// resId是raw里的音乐文件
                break;
            case 5:
                file = context.getResources().openRawResourceFd(R.raw.ring_classic_02);// resId是raw里的音乐文件
                break;
            case 6:
                file = context.getResources().openRawResourceFd(R.raw.ring_digital_02);// resId是raw里的音乐文件
                break;
            case 7:
                file = context.getResources().openRawResourceFd(R.raw.ring_synth_02);// resId是raw里的音乐文件
                break;
            case 8:
                file = context.getResources().openRawResourceFd(R.raw.ring_synth_04);// resId是raw里的音乐文件
                break;
            case 9:
                file = context.getResources().openRawResourceFd(R.raw.tada);// resId是raw里的音乐文件
                break;
            case 10:
                file = context.getResources().openRawResourceFd(R.raw.tinkerbell);// resId是raw里的音乐文件
                break;
            // Out-of-range preference values fall back to this sound.
            default:
                file = context.getResources().openRawResourceFd(R.raw.ready);// resId是raw里的音乐文件
                break;
        }
        // A final copy is needed so the anonymous listener can close the descriptor after the last
        // replay.
        final AssetFileDescriptor finalFile = file;
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                try{
                    // Trace after startAlarm sets the counter to 2: the first completion sees 2,
                    // replays and sets it to 1; the next sees 1, replays and sets it to 0; the
                    // third sees 0, closes the file and sets it to -1.
                    if(times[0] > 0) {
                        player.start();
                        vibrate(800);
                    } else {
                        finalFile.close();
                    }
                    times[0]--;
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        });
        try {
            // A raw resource is stored inside the package, so the descriptor's offset and length
            // mark where the sound lies within the file.
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mMediaPlayer.prepare();
        } catch (IOException e) {
            EsLog.d(TAG, e.toString());
        }

    }

    /**
     * Loads the fixed trade sound. On completion the player rewinds to the start rather than
     * replaying, so with this listener the counter in times has no effect.
     */
    private void initTradeMediaPlayer(Context context) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Each call opens a new descriptor, which the finally block closes once prepare has been
        // attempted.
        final AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.ready);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.seekTo(0);
            }
        });
        try {
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mMediaPlayer.prepare();
        } catch (IOException e) {
            // A failed prepare leaves the player unset; startAlarm then skips playback, and the
            // next init creates a fresh player.
            mMediaPlayer = null;
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                EsLog.d(TAG, e.toString());
            }
        }

    }

    /**
     * Plays only in RINGER_MODE_NORMAL. Silent or vibrate mode, an unknown mode or a missing
     * AudioManager means no sound and no vibration.
     */
    public void startAlarm(Context context) {
        boolean silent;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    silent = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    silent = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    silent = false;
                    break;
                default:
                    silent = true;
                    break;
            }
        } else {
            silent = true;
        }

        // 仅在正常响铃模式下播放提示音
        if (!silent) {
            if ((mMediaPlayer != null)) {
                // Resets the replay count used by initMediaPlayer's listener, then plays and
                // requests an 800 ms vibration, which the vibration gate may still skip.
                times[0] = 2;
                mMediaPlayer.start();
                vibrate(800);
            }
        }
    }

    /**
     * Registration happens at most once. No event handler in this class runs until this has been
     * called.
     */
    public void startNotify() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Needs both the shake preference and the gate. Example: a success message vibrates at t=0; a
     * second message shown at t=500 ms is skipped; vibration is allowed again at t=3500 ms.
     */
    private void vibrate(long duration) {
        if (EsSPHelperProxy.getIsShake(mContext) && mbVibratingGranted) {
            mVibrator.vibrate(duration);
            mbVibratingGranted = false;
            if (mOrderHandler != null) {
                mOrderHandler.sendEmptyMessageDelayed(WINDOW_VIBRATE_GRANTED, M_MIN_INTERVAL_OF_VIBRATION);
            }
        }
    }

    /**
     * Uses the same preference check, gate and 3500 ms re-enable delay as the duration variant.
     */
    private void vibrate(long[] pattern) {
        // 该处请注意，让手机执行周期性震动，-1代表执行一次，而0代表着一直循环震动（相当于无限长）
        if (EsSPHelperProxy.getIsShake(mContext) && mbVibratingGranted) {
            mVibrator.vibrate(pattern, -1);
            mbVibratingGranted = false;
            if (mOrderHandler != null) {
                mOrderHandler.sendEmptyMessageDelayed(WINDOW_VIBRATE_GRANTED, M_MIN_INTERVAL_OF_VIBRATION);
            }
        }
    }

    /**
     * Runs on the main thread from MSG_SHOW_NOTIFY. It uses a short 50 ms vibration, the close
     * icon and the error color.
     */
    private void showOrderFail(String s) {
        vibrate(50);
        mTvImage.setText(R.string.es_icon_close);
        mTvImage.setTextColor(ContextCompat.getColor(mContext, R.color.es_imageErrorNotificationTextColor));
        mTvNotification.setText(s);

        mWindowManagerHelper.showTopWindow(mContext, mView);
    }

    /**
     * Runs on the main thread from MSG_SHOW_NOTIFY. It uses a 100 ms vibration, the bell icon and
     * the success color.
     */
    private void showOrderSuccess(String s) {
        vibrate(100);
        mTvImage.setText(R.string.es_icon_bell);
        mTvImage.setTextColor(ContextCompat.getColor(mContext, R.color.es_imageSuccessNotificationTextColor));
        mTvNotification.setText(s);

        mWindowManagerHelper.showTopWindow(mContext, mView);
    }

    /**
     * Can be called from any thread. arg1 = 1 makes the display step use the failure style.
     */
    private void addFailMessage(String s) {
        if (mOrderHandler != null) {
            Message message = new Message();
            message.what = MSG_ADD_NOTIFY;

            message.arg1 = 1; // fail
            message.obj = s;

            mOrderHandler.sendMessage(message);
        }
    }

    /**
     * Can be called from any thread. arg1 = 0 selects the success style.
     */
    private void addSuccessMessage(String s) {
        if (mOrderHandler != null) {
            Message message = new Message();
            message.what = MSG_ADD_NOTIFY;

            message.arg1 = 0; // success
            message.obj = s;

            mOrderHandler.sendMessage(message);
        }
    }

    /**
     * With no contract number, the message is the failure prefix plus the error text. Otherwise
     * the contract name from EsDataApi and an error label are added.
     */
    private void showOrderFail(String contractNo, String errorText) {
        String s;
        if (contractNo == null) {
            s = String.format(Locale.getDefault(), "%s%s",
                    mContext.getString(R.string.es_tradeNotify_order_failed), errorText);
        } else {
            s = String.format(Locale.getDefault(), "%s%s %s%s",
                    mContext.getString(R.string.es_tradeNotify_order_failed),
                    EsDataApi.getContractName(contractNo),
                    mContext.getString(R.string.es_tradeNotify_error_text), errorText);
        }

        addFailMessage(s);
    }

    /**
     * action 1 switches the text to cancel success. The contract is looked up in quotes first and
     * then in trade data; if neither has it, the message is logged and dropped.
     */
    private void showOrderSuccess(int action, String contractNo, double price,
                                  char direct, char offset,
                                  long orderQty, char orderType, String state_str) {
        String s;
        String action_str = mContext.getString(R.string.es_tradeNotify_order_success);
        if (action == 1) {
            action_str = mContext.getString(R.string.es_tradeNotify_cancel_order_success);
        }

        Contract contract = EsDataApi.getQuoteContract(contractNo);
        if (contract == null) {
            contract = EsDataApi.getTradeContract(contractNo);
        }
        if (contract == null) {
            EsLog.w(TAG, "showOrderSuccess, contract is null, contractNo is " + contractNo);
            return;
        }
        String offset_str = EstarTransformation.Offset2String(mContext, offset);

        // Example for a stock order of 250 units: integer division shows 2 and the open/close text
        // is left out. Lock and unlock orders keep the raw quantity.
        if (contract.isStock() && orderType != 'L' && orderType != 'U') {   // 股票价格则以股为交易单位
            orderQty = orderQty / 100;
            offset_str = "";
        }

        // Lock and unlock messages give the quantity in shares and have no price.
        if (orderType == 'L') {   // 锁定
            s = String.format(Locale.getDefault(), "%s %s %s %d %s, %s",
                    action_str, contract.getContractName(),
                    mContext.getString(R.string.es_covered_view_locked),
                    orderQty,
                    mContext.getString(R.string.es_tradeNotify_share),
                    state_str);
        } else if (orderType == 'U') {   // 解锁
            s = String.format(Locale.getDefault(), "%s %s %s %d %s, %s",
                    action_str, contract.getContractName(),
                    mContext.getString(R.string.es_covered_view_unLocked),
                    orderQty,
                    mContext.getString(R.string.es_tradeNotify_share),
                    state_str);
        } else if (orderType == '5') {   // 行权
            // Exercise and abandon messages include the price and use the quantity unit rather
            // than shares.
            s = String.format(Locale.getDefault(), "%s%s, %s, %s %d %s, %s",
                    action_str, contract.getContractName(), EsDataApi.formatPrice(contract.getCommodity(), price),
                    mContext.getString(R.string.es_trade_option_dialog_exercise),
                    orderQty,
                    mContext.getString(R.string.es_tradeNotify_qty),
                    state_str);
        } else if (orderType == '6') {   // 放弃
            s = String.format(Locale.getDefault(), "%s%s, %s, %s %d %s, %s",
                    action_str, contract.getContractName(), EsDataApi.formatPrice(contract.getCommodity(), price),
                    mContext.getString(R.string.es_trade_option_dialog_cancel_exercise),
                    orderQty,
                    mContext.getString(R.string.es_tradeNotify_qty),
                    state_str);
        } else {    // 其他正常交易
            // Normal orders show price, buy/sell direction, the open/close text (empty for stocks)
            // and the quantity.
            s = String.format(Locale.getDefault(), "%s%s, %s, %s%s %d %s, %s",
                    action_str,
                    contract.getContractName(),
                    EsDataApi.formatPrice(contract.getCommodity(), price),
                    EstarTransformation.Direct2BuySellString(mContext, direct),
                    offset_str,
                    orderQty,
                    mContext.getString(R.string.es_tradeNotify_qty),
                    state_str);
        }
        addSuccessMessage(s);
    }

    /**
     * Formats a fill. Only the quote contract table is searched, so a contract known only to trade
     * data produces no message. Stock quantities are divided by 100 as for orders.
     */
    private void showOrderMatch(String contractNo, double price,
                                char direct, char offset,
                                long orderQty) {
        String s;
        Contract contract = EsDataApi.getQuoteContract(contractNo);
        if (contract == null) {
            EsLog.w(TAG, "showStrategyOrder, contract is null, contractNo is " + contractNo);
            return;
        }
        String offset_str = EstarTransformation.Offset2String(mContext, offset);
        if (contract.isStock()) {   // 股票价格则以股为交易单位
            orderQty = orderQty / 100;
            offset_str = "";
        }
        s = String.format(Locale.getDefault(), "%s%s, %s, %s%s %d %s",
                mContext.getString(R.string.es_tradeNotify_match),
                EsDataApi.getContractName(contractNo),
                EsDataApi.formatPrice(contract.getCommodity(), price),
                EstarTransformation.Direct2BuySellString(mContext, direct),
                offset_str,
                orderQty,
                mContext.getString(R.string.es_tradeNotify_qty));

        addSuccessMessage(s);
    }
    /**
     * Formats as "state:contract, mode compare price, direction offset qty unit". The state text
     * gets order type '\0', and stock quantities are not divided here.
     */
    private void showStrategyOrder(char orderState, String contractNo, char direct, char offset,
                                   long orderQty, char timeCondition,
                                   char compareType, double triggerPrice) {
        String s;

        Contract contract = EsDataApi.getQuoteContract(contractNo);
        if (contract == null) {
            EsLog.w(TAG, "showStrategyOrder, contract is null, contractNo is " + contractNo);
            return;
        }
        s = String.format(Locale.getDefault(), "%s:%s, %s%s%s, %s%s %d %s",
                EstarTransformation.OrderState2String(mContext, orderState, '\0'),
                EsDataApi.getContractName(contractNo),
                EstarTransformation.triggerModeType2Str(mContext, timeCondition),
                EstarTransformation.conditionCompareType2Str(compareType),
                EsDataApi.formatPrice(contract.getCommodity(), triggerPrice),
                EstarTransformation.Direct2BuySellString(mContext, direct),
                EstarTransformation.Offset2String(mContext, offset),
                orderQty,
                mContext.getString(R.string.es_tradeNotify_qty));
        addSuccessMessage(s);
    }

    /**
     * Same layout as showStrategyOrder, with the stop price type and the stop price in place of
     * the trigger fields.
     */
    private void showStopOrder(char oderState, String contractNo, char direct, char offset,
                               long orderQty, char PriceType, char compareType, double stopPrice) {
        String s;

        Contract contract = EsDataApi.getQuoteContract(contractNo);
        if (contract == null) {
            EsLog.w(TAG, "showStopOrder, contract is null, contractNo is " + contractNo);
            return;
        }
        s = String.format(Locale.getDefault(), "%s:%s, %s%s%s, %s%s %d %s",
                EstarTransformation.OrderState2String(mContext, oderState, '\0'),
                EsDataApi.getContractName(contractNo),
                EstarTransformation.stopPriceType2Str(mContext, PriceType),
                EstarTransformation.conditionCompareType2Str(compareType),
                EsDataApi.formatPrice(contract.getCommodity(), stopPrice),
                EstarTransformation.Direct2BuySellString(mContext, direct),
                EstarTransformation.Offset2String(mContext, offset),
                orderQty,
                mContext.getString(R.string.es_tradeNotify_qty));

        addSuccessMessage(s);
    }

    /**
     * Needs no contract lookup, so it always queues a message, even for a contract the quote table
     * does not know.
     */
    private void showTimeStrategyOrder(char oderState, String contractNo, char direct, char offset,
                               long orderQty, String timeCondition) {
        String s;

        s = String.format(Locale.getDefault(), "%s:%s, %s %s, %s%s %d %s",
                EstarTransformation.OrderState2String(mContext, oderState, '\0'),
                EsDataApi.getContractName(contractNo),
                mContext.getString(R.string.es_tradeNotify_arrive),
                timeCondition,
                EstarTransformation.Direct2BuySellString(mContext, direct),
                EstarTransformation.Offset2String(mContext, offset),
                orderQty,
                mContext.getString(R.string.es_tradeNotify_qty));

        addSuccessMessage(s);
    }

    /**
     * Uses only the last state entry. Its value and reason strings are pipe-separated lists paired
     * by index, one part per value, joined with ';'. For example, two values give "part1;part2".
     */
    private void showPriceMonitorReach(MonitorOrder order) {
        if (order.getData() == null) return;

        MonitorStateData[] states = order.getData();
        if (states.length == 0) return;

        MonitorStateData lastStateData = states[states.length - 1];
        if (lastStateData == null) return;

        Contract contract = EsDataApi.getQuoteContract(order.getContractNo());

        String messageStr = mContext.getString(R.string.es_tradeNotify_price_order_reach);
        String value = lastStateData.getValue();
        String reason = lastStateData.getReason();

        // The pipe is escaped because split takes a regular expression, in which | means
        // alternation.
        String[] valueLists = value.split("\\|");
        String[] reasonLists = reason.split("\\|");
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < valueLists.length; i++) {
            String s = EstarTransformation.convertPriceMonitorReachToStr(mContext, contract, reasonLists[i], valueLists[i]);
            content.append(s);
            if (i < valueLists.length - 1) {
                content.append(";");
            }
        }

        // Without a quote contract, the raw contract number stands in for the name.
        if (contract == null) {
            messageStr += (order.getContractNo() + content);
        } else {
            messageStr += (contract.getContractName() + content);
        }

        // When the preference is on, the order is kept for the warning activity, which is started
        // from the application context; that needs FLAG_ACTIVITY_NEW_TASK.
        if (EsSPHelperProxy.getIsUsePriceWarningRington(mContext)) {
            mPriceWarningData.add(order);
            Intent intent = new Intent(mContext, EsPriceWarningMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getApplicationContext().startActivity(intent);
        }

        // The banner message is queued whether or not the warning activity was started.
        addSuccessMessage(messageStr);
    }

    /**
     * A nonzero error code goes to the failure message with the contract name or number. Otherwise
     * the message is the price-warning label, the name and the state text.
     */
    private void showPriceMonitorNotify(MonitorOrderNotify monitorOrderNotify) {
        if (monitorOrderNotify == null) {
            return;
        }
        Contract contract = EsDataApi.getQuoteContract(monitorOrderNotify.getContractNo());
        String messageStr;
        String contratName;
        if (contract == null) {
            contratName = monitorOrderNotify.getContractNo();
        } else {
            contratName = contract.getContractName();
        }

        if (monitorOrderNotify.getErrorCode() != 0) {
            showOrderFail(contratName, monitorOrderNotify.getErrorText());
            return;
        }

        messageStr = mContext.getString(R.string.es_setting_fragment_price_warn) + ":";
        messageStr += contratName + EstarTransformation.OrderState2String(mContext, monitorOrderNotify.getOrderState(), '\0');

        addSuccessMessage(messageStr);
    }

    /**
     * Strips every non-digit and parses the rest. Example: "M-00123A" gives "00123", which gives
     * 123. An empty result or a number too large for a long throws NumberFormatException, so 0 is
     * returned.
     */
    private long getNumberForString(String originalString) {
        String singleString;
        //正则表达式对象
        Pattern pattern = Pattern.compile("[^0-9]");
        //要处理的字符串
        Matcher matcher = pattern.matcher(originalString);
        //替换掉所有数字以外的字符
        singleString = matcher.replaceAll("").trim();
        long number;
        try {
            number = Long.valueOf(singleString);
        } catch (NumberFormatException exception) {
            number = 0;
        }
        return number;
    }

    /**
     * Drops repeated fills per login, company and account using the last match number kept in
     * shared preferences, which persist across restarts. Example: stored "MN100" and incoming
     * "MN099" compare as 100 >= 99, so nothing is shown. An incoming number with no digits gives 0
     * and is never filtered.
     */
    private void tradeMatchUpdate(String loginAccount, String tradingCompany, String accountNo, MatchData data) {
        if (data == null)
            return;
        String sp_key = loginAccount + "_" + tradingCompany+ "_" + accountNo + "_last_match_no";
        SharedPreferences sp = EsSPHelper.getSP(mContext);
        String lastMatchNo = sp.getString(sp_key, "");
        if (!TextUtils.isEmpty(lastMatchNo)) {
            long incomingNo = getNumberForString(data.getMatchNo());
            long storedNo = getNumberForString(lastMatchNo);
            if (incomingNo != 0 && storedNo >= incomingNo)
                return;
        }
        // The number is saved (asynchronously, via apply) before the message is built, so a fill
        // dropped later for an unknown contract is still recorded.
        sp.edit().putString(sp_key, data.getMatchNo()).apply();
        onDealMatch(data);
    }

    /**
     * Builds the same text as showOrderFail(String, String), but takes a pooled Message from
     * obtainMessage.
     */
    private void dealErrorOrder(String contractNo, String errorText) {
        if (mOrderHandler != null) {

            String s;
            if (contractNo == null) {
                s = String.format(Locale.getDefault(), "%s%s",
                        mContext.getString(R.string.es_tradeNotify_order_failed), errorText);
            } else {
                s = String.format(Locale.getDefault(), "%s%s %s%s",
                        mContext.getString(R.string.es_tradeNotify_order_failed),
                        EsDataApi.getContractName(contractNo),
                        mContext.getString(R.string.es_tradeNotify_error_text), errorText);
            }
            Message msg = mOrderHandler.obtainMessage(MSG_ADD_NOTIFY);
            msg.arg1 = 1; // fail
            msg.obj = s;

            mOrderHandler.sendMessage(msg);
        }
    }

    private void tradeOrder(String loginAccount, String tradingCompany, String accountNo, OrderData data) {
        if (data == null)
            return;

        onDealOrder(data);
    }

    private void tradeStrategyOrder(OrderData data, String tradingCompany, String loginAccount, String accountNo) {
        if (data == null)
            return;

        onDealStrategy(data);
    }

    /**
     * Runs on an event-bus background thread. Action 99 is an order, 115 a conditional order and
     * 100 a fill. Data of an unexpected type is ignored, and other actions do nothing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void tradeEvent(TradeEvent event) {
        int action = event.getAction();
        Object data = event.getData();
        int errorCode = event.getSrvErrorCode();
        String tradingCompany = event.getCompanyNo();
        String loginAccount = event.getUserNo();
        String accountNo = event.getAddressNo();

        switch (action) {
            case 99: // 普通报单回调
            {
                if (!(data instanceof OrderData)) break;
                OrderData od = (OrderData) data;
                // Error 0 is success. Code 999997 shows the server error text, 999998 wraps the
                // order's error text in the locked-quantity message, and any other code shows the
                // order's own error text.
                if (errorCode == 0) {
                    tradeOrder(loginAccount, tradingCompany, accountNo, od);
                } else if (errorCode == 999997) {
                    dealErrorOrder(od.getContractNo(), event.getSrvErrorText());
                } else if (errorCode == 999998) {
                    dealErrorOrder(od.getContractNo(),
                            mContext.getString(R.string.no_enough_locked_qty_message, od.getErrorText()));
                } else {
                    dealErrorOrder(od.getContractNo(), od.getErrorText());
                }
            }
            break;
            case 115: // 条件单回调
            {
                if (!(data instanceof OrderData)) break;
                OrderData od = (OrderData) data;
                if (errorCode == 0) {
                    tradeStrategyOrder(od, tradingCompany, loginAccount, accountNo);
                } else {
                    dealErrorOrder(od.getContractNo(), od.getErrorText());
                }
            }
            break;
            case 100: // 成交回调
            {
                if (!(data instanceof MatchData)) break;
                MatchData match = (MatchData) data;
                // A failed fill shows the server error text and skips the duplicate check.
                if (errorCode == 0) {
                    tradeMatchUpdate(loginAccount, tradingCompany, accountNo, match);
                } else {
                    dealErrorOrder(match.getContractNo(), event.getSrvErrorText());
                }
            }
            break;
        }
    }

    /**
     * Also runs on a background thread. Action 129 means a monitor condition was reached, and 130
     * is a notification for an order placed by the monitor. Null data is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Event(MonitorEvent event) {
        int action = event.getAction();
        switch (action) {
            case 129: // 行情监听条件到达
            {
                MonitorOrder monitorOrder = (MonitorOrder) event.getData();
                if (monitorOrder != null) {
                    showPriceMonitorReach(monitorOrder);
                }
            }
            break;
            case 130: // 报单通知
            {
                MonitorOrderNotify monitorOrderNotify = (MonitorOrderNotify) event.getData();
                if (monitorOrderNotify != null) {
                    showPriceMonitorNotify(monitorOrderNotify);
                }
            }
            break;

        }
    }

}
