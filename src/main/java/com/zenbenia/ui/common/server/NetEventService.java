/*
 * Runs as a started service that nothing binds: onCreate starts EsNetStateNotification and the
 * trade notices and registers with EventBus, onDestroy unregisters. Engine events arrive on an
 * EventBus background thread; each handler turns the event's action into a state or an update and
 * posts it to the main thread through onMain. Quote and history events go through connectState
 * with their own login action, monitor and trade events through their own switches, and actions
 * not listed are dropped.
 */
package com.zenbenia.ui.common.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.MessageData;
import com.zenbenia.data.trade.bean.TradeLoginRsp;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.event.MessageEvent;
import com.zenbenia.ui.util.EsTradeNotification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Watches the engine's connections while the app runs and hands them to EsNetStateNotification (quote,
 * history, monitor and trade connect, disconnect, login and logout, SMS second checks) and to EsLoginAccountData
 * (whose trade data are complete) and EsMessageData (an account's messages, told by a MessageEvent); starts the
 * order and fill notices of EsTradeNotification.
 */
public class NetEventService extends Service {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        EsNetStateNotification.getInstance().start(getApplicationContext());
        EsTradeNotification.getInstance(getApplicationContext()).startNotify();
        // EventBus throws when the same subscriber registers twice, so the check guards against a
        // repeat registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service is only started.
        return null;
    }

    /**
     * Every handler in this file goes through here, so the notification, account and message
     * singletons are called only on the main thread.
     */
    private void onMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void quoteEvent(QuoteEvent event) {
        // A negative state means connectState maps no state to the action, and nothing is posted.
        final int state = connectState(event.getAction(), 33);
        if (state >= 0) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    EsNetStateNotification.getInstance().quoteLoginEvent(state);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void hisQuoteEvent(HisQuoteEvent event) {
        final int state = connectState(event.getAction(), 65);
        if (state >= 0) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    EsNetStateNotification.getInstance().hisQuoteLoginEvent(state);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void monitorEvent(MonitorEvent event) {
        final int state;
        // Monitor actions: 1 becomes a login, 2 and 3 a disconnect; any other returns before
        // posting.
        switch (event.getAction()) {
            case 1:
                state = EsNetStateNotification.EVENT_LOGIN;
                break;
            case 2:
            case 3:
                state = EsNetStateNotification.EVENT_DISCONNECT;
                break;
            default:
                return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                EsNetStateNotification.getInstance().monitorLoginEvent(state);
            }
        });
    }

    /**
     * The engine's connection actions: 1 connected, 3 and 4 errors (lost), loginAction logged in.
     */
    private static int connectState(int action, int loginAction) {
        // The login action is tested first, so it wins if it equals 1, 3 or 4; anything unmatched
        // gives -1, which the callers skip.
        if (action == loginAction) {
            return EsNetStateNotification.EVENT_LOGIN;
        } else if (action == 1) {
            return EsNetStateNotification.EVENT_CONNECT;
        } else if (action == 3 || action == 4) {
            return EsNetStateNotification.EVENT_DISCONNECT;
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void tradeEvent(final TradeEvent event) {
        // Read once here so the runnables below capture them as final values.
        final String companyNo = event.getCompanyNo();
        final String userNo = event.getUserNo();
        final String addrNo = event.getAddressNo();
        switch (event.getAction()) {
            case 2:
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // A lost trade connection also marks the account's trade data incomplete
                        // until action 82 marks it complete; setTradeDataCompleted takes the
                        // address before the user, tradeLoginEvent after it.
                        EsLoginAccountData.getInstance().setTradeDataCompleted(companyNo, addrNo, userNo, false);
                        EsNetStateNotification.getInstance().tradeLoginEvent(EsNetStateNotification.EVENT_DISCONNECT,
                                companyNo, userNo, addrNo, 0);
                    }
                });
                break;
            case 4:
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // A logout only changes the notified state; the data-completed flag is
                        // left as it is.
                        EsNetStateNotification.getInstance().tradeLoginEvent(EsNetStateNotification.EVENT_LOGOUT,
                                companyNo, userNo, addrNo, 0);
                    }
                });
                break;
            case 82:
                // in the order EsTradeFragment reads it: company, address type, user
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        EsLoginAccountData.getInstance().setTradeDataCompleted(companyNo, addrNo, userNo, true);
                    }
                });
                break;
            case 97:
                // The login answer carries its own company, user and address type, used instead of
                // the event's, and its error code is passed on; other payloads are ignored.
                if (event.getData() instanceof TradeLoginRsp) {
                    final TradeLoginRsp rsp = (TradeLoginRsp) event.getData();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            EsNetStateNotification.getInstance().tradeLoginEvent(EsNetStateNotification.EVENT_LOGIN,
                                    rsp.getCompanyNo(), rsp.getUserNo(), rsp.getAddrTypeNo(), rsp.getErrorCode());
                        }
                    });
                }
                break;
            case 104:
                // Other payload types for this action are ignored.
                if (event.getData() instanceof MessageData[]) {
                    final MessageData[] messages = (MessageData[]) event.getData();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            // Messages are stored under "user#company#address" and then posted
                            // again as a MessageEvent with the same action, which
                            // EsSettingFragment takes to refresh its unread badge.
                            EsMessageData.getInstance().addData(userNo + "#" + companyNo + "#" + addrNo, messages);
                            EventBus.getDefault().post(new MessageEvent.MessageEventBuilder()
                                    .setAction(104).setData(messages).buildEvent());
                        }
                    });
                }
                break;
            case 116:
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Passes on the server's error code of the SMS second check.
                        EsNetStateNotification.getInstance().onSmsAuthNotify(companyNo, userNo, addrNo,
                                event.getSrvErrorCode());
                    }
                });
                break;
            default:
                break;
        }
    }
}
