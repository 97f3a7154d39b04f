/*
 * Base fragment for the quote (HQ) pages. It builds a shared title bar with a left filter drawer,
 * a right settings drawer and a drop-down list for switching pages. It forwards quote callbacks
 * from PbHQController onto mBaseHandler, and from there to abstract hooks that subclasses
 * implement. It also keeps a set of horizontally scrolling rows in step with each other. The
 * lifecycle order matters: onAttach registers the theme receiver; onCreateView inflates the layout
 * and runs initTitleBar, initBaseViewColors, addChildView and initNetWorkState; onActivityCreated
 * then runs initData and initMenu. onResume/onHiddenChanged(false) attach the UI handler and the
 * HQ listener, and onPause/onHiddenChanged(true) detach them again.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.hqmenu.PbHqSettingMenuDrawer;
import com.galrero.pbmobile.home.PbHQHeadAttrListener;
import com.galrero.pbmobile.home.PbOnHScrollListener;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;
import com.galrero.pbmobile.hq.slidingmenu.IPHQID;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.minidev.json.JSONObject;

/**
 * Subclasses supply the quote hooks, addChildView and the self-stock refresh hooks, and may
 * override getHQTableItemMap, initData, slidingMenuItemChange and setMineHQMenuName. Subclasses
 * must also set mBaseHandler and mPagerId, because the register and unregister logic below depends
 * on both.
 */
public abstract class PbHQBaseFragment extends Fragment implements PbHQHeadAttrListener, PbOnHScrollListener, PbOnThemeChangedListener {

    /**
     * Always the first entry of the sliding menu. It is also the default for mCurrentItem,
     * mChosedGroup and the left title text.
     */
    public static final String ALLINDEX = "全部";
    public static final String DAYMARKET = "日盘";
    public static final String NIGHTMARKET = "夜盘";
    private static final String TAG = "PbHQBaseFragment";
    private TextView leftTitleView;
    protected ImageView img_public_head_right_update;
    public View incl_head_titlebar;
    private TextView titleWithImgView;
    private LinearLayout zixuanLayout;
    private TextView zixuanTitleView;
    private TextView wodeTitleView;
    private ImageView searchImageView;
    private DrawerLayout rootDrawerLayout;
    private PbHqSettingMenuDrawer settingMenuDrawer;
    protected ImageView mMineHQSettingBtn;
    protected FrameLayout mflContent;
    public DrawerLayout mDrawerLayout;
    protected Activity mActivity;
    public ListView lv_sliding_menu;
    public PbListViewSlindingMenuAdapter mSlidingAdapter;
    private Drawable leftArrowDrawable;

    protected PbUIListener mUIListener;
    protected View mView;
    protected int mPagerId;
    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Stays null unless a subclass assigns it. While it is null, every mHQListener callback is
     * dropped, and the HQ listener is never added in onResume or onHiddenChanged.
     */
    protected Handler mBaseHandler = null;
    PbNetConnectTip netConnectTip;
    protected PbThemeChangeReceiver mThemeChangeReceiver;
    private String monitorPageName;
    private IPHQID fragmentLoader;
    private ArrayList<String> slidingItems;
    private ArrayList<String> hqItems;
    private ListView popListView;
    private PopupWindow popWindow;
    /**
     * Position highlighted in the page pop-up. It is written only by setItemClick and read by
     * ContentAdapter.getView.
     */
    private int selectedIndex = 0;
    public String mChosedGroup;
    /**
     * Compared by text equality against each sliding-menu row to pick the highlight colour. The
     * sliding adapter resets it to ALLINDEX whenever it is null or empty.
     */
    public String mCurrentItem = ALLINDEX;
    private PbContractMenuWindow contractMenuWindow;
    private Dialog progressDialog;

    /**
     * Chooses which title views setMiddleTitle fills: the two-tab self-stock layout or the single
     * title with an image.
     */
    boolean selfStockMode = false;
    /**
     * Each callback copies its arguments into final locals and posts a Runnable to mBaseHandler,
     * so the matching abstract hook runs on that handler's thread rather than the caller's. If
     * mBaseHandler is null at callback time, the data is discarded with no retry.
     */
    protected PbHQListener mHQListener = new PbHQListener() {
        @Override
        public void onHQTrendDataResult(final ArrayList<PbCodeInfo> contractList, final int requestID) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQTrendDataResult(contractList, requestID);
                    }
                });
            }
        }

        @Override
        public void onHQKLineDataResult(final ArrayList<PbCodeInfo> contractList, final int requestID) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQKLineDataResult(contractList, requestID);
                    }
                });
            }
        }

        @Override
        public void onHQDetailDataResult(final ArrayList<PbCodeInfo> contractList, final int requestID) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQDetailDataResult(contractList, requestID);
                    }
                });
            }
        }

        @Override
        public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> pushList, final int moduleId, final int reservId, final int size, final JSONObject dataPack) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQQuotationPushResult(pushList, moduleId, reservId, size, dataPack);
                    }
                });
            }
        }

        @Override
        public void onHQDataAllReturn(final int moduleId, final int reservId, final int owner, final int receiver, final int reqNo, final int functionNo, final long errorCode, final int isLastPack, final int size, final JSONObject dataPack) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQDataAllReturn(moduleId, reservId, owner, receiver, reqNo, functionNo, errorCode, isLastPack, size, dataPack);
                    }
                });
            }
        }

        @Override
        public void onHQDataPush(final int moduleId, final int reservId, final int functionNo, final int size, final JSONObject dataPack) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQDataPush(moduleId, reservId, functionNo, size, dataPack);
                    }
                });
            }
        }

        @Override
        public void onHQReChaoDataResult(final ArrayList<PbCodeInfo> codeInfoArrayList, final int requestID) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        PbHQBaseFragment.this.onHQReChaoDataResult(codeInfoArrayList, requestID);
                    }
                });
            }
        }
    };
    /**
     * These hooks are only reached through the posts in mHQListener, so they run only while that
     * listener is added to PbHQController.
     */
    protected abstract void onHQTrendDataResult(ArrayList<PbCodeInfo> contractList, int requestID);
    protected abstract void onHQKLineDataResult(ArrayList<PbCodeInfo> contractList, int requestID);
    protected abstract void onHQDetailDataResult(ArrayList<PbCodeInfo> contractList, int requestID);
    protected abstract void onHQReChaoDataResult(ArrayList<PbCodeInfo> contractList, int requestID);
    protected abstract void onHQQuotationPushResult(ArrayList<PbCodeInfo> pushList, int moduleId, int reservId, int size, JSONObject dataPack);
    protected abstract void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject dataPack);
    protected abstract void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject dataPack);

    /**
     * Dispatches on the clicked view's id. The "wode" tab and the title with image open the same
     * pop-up: it is created lazily, anchored under the title bar, and the window is dimmed to 0.5
     * alpha; the dismiss listener set in initPopWindow restores full alpha.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.tv_public_head_middle_name_wodehangqing) {
                if (popWindow == null) {
                    initPopWindow();
                }
                popWindow.showAsDropDown(PbHQBaseFragment.this.incl_head_titlebar);
                setWindowAlpha(0.5f);

            } else if (i == R.id.tv_public_head_middle_name_zixuan) {
                if (getActivity() != null) {
                    // Relies on fragmentLoader already being set through setFragmentLoader; only
                    // the activity is null-checked here.
                    fragmentLoader.switchSelfStockFragment(PbHQBaseFragment.this.getActivity().getSupportFragmentManager());
                }

            } else if (i == R.id.tv_public_head_middle_name_withimg) {
                if (popWindow == null) {
                    initPopWindow();
                }
                popWindow.showAsDropDown(PbHQBaseFragment.this.incl_head_titlebar);
                setWindowAlpha(0.5f);

            } else if (i == R.id.img_public_head_right_search) {
                Intent intent = new Intent();
                intent.setClass(mActivity, PbStockSearchActivity.class);
                startActivity(intent);

            } else if (i == R.id.tv_public_head_left) {
                // For the PbNewQiQuanFragment subclass, the left title runs a UI command instead
                // of toggling the left drawer.
                if (PbHQBaseFragment.this instanceof PbNewQiQuanFragment) {
                    Intent intent = new Intent();
                    PbUICommand open = new PbUICommand(801311, PbHQBaseFragment.this.mActivity, intent, false);
                    PbUIManager.getInstance().execUICommand(open);
                } else if (PbHQBaseFragment.this.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    PbHQBaseFragment.this.mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    // The menu is rebuilt from getHQTableItemMap just before opening, so the
                    // entries match the current data.
                    slidingMenuChange();
                    PbHQBaseFragment.this.mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            } else if (i == R.id.img_public_head_right_myhq_setting) {
                // The settings drawer lives in the outer rootDrawerLayout at END, separate from
                // the left filter drawer in mDrawerLayout. onOpen is called only when the drawer
                // view exists.
                rootDrawerLayout.openDrawer(Gravity.END);
                if (settingMenuDrawer != null) {
                    settingMenuDrawer.onOpen();
                }

            }
        }
    };
    //滑动时上次滑动的位移
    private int lastTranslateX = 0;
    //侧滑栏监听
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            //监听打开的状态 并执行动画
            TranslateAnimation translateAnimation = new TranslateAnimation(lastTranslateX, lv_sliding_menu.getRight(), 0, 0);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            mflContent.startAnimation(translateAnimation);
            lastTranslateX = lv_sliding_menu.getRight();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Slide animation runs only while the right drawer is closed and only for the left
            // list. Each slide event starts a 100 ms animation to the menu's current right edge
            // and records that edge for the next one.
            if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                //判断侧滑的id 执行对应的动画
                if (drawerView.getId() == R.id.lv_sliding_menu) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(lastTranslateX, lv_sliding_menu.getRight(), 0, 0);
                    translateAnimation.setDuration(100);
                    translateAnimation.setFillAfter(true);
                    mflContent.startAnimation(translateAnimation);
                    lastTranslateX = lv_sliding_menu.getRight();
                }
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // The menu is rebuilt when a drag starts. If it then holds only ALLINDEX (size 1 or
            // less), the drawers close at once, so the user cannot drag open an empty filter list.
            if (newState == DrawerLayout.STATE_DRAGGING) {
                slidingMenuChange();
                if (slidingItems.size() <= 1) {
                    mDrawerLayout.closeDrawers();
                }
            }
        }
    };

    /**
     * Header widths are total_width * weight / total_weight, using integer division. For example,
     * with a 1080 px width: the name column is 1080*2/9 = 240, the font-switch view is 1080*1/9 =
     * 120, and each right item is 1080*3/9 = 360 in big-font mode or 1080*2/9 = 240 otherwise.
     */
    public int total_weight = 9;
    public int big_font_mode_right_item_weight = 3;
    public int small_font_mode_right_item_weight = 2;
    public int head_name_weight = 2;
    public int head_font_switch_weight = 1;

    /**
     * Rows whose horizontal scroll is mirrored by onHScrollChanged and resetToPos. Rows are added
     * through addHScrollView and emptied by clearHScrollView.
     */
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
    public PbCHScrollView mTouchView; //the row being dragged
    /**
     * Holds the value of PbActivityUtils.isForeground taken at the last onStop. onStart runs the
     * HQ reconnect check only when that value was false, then sets it back to true so the check
     * runs once per return.
     */
    private boolean wasInBackground = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here and used afterwards for intents, dialogs, pop-ups and window alpha. It
        // stays null if getActivity returned null at this point.
        mActivity = getActivity();
        PbLog.d(TAG, "onCreate:" + getClass().getName());
        PbLog.i("ClassName-->>  " + getClass().getName());
    }

    @Override
    public void onActivityCreated(Bundle bud) {
        super.onActivityCreated(bud);
        PbLog.d(TAG, "onActivityCreated:" + getClass().getName());
        // initData runs before initMenu, so a subclass can prepare data before the menu adapter is
        // built. initMenu needs lv_sliding_menu, which onCreateView has already found by this
        // point.
        initData();
        mChosedGroup = PbHQBaseFragment.ALLINDEX;
        initMenu();
    }

    public void setSelfStockIntoHQ(boolean self) {
        selfStockMode = self;
    }

    /**
     * The adapter is given the slidingItems list object itself, so slidingMenuChange updates the
     * menu in place. A row click closes the drawer, records the chosen text, and passes it to
     * slidingMenuItemChange and then setMineHQMenuName.
     */
    public void initMenu() {
        if (slidingItems == null) {
            slidingItems = new ArrayList<>();
        }

        mSlidingAdapter = new PbListViewSlindingMenuAdapter(mActivity, this.slidingItems);
        lv_sliding_menu.setAdapter(mSlidingAdapter);
        lv_sliding_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mCurrentItem = slidingItems.get(position);
                slidingMenuItemChange(slidingItems.get(position));
                setMineHQMenuName(mCurrentItem);

            }
        });


    }

    /**
     * 更新我的行情名字
     *
     * @param name
     */
    protected void setMineHQMenuName(String name) {
    }

    /**
     * 更新数据
     *
     * @param item
     */
    public void slidingMenuItemChange(String item) {
    }

    /**
     * Must be called before onCreateView for initTitleBar to select the current page. The pop-up,
     * setItemClick and the self-stock tab also use the loader without a null check.
     */
    public void setFragmentLoader(IPHQID iphqidLoader) {
        fragmentLoader = iphqidLoader;
    }

    /**
     * The adapter holds this same list object, so clearing it changes what the menu shows.
     * ALLINDEX is always entry 0. Other keys are added only when the map has more than one key,
     * with null, empty and ALLINDEX keys skipped so ALLINDEX appears once. Their order follows
     * HashMap iteration, not insertion. Otherwise (no map, or one key) the list holds only
     * ALLINDEX. The adapter is notified either way.
     */
    public void slidingMenuChange() {

        slidingItems.clear();
        slidingItems.add(PbHQBaseFragment.ALLINDEX);

        HashMap<String, ArrayList<PbNameTableItem>> itemMap = getHQTableItemMap();
        if (itemMap != null && itemMap.size() > 1) {
            Set<String> keys = itemMap.keySet();

            for (String item : keys) {
                if (item != null && !item.isEmpty()) {
                    if (!item.equals(PbHQBaseFragment.ALLINDEX)) {
                        slidingItems.add(item);
                    }
                }
            }
        }
        mSlidingAdapter.notifyDataSetChanged();
    }

    /**
     * The default returns null, which leaves the sliding menu holding only ALLINDEX. A subclass
     * returns its grouped table items to get one menu entry per key.
     */
    protected HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return null;
    }

    /**
     * Called from onCreateView after the title bar and base colours are set, and before the
     * network tip is added to mflContent.
     */
    public abstract void addChildView();

    public void initData() {

    }

    /**
     * Registers the theme receiver with LocalBroadcastManager for the change-theme action.
     * onDetach unregisters it and clears the field, so the registration lasts from attach to
     * detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.mThemeChangeReceiver = new PbThemeChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                    registerReceiver(this.mThemeChangeReceiver, intentFilter);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initTitleBar must run first, because initBaseViewColors, addChildView and
        // initNetWorkState all use the views and fields it looks up.
        mView = inflater.inflate(R.layout.pb_hq_basefragment, null);
        this.initTitleBar();
        this.initBaseViewColors();
        addChildView();
        this.initNetWorkState(this.mflContent);
        PbLog.d(TAG, "onCreateView:" + getClass().getName());
        return mView;
    }

    /**
     * Applies theme colours to the title bar, its middle text and the drawer layout, then
     * refreshes any dependents that exist. On the call from onCreateView the sliding adapter and
     * the contract menu are still null, so only settingMenuDrawer is refreshed at that point.
     */
    public void initBaseViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.incl_head_titlebar, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.drawerlayout, "c_4_1");
        if (settingMenuDrawer != null) {
            settingMenuDrawer.onThemeChanged();
        }
        if (mSlidingAdapter != null) {
            mSlidingAdapter.notifyDataSetChanged();
        }
        if (contractMenuWindow != null) {
            contractMenuWindow.onThemeChanged();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        PbHQController.getInstance().removeHQListener(mHQListener);
        PbLog.d(TAG, "onDestroy:" + getClass().getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PbLog.d(TAG, "onDetach:" + getClass().getName());
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                unregisterReceiver(this.mThemeChangeReceiver);
        this.mThemeChangeReceiver = null;
    }


    /**
     * Bounds must be set before setCompoundDrawables, which draws a drawable at its own bounds.
     * The icon is placed on the right of the text.
     */
    protected void setDownClickDrawable(TextView view) {
        Context context = this.getActivity();
        Drawable drawable = context.getResources().getDrawable(R.drawable.pb_list_down_clickable_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The handler is unregistered only if the current top page's listener holds this
        // fragment's handler. This keeps a fragment being hidden from clearing a registration made
        // by the page that just became visible.
        if (hidden) {
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(PbUIManager.getInstance().getTopPageId());
            if (uiListener != null) {
                if (mBaseHandler == uiListener.getHandler()) {
                    mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
                    if (mUIListener != null) {
                        mUIListener.unRegHandler();
                    }
                }
            }

            // Closes the settings drawer without animation, so it is not left open when the
            // fragment is shown again.
            if (rootDrawerLayout != null && settingMenuDrawer != null && rootDrawerLayout.isDrawerOpen(settingMenuDrawer)) {
                rootDrawerLayout.closeDrawer(settingMenuDrawer, false);
            }

            if (mBaseHandler != null) {
                PbHQController.getInstance().removeHQListener(mHQListener);
            }

        } else {
            // The shown branch mirrors onResume: it registers this page as top, reattaches
            // mBaseHandler, and resumes quote callbacks.
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (mUIListener != null) {
                mUIListener.regHandler(mBaseHandler);
            }
            if (mBaseHandler != null) {
                PbHQController.getInstance().addHQListener(mHQListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PbLog.d(TAG, "onPause:" + getClass().getName());
        // Ends the monitoring page started in updateMonitorPage, under the same name.
        PbBaiduMonitor.switchMonitorPage(false, getContext(), monitorPageName);

        // Unlike the hidden branch, onPause unregisters unconditionally for this page id, and it
        // also removes the HQ listener.
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (mUIListener != null) {
            mUIListener.unRegHandler();
        }
        if (mBaseHandler != null) {
            PbHQController.getInstance().removeHQListener(mHQListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PbLog.d(TAG, "onResume:" + getClass().getName());
        updateMonitorPage();

        // A fragment resumed while hidden stays detached; it registers later through
        // onHiddenChanged(false).
        if (!isHidden()) {
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (mUIListener != null) {
                mUIListener.regHandler(mBaseHandler);
            }
            if (mBaseHandler != null) {
                PbHQController.getInstance().addHQListener(mHQListener);
            }
        }

    }

    private void updateMonitorPage() {
        // The monitoring page name is taken from the current title text, so it follows the
        // selection made in setItemClick.
        monitorPageName = titleWithImgView.getText().toString();
        PbBaiduMonitor.switchMonitorPage(true, getContext(), monitorPageName);
    }

    /**
     * Looks up all title-bar and drawer views and wires them to clickListener. The left title
     * starts as ALLINDEX with the filter arrow, and at most 6 ems wide. The update button is wired
     * but hidden.
     */
    private void initTitleBar() {
        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);

        titleWithImgView = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_middle_name_withimg);
        zixuanLayout = (LinearLayout) incl_head_titlebar.findViewById(R.id.llayout_public_head_zixuan_hangqing);
        zixuanTitleView = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_middle_name_zixuan);
        wodeTitleView = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_middle_name_wodehangqing);
        leftTitleView = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_left);
        leftTitleView.setOnClickListener(clickListener);
        leftTitleView.setMaxEms(6);

        leftArrowDrawable = getResources().getDrawable(R.drawable.pb_hq_slidingmenu_saixuan_new);
        updatePublicHeaderLeftTV(ALLINDEX, true);

        titleWithImgView.setVisibility(View.VISIBLE);
        titleWithImgView.setOnClickListener(clickListener);
        zixuanTitleView.setOnClickListener(clickListener);
        wodeTitleView.setOnClickListener(clickListener);

        searchImageView = (ImageView) mView.findViewById(R.id.img_public_head_right_search);
        searchImageView.setOnClickListener(clickListener);
        searchImageView.setVisibility(View.VISIBLE);

        img_public_head_right_update = (ImageView) mView.findViewById(R.id.img_public_head_right_update);
        img_public_head_right_update.setOnClickListener(clickListener);
        img_public_head_right_update.setVisibility(View.GONE);

        mMineHQSettingBtn = (ImageView) mView.findViewById(R.id.img_public_head_right_myhq_setting);
        mMineHQSettingBtn.setVisibility(View.VISIBLE);
        mMineHQSettingBtn.setOnClickListener(clickListener);

        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawerlayout);
        mflContent = (FrameLayout) mView.findViewById(R.id.fl_content);
        lv_sliding_menu = (ListView) mView.findViewById(R.id.lv_sliding_menu);
        //侧滑时不显示遮罩
        int intColor = Color.parseColor("#00ffffff");
        mDrawerLayout.setScrimColor(intColor);
        // This listener may later be replaced or cleared by setItemClick, depending on the page
        // id.
        mDrawerLayout.setDrawerListener(drawerListener);
        rootDrawerLayout = (DrawerLayout) mView.findViewById(R.id.root_drawer_layout);
        settingMenuDrawer = (PbHqSettingMenuDrawer) mView.findViewById(R.id.pb_hq_setting_menu_drawer);


        // Selects the loader's current page, which sets the middle title and switches the page
        // fragment. When no loader is set, the titles keep their layout defaults.
        if (fragmentLoader != null) {
            setItemClick(getIndex());
        }


    }

    /**
     * In self-stock mode the two tabs are shown, with "wode" carrying the title and emphasised at
     * 20 dp against 15 dp for the self-stock tab. Otherwise only the single title with image is
     * shown.
     */
    private void setMiddleTitle(String title) {
        if (selfStockMode) {
            wodeTitleView.setText(title);
            wodeTitleView.setCompoundDrawablePadding(10);
            zixuanLayout.setVisibility(View.VISIBLE);
            titleWithImgView.setVisibility(View.GONE);
            zixuanTitleView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_11"));
            zixuanTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            wodeTitleView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_9"));
            wodeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);

        } else {
            titleWithImgView.setText(title);
            titleWithImgView.setCompoundDrawablePadding(10);
            zixuanLayout.setVisibility(View.GONE);
            titleWithImgView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Position of the loader's current id in its id list. It returns 0 when there is no loader or
     * the list is null or empty, and indexOf gives -1 when the current id is not in the list.
     */
    public int getIndex() {
        ArrayList<Integer> ids;
        if (fragmentLoader != null && (ids = fragmentLoader.getHQIDs()) != null && ids.size() > 0) {
            return ids.indexOf(fragmentLoader.getCurrentHQID());
        }
        return 0;
    }

    /**
     * Maps a pop-up position to a page id. For example, with ids [10, 12], index 1 gives 12, while
     * index 5 or -1 falls back to 10; with no loader or an empty list it returns 11.
     */
    protected int getHQPage(int index) {

        ArrayList<Integer> ids;
        if (fragmentLoader != null && (ids = fragmentLoader.getHQIDs()) != null && ids.size() > 0) {
            if (index >= 0 && index < ids.size()) {
                return ids.get(index);
            } else {
                return ids.get(0);
            }
        }
        return 11;
    }

    protected void showOrHidePublicHeaderLeftTV(int visibility) {
        if (leftTitleView != null) {
            leftTitleView.setVisibility(visibility);
        }
    }

    protected void updatePublicHeaderLeftTV(String title) {
        updatePublicHeaderLeftTV(title, true);
    }

    /**
     * A null or empty title clears the text. drawable=true puts the filter arrow on the left (only
     * if it loaded); false removes all compound drawables.
     */
    protected void updatePublicHeaderLeftTV(String title, boolean drawable) {
        if (leftTitleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            leftTitleView.setText(title);
        } else {
            leftTitleView.setText("");
        }

        if (drawable) {
            if (leftArrowDrawable != null) {
                leftArrowDrawable.setBounds(0, 0, leftArrowDrawable.getMinimumWidth(), leftArrowDrawable.getMinimumHeight());
                leftTitleView.setCompoundDrawables(leftArrowDrawable, null, null, null);
                leftTitleView.setCompoundDrawablePadding(10);
            }
        } else {
            leftTitleView.setCompoundDrawables(null, null, null, null);
        }
    }


    private void restoreWindowAlpha() {
        setWindowAlpha(1f);
    }

    /**
     * Changes the alpha of the whole activity window. It is 0.5 while the pop-up is shown and
     * reset to 1 by its dismiss listener, and does nothing if mActivity is null.
     */
    private void setWindowAlpha(float alpha) {
        if (mActivity == null) {
            return;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Builds a new pop-up whenever popWindow is null. hqItems is copied from the loader at this
     * point, so the list reflects the loader's items when the pop-up was created. Being focusable,
     * the pop-up takes key and touch focus while shown; the touch interceptor only logs and
     * returns false, so touches are still handled normally.
     */
    public void initPopWindow() {

        View popView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.pb_hq_popwindow, null);
        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_15")));
        popWindow.setFocusable(true);
        popListView = popView.findViewById(R.id.lv_pop_item);
        hqItems = new ArrayList<>();
        hqItems.addAll(fragmentLoader.getHQItems());
        ContentAdapter adapter = new ContentAdapter();
        popListView.setAdapter(adapter);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("devuser", "onTouch : ");
                return false;
            }
        });
        //关闭时恢复窗口透明度
        popWindow.setOnDismissListener(() -> restoreWindowAlpha());
    }

    /**
     * Records the selection and updates the title. It then dismisses and drops the pop-up, which
     * restores the window alpha and makes the next open rebuild it with the new highlight. Finally
     * it applies the drawer rule for the page id and asks the loader to switch fragments.
     */
    public void setItemClick(int index) {
        selectedIndex = index;
        setMiddleTitle(fragmentLoader.getHQItems().get(index));
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        int id = getHQPage(index);

        // The first group of ids keeps the drawer listener; id 12 also shows the left title; the
        // third group clears the listener. Any other id leaves the current listener as it was.
        switch (id) {
            case 10:
            case 11:
            case 15:
            case 18:
            case 21:
            case 23:
                mDrawerLayout.setDrawerListener(drawerListener);
                break;
            case 12:
                leftTitleView.setVisibility(View.VISIBLE);
                mDrawerLayout.setDrawerListener(null);
                break;
            case 13:
            case 14:
            case 20:
            case 22:
                mDrawerLayout.setDrawerListener(null);
                break;
            default:
                break;


        }
        if (getActivity() != null) {
            fragmentLoader.switchHQFragment(getActivity().getSupportFragmentManager(), id, false);
        }


    }

    /**
     * Both methods assume mUIListener was already fetched by onResume, onPause or onHiddenChanged.
     * unRegHandler detaches by registering a null handler.
     */
    public void regHandler() {
        mUIListener.regHandler(mBaseHandler);
    }

    public void unRegHandler() {
        mUIListener.regHandler(null);
    }


    /**
     * Lists hqItems in the pop-up and highlights selectedIndex. A row click calls setItemClick
     * with that row's position.
     */
    class ContentAdapter extends BaseAdapter {

        class ViewHolder {

            View itemLayout;
            TextView nameView;
            ImageView checkIcon;
            View dividerView;

        }

        public ContentAdapter() {

        }

        @Override
        public int getCount() {

            if (hqItems == null) return 0;
            return hqItems.size();
        }

        @Override
        public Object getItem(int position) {

            if (hqItems == null) return null;
            return hqItems.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int index = position;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity.getApplicationContext(), R.layout.pb_hq_popwindow_item, null);
                holder.itemLayout = convertView.findViewById(R.id.rl_item);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.checkIcon = convertView.findViewById(R.id.iv_check);
                holder.dividerView = convertView.findViewById(R.id.line_item);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(hqItems.get(position));
            // The normal colour and a hidden check are set on every bind before the selected row is
            // highlighted, so a recycled row keeps neither the highlight colour nor the check.
            holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holder.checkIcon.setVisibility(View.GONE);
            if (position == selectedIndex) {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
            // The position captured at bind time is used, so a recycled row selects its current
            // item, not the one it showed before.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setItemClick(index);
                }
            });
            holder.dividerView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            return convertView;


        }

    }


    /**
     * A dialog that is showing is closed and discarded first. One that exists but is not showing
     * is kept and shown again instead of being recreated.
     */
    protected void showProgress() {
        closeProgress();

        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    /**
     * Only a dialog that is showing is cancelled and cleared; a hidden one stays referenced.
     */
    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public int getPageId() {
        return mPagerId;
    }


    /**
     * Shares the slidingItems list with the fragment, so changes made by slidingMenuChange appear
     * after notifyDataSetChanged. The highlight is chosen by text equality with the fragment's
     * mCurrentItem.
     */
    public class PbListViewSlindingMenuAdapter extends BaseAdapter {
        private Activity context;
        private ArrayList<String> items;
        private String currentText;

        class ViewHolder {
            TextView titleView;
            View dividerView;
        }

        public PbListViewSlindingMenuAdapter(Activity context, ArrayList<String> arrayList) {
            this.context = context;
            this.items = arrayList;
        }

        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        public Object getItem(int index) {
            if (items == null) {
                return null;
            }
            return items.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(final int index, View convertView, ViewGroup parent) {
            View view = null;
            final PbListViewSlindingMenuAdapter.ViewHolder holder;
            if (convertView == null) {
                synchronized (this) {
                    holder = new PbListViewSlindingMenuAdapter.ViewHolder();
                    view = View.inflate(this.context, R.layout.pb_hq_slindingmenu_item, null);
                    holder.titleView = view.findViewById(R.id.tv_name);
                    holder.dividerView = view.findViewById(R.id.line_item);
                    view.setTag(holder);
                }
            } else {
                holder = (PbListViewSlindingMenuAdapter.ViewHolder) convertView.getTag();
                view = convertView;
            }

            // currentText is overwritten on every bind and only reflects the row bound most
            // recently.
            currentText = items.get(index);
            holder.titleView.setText(currentText);
            if (mCurrentItem == null || mCurrentItem.isEmpty()) {
                mCurrentItem = PbHQBaseFragment.ALLINDEX;
            }
            if (currentText.equals(mCurrentItem)) {
                holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            } else {
                holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
            holder.dividerView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;

        }
    }


    @Override
    public int getSwitchFontViewWidth(int total_width) {
        int head_widht = 0;
        head_widht = total_width * head_font_switch_weight / total_weight;
        return head_widht;
    }

    @Override
    public int getHeadWidth(int total_width) {
        int head_widht = total_width * head_name_weight / total_weight;

        return head_widht;
    }

    @Override
    public int getRightHeadItemsWidth(int total_width) {
        int item_width = 0;

        // The big-font flag is read on every call, so a font switch takes effect the next time the
        // header is laid out.
        if (PbGlobalData.getInstance().isHQListBigFont()) {
            item_width = total_width * big_font_mode_right_item_weight / total_weight;
        } else {

            item_width = total_width * small_font_mode_right_item_weight / total_weight;
        }
        return item_width;
    }

    /**
     * Right header items are looked up by resource name rather than by a fixed id. For example,
     * with three title settings the views "item2", "item3" and "item4" each get the right-item
     * width computed from the screen width, right alignment and 20 px right padding. A missing id
     * name would make findViewById return null for that entry.
     */
    @Override
    public void resetRightHeadItemsLayout(ArrayList<PbMyTitleSetting> title_items, LinearLayout head_container) {
        if (title_items == null || head_container == null) return;
        int itemWidth = getRightHeadItemsWidth(PbViewTools.getScreenSize(mActivity).widthPixels);
        // 右侧表头控件从 item2 开始编号
        int count = 1;
        for (PbMyTitleSetting item : title_items) {
            count++;
            String str_id = String.format("item%d", count);
            int res_id = getResources().getIdentifier(str_id, "id", mActivity.getPackageName());
            TextView tv = (TextView) head_container.findViewById(res_id);
            ViewGroup.LayoutParams param = tv.getLayoutParams();
            param.width = itemWidth;
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setPadding(0, 0, 20, 0);
            Drawable[] drawables = tv.getCompoundDrawables();


            tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

        }
    }


    /**
     * The menu window is created on first use, and its self-change listener and dismiss listener
     * are bound only then. Later calls only swap the contract, so a different dismiss listener
     * passed later is not installed. The window is shown at the bottom of this fragment's root
     * view.
     */
    public void processItemLongClickMenu(PbCodeInfo codeInfo, DialogInterface.OnDismissListener listener) {
        if (contractMenuWindow == null) {
            contractMenuWindow = new PbContractMenuWindow(mActivity, mPagerId, codeInfo);
            contractMenuWindow.setOutsideTouchable(true);
            contractMenuWindow.setOnSelfChangeListener(new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    refreshSelfContractChange();

                }

                @Override
                public void onSelfGroupChange() {
                    refreshSelfGroupChange();

                }
            });
            contractMenuWindow.setOnQuickTradeDismissListener(listener);
        } else {
            contractMenuWindow.updateContract(codeInfo);
        }
        contractMenuWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    protected abstract void refreshSelfContractChange();

    protected abstract void refreshSelfGroupChange();

    /**
     * Every row except the touched one smoothly scrolls to the same offset. The touched row has
     * already moved under the finger, so scrolling it again would fight the drag.
     */
    @Override
    public void onHScrollChanged(int x, int y, int oringinalX, int oringinalY) {
        for (PbCHScrollView scrollView : mHScrollViews) {
            // 防止重复滑动
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(x, y);
            }
        }
    }

    @Override
    public void setTouchedView(PbCHScrollView touchedView) {
        mTouchView = touchedView;
    }

    @Override
    public PbCHScrollView getTouchView() {
        return mTouchView;
    }

    /**
     * Scrolls every row smoothly back to offset 0.
     */
    @Override
    public void resetToPos() {
        for (PbCHScrollView scrollView : mHScrollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Recreates the list if it was nulled, so later addHScrollView calls can still append.
     */
    @Override
    public void clearHScrollView() {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView pbCHScrollView) {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.add(pbCHScrollView);

        if (!mHScrollViews.isEmpty()) {
            int scrollX = mHScrollViews.get(0).getScrollX();
            // 第一次满屏后，向下滑动，有一条数据在开始时未加移动horizontalScrollView，引起初始化时水平滚动条不正确
            if (scrollX != 0 && mBaseHandler != null) {
                // The scroll is posted to mBaseHandler instead of run at once, so it happens after
                // the current pass. No alignment happens when the first row is at 0 or there is no
                // handler.
                mBaseHandler.post(() -> scrollViewTo(pbCHScrollView, scrollX));
            }
        }

        if (this instanceof PbOnHScrollListener) {
            pbCHScrollView.setHScrollListener(this);
        }

        if (this instanceof PbObserverCHScrollView.ScrollViewListener && pbCHScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) pbCHScrollView).setOnScrollStopListner((PbObserverCHScrollView.ScrollViewListener) this);
        }
    }

    /**
     * Jumps directly without animation, so the row matches the others immediately.
     */
    private static void scrollViewTo(PbCHScrollView pbCHScrollView, int scrollX) {
        pbCHScrollView.scrollTo(scrollX, 0);
    }

    @Override
    public void addHViews(PbCHScrollView pbCHScrollView) {
        addHScrollView(pbCHScrollView);

    }

    @Override
    public void onStart() {
        super.onStart();
        PbLog.d(TAG, "onStart:" + getClass().getName());
        // The network and HQ broadcasts are registered in onStart and unregistered in onStop, so
        // the tip only listens while the fragment is started.
        if (netConnectTip != null) {
            netConnectTip.registerNetworkBroadCast();
            netConnectTip.registerHqBroadCast();
        }
        if (!wasInBackground) {
            wasInBackground = true;
            PbLog.d("Foreground", "backgroud to foreground");
            //hq重连
            PbHQConnectManager.getInstance().hqReconnectCheck();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PbLog.d(TAG, "onStop:" + getClass().getName());
        if (netConnectTip != null) {
            netConnectTip.unregisterNetworkBroadcast();
            netConnectTip.unregisterHqBroadcast();
        }
        // getActivity is still attached during onStop, so the foreground check can read its
        // application context here.
        wasInBackground = PbActivityUtils.isForeground(getActivity().getApplicationContext());
    }

    /**
     * The tip object is created once per fragment, but it is added to the given frame on every
     * call, which happens once per onCreateView. Its isPrepared check reports false while a
     * required HK outside-market quote login is pending or the fragment is not added.
     */
    protected void initNetWorkState(FrameLayout frameLayout) {
        if (netConnectTip == null) {
            netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {
                @Override
                public Context getAttachContext() {
                    return getContext();
                }

                @Override
                public boolean isPrepared() {
                    return !needsHKLogin() && isAdded();
                }

                @Override
                public PbNetConnectTip getStateLayout() {
                    return null;
                }

                @Override
                public void onHQNetConnected() {

                }

                @Override
                public void onJYNetConnected() {

                }
            });
        }
        netConnectTip.addToFrameView(getContext(), frameLayout);
    }

    /**
     * True only for the HK outside-market mode when the quote account is not logged in.
     */
    private boolean needsHKLogin() {
        return PbGlobalData.getInstance().isHKWaiPan() && !PbGlobalData.getInstance().isHQAccLogin();
    }
}
