/*
 * Maps each UI and data class that subscribes to EventBus events to a fixed list of its handler
 * methods, so the bus can find them when an object registers without scanning the class for
 * annotations. The static block fills one shared map once, during class initialization, through
 * putIndex, and getSubscriberInfo only reads that map afterwards. Each entry names a subscriber
 * class and, for each handler, its method name, its single event parameter type and the thread it
 * runs on. EventBus looks up each name as a declared method with exactly that name and parameter
 * type, so renaming a handler or changing its parameter must be mirrored here.
 */
package com.zenbenia.ui;

import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.ui.common.news.EsNewsFragment;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.common.setting.EsSettingFragment;
import com.zenbenia.ui.common.setting.about.EsUploadDailyActivity;
import com.zenbenia.ui.common.setting.calendar.EsTradeCalendarActivity;
import com.zenbenia.ui.common.setting.cloudservice.CloudServicePresenterImpl;
import com.zenbenia.ui.common.setting.condition.EsConditionalOrderActivity;
import com.zenbenia.ui.common.setting.condition.EsStrategyActivity;
import com.zenbenia.ui.common.setting.condition.EsStrategyData.EsStrategyData;
import com.zenbenia.ui.common.setting.condition.EsTriggeredConditionalOrderActivity;
import com.zenbenia.ui.common.setting.message.EsMessageActivity;
import com.zenbenia.ui.common.setting.pricewarning.EsPriceWarnEditActivity;
import com.zenbenia.ui.common.setting.pricewarning.EsPriceWarningActivity;
import com.zenbenia.ui.common.setting.pricewarning.EsTriggeredPriceWarningActivity;
import com.zenbenia.ui.common.setting.quote.login.EstarLoginActivity;
import com.zenbenia.ui.common.setting.stopLossOpen.EsStopLossOpenActivity;
import com.zenbenia.ui.common.setting.stoplp.EsStopLPOrderActivity;
import com.zenbenia.ui.common.setting.stoplp.EsTriggeredStopLPOrderActivity;
import com.zenbenia.ui.common.setting.system.EsCodeTableSettingActivity;
import com.zenbenia.ui.common.setting.trade.EsBankTransferActivity;
import com.zenbenia.ui.common.setting.trade.EsBenefitPresenter;
import com.zenbenia.ui.common.setting.trade.EsBillQueryActivity;
import com.zenbenia.ui.common.setting.trade.EsPasswordActivity;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.quote.EsOpTacticData;
import com.zenbenia.ui.data.quote.EsOptionListData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.data.trade.EsTradePointData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.event.MessageEvent;
import com.zenbenia.ui.login.EsAccountDetailActivity;
import com.zenbenia.ui.login.EsAccountSelectActivity;
import com.zenbenia.ui.login.EsAuthenticationActivity;
import com.zenbenia.ui.login.EsLoginActivity;
import com.zenbenia.ui.login.EsMultiLoginActivity;
import com.zenbenia.ui.login.EsRestPasswordActivity;
import com.zenbenia.ui.login.EsSmsAuthenticationActivity;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.quote.SortQuoteActivity;
import com.zenbenia.ui.quote.champion.EsChampionCompanyListActivity;
import com.zenbenia.ui.quote.champion.EsChampionListPresenterImpl;
import com.zenbenia.ui.quote.champion.EsChampionTrendActivity;
import com.zenbenia.ui.quote.favorite.EsFavoriteFragment;
import com.zenbenia.ui.quote.favorite.favoritequote.EsFavoriteQuotePresenterImpl;
import com.zenbenia.ui.quote.funds.EsFundsFragment;
import com.zenbenia.ui.quote.funds.EsFundsPlateView;
import com.zenbenia.ui.quote.kline.EsF10Activity;
import com.zenbenia.ui.quote.kline.EsKLineDrawLineWindow;
import com.zenbenia.ui.quote.kline.KLineActivity;
import com.zenbenia.ui.quote.kline.KLineView;
import com.zenbenia.ui.quote.option.EsOptionFragment;
import com.zenbenia.ui.quote.option.EsTacticOrderActivity;
import com.zenbenia.ui.quote.search.SearchPresenterImpl;
import com.zenbenia.ui.trade.EsTradeFragment;
import com.zenbenia.ui.trade.EsTradeMoneyDetailActivity;
import com.zenbenia.ui.trade.TradePresenter;
import com.zenbenia.ui.trade.point.EsTradeClickOrderActivity;
import com.zenbenia.ui.trade.view.EsPositionStopLossPanelActivity;
import com.zenbenia.ui.trade.view.EsTradeMoneyInfoBar;
import com.zenbenia.ui.util.EsReservePosOrder;
import com.zenbenia.ui.util.EsTradeNotification;
import com.zenbenia.ui.view.EsOpTacticProfitView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Handed to an EventBus builder as an index; the bus then asks getSubscriberInfo about each class
 * it inspects while an object is being registered.
 */
public class UiEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact class object, so a subclass of a listed class has no key of its own and
     * gets null from a lookup.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Filled in declaration order below; HashMap.put replaces on a repeated key, so listing
        // the same class twice would keep only the later handler list and silently drop the
        // earlier one.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every entry here passes true as the second argument, which sets the
        // shouldCheckSuperclass flag of the info. Both of these handlers use MAIN: if the event is
        // posted on the Android main thread the handler is called at once, otherwise the call is
        // queued to that thread.
        putIndex(new SimpleSubscriberInfo(EsStopLPOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // A single-handler entry: only NewsEvent reaches this activity through the index, and
        // always on the main thread.
        putIndex(new SimpleSubscriberInfo(EsChampionCompanyListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
        }));

        // Names are matched as written, so the capitalised "Event" and "MessageEvent" must match
        // the handler declarations letter for letter, or registering this fragment fails with an
        // EventBus exception.
        putIndex(new SimpleSubscriberInfo(EsSettingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("MessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Trade and quote updates both arrive on the main thread here, so either handler can
        // change the activity's views directly.
        putIndex(new SimpleSubscriberInfo(EsTradeMoneyDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // Here the name Event takes a TradeEvent, not an EsEventMessage; the lookup pairs the name
        // with the parameter type, so the same name means a different handler in each class.
        putIndex(new SimpleSubscriberInfo(EsRestPasswordActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", TradeEvent.class, ThreadMode.MAIN),
        }));

        // The handler name is onEvent here but Event in other classes for the same EsEventMessage
        // type; each entry has to use its own class's spelling.
        putIndex(new SimpleSubscriberInfo(EsQuoteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // BACKGROUND: a NewsEvent posted from the main thread is handled on EventBus's background
        // thread; one posted from any other thread runs on that posting thread, so this handler
        // never runs on the main thread.
        putIndex(new SimpleSubscriberInfo(SearchPresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(EsPositionStopLossPanelActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsTradeCalendarActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
        }));

        // A data class rather than a screen, but both of its handlers still run on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(EsTradePointData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // ASYNC: each QuoteEvent is handed to a thread from EventBus's executor, never to the
        // posting thread, so several quote updates can run this handler at the same time.
        putIndex(new SimpleSubscriberInfo(EsOptionListData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(EsBenefitPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsAuthenticationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // Unlike the other login screens listed here, this one takes only quote events, not trade
        // events.
        putIndex(new SimpleSubscriberInfo(EstarLoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsMultiLoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // Same pair of handlers and thread modes as the stop order screens above: EsEventMessage
        // to Event, TradeEvent to tradeEvent.
        putIndex(new SimpleSubscriberInfo(EsStrategyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsPasswordActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsChampionTrendActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
        }));

        // Three handlers, one per event type; a posted QuoteEvent reaches quoteEvent and neither
        // of the other two.
        putIndex(new SimpleSubscriberInfo(EsStopLossOpenActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsQuoteListData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // All four handlers run off the main thread under BACKGROUND; events posted from the main
        // thread go through one shared background thread in turn, so a slow handler here delays
        // the others queued behind it.
        putIndex(new SimpleSubscriberInfo(EsKLineData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("hisQuoteEvent", HisQuoteEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.BACKGROUND),
        }));

        // Mirrors the EsStopLPOrderActivity entry: the same two names, types and thread mode.
        putIndex(new SimpleSubscriberInfo(EsTriggeredStopLPOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsBillQueryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // MonitorEvent goes to a method named Event, on the main thread.
        putIndex(new SimpleSubscriberInfo(EsPriceWarningActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", MonitorEvent.class, ThreadMode.MAIN),
        }));

        // A presenter, yet both of its handlers are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(EsChampionListPresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
        }));

        // A view whose handler runs under BACKGROUND, so it is never called on the main thread,
        // and any change it makes to Android views has to be moved back to that thread.
        putIndex(new SimpleSubscriberInfo(EsTradeMoneyInfoBar.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.BACKGROUND),
        }));

        // KLineEvent is listed for three classes (this window, KLineActivity and KLineView), each
        // under the name Event on the main thread, so a single post reaches every one of them that
        // is registered.
        putIndex(new SimpleSubscriberInfo(EsKLineDrawLineWindow.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", KLineEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsNewsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
        }));

        // Two methods both named Event, told apart only by parameter type: a KLineEvent goes to
        // one and a MonitorEvent to the other. Each pair is looked up on its own, so both
        // overloads must exist.
        putIndex(new SimpleSubscriberInfo(KLineActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", KLineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("Event", MonitorEvent.class, ThreadMode.MAIN),
        }));

        // One of the few classes subscribed to all three of EsEventMessage, QuoteEvent and
        // TradeEvent, each on the main thread.
        putIndex(new SimpleSubscriberInfo(EsTradeClickOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsBankTransferActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // The array lists newsEvent first, but each handler takes a different type, so the order
        // does not change which one a post reaches.
        putIndex(new SimpleSubscriberInfo(CloudServicePresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsStrategyData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // The view gets KLineEvent under the same name and thread mode as KLineActivity and
        // EsKLineDrawLineWindow.
        putIndex(new SimpleSubscriberInfo(KLineView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", KLineEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsConditionalOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // A utility class that receives TradeEvent on the main thread like the trade screens do.
        putIndex(new SimpleSubscriberInfo(EsReservePosOrder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsLoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsTriggeredConditionalOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        // Besides live quotes this presenter also takes HisQuoteEvent, both on the main thread.
        putIndex(new SimpleSubscriberInfo(EsFavoriteQuotePresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("hisQuoteEvent", HisQuoteEvent.class, ThreadMode.MAIN),
        }));

        // onStickyEvent uses the five-argument form: priority 0 and sticky true. On registration
        // EventBus hands it the last EsEventMessage sent with postSticky, if there is one, and
        // later posts reach it too, so a new EsEventMessage is delivered to both onEvent and
        // onStickyEvent.
        putIndex(new SimpleSubscriberInfo(EsTradeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onStickyEvent", EsEventMessage.class, ThreadMode.MAIN, 0, true),
        }));

        // No thread mode given: the two-argument form defaults to POSTING, priority 0 and not
        // sticky, so onEvent runs at once on whichever thread posted the EsEventMessage, main or
        // not.
        putIndex(new SimpleSubscriberInfo(TradePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(EsFavoriteListData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsCodeTableSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // A single EsEventMessage handler on the main thread.
        putIndex(new SimpleSubscriberInfo(EsAccountSelectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsF10Activity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsOptionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
        }));

        // Two overloads named Event again, this time for EsEventMessage and MonitorEvent.
        putIndex(new SimpleSubscriberInfo(EsPriceWarnEditActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("Event", MonitorEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers run under BACKGROUND, so trade and monitor events are handled off the main
        // thread.
        putIndex(new SimpleSubscriberInfo(EsTradeNotification.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("Event", MonitorEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(EsMessageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
        }));

        // Three handlers, all BACKGROUND, covering news, quote and trade events.
        putIndex(new SimpleSubscriberInfo(TradeModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(EsOpTacticProfitView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
        }));

        // A view whose quoteEvent runs on the main thread, unlike EsTradeMoneyInfoBar, which gets
        // its trade events in the background.
        putIndex(new SimpleSubscriberInfo(EsFundsPlateView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsAccountDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsTacticOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
        }));

        // Takes MonitorEvent only, like EsPriceWarningActivity.
        putIndex(new SimpleSubscriberInfo(EsTriggeredPriceWarningActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", MonitorEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsOpTacticData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Event", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // Four BACKGROUND handlers; here MonitorEvent goes to a method spelled monitorEvent, where
        // other classes use Event, and each entry must follow its own class's spelling.
        putIndex(new SimpleSubscriberInfo(NetEventService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("hisQuoteEvent", HisQuoteEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("monitorEvent", MonitorEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(SortQuoteActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        // Pairs EsEventMessage with quote updates, both on the main thread.
        putIndex(new SimpleSubscriberInfo(EsFavoriteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsSmsAuthenticationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("tradeEvent", TradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EsUploadDailyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("newsEvent", NewsEvent.class, ThreadMode.MAIN),
        }));

        // The last entry; once the static block finishes, the map is only read.
        putIndex(new SimpleSubscriberInfo(EsFundsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("quoteEvent", QuoteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EsEventMessage.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys each entry by the class the info reports, so the class given to SimpleSubscriberInfo is
     * the one a later lookup must pass. It is called only from the static block, which completes
     * before any lookup can run.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A plain map read: only an exact class match returns an entry; a null argument also gives
        // null, since no null key is ever stored.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null means the class has no entry here; EventBus then looks through that class for
            // its subscriber methods by reflection instead.
            return null;
        }
    }
}
