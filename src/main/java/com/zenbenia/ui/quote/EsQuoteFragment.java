/*
 * Shows a list of contract quotes in a RecyclerView, with a horizontal commodity bar, a toolbar
 * and a single- or double-column header whose two switchable columns come from saved config or
 * built-in defaults. QuotePresenterImpl pushes contracts and commodity names in through the
 * QuoteView callbacks and carries out all subscription calls. The fragment keeps quote
 * subscriptions matched to the visible rows by comparing the first and last visible positions on
 * every scroll. Pausing, hiding or switching commodity drops every subscription and sets
 * isFirstScroll, so the next scroll subscribes the whole visible window again; that scroll is
 * often a one-pixel nudge posted after 100 ms. EventBus messages, delivered on the main thread,
 * trigger list reloads, single-item refreshes, resubscription and badge updates.
 */
package com.zenbenia.ui.quote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsMvpFragment;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.dialog.EsCommoditySelectDialog;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.quote.adapter.BaseListAdapter;
import com.zenbenia.ui.quote.adapter.EsCommodityListAdapter;
import com.zenbenia.ui.quote.adapter.EsQuoteListAdapter;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under the quote fragment path. The fragment also serves as the item
 * click listener of its own quote adapter and as the view of its presenter.
 */
@Route(path = "/quote/quoteFragment")
public class EsQuoteFragment extends EsMvpFragment<QuotePresenterImpl>
    implements BaseListAdapter.OnItemClickListener, QuoteView {

  /**
   * dealQuoteTitleData compares the current plate's number with this value to set mIsSpreadPlate.
   */
  private static final String SPREAD_PLATE_NO = "SPREAD";

  @BindView(R.id.quote_recycle_view)
  RecyclerView mRecyclerView;
  @BindView(R.id.tool_bar)
  EsBaseToolBar mToolBar;
  @BindView(R.id.iv_rise)
  ImageView mIvRise;
  @BindView(R.id.ll_up_and_down)
  LinearLayout mRlUpAndDown;
  @BindView(R.id.ll_turn_over)
  LinearLayout mRlTurnOver;
  @BindView(R.id.choose_commodity)
  RecyclerView mChooseCommodityView;
  @BindView(R.id.iv_match)
  ImageView mIvMatch;
  @BindView(R.id.tv_position)
  TextView mTvPositionDouble;
  @BindView(R.id.tv_contract_name)
  TextView mTvContractNameSingle;
  @BindView(R.id.iv_double_rise)
  ImageView mIvDoubleRise;
  @BindView(R.id.iv_double_match)
  ImageView mIvDoubleMatch;
  /**
   * Looked up by hand in bindIncludeView, like the other unannotated header views below, instead
   * of being bound by annotation.
   */
  private TextView mTvChangDouble;
  @BindView(R.id.tv_last)
  TextView mTvLastDouble;
  @BindView(R.id.tv_contract_name_name)
  TextView mTvContractNameDouble;

  /**
   * Recomputed in dealQuoteTitleData from the current plate. When true, each header column gets
   * one fixed key, the column switch arrows are hidden and the adapter is told to show spread
   * values.
   */
  private boolean mIsSpreadPlate = false;
  private EsQuoteListAdapter mQuoteListAdapter;
  private LinearLayoutManager mRecyclerLinearLayoutMgr;
  /**
   * When true, the next onDealScroll subscribes the whole visible window and records it instead of
   * comparing windows. Pause, hide, commodity switch and scrollToUpdateListUI set it.
   */
  private boolean isFirstScroll = true;
  // 标记当前屏幕可见的第一项 position
  private int mFirstVisibleItem = -1;
  // 标记当前屏幕可见的最后一项 position
  private int mLastVisibleItem = -1;
  private EsCommodityListAdapter mEsCommodityListAdapter;
  /**
   * The fragment owns this list and gives it to the quote adapter once. configQuoteRecyclerView
   * refills it in place, so the adapter and the size checks in onDealScroll always read the same
   * contents.
   */
  private final ArrayList<Contract> mSContractArrayList = new ArrayList<>();
  /**
   * Shared by reference with the commodity bar adapter and passed to the select dialog.
   * configCommodityChooseRecyclerView refills it in place.
   */
  private final List<String> mCommodityNameList = new ArrayList<>();
  /**
   * Kept so noticeChargeExchange doesn't open a second dialog while one is showing, and so
   * quoteEvent can dismiss it.
   */
  EsCustomDialog mDialog;
  private LinearLayout mLlTitleSingle;
  private LinearLayout ll_title_double;
  private TextView tv_turnover;
  private TextView tv_change;
  private TextView tv_newest_or_old_price;
  /**
   * Field keys that the left and right header columns can show. dealNoSpreadTitleData may replace
   * these lists with new objects, so the adapter only ever receives the chosen key strings, never
   * the lists.
   */
  private List<String> mLeftListData = new ArrayList<>();
  private List<String> mRightListData = new ArrayList<>();
  /**
   * Positions of the chosen keys in mLeftListData and mRightListData. The click handlers cycle
   * them, and dealQuoteTitleData resets or clamps them so they stay in range.
   */
  private int leftIndex = 0;
  private int rightIndex = 0;
  private boolean mIsSingle;
  /**
   * Posts the delayed one-pixel scroll nudges used after resume and after list updates.
   */
  private final Handler mHandler = new Handler();
  @Override
  protected int getLayoutId() {
    return R.layout.es_quote_fragment_quote;
  }

  @Override
  protected QuotePresenterImpl createPresenter() {
    return new QuotePresenterImpl(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    saveFragmentState();
  }

  /**
   * Stops any fling and drops every quote subscription while the fragment isn't shown. Setting
   * isFirstScroll makes the first scroll after returning subscribe the full visible window.
   * Returns early if the views aren't bound yet.
   */
  private void saveFragmentState() {
    if (mRecyclerView == null) {
      return;
    }
    isFirstScroll = true;
    mRecyclerView.stopScroll();
    EsDataApi.unSubAllQuote();
  }

  @SuppressLint("RestrictedApi")
  @Override
  protected void initWidget(View root) {
    super.initWidget(root);
    bindIncludeView(root);
    // Order matters. dealQuoteTitleData must fill the header key lists before
    // initQuoteRecyclerView builds the adapter from their first entries. Both recycler views must
    // exist before the presenter's initView pushes data into them.
    dealQuoteTitleData();
    initToolbar();
    initQuoteRecyclerView();
    initCommodityChooseRecyclerView();
    mPresenter.initView();
  }

  private void bindIncludeView(View root) {
    mLlTitleSingle = (LinearLayout) root.findViewById(R.id.es_quote_fragment_header_single_ll_title);
    ll_title_double = (LinearLayout) root.findViewById(R.id.es_quote_fragment_header_double);
    mTvChangDouble = (TextView) root.findViewById(R.id.es_quote_fragment_header_tv_change_double);
    tv_turnover = (TextView) root.findViewById(R.id.es_quote_fragment_header_single_tv_turnover);
    tv_change = (TextView) root.findViewById(R.id.es_quote_fragment_header_single_tv_change);
    tv_newest_or_old_price = (TextView) root.findViewById(
        R.id.es_quote_fragment_header_single_tv_newest);
  }

  /**
   * 商品选择栏
   */
  private void initCommodityChooseRecyclerView() {
    mEsCommodityListAdapter = new EsCommodityListAdapter();
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mChooseCommodityView.setLayoutManager(linearLayoutManager);
    mChooseCommodityView.setHasFixedSize(true);
    mChooseCommodityView.setAdapter(mEsCommodityListAdapter);
    mEsCommodityListAdapter.setCommodityNameList(mCommodityNameList);
    mEsCommodityListAdapter.setOnCommodityItemClickListener(new EsCommodityListAdapter.OnCommodityItemClickListener() {
      @Override
      public void onCommodityItemClick(View view) {

        TextView commodityNameView = (TextView) view.findViewById(R.id.tv_commodity_name);

        String commodityName = commodityNameView.getText().toString();
        // The presenter maps the tapped commodity name to a row position in the quote list.
        int index = mPresenter.getIndexOfSwitchCommodity(commodityName);
        // 平滑移动选中
        mRecyclerLinearLayoutMgr.setSmoothScrollbarEnabled(true);
        // Puts that row at the top with zero offset. initChangeData then stops scrolling, drops
        // subscriptions and sets isFirstScroll, so the resulting onScrolled subscribes the new
        // window.
        mRecyclerLinearLayoutMgr.scrollToPositionWithOffset(index, 0);
        mRecyclerLinearLayoutMgr.setStackFromEnd(true);

        initChangeData();
      }
    });
  }

  private void initToolbar() {
    if (mToolBar == null) {
      return;
    }
    mToolBar.setLeftIcons(R.string.es_icon_toolbar_plate_option_new);
    mToolBar.setRightIcons(new int[]{R.string.es_icon_toolbar_setting});
    // Only the first left and first right toolbar buttons are handled; any other id is ignored.
    mToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
      @Override
      public void onClick(int id) {
        if (R.id.toolbar_left_first == id) {
          // 选择板块
          mPresenter.openLeftDrawer();
        } else if (R.id.toolbar_right_first == id) {
          // 设置
          mPresenter.openRightDrawer();
        }
      }
    });
  }

  private void initQuoteRecyclerView() {
    if (mRecyclerView == null) {
      return;
    }
    mRecyclerLinearLayoutMgr = new LinearLayoutManager(mContext);
    mRecyclerView.setLayoutManager(mRecyclerLinearLayoutMgr);
    mRecyclerView.setHasFixedSize(true);

    // Relies on dealQuoteTitleData having put at least one key in each list, since get(0) needs a
    // non-empty list.
    mQuoteListAdapter = new EsQuoteListAdapter(mContext, mLeftListData.get(0),
        mRightListData.get(0), mIsSingle);
    mQuoteListAdapter.setOnItemClickListener(this);
    // The adapter gets the fragment's own list, so later in-place refills need only a notify.
    mQuoteListAdapter.setListContract(mSContractArrayList);
    mRecyclerView.setAdapter(mQuoteListAdapter);
    // 去除 RecAdapter中 item Changing 闪烁问题
    ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    // Every scroll callback runs the subscription diff, including callbacks from the programmatic
    // one-pixel nudges.
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onDealScroll();
      }
    });
  }

  /**
   * Reset shared by commodity switching and switchToOption. It takes the same steps as
   * saveFragmentState, so the next onScrolled resubscribes from scratch.
   */
  private void initChangeData() {
    if (mRecyclerView == null) {
      return;
    }
    // 停止滑动，解注所有报价请求
    mRecyclerView.stopScroll();
    EsDataApi.unSubAllQuote();
    isFirstScroll = true;
  }

  @Override
  public void onClickItem(View view, int position) {
    // -1 is RecyclerView.NO_POSITION, reported for a row that is no longer bound, so such clicks
    // are ignored.
    if (position != -1) {
      mPresenter.jumpToKLine(position);
    }
  }

  @Override
  public void onClickDealFavorite(View view, int position) {
    mPresenter.addFavorite(position);
  }

  @Override
  public void onClickTrade(View view, int position) {
    // Builds a message with action 3 and sender 0 whose content is the contract number of the
    // tapped row, and posts it for other EventBus subscribers.
    EsEventMessage message = new EsEventMessage.Builder(3)
        .setSender(0)
        .setContent(mPresenter.getContractNoByIndex(position))
        .buildEvent();
    EventBus.getDefault().post(message);
  }

  private void initItemInfo(final int position) {
    // Posted to the RecyclerView queue because calling notifyItemChanged directly inside
    // onScrolled can make RecyclerView throw while it is scrolling or computing a layout.
    mRecyclerView.post(new Runnable() {
      @Override
      public void run() {
        mQuoteListAdapter.notifyItemChanged(position);
      }
    });
  }

  /**
   * Keeps quote subscriptions matched to the visible window. The first call after a reset
   * subscribes the whole range; later calls subscribe the rows that come into the window and
   * unsubscribe those that leave it. Example: the window moves from 5..12 to 7..14, so 5 and 6 are
   * unsubscribed and 13 and 14 subscribed. Positions at or past the contract list size are skipped.
   */
  private void onDealScroll() {
    if (mRecyclerLinearLayoutMgr == null) {
      return;
    }
    // 这里不用判断滑动状态的空闲
    int firstVisibleItem = mRecyclerLinearLayoutMgr.findFirstVisibleItemPosition();
    int lastVisibleItem = mRecyclerLinearLayoutMgr.findLastVisibleItemPosition();

    // The layout manager reports -1 when no rows are laid out, for example on an empty list.
    // Nothing is recorded then, so isFirstScroll stays set for the next call.
    if (firstVisibleItem < 0 || lastVisibleItem < 0) {
      return;
    }

    if (isFirstScroll) {
      mPresenter.subscribeQuoteInList(firstVisibleItem, lastVisibleItem);
      isFirstScroll = false;
      mFirstVisibleItem = firstVisibleItem;
      mLastVisibleItem = lastVisibleItem;
      return;
    }

    if (mFirstVisibleItem != firstVisibleItem) {
      if (mFirstVisibleItem > firstVisibleItem) {
        // 新的第一项进入屏幕
        for (int i = firstVisibleItem; i < mFirstVisibleItem && i <= lastVisibleItem
            && i < mSContractArrayList.size(); i++) {
          mPresenter.subscribeSingleShowingQuote(i);
          initItemInfo(i);
        }

      } else if (mFirstVisibleItem < firstVisibleItem) {
        // 旧的第一项离开屏幕
        for (int i = mFirstVisibleItem; i < firstVisibleItem && i <= mLastVisibleItem
            && i < mSContractArrayList.size(); i++) {
          mPresenter.unSubscribeSingleShowingQuote(i);
        }
      }
    }

    if (mLastVisibleItem != lastVisibleItem) {
      if (mLastVisibleItem < lastVisibleItem) {
        // 新的最后一项进入屏幕
        for (int i = Math.max(mLastVisibleItem + 1, firstVisibleItem);
            i <= lastVisibleItem && i < mSContractArrayList.size(); i++) {
          mPresenter.subscribeSingleShowingQuote(i);
          initItemInfo(i);
        }
      } else if (mLastVisibleItem > lastVisibleItem) {
        // 旧的最后一项离开屏幕
        for (int i = Math.max(lastVisibleItem + 1, mFirstVisibleItem);
            i <= mLastVisibleItem && i < mSContractArrayList.size(); i++) {
          mPresenter.unSubscribeSingleShowingQuote(i);
        }
      }
      // mLastVisibleItem is written only when it changed, while mFirstVisibleItem is always
      // written; afterwards both match the current window.
      mLastVisibleItem = lastVisibleItem;
    }
    mFirstVisibleItem = firstVisibleItem;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EsEventMessage message) {
    // Action 20 reloads the list and header, 21 refreshes the contract whose number is the message
    // content, 22 resubscribes the last recorded window and 23 switches to the option title. The
    // five listed actions refresh the badges, and all other actions are ignored.
    int action = message.getAction();
    // 如果是对应的这几个消息，都需要去更新未读消息数
    if (action == 25
        || action == 27
        || action == 8000
        || action == 33
        || action == 35) {
      mPresenter.updateBadgeViewUI();
    } else if (action == 20) {
      updateQuoteList(message);
      return;
    } else if (action == 21) {
      mPresenter.updateQuoteItem(message.getContent());
      return;
    } else if (action == 22) {
      mPresenter.subscribeQuoteInList(mFirstVisibleItem, mLastVisibleItem);
      return;
    } else if (action == 23) {
      switchToOption();
    }
  }

  /**
   * Resets subscriptions through initChangeData before retitling the toolbar; does nothing if the
   * toolbar isn't bound.
   */
  private void switchToOption() {
    if (mToolBar == null) {
      return;
    }
    initChangeData();
    mToolBar.setTitle(getString(R.string.es_main_tab_name_option));
  }


  private void updateQuoteList(EsEventMessage message) {
    // Only messages with sender 0 are handled. The header keys are rebuilt after the presenter
    // reloads, because updateHeaderUI reads the refreshed lists and indexes.
    if (message.getSender() == 0) {
      mPresenter.updateQuoteList();
      dealQuoteTitleData();
      updateHeaderUI();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void quoteEvent(QuoteEvent event) {
    switch (event.getAction()) {
      case 32:
        // 立即刷新对应合约
        mPresenter.updateQuoteItem(event.getContractNo());
        // After the refresh, the unauthorized-contract dialog is closed if it is showing and the
        // first listed contract now has permission. An empty list skips this check.
        if (mSContractArrayList.size() > 0) {
          Contract contract = mSContractArrayList.get(0);
          if (mDialog != null && mDialog.isShowing() && EsDataApi.hasContractPermission(contract)) {
            mDialog.dismiss();
          }
        }
        break;

      case 33:
        // 重新订阅当前可见范围的行情
        mPresenter.subscribeQuoteInList(mFirstVisibleItem, mLastVisibleItem);
        break;
      default:
        break;
    }
  }


  @Override
  public void refreshQuoteItemUI(int position) {
    // Called by the presenter. Unlike initItemInfo, it notifies the adapter directly rather than
    // through a post.
    mQuoteListAdapter.notifyItemChanged(position);
  }

  @Override
  public void updateBadgeViewUI(int porCount, int msgUnreadCount) {
    if (mToolBar == null) {
      return;
    }
    // porCount sets the message badge, and both counts go to the strategy badge update.
    mToolBar.setMessageBadgeView(porCount);
    mToolBar.updateBadgeViewStrategyNum(msgUnreadCount, porCount);
  }

  @Override
  public void onResume() {
    super.onResume();

    onRestoreFragmentStatus();
    // Runs after onRestoreFragmentStatus and relies on initQuoteRecyclerView having created the
    // layout manager.
    mRecyclerLinearLayoutMgr.setSmoothScrollbarEnabled(true);
  }

  /**
   * Shared by resume and unhide. It reloads contracts and badges and rebuilds the header keys.
   * After 100 ms it nudges the list by one pixel so onScrolled fires; with isFirstScroll set by
   * the earlier pause or hide, that subscribes the visible rows. The same delayed run redraws the
   * header.
   */
  private void onRestoreFragmentStatus() {
    // 属于切回，去更新数据
    mPresenter.updateQuoteList();
    mPresenter.updateBadgeViewUI();
    dealQuoteTitleData();

    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mRecyclerView != null) {
          mRecyclerView.smoothScrollBy(0, 1);
          updateHeaderUI();
        }
      }
    }, 100L);
    showToolBarTitle();
  }

  private void showToolBarTitle() {

    // The title falls back to an empty string when no plate is selected.
    if (EsQuoteListData.getInstance().getCurrentPlate() != null) {
      updateToolbarTitle(EsQuoteListData.getInstance().getCurrentPlate().getPlateName());
    } else {
      updateToolbarTitle("");
    }
  }

  /**
   * Font types 0, 1, 2 and 3 map to text sizes x58, x50, x44 and x40. Header height depends on
   * both the font type and the layout: type 2 gives y110 single or y160 double. Any other font
   * type keeps the defaults, x40 and y85.
   */
  private void updateHeaderUI() {
    // A null bound view means the views aren't bound yet, so nothing is drawn.
    if (mTvPositionDouble == null) {
      return;
    }

    float headerTextSize = 0;
    int headerHeightSize = 0;
    int mFontType = EsSPHelperProxy.getQuoteTextSize(mContext);
    headerTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.x40);
    headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y85);

    if (mFontType == 0) {
      headerTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.x58);
    } else if (mFontType == 1) {
      headerTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.x50);
    } else if (mFontType == 2) {
      headerTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);
    } else if (mFontType == 3) {
      headerTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.x40);
    }

    if (mIsSingle) {
      if (mFontType == 0) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y140);
      } else if (mFontType == 1) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y126);
      } else if (mFontType == 2) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y110);
      } else if (mFontType == 3) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y90);
      }
    } else {
      if (mFontType == 0) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y200);
      } else if (mFontType == 1) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y180);
      } else if (mFontType == 2) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y160);
      } else if (mFontType == 3) {
        headerHeightSize = mContext.getResources().getDimensionPixelSize(R.dimen.y150);
      }
    }

    // Only the header for the current layout is shown; the other is set to GONE so it takes no
    // space.
    if (!mIsSingle) {
      LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_title_double
          .getLayoutParams();
      linearParams.height = headerHeightSize;
      ll_title_double.setLayoutParams(linearParams);

      // 双列表头
      mTvChangDouble
          .setText(EstarFieldTransformation.getActivityDoubleQuoteTitle(mContext, mLeftListData.get(leftIndex)));
      mTvPositionDouble.setText(
          EstarFieldTransformation.getActivityDoubleQuoteTitle(mContext, mRightListData.get(rightIndex)));

      mTvPositionDouble.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
      mTvChangDouble.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
      mTvLastDouble.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
      mTvContractNameDouble.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);

      // Language type 2 gets the plain contract name label; other languages get the
      // name-and-number label.
      if (EsDataApi.getLanguageType() == 2) {
        mTvContractNameDouble.setText(R.string.es_activity_price_warn_contract_name);
      } else {
        mTvContractNameDouble.setText(R.string.es_quote_title_activity_double_contract_name_and_no);
      }

      ll_title_double.setVisibility(View.VISIBLE);
      mLlTitleSingle.setVisibility(View.GONE);
    } else {
      LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLlTitleSingle
          .getLayoutParams();
      linearParams.height = headerHeightSize;
      mLlTitleSingle.setLayoutParams(linearParams);

      // 单列表头
      tv_change.setText(EstarFieldTransformation.getSingleQuoteTitle(mContext, mLeftListData.get(leftIndex)));
      tv_turnover
          .setText(EstarFieldTransformation.getSingleQuoteTitle(mContext, mRightListData.get(rightIndex)));
      tv_turnover.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
      tv_change.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
      tv_newest_or_old_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);

      mTvContractNameSingle.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
      mTvContractNameSingle.setText(R.string.es_activity_price_warn_contract_name);

      ll_title_double.setVisibility(View.GONE);
      mLlTitleSingle.setVisibility(View.VISIBLE);
    }

    // The arrow icons mark a column that can be cycled. They are hidden on the spread plate or
    // when only one key exists; INVISIBLE keeps their space in the layout.
    if (mIsSpreadPlate || mLeftListData.size() <= 1) {
      mIvRise.setVisibility(View.INVISIBLE);
      mIvDoubleRise.setVisibility(View.INVISIBLE);
    } else {
      mIvRise.setVisibility(View.VISIBLE);
      mIvDoubleRise.setVisibility(View.VISIBLE);
    }

    if (mIsSpreadPlate || mRightListData.size() <= 1) {
      mIvMatch.setVisibility(View.INVISIBLE);
      mIvDoubleMatch.setVisibility(View.INVISIBLE);
    } else {
      mIvMatch.setVisibility(View.VISIBLE);
      mIvDoubleMatch.setVisibility(View.VISIBLE);
    }

    // The single layout leaves this label alone. The double header shows buy/sell price on the
    // spread plate and last/settle otherwise.
    if (!mIsSingle && mIsSpreadPlate) {
      mTvLastDouble.setText(R.string.es_quote_title_activity_double_buy_sell_price);
    } else if (!mIsSingle) {
      mTvLastDouble.setText(R.string.es_quote_title_activity_double_last_and_settle);
    }

    // The adapter gets the same mode flags and chosen keys that the header shows, then redraws
    // every row.
    mQuoteListAdapter.setShowSingle(mIsSingle);
    mQuoteListAdapter.setIsSpread(mIsSpreadPlate);
    mQuoteListAdapter.setLeftDataString(mLeftListData.get(leftIndex));
    mQuoteListAdapter.setRightDataString(mRightListData.get(rightIndex));

    mQuoteListAdapter.notifyDataSetChanged();
  }

  @Override
  public void onHiddenChanged(boolean isHidden) {
    super.onHiddenChanged(isHidden);
    if (!isHidden) {
      onRestoreFragmentStatus();
    } else {
      saveFragmentState();
    }
  }

  @Override
  public void updateToolbarTitle(String name) {
    if (mToolBar != null) {
      mToolBar.setTitle(name);
    }
  }

  @Override
  public void configQuoteRecyclerView(ArrayList<Contract> contractArrayList) {
    // Ignored until the adapter exists. The contracts are copied into the fragment's list rather
    // than keeping the caller's list, so the reference the adapter holds stays valid.
    if (mQuoteListAdapter == null) {
      return;
    }

    mSContractArrayList.clear();
    mSContractArrayList.addAll(contractArrayList);
    mQuoteListAdapter.setListContract(mSContractArrayList);
    mQuoteListAdapter.notifyDataSetChanged();
  }

  @Override
  public void noticeChargeExchange() {
    // Skipped while the fragment is hidden or while a dialog is already showing. Quote login
    // decides both the text and the confirm action: logged-in users go to the store, others to
    // login. The dialog isn't cancelable, and its cancel callback is empty.
    if (isHidden() || (mDialog != null && mDialog.isShowing())) {
      return;
    }
    final String content = getString(
        EsDataApi.isQuoteLogin() ? R.string.es_quote_unauthorized_contract_tips
            : R.string.es_quote_unauthorized_contract_tips_login);

    final String confirm = getString(
        EsDataApi.isQuoteLogin() ? R.string.es_quote_unauthorized_contract_purchase
            : R.string.es_quote_unauthorized_contract_login);

    mDialog = EsCustomDialog.create(getActivity());
    mDialog.setTitle(getString(R.string.es_base_view_tips))
        .setContent(content)
        .setConfirm(confirm)
        .setCancel(getString(R.string.es_base_view_cancel))
        .setCancelable(false)
        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
          @Override
          public void onConfirm() {
            if (EsDataApi.isQuoteLogin()) {
              EsUIApi.startEstarStoreActivity();
            } else {
              EsUIApi.startStarLoginActivity(getActivity());
            }
          }

          @Override
          public void onCancel() {

          }
        })
        .show();
  }

  @Override
  public void configCommodityChooseRecyclerView(List<String> commodityNameList) {
    mCommodityNameList.clear();
    mCommodityNameList.addAll(commodityNameList);

    // The list is filled even before the commodity bar exists; the adapter shares the list by
    // reference, so it sees the names once attached.
    if (mEsCommodityListAdapter != null) {
      mEsCommodityListAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public Context getFragmentContext() {
    return mContext;
  }

  @Override
  public void scrollToUpdateListUI() {

    // Forces a full resubscription. The direct onDealScroll call subscribes the current window if
    // rows are laid out. Otherwise the flag stays set and the delayed one-pixel nudge does the
    // full subscription instead.
    isFirstScroll = true;
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mRecyclerView != null) {
          mRecyclerView.smoothScrollBy(0, 1);
        }
      }
    }, 100);
    onDealScroll();
  }

  @OnClick({R.id.ll_up_and_down, 2131494327})
  public void changeProfitAndLossShow() {
    // Cycles the left column key with wraparound: with rise and riseDiff, leftIndex goes 0, 1, 0.
    // Updates whichever header is showing and redraws every row.
    leftIndex++;

    if (leftIndex >= mLeftListData.size()) {
      leftIndex = 0;
    }

    String leftDataStr = mLeftListData.get(leftIndex);

    if (mIsSingle) {
      tv_change.setText(EstarFieldTransformation.getSingleQuoteTitle(mContext, leftDataStr));
    } else {
      mTvChangDouble.setText(EstarFieldTransformation.getActivityDoubleQuoteTitle(mContext, leftDataStr));
    }

    mQuoteListAdapter.setLeftDataString(leftDataStr);
    mQuoteListAdapter.notifyDataSetChanged();
  }

  @OnClick({R.id.ll_turn_over, 2131494326})
  public void changeTurnOver() {
    // Cycles the right column in the same way, for example matchQty to positionQty and back.
    rightIndex++;
    if (rightIndex >= mRightListData.size()) {
      rightIndex = 0;
    }

    String rightDataString = mRightListData.get(rightIndex);

    if (mIsSingle) {
      tv_turnover
          .setText(EstarFieldTransformation.getSingleQuoteTitle(mContext, rightDataString));
    } else {
      mTvPositionDouble.setText(EstarFieldTransformation.getActivityDoubleQuoteTitle(mContext, rightDataString));
    }

    mQuoteListAdapter.setRightDataString(rightDataString);
    mQuoteListAdapter.notifyDataSetChanged();
  }

  @OnClick(R.id.ll_sort)
  public void turnToSort() {
    startActivity(new Intent(getContext(), SortQuoteActivity.class));
  }

  @OnClick(R.id.contract_no_and_name)
  public void chooseCommodity() {
    EsCommoditySelectDialog.create(getActivity())
        .setData(mCommodityNameList)
        .setCancelListener(new EsCommoditySelectDialog.CommoditySelectDialogListener() {
          @Override
          public void chooseCommodity(String commodityName) {
            if (TextUtils.isEmpty(commodityName)) {
              return;
            }
            // 切换商品
            int index = mPresenter.getIndexOfSwitchCommodity(commodityName);
            // 平滑移动选中
            mRecyclerLinearLayoutMgr.setSmoothScrollbarEnabled(true);
            mRecyclerLinearLayoutMgr.scrollToPositionWithOffset(index, 0);
            mRecyclerLinearLayoutMgr.setStackFromEnd(true);

            initChangeData();
          }
        })
        .show();
  }

  /**
   * 处理行情title数据
   */
  private void dealQuoteTitleData() {
    boolean showSingle = EsSPHelper.getIsShowSingle(mContext);
    Plate currentPlate = EsQuoteListData.getInstance().getCurrentPlate();
    mIsSpreadPlate = currentPlate != null && currentPlate.getPlateNo().equals(SPREAD_PLATE_NO);

    // A layout change resets both indexes because the single and double key lists differ.
    if (mIsSingle != showSingle) {
      leftIndex = 0;
      rightIndex = 0;
      mIsSingle = showSingle;
    }

    // Cleared in place first; the non-spread path may then swap in new list objects built from the
    // saved config.
    mLeftListData.clear();
    mRightListData.clear();

    // The spread plate always starts at index 0, because it has only its one fixed key per column.
    if (mIsSpreadPlate) {
      leftIndex = 0;
      rightIndex = 0;
      initSpreadTitleData();
    } else {
      dealNoSpreadTitleData();
    }

    // Clamps the indexes in case the saved config has fewer keys than before: index 1 with a
    // one-key config becomes 0.
    if (leftIndex >= mLeftListData.size()) {
      leftIndex = 0;
    }
    if (rightIndex >= mRightListData.size()) {
      rightIndex = 0;
    }
  }

  /**
   * 处理非价差板块
   */
  private void dealNoSpreadTitleData() {
    // 非价差板块
    if (mIsSingle) {

      String singleTitleConfig = EsSPHelper.getQuoteSingleTitleConfig(mContext);

      if (singleTitleConfig.isEmpty()) {
        initSingleTitleData();
      } else {
        // Config format: left keys joined by '+', then '=', then right keys. So
        // rise+riseDiff=matchQty+positionQty gives left [rise, riseDiff] and right [matchQty,
        // positionQty].
        String[] singleData = singleTitleConfig.split("=");

        mLeftListData = new ArrayList<>(Arrays.asList(singleData[0].split("\\+")));
        mRightListData = new ArrayList<>(Arrays.asList(singleData[1].split("\\+")));
      }
    } else {

      String doubleTitleConfig = EsSPHelper.getQuoteDoubleTitleConfig(mContext);

      // An empty double config falls back to the built-in double keys, the same way an empty
      // single config does.
      if (doubleTitleConfig.isEmpty()) {
        initDoubleTitleData();
      } else {
        String[] doubleData = doubleTitleConfig.split("=");

        mLeftListData = new ArrayList<>(Arrays.asList(doubleData[0].split("\\+")));
        mRightListData = new ArrayList<>(Arrays.asList(doubleData[1].split("\\+")));
      }
    }
  }

  /**
   * 初始化价差板块表头数据
   */
  private void initSpreadTitleData() {
    // One key per column, which leads updateHeaderUI to hide the switch arrows.
    if (mIsSingle) {
      mLeftListData.add("buyPrice");
      mRightListData.add("sellPrice");
    } else {
      mLeftListData.add("buyQty-sellQty");
      mRightListData.add("matchQty-positionQty");
    }
  }

  /**
   * 初始化非价差板块单列表头数据
   */
  private void initSingleTitleData() {
    // Default single-column keys, two per column so each column can be cycled.
    mLeftListData.add("rise");
    mLeftListData.add("riseDiff");
    mRightListData.add("matchQty");
    mRightListData.add("positionQty");
  }

  /**
   * 初始化非价差板块双列表头数据
   */
  private void initDoubleTitleData() {
    // Default double-column keys, two entries per column, used when no double config is saved.
    mLeftListData.add("rise-riseDiff");
    mLeftListData.add("buyPrice-sellPrice");
    mRightListData.add("matchQty-positionQty");
    mRightListData.add("buyQty-sellQty");
  }
}
