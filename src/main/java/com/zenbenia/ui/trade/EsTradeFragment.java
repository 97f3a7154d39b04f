/*
 * Runs the trade screen: it binds the layout's views, builds the lots and price popup keyboards
 * and the contract picker, and passes user actions to the TradePresenter made in createPresenter.
 * Those actions include list and sort-header taps, keyboard keys, buy, sell and cover keys, and
 * toolbar icons. The presenter calls back through the TradeCombination.View methods to redraw the
 * toolbar, lists, panels and keyboards. Shared trade state, such as the current contract, sort
 * types and list contents, is read from the TradeInstance singleton. EventBus messages, dispatched
 * by integer action, drive account, logout and contract-search updates. Showing or resuming
 * registers the presenter and subscribes quotes in onRestoreFragmentStatus, and hiding or pausing
 * undoes both, so these steps must stay paired.
 */
package com.zenbenia.ui.trade;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsMvpFragment;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsMultiSelectKeyboardDialog;
import com.zenbenia.ui.dialog.EsOptionDialog;
import com.zenbenia.ui.dialog.EsSelfHedgingDialog;
import com.zenbenia.ui.dialog.EsTradeLotsKeyboard;
import com.zenbenia.ui.quote.SortType;
import com.zenbenia.ui.trade.adapter.EsTradeMatchListAdapter;
import com.zenbenia.ui.trade.adapter.EsTradeOrderListAdapter;
import com.zenbenia.ui.trade.adapter.EsTradeParOrderListAdapter;
import com.zenbenia.ui.trade.adapter.EsTradePositionListAdapter;
import com.zenbenia.ui.trade.point.EsTradeClickOrderActivity;
import com.zenbenia.ui.trade.view.EsTradeContractEditSets;
import com.zenbenia.ui.trade.view.EsTradeCoveredView;
import com.zenbenia.ui.trade.view.EsTradeLotsKeyboardView;
import com.zenbenia.ui.trade.view.EsTradeMoneyInfoBar;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboard;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboardView;
import com.zenbenia.ui.trade.view.EsTradeSimplePanel;
import com.zenbenia.ui.trade.view.EsTradeTabListsView;
import com.zenbenia.ui.trade.view.EsTradeThreeKeyView;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBadgeTextView;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.dialog.EsNewCustomListDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

/**
 * ARouter registers the fragment under this path. The view, list adapters, keyboards and dialogs
 * it creates all call back into this one object through the listener interfaces below, and nearly
 * every callback forwards to mPresenter.
 */
@Route(path = "/trade/tradeFragment")
public class EsTradeFragment
        extends EsMvpFragment<TradePresenter>
        implements TradeCombination.View,
        EsTradePositionListAdapter.OnPositionSelectListener,
        EsTradeLotsKeyboardView.TradeLotsKeyboardListener,
        EsTradePriceKeyboardView.TradePriceKeyboardListener,
        EsTradeThreeKeyView.ITradeThreeKeyDataListener,
        View.OnClickListener,
        EsMultiSelectKeyboardDialog.OnEsMultiSelectKeyboardDialogListener,
        EsTradeParOrderListAdapter.OnTextViewClickListener,
        EsTradeOrderListAdapter.OnItemClickListener,
        EsTradeMatchListAdapter.OnItemClickListener
{

    /**
     * Used only as the tag for the debug log lines in onHiddenChanged and onResume.
     */
    private static final String TAG = "EsTradeFragment";

    //用于在切换到合约搜索界面时，识别回传的合约信息对应的页面
    private static final String KEY_SEARCH_SOURCE = "EsTradeFragment";

    /**
     * These are ButterKnife view fields. Many methods still null-check them before use, so any new
     * code that touches them should do the same.
     */
    @BindView(R.id.trade_contract_edits)
    EsTradeContractEditSets mContractEdits;
    @BindView(R.id.es_tab_lists)
    EsTradeTabListsView mTabLists;
    @BindView(R.id.btv_parorder_title)
    EsBadgeTextView mTvParorderTitle;
    @BindView(R.id.simple_panel)
    EsTradeSimplePanel mSimplePanel;
    @BindView(R.id.money_info_bar)
    EsTradeMoneyInfoBar mMoneyInfoBar;
    @BindView(R.id.three_key_view)
    EsTradeThreeKeyView mThreeKeyView;
    @BindView(R.id.ll_trade_login_page)
    LinearLayout mLoginInitView;
    @BindView(R.id.trade_covered_view)
    EsTradeCoveredView mCoveredView;
    @BindView(R.id.toolbar)
    EsBaseToolBar mEsBaseToolBar;

    /**
     * These are the two text fields that the price and lots keyboards write into. They are handed
     * to the keyboard constructors in initContractEdits.
     */
    @BindView(R.id.edt_contract_edits_add_one)
    EditText mEditTextPrice;
    @BindView(R.id.edt_contract_edits_lots)
    EditText mEditTextLots;

    /**
     * Both colours stay 0 until onRestoreFragmentStatus reads them from the current skin. That
     * read happens on every show, so a skin change is picked up the next time the screen is shown.
     */
    private int mRectangleCheckedColor;
    private int mRectangleunCheckedColor;

    /**
     * The lots and price keyboards are built once in initContractEdits. The contract dialog is
     * rebuilt on every chooseContract, so it is null until the picker is first opened, which is
     * why choosePrice checks it for null.
     */
    private EsTradeLotsKeyboard mKeyboardLots;
    private EsMultiSelectKeyboardDialog mKeyboardContract;
    private EsTradePriceKeyboard mKeyboardPrice;

    /**
     * Holds the index of the visible tab. The tab listener acts only when a tap changes this
     * value.
     */
    private int mCurrentTabIndex = 0; // 当前tab栏位
    /**
     * These sort states are cycled by changeSortOrder on header taps and handed to the presenter.
     * The arrow colours, however, follow the types that TradeInstance reports.
     */
    SortType mParorderOrder = SortType.DEFAULT; // 排序规则
    SortType mOrderOrder = SortType.DEFAULT; // 排序规则
    /**
     * A new dialog replaces this field on each switchAccount call.
     */
    private EsNewCustomListDialog mCdd;   // 切换帐号的dialog

    @Override
    protected int getLayoutId() {

        return R.layout.es_trade_tab;
    }

    @Override
    protected void initWidget(View root) {

        super.initWidget(root);

        // initContractEdits is where mKeyboardLots and mKeyboardPrice are created.
        // onRestoreFragmentStatus and the contract-edit callbacks use both keyboards afterwards.
        initBaseToolbar();
        initContractEdits();
        initTradeThreeKeyView();
        initTabLists();
        initCoveredView();
        initBadgeView();
    }

    private void initBadgeView() {

        // The pending-order badge starts with a null key. updateParorderBadgeView later sets the
        // title text as the key once the list has entries.
        mTvParorderTitle.setKey(null);
        mTvParorderTitle.setBadgeFlag(true);
    }

    private void initCoveredView() {

        if (mCoveredView != null) {
            // The view stays hidden until updateCoveredViewUI finds that the current contract is
            // an ETF contract.
            mCoveredView.setVisibility(View.GONE);
        }
    }

    private void initTradeThreeKeyView() {
        if (mThreeKeyView == null) {
            return;
        }

        // The buy, sell and cover keys of the three-key view call back into buy, sell, cover,
        // coverLong and coverShort on this fragment.
        mThreeKeyView.setCallback(this);
    }

    private void initTabLists() {
        if (mTabLists == null) {
            return;
        }

        // the new screen shows its first tab: so does the index that TradeInstance keeps from an earlier screen
        mPresenter.setTabSelectedIndex(mCurrentTabIndex);
        // Taps on the position, pending-order, order and match lists all end in
        // mPresenter.setContractToTradeData, which loads the tapped row into the trade board.
        mTabLists.setOnPositionSelectListener(this);
        mTabLists.setParOrderChangeListener(this);
        mTabLists.setOrderItemListener(this);
        mTabLists.setMatchItemListener(this);
        mTabLists.setTabItemSelectListener(new EsTradeTabListsView.TabItemSelectListener() {
            @Override
            public void tabItemSelect(int itemPostion) {
                // Tab 0 refreshes positions, 1 pending orders, 2 orders and 3 matches. For
                // example, tapping tab 2 while tab 0 is shown stores 2 and calls
                // updateOrderInOrder, and tapping tab 2 again does nothing. Any other index is
                // stored, but no list is refreshed.
                if (mCurrentTabIndex != itemPostion) {
                    mPresenter.setTabSelectedIndex(itemPostion);
                    mCurrentTabIndex = itemPostion;
                    if (itemPostion == 0) {
                        mPresenter.updatePositionInOrder();
                    } else if (itemPostion == 1) {
                        mPresenter.updateParorderInOrder();
                    } else if (itemPostion == 2) {
                        mPresenter.updateOrderInOrder();
                    } else if (itemPostion == 3) {
                        mPresenter.updateMatchInOrder();
                    }
                }
            }
        });

        // The four sort headers are handled in onClick, which tells them apart by view id.
        mTabLists.mRlPositionName.setOnClickListener(this);
        mTabLists.mRlPositionDirect.setOnClickListener(this);
        mTabLists.mRlParorderName.setOnClickListener(this);
        mTabLists.mRlOrderName.setOnClickListener(this);
    }

    private void initContractEdits() {
        if (mContractEdits == null) {
            return;
        }

        mContractEdits.setCallback(new EsTradeContractEditSets.ITradeContractEditSetsDataListener() {
            @Override
            public void chooseContract() {
                // The other popups are closed and the list selections cleared first, so only the
                // contract picker is open. The picker is rebuilt each time from the presenter's
                // current favorite names and numbers, so it shows any favorites added since the
                // last time.
                if (mKeyboardLots.isShowing()) {
                    mKeyboardLots.dismiss();
                }
                if (mKeyboardPrice.isShowing()) {
                    mKeyboardPrice.dismiss();
                }
                mTabLists.recoverList();
                mTabLists.recoverParOrder();

                mKeyboardContract = new EsMultiSelectKeyboardDialog(mContext,
                        mPresenter.getFavoriteContractNameList(), mPresenter.getFavoriteContractNoList());

                mKeyboardContract.setListener(EsTradeFragment.this);
                mKeyboardContract.show();
            }

            @Override
            public void chooseQty() {
                // For a stock contract the lots keyboard shows only its tips. For any other
                // contract it also shows the buy and sell open quantities taken from
                // updateOpenLots. With no current contract neither is called, and the keyboard
                // opens as it was. The price keyboard is closed only after the lots keyboard is
                // shown.
                Contract currentContract = TradeInstance.getInstance().getCurrentContract();
                if (currentContract != null) {
                    if (currentContract.isStock()) {
                        mKeyboardLots.showTips(true);
                    } else {
                        mKeyboardLots.showTips(false);
                        EsOpenCount openCount = mPresenter.updateOpenLots();
                        mKeyboardLots.showOpenQty(openCount.getBuyCount(), openCount.getSellCount());
                    }
                }
                mKeyboardLots.showAtLocation(mContractEdits.getRootView(),
                        Gravity.BOTTOM, 0, 0);
                mKeyboardLots.setReInput(true);
                if (mKeyboardPrice.isShowing()) {
                    mKeyboardPrice.dismiss();
                }
            }

            @Override
            public void choosePrice() {
                if (mKeyboardLots.isShowing()) {
                    mKeyboardLots.dismiss();
                }
                if (mKeyboardContract != null && mKeyboardContract.isShowing()) {
                    mKeyboardContract.dismiss();
                }

                // Market price is offered only when EsDataApi allows it for the contract. The
                // decimal point is enabled only when getPriceDeno() is at most 1: a value of 1
                // enables it and a value of 4 disables it. With no current contract, both flags
                // keep their earlier settings.
                Contract currentContract = TradeInstance.getInstance().getCurrentContract();
                if (null != currentContract) {
                    //设置合约是否支持市价
                    mKeyboardPrice.enableMarketPrice(EsDataApi.isMarketPriceAvailable(currentContract));
                    //设置合约是否支持输入小数点
                    mKeyboardPrice.enableDecimalPoint(currentContract.getCommodity().getPriceDeno() <= 1);
                }

                mKeyboardPrice.showAtLocation(mContractEdits.getRootView(), Gravity.BOTTOM, 0, 0);
                mKeyboardPrice.setReInput(true);
            }

            @Override
            public void setTradeBoardAddOne(boolean isChecked) {
                mPresenter.setTradeBoardAddOne(isChecked);
            }
        });

        // The lots keyboard writes its digits into mEditTextLots, and its key presses come back
        // through customOnLotsKeyDown.
        mKeyboardLots = new EsTradeLotsKeyboard(mContext, mEditTextLots);
        mKeyboardLots.setOutsideTouchable(true);
        mKeyboardLots.setListener(EsTradeFragment.this);

        // The price keyboard starts with the valid type that TradeInstance holds now. Later
        // changes come back through onChangeValidType.
        mKeyboardPrice = new EsTradePriceKeyboard(mContext, mEditTextPrice,
                TradeInstance.getInstance().getValidType());
        mKeyboardPrice.setOutsideTouchable(true);
        mKeyboardPrice.setListener(EsTradeFragment.this);
        // A touch whose y is above 0 passes on to the popup. A touch at or above its top edge, for
        // example at y = -40, closes the price keyboard and is consumed, so the screen behind it
        // does not receive the touch.
        mKeyboardPrice.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() > 0f) {
                    return false;
                }

                mKeyboardPrice.dismiss();
                return true;
            }
        });
    }

    private void initBaseToolbar() {
        if (mEsBaseToolBar == null) {
            return;
        }
        mEsBaseToolBar.setTitle(getString(R.string.es_trade_fragment_toolbar_title));
        mEsBaseToolBar.setLeftIcons(new int[]{R.string.es_icon_click_order, R.string.es_icon_kline});
        // Both left icons start hidden. updateToolbarIcon and updateToolbarLeftIcon show them
        // later, depending on the account type and the current contract.
        mEsBaseToolBar.setLeftIconVisible(false, false);
        mEsBaseToolBar.setRightIcons(new int[]{R.string.es_icon_toolbar_setting, R.string.es_icon_fresh});
        mEsBaseToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int resId) {
                // The title opens the account switcher. The first right icon clears the
                // pending-order selection and posts an EventBus message. The second right icon
                // refreshes the lists and the money bar. The left icons open the click-order
                // screen or the K-line chart.
                if (resId == R.id.toolbar_right_first) {
                    if (EsTradeFragment.this.mTabLists != null) {
                        EsTradeFragment.this.mTabLists.recoverParOrder();
                    }
                    // The message is built with action 2 and sender 0, and other subscribers to
                    // EsEventMessage act on it.
                    EventBus.getDefault().post(new EsEventMessage.Builder(2)
                            .setSender(0).buildEvent());
                } else if (resId == R.id.toolbar_ll_title) {
                    EsTradeFragment.this.switchAccount();
                } else if (resId == R.id.toolbar_right_second) {
                    //刷新所有列表
                    mPresenter.updateTabListView();
                    //刷新MoneyInfoBar
                    mPresenter.updateMoneyInfoBarUI();
                    // 弹出提示框
                    ToastHelper.show(mContext, R.string.es_trade_refresh_position_data);
                } else if (resId == R.id.toolbar_left_first) {
                    // Opens EsTradeClickOrderActivity as a separate activity. The trade screen's
                    // state is not passed in the intent.
                    Intent intent = new Intent(getContext(), EsTradeClickOrderActivity.class);
                    startActivity(intent);
                } else if (resId == R.id.toolbar_left_second) {
                    // The current contract is added to the favorites first, so the position lookup
                    // that follows finds it and the K-line screen opens at that contract.
                    mPresenter.addTradeBoardContractToFavorite();
                    int position = mPresenter.getPositionOfContractInFavorite();
                    EsUIApi.startEsKLineActivity(1, position, 5);
                }
            }
        });
    }

    private void switchAccount() {
        // The presenter provides one display string per logged-in account. The index chosen in the
        // dialog is passed back to changeAccount.
        final List<String> selectUserDialogList = mPresenter.getSelectUserDialogList();

        // With only one account, or none, there is nothing to switch to, and no dialog opens.
        boolean hasTooFewAccounts = selectUserDialogList.size() < 2;
        if (hasTooFewAccounts) {
            return;
        }
        String title = getString(R.string.es_new_custom_list_dialog_choose_account);
        mCdd = new EsNewCustomListDialog(getActivity(), title, selectUserDialogList, false,
                new EsNewCustomListDialog.LeaveMyDialogListener() {
                    @Override
                    public void useSelectValue(String data, int index) {
                        // A null data value means no account was picked, so the current account is
                        // kept.
                        if (data != null) {
                            mPresenter.changeAccount(index);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
        mCdd.setIsSwitchAccount(true);
        int checkIndex = mPresenter.getDefaultIndexOfCurrentAccount();
        mCdd.show();
        mCdd.setDefaultCheckIndex(checkIndex);
    }

    @Override
    protected void unRegister() {

    }

    @Override
    protected TradePresenter createPresenter() {

        // Each fragment instance gets its own presenter, built from the fragment's context.
        return new TradePresenter(getContext());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding does the same cleanup as onPause: the presenter is unregistered, and both the
        // global quote subscriptions and the presenter's own are dropped. Showing again runs
        // onRestoreFragmentStatus to register and resubscribe.
        if (hidden) {
            mPresenter.unRegister();
            EsDataApi.unSubAllQuote();
            mPresenter.unsubQuote();
            if (mTabLists != null) {
                mTabLists.recoverParOrder();
            }
        } else {
            onRestoreFragmentStatus();
            if (mTabLists != null) {
                mTabLists.recoverList();
                mTabLists.updateTabViewTitleUI();
            }
        }
        EsLog.d(TAG, "hidden : " + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the restore, so it does not register or subscribe quotes while
        // it is hidden. onHiddenChanged(false) restores it when it is shown.
        if (isHidden()) {
            return;
        }

        onRestoreFragmentStatus();

        if (mTabLists != null) {
            mTabLists.updateTabViewTitleUI();
        }

        if (mSimplePanel != null) {
            mSimplePanel.changePosition();
            mSimplePanel.setDataOnView();
        }
        if (mMoneyInfoBar != null) {
            mMoneyInfoBar.changeRateTitle();
        }

        EsLog.d(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list selection is cleared before the presenter stops receiving updates, so the
        // screen does not come back with a row still selected.
        if (mTabLists != null) {
            mTabLists.recoverList();
        }
        mPresenter.unRegister();
        EsDataApi.unSubAllQuote();
        mPresenter.unsubQuote();
    }

    /**
     * Price linkage is restored before the account check. With no logged-in account the presenter
     * is only asked to switch fragments, and nothing is registered or subscribed. Otherwise the
     * skin colours are loaded, the presenter is registered, the contract and quotes are set up,
     * the loading overlay follows the account's data state, and the board, pending orders and
     * three-key view are redrawn.
     */
    private void onRestoreFragmentStatus() {
        //恢复价格联动状态
        mKeyboardPrice.setIsPriceLinkage(EsSPHelperProxy.getIsLinkage(mContext));

        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            mPresenter.dealSwitchFragment();
            return;
        }

        mRectangleCheckedColor = SkinCompatResources.getColor(mContext, R.color.es_trade_position_list_sort_checked);
        mRectangleunCheckedColor = SkinCompatResources.getColor(mContext, R.color.es_trade_position_list_sort_unchecked);

        mPresenter.register();
        mPresenter.setContractDataToTrade();
        mPresenter.subQuote();

        // The login-init overlay stays visible until the trade data for the account's company,
        // address type and user number is complete.
        if (EsLoginAccountData.getInstance().isTradeDataCompleted(account.getCompanyNo(),
                account.getAddrTypeNo(), account.getUserNo())) {
            mLoginInitView.setVisibility(View.GONE);
        } else {
            mLoginInitView.setVisibility(View.VISIBLE);
        }

        mPresenter.updateInitUI();
        mPresenter.updateParorderInOrder();
        updateThreeKeyUIByAccount();
    }

    @Override
    public void refreshTitle(int numberOfAccounts, String loginCompany, String loginAccount, boolean isOnline) {

        // When the connection is offline, the disconnect title is shown and the method returns
        // early, so the sort arrows are not touched. With 0 accounts the default title is shown.
        // With one account a null company becomes an empty string. With more accounts a null
        // account becomes an empty string and the multi-user icon is shown: for example, company A
        // with a null account gives A（）.
        if (mEsBaseToolBar == null) {
            return;
        }
        if (isOnline == false) {
            mEsBaseToolBar.ShowIconMultiUserNo(false);
            mEsBaseToolBar.setTitle(getString(R.string.es_trade_fragment_toolbar_disconnect_title));
            return;
        }
        if (numberOfAccounts == 0) {
            mEsBaseToolBar.ShowIconMultiUserNo(false);
            mEsBaseToolBar.setTitle(getString(R.string.es_trade_fragment_toolbar_title));
        } else if (numberOfAccounts == 1) {

            String company = loginCompany == null ? "" : loginCompany;
            mEsBaseToolBar.setTitle(company + "（" + loginAccount + "）");
            mEsBaseToolBar.ShowIconMultiUserNo(false);
        } else {

            String account = loginAccount == null ? "" : loginAccount;
            mEsBaseToolBar.setTitle(loginCompany + "（" + account + "）");
            mEsBaseToolBar.ShowIconMultiUserNo(true);
        }

        // With no account logged in, all four position sort arrows are drawn in the unchecked
        // colour.
        if (numberOfAccounts == 0) {
            mTabLists.mItvPositionContractSortTop.setTextColor(mRectangleunCheckedColor);
            mTabLists.mItvPositionContractSortDown.setTextColor(mRectangleunCheckedColor);
            mTabLists.mItvPositionLongshorttSortTop.setTextColor(mRectangleunCheckedColor);
            mTabLists.mItvPositionLongShortSortDown.setTextColor(mRectangleunCheckedColor);
        }
    }

    @Override
    public void getInvalidContractNotice() {
        ToastHelper.show(mContext, R.string.es_trade_invalid_contract_message);
    }

    @Override
    public void updateToolbarIcon(boolean needStrategyBadge, boolean needMessageBadge) {
        if (mEsBaseToolBar == null) {
            return;
        }
        // The left icons show only for a non-stock account, with the strategy badge flag passed
        // in. The right icons are always shown, with the message badge flag passed in.
        mEsBaseToolBar.setLeftIconVisible(!TradeInstance.getInstance().isStock(), needStrategyBadge);
        mEsBaseToolBar.setRightIconVisible(true, needMessageBadge, false);
    }

    @Override
    public void updateMoneyInfoBar() {
        if (mMoneyInfoBar != null) {
            mMoneyInfoBar.updateMoneyInfoBarUI();
        }
    }

    @Override
    public void setDataOnViewInPanel() {
        if (mSimplePanel != null) {
            mSimplePanel.setDataIntoPanel();
            mSimplePanel.setDataOnView();
        }
    }

    @Override
    public void updateContractInContractEdit(String contractShowName, String specialPrice, boolean isNeedAddOne) {
        if (mContractEdits != null) {
            mContractEdits.setContractOnEdit(contractShowName);
            // The special price goes to the price keyboard, so the keyboard shows the same preset
            // as the contract edit.
            mKeyboardPrice.setSpecialPrice(specialPrice);
            mContractEdits.refreshPlusOneLayout(isNeedAddOne);
        }
    }

    @Override
    public void updateDefaultLotsUI(long lots) {
        if (mContractEdits != null) {
            // The lots value is pushed to both the contract edit and the three-key view, so the
            // two displays match.
            mContractEdits.setLots(lots);
        }
        if (mThreeKeyView != null) {
            mThreeKeyView.setQty(lots);
        }
    }

    @Override
    public void contractNotSupportMarketPriceNotice() {
        // The toast is shown only while the screen is visible. The price keyboard is reset to the
        // es_price_keyboard_counter text even when the screen is hidden.
        if (!isHidden()) {
            ToastHelper.showLong(mContext, R.string.es_trade_notify_message_trade_contractset_market_price_available);
        }
        if (mKeyboardPrice != null) {
            mKeyboardPrice.setSpecialPrice(getString(R.string.es_price_keyboard_counter));
        }
    }

    @Override
    public void updatePositionList() {

        if (mTabLists != null) {
            mTabLists.updatePositionList();
            // After the first refresh all arrows are unchecked. Afterwards only the header clicked
            // last is coloured. For example, if the name header was clicked last and
            // isPositionSortByName is true, the contract top arrow is checked and the other three
            // arrows are unchecked. Otherwise the long/short arrows follow isPositionSortByDirect
            // in the same way.
            if (TradeInstance.getInstance().isFirstRefreshPositionList()) { // 第一次获取数据后，字体默认灰色
                mTabLists.mItvPositionContractSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvPositionContractSortTop.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvPositionLongShortSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvPositionLongshorttSortTop.setTextColor(mRectangleunCheckedColor);
            } else if (TradeInstance.getInstance().isLastClickPositionNameSort()) {
                mTabLists.mItvPositionLongShortSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvPositionLongshorttSortTop.setTextColor(mRectangleunCheckedColor);
                if (TradeInstance.getInstance().isPositionSortByName()) {
                    mTabLists.mItvPositionContractSortDown.setTextColor(mRectangleunCheckedColor);
                    mTabLists.mItvPositionContractSortTop.setTextColor(mRectangleCheckedColor);
                } else {
                    mTabLists.mItvPositionContractSortDown.setTextColor(mRectangleCheckedColor);
                    mTabLists.mItvPositionContractSortTop.setTextColor(mRectangleunCheckedColor);
                }
            } else {
                mTabLists.mItvPositionContractSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvPositionContractSortTop.setTextColor(mRectangleunCheckedColor);
                if (TradeInstance.getInstance().isPositionSortByDirect()) {
                    mTabLists.mItvPositionLongShortSortDown.setTextColor(mRectangleunCheckedColor);
                    mTabLists.mItvPositionLongshorttSortTop.setTextColor(mRectangleCheckedColor);
                } else {
                    mTabLists.mItvPositionLongShortSortDown.setTextColor(mRectangleCheckedColor);
                    mTabLists.mItvPositionLongshorttSortTop.setTextColor(mRectangleunCheckedColor);
                }
            }

        }
    }

    @Override
    public void updatePositionFloat(int index) {

        if (mTabLists != null) {
            // Redraws only the floating profit of the row at this index, not the whole list.
            mTabLists.refreshPositionFloat(index);
        }
    }

    @Override
    public void updateTabListViewUI() {

        if (mTabLists != null) {
            mTabLists.updateTabViewTitleUI();
        }

        // Unlike onRestoreFragmentStatus, having no account here only hides the overlay and does
        // not switch fragments.
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            mLoginInitView.setVisibility(View.GONE);
            return;
        }

        if (EsLoginAccountData.getInstance().isTradeDataCompleted(account.getCompanyNo(),
                account.getAddrTypeNo(), account.getUserNo())) {
            mLoginInitView.setVisibility(View.GONE);
        } else {
            mLoginInitView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void logoutRefreshMoneyInfo() {

        // Does the same as updateMoneyInfoBar. The presenter calls it on logout so the bar drops
        // the old account's figures.
        if (mMoneyInfoBar != null) {
            mMoneyInfoBar.updateMoneyInfoBarUI();
        }
    }

    /**
     * @param contractNo   合约代码
     * @param direcetion   买卖方向
     * @param hedgeFlag    投机套保
     * @param openPrice    开仓价
     * @param positionQty  持仓量
     */
    @Override
    public void openPositionStopLossPanelActivity(
            String contractNo, char direcetion, char hedgeFlag, double openPrice, long positionQty) {

        EsUIApi.startPositionStopLossPanelActivity(
                contractNo, direcetion, hedgeFlag, openPrice, positionQty);
    }


    @Override
    public void dealExerciseOrWaiverOnView(PositionData data, String optionCount,
            int hedgeCount, boolean IsCancelAutoExercise, boolean autoHedge, boolean isVirtual) {
        // The virtual-position toast does not stop the flow, and the option dialog still opens.
        if (isVirtual) {
            ToastHelper.show(mContext, R.string.es_trade_exercise_option_virtual);
        }

        String contractName = EsDataApi.getContractName(data.getContractNo());
        EsOptionDialog.build(mContext)
                .setContractName(contractName)
                .setOptionCount(optionCount)
                .setHedgeCount(String.valueOf(hedgeCount))
                .setIsCancelAutoExercise(IsCancelAutoExercise)
                .setIsAutoHedge(autoHedge)
                .setListener(new EsOptionDialog.onClickBtn() {
                    @Override
                    public void clickExercise(int actualCount, boolean autoHedge) {
                        // Exercise uses the count and the auto-hedge flag chosen in the dialog.
                        // Waiver below uses the IsCancelAutoExercise value passed into this
                        // method, not a value from the dialog.
                        mPresenter.exercise(data, actualCount, autoHedge);
                    }

                    @Override
                    public void clickWaiver(int actualCount) {
                        mPresenter.waiver(data, actualCount, IsCancelAutoExercise);
                    }
                })
                .show();
    }

    @Override
    public void updateParOrderList() {
        if (mTabLists != null) {
            mTabLists.updateParList();

            // POSITIONSEQ checks the down arrow and REVERSEDORDER checks the top arrow. The
            // empty-list or DEFAULT test runs after them and overrides them, so REVERSEDORDER with
            // an empty list leaves both arrows unchecked.
            SortType type = TradeInstance.getInstance().getParorderType();
            if (type == SortType.POSITIONSEQ) {
                mTabLists.mItvParorderContractSortDown.setTextColor(mRectangleCheckedColor);
                mTabLists.mItvParorderContractSortTop.setTextColor(mRectangleunCheckedColor);
            } else if (type == SortType.REVERSEDORDER) {
                mTabLists.mItvParorderContractSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvParorderContractSortTop.setTextColor(mRectangleCheckedColor);
            }

            //列表为空或默认排序时，字体颜色为灰色
            if (TradeInstance.getInstance().getParorderList().size() == 0 || type == SortType.DEFAULT) {
                mTabLists.mItvParorderContractSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvParorderContractSortTop.setTextColor(mRectangleunCheckedColor);
            }

            // The badge is refreshed together with the list, so it follows the pending-order
            // count.
            updateParorderBadgeView();
        }
    }

    @Override
    public void updateOrderList() {
        if (mTabLists != null) {
            mTabLists.updateOrderList();

            // Uses the same arrow rules as updateParOrderList, based on the delegate-order type
            // and list, but this list has no badge to refresh.
            SortType type = TradeInstance.getInstance().getDelegateorderType();
            if (type == SortType.POSITIONSEQ) {
                mTabLists.mItvOrderContractSortDown.setTextColor(mRectangleCheckedColor);
                mTabLists.mItvOrderContractSortTop.setTextColor(mRectangleunCheckedColor);
            } else if (type == SortType.REVERSEDORDER) {
                mTabLists.mItvOrderContractSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvOrderContractSortTop.setTextColor(mRectangleCheckedColor);
            }

            //列表为空或默认排序时，字体颜色为灰色
            if (TradeInstance.getInstance().getDelegateorderList().size() == 0 || type == SortType.DEFAULT) {
                mTabLists.mItvOrderContractSortDown.setTextColor(mRectangleunCheckedColor);
                mTabLists.mItvOrderContractSortTop.setTextColor(mRectangleunCheckedColor);
            }
        }
    }

    private void updateParorderBadgeView() {
        // An empty pending-order list clears the badge key. Otherwise the title's current text
        // becomes the key.
        if (TradeInstance.getInstance().getParorderList().size() == 0) {
            mTvParorderTitle.setKey(null);
        } else {
            mTvParorderTitle.setKey(mTvParorderTitle.getText().toString());
        }
    }

    @Override
    public void updateMatchList() {

        if (mTabLists != null) {
            mTabLists.updateMatchList();
        }
    }

    @Override
    public boolean isSpecialPriceSetInContractEditSets() {
        if (mKeyboardPrice != null) {
            return mKeyboardPrice.didSetSpecialPrice();
        }
        return false;
    }

    @Override
    public int getSpecialPriceId() {
        if (mKeyboardPrice != null) {
            return mKeyboardPrice.getSpecialPriceId();
        }
        return 1;
    }

    @Override
    public int getExceedPriceId() {
        if (mKeyboardPrice != null) {
            return mKeyboardPrice.getExceedPriceId();
        }
        return 1;
    }

    @Override
    public void setThreeKeyViewPriceOnRefreshQuote() {
        if (mThreeKeyView != null) {
            mThreeKeyView.setPriceOnRefreshQuote();
        }
    }

    @Override
    public void updateThreeKeyViewTitle() {
        if (mThreeKeyView != null) {
            mThreeKeyView.updateThreeKeyUITitles();
        }
    }

    @Override
    public void updateBadgeView(int messageBadgeCount, int strategyBadgeCount) {
        if (mEsBaseToolBar == null) {
            return;
        }
        if (messageBadgeCount == 0) {
            mEsBaseToolBar.setMessageBadgeView(View.VISIBLE);
        } else {
            mEsBaseToolBar.setMessageBadgeView(View.GONE);
        }

        if (strategyBadgeCount == 0) {
            mEsBaseToolBar.updateBadgeViewStrategyNum(View.VISIBLE, messageBadgeCount);
        } else {
            mEsBaseToolBar.updateBadgeViewStrategyNum(View.GONE, messageBadgeCount);
        }
        // The pending-order badge is redrawn with the toolbar badges, so all badges update
        // together.
        updateParorderBadgeView();
    }

    @Override
    public void updateCoveredViewUI() {

        Contract contract = TradeInstance.getInstance().getCurrentContract();

        // Nothing changes when there is no current contract. For an ETF contract, covered is set
        // true only when the hedge flag is 'C' and the recover flag is false. The cover switch is
        // reset to off and the view is shown. Any other contract hides the view.
        if (mCoveredView != null && contract != null) {
            if (contract.isETFContract()) {
                char hedgeFlag = TradeInstance.getInstance().getHedge();
                boolean isRecover = TradeInstance.getInstance().getIsRecover();
                TradeInstance.getInstance().setIsCovered(
                        hedgeFlag == 'C' && !isRecover);
                mCoveredView.setContract(contract);
                mCoveredView.updateCoverSwitch(false);
                mCoveredView.setVisibility(View.VISIBLE);
            } else {
                mCoveredView.setVisibility(View.GONE);
            }
        }
    }

    private void updateThreeKeyUIByAccount() {

        if (mThreeKeyView == null) {
            return;
        }

        // The three-key view changes its layout depending on whether the logged-in account is a
        // stock account.
        mThreeKeyView.refreshThreeKeyUIByAccount(EsLoginAccountData.getInstance().isStockAccount());
    }

    private void updateToolbarLeftIcon() {

        if (mEsBaseToolBar != null) {
            // The first flag hides the icon for stock trading. The second flag is true only when a
            // current contract exists.
            mEsBaseToolBar.setLeftIconVisible(!TradeInstance.getInstance().isStock(),
                    TradeInstance.getInstance().getCurrentContract() != null);
        }
    }

    @Override
    public void tradeLockPosition() {

        // Both views are needed. The cover switch is turned off before the lock position is
        // refreshed, and the key titles are then redrawn to match.
        if (mThreeKeyView == null || mCoveredView == null) {
            return;
        }
        mCoveredView.updateCoverSwitch(false);
        mCoveredView.updateLockPosition();
        mThreeKeyView.updateThreeKeyUITitles();
    }

    /**
     * Runs on the main thread and dispatches on the message's integer action. Each branch only
     * refreshes views or calls the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage event) {
        int action = event.getAction();
        Object data = event.getData();

        // Clears the list selection, then refreshes the badges and the account title.
        if (action == 25 || action == 27) {
            if (mTabLists != null) {
                mTabLists.recoverList();
            }
            mPresenter.updateBadgeViewUI();
            mPresenter.updateAccountTitle();
        } else if (action == 9000) {
            // Logs out in the presenter, empties the money bar and hides the loading overlay,
            // since no account data is pending.
            mPresenter.logout();
            if (mMoneyInfoBar != null) {
                mMoneyInfoBar.updateMoneyInfoBarUI();
            }
            mLoginInitView.setVisibility(View.GONE);
        } else if (action == 8000) {
            mPresenter.notifyStatusChanged();
        } else if (action == 33) {
            mPresenter.updateBadgeViewUI();
        } else if (action == 36) {
            updateToolbarLeftIcon();
        } else if (action == 37) {
            Boolean isCovered = (Boolean) data;
            mPresenter.saveIsCovered(isCovered);
            mPresenter.queryLockQty();
        } else if (action == 48) {
            mPresenter.logout();
        } else if (action == 10 && event.getSender() == 6) {
            // 搜索界面回传的合约
            if (EsTradeFragment.KEY_SEARCH_SOURCE.equals(event.getData())) {
                mPresenter.addContractNoToTradeData(event.getContent());
                Contract contract = EsDataApi.getQuoteContract(event.getContent());
                mPresenter.addFavoriteContract(contract, false);
            }
        } else if (action == 35) {
            // With no account the overlay is hidden and nothing else runs. Otherwise the badges,
            // lists and account info are refreshed first, and updateTabListViewUI then checks the
            // overlay again.
            if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
                mLoginInitView.setVisibility(View.GONE);
                return;
            }

            mPresenter.updateBadgeViewUI();
            mPresenter.updateTabListView();
            mPresenter.initAccountInfo();
            updateTabListViewUI();

        }
    }

    /**
     * Sticky messages are also delivered when a subscriber registers after they were posted.
     * Removing the action-47 message after it is used stops the same contract number from being
     * applied again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(EsEventMessage event) {
        int action = event.getAction();
        String contractNo = event.getContent();

        if (action == 47) {
            mPresenter.addContractNoToTradeData(contractNo);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    // region 逻辑处理接口实现区域
    @Override
    public void onPositionSelect(boolean isCancel, String contractNo,
                                 char buyOrSell, char hedge, long qty) {

        // The position, pending-order, order and match select callbacks all forward their
        // arguments unchanged to the same presenter method.
        mPresenter.setContractToTradeData(isCancel, contractNo, buyOrSell, hedge, qty);
    }

    @Override
    public void coverAll() {

        mPresenter.coverAllPosition();
    }

    @Override
    public void selfHedging(final PositionData data, String openCount) {

        char direction = data.getDirect();
        String contractNo = data.getContractNo();
        String contractName = EsDataApi.getContractName(data.getContractNo());
        // When no contract name is found, the contract number is shown in the dialog instead.
        contractName = contractName != null ? contractName : contractNo;
        EsSelfHedgingDialog.build(mContext)
                .setContractName(contractName)
                .setDirect(direction)
                .setOptionCount(openCount)
                .setListener(new EsSelfHedgingDialog.onClickBtn() {
                    @Override
                    public void confirm(char direction, int qty) {

                        // The direction and quantity passed here are the ones chosen in the
                        // dialog, not data's own direction.
                        mPresenter.selfHedging(data, direction, qty);
                    }
                })
                .show();
    }

    @Override
    public void reverse(PositionData data) {

        mPresenter.reverse(data);
    }

    @Override
    public void stopTrade(PositionData data, String price) {

        mPresenter.stopTrade(data, price);
    }

    @Override
    public void exerciseOrWaiver(PositionData data, String optionCount) {
        mPresenter.exerciseOrWaiver(data, optionCount);
    }

    @Override
    public void customOnLotsKeyDown(EsTradeLotsKeyboardView keyboardView, int KeyCode) {
        // The lots string is read from the contract edit after each key press. It is copied to the
        // three-key view, and the presenter is updated even when that view is missing.
        if (mThreeKeyView != null) {
            mThreeKeyView.setQty(mContractEdits.getLotsStr());
        }
        mPresenter.updateQtyFromKeyBoard(mContractEdits.getLotsStr());
    }

    @Override
    public void customOnPriceKeyDown(EsTradePriceKeyboardView keyboardView, int viewId, boolean isExtraPrice) {
        if (mContractEdits == null) {
            return;
        }
        if (mThreeKeyView == null) {
            return;
        }

        // An extra (special) price goes through the presenter to the three-key view. An ordinary
        // price is set on the board data and on the three-key view directly. Both views must
        // exist, or the key is ignored.
        if (isExtraPrice) {
            mPresenter.updateThreeKeyPrice(keyboardView.getExtraPrice());
        } else {
            mPresenter.setBoardDataOrdinaryPrice(keyboardView.getPrice());
            mThreeKeyView.setOrdinaryPrice(keyboardView.getPrice());
        }
    }

    @Override
    public Contract onGetContract(EsTradePriceKeyboardView keyboardView) {
        return TradeInstance.getInstance().getCurrentContract();
    }

    @Override
    public double onGetLastPrice(EsTradePriceKeyboardView keyboardView) {
        // The price keyboard gets the last price from the presenter's trade-board data, not from a
        // quote of its own.
        return mPresenter.getTradeBoardDataLastPrice();
    }

    @Override
    public void onChangeValidType(EsTradePriceKeyboardView keyboardView, char validType) {
        mPresenter.setBoardDataValidType(validType);
    }

    @OnClick(R.id.money_info_bar)
    public void goMoneyDetail() {
        // Opens the money detail screen as a new activity when the money bar is tapped.
        Intent intent = new Intent(getActivity(), EsTradeMoneyDetailActivity.class);
        getActivity().startActivity(intent);
    }


    @Override
    public void onClick(View v) {

        // Headers are matched by view id. The position headers clear the list selection and sort
        // in the presenter. The pending-order header clears its selection and cycles
        // mParorderOrder. The order header only cycles mOrderOrder.
        if (v.getId() == mTabLists.mRlPositionName.getId()) {
            mTabLists.recoverList();
            mPresenter.sortPositionListOrderByName();

        } else if (v.getId() == mTabLists.mRlPositionDirect.getId()) {
            mTabLists.recoverList();
            mPresenter.sortPositionListOrderByDirect();

        } else if (v.getId() == mTabLists.mRlParorderName.getId()) {
            mTabLists.recoverParOrder();
            mParorderOrder = changeSortOrder(mParorderOrder);
            mPresenter.sortParorderListOrderByName(mParorderOrder);

        } else if (v.getId() == mTabLists.mRlOrderName.getId()) {
            mOrderOrder = changeSortOrder(mOrderOrder);
            mPresenter.sortOrderListOrderByName(mOrderOrder);
        }
    }

    /**
     * Cycles DEFAULT, POSITIONSEQ, REVERSEDORDER and back to DEFAULT, so three taps from DEFAULT
     * return to DEFAULT. Any other value is returned unchanged.
     */
    private SortType changeSortOrder(SortType sortType) {
        if (sortType == SortType.DEFAULT) {
            sortType = SortType.POSITIONSEQ;
        } else if (sortType == SortType.POSITIONSEQ) {
            sortType = SortType.REVERSEDORDER;

        } else if (sortType == SortType.REVERSEDORDER) {
            sortType = SortType.DEFAULT;
        }
        return sortType;
    }

    /**
     * 隐藏键盘时，如果有需要，可以在这里清理谓资源属性
     *
     * @param keyboardDialog 界面
     */
    @Override
    public void OnDismiss(EsMultiSelectKeyboardDialog keyboardDialog) {

    }

    /**
     * OnSelect 当键盘列表项目被点击时触发，序号为0开始的指定选择项目的序号
     *
     * @param selectedIndex  选择项目序号
     * @param keyboardDialog 界面
     */
    @Override
    public void OnSelect(int selectedIndex, EsMultiSelectKeyboardDialog keyboardDialog) {
        // Only the picker stored in mKeyboardContract is handled. Index -1 opens contract search.
        // Any other index is read from the favorite list fetched now, which must still have the
        // order of the names the picker was built with.
        List<Contract> contracts = mPresenter.getFavoriteContractList();

        if (keyboardDialog == mKeyboardContract) {
            if (selectedIndex == -1) {
                mPresenter.jumpToSearchActivity();
            } else {
                Contract selectedContract = contracts.get(selectedIndex);
                if (selectedContract != null) {
                    mPresenter.setFavoriteContractToTradeData(selectedContract);
                }
            }
        }
    }

    /**
     * The key's price string is passed on as text; the presenter parses it.
     */
    @Override
    public void buy(String price) {
        mPresenter.buy(price);
    }

    @Override
    public void sell(String price) {
        mPresenter.sell(price);
    }

    @Override
    public void cover(String price) {
        mPresenter.cover(price);
    }

    @Override
    public void coverLong(String price) {
        mPresenter.coverLong(price);
    }

    @Override
    public void coverShort(String price) {
        mPresenter.coverShort(price);
    }
    // endregion


    // region 匹配下单相关接口方法
    @Override
    public void onParOrderSelect(boolean isCancel, String contractNo,
                                 char buyOrSell, char hedge, long qty) {

        mPresenter.setContractToTradeData(isCancel, contractNo, buyOrSell, hedge, qty);
    }

    @Override
    public void onClickChange(OrderData orderData, String price) {
        if (orderData == null) {
            return;
        }
        // A null order is ignored. If the current account has stop-loss orders tied to this order
        // number, the stop-loss screen opens. Otherwise the order is loaded into the board and
        // changed with the unmatched remainder: 10 ordered with 3 matched gives 7.
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (EsDataApi.getStopLossOrderByOrder(account.getCompanyNo(),
                account.getUserNo(), account.getAddrTypeNo(), orderData.getOrderNo()).size() > 0) {
            mPresenter.toStopLossOpen(orderData.getOrderNo());
        } else {
            mPresenter.setContractFromParOrderAdapter(false, orderData);
            String qty = orderData.getOrderQty().subtract(orderData.getMatchQty()).toString();
            mPresenter.changeOrder(orderData, qty, price);
        }

    }

    @Override
    public void onClickCancel(OrderData orderData) {
        mPresenter.cancelOrder(orderData);
    }

    @Override
    public void onClickCancelAll() {
        mPresenter.cancelAllOrder();
    }
    // endregion

    @Override
    public void onOrderSelect(boolean isCancel, String contractNo, char buyOrSell, char hedge, long qty) {
        mPresenter.setContractToTradeData(isCancel, contractNo, buyOrSell, hedge, qty);
    }

    @Override
    public void onMatchSelect(boolean isBasic, String contractNo, char buyOrSell, char hedge, long qty) {

        // isBasic goes into the same first argument that the other select callbacks pass as
        // isCancel.
        mPresenter.setContractToTradeData(isBasic, contractNo, buyOrSell, hedge, qty);
    }
}
