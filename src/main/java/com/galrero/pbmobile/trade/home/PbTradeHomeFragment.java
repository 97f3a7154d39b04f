/*
 * Builds a trading home page from the PbTradeHome.json config, whose module array is picked by the
 * current login type, and stacks account, grid, horizontal and vertical modules into one vertical
 * layout. initView runs the header setup, theme colours, loadConfig and buildModules in that
 * order, and keeps each module in moduleGroups so theme changes reach all of them. While the page
 * is shown it asks for money data, and the grid re-reads cached money data when replies or pushes
 * arrive. loginType and lastUser are shared state: checkUserChanged updates them on each resume,
 * and the grid and account row read money data according to loginType.
 */
package com.galrero.pbmobile.trade.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbTradeLogoutUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

//界面显示时请求资金并刷新，不做本地数据保存
public class PbTradeHomeFragment extends PbBaseThemeFragment implements View.OnClickListener, ReferenceHandlerInterface, IPbTradeHomePage
{
    /**
     * Root inflated in initView; every findViewById in initViews and initHeaderViews searches
     * under it, so it must be set before those run.
     */
    private View rootView;

    private PbRelativeLayout homeLayout;

    private PbLinearlayout contentLayout;

    private TextView titleView;

    private ImageView userButton;

    private ImageView updateButton;

    /**
     * Built once in initHeaderViews and restarted on each tap of the update button: one full turn
     * around the icon's centre in 320 ms, held at its end state by setFillAfter.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Bound to mBaseHandler in initView; horizontal and vertical items hand their configured url
     * to it when tapped.
     */
    private PbWebViewTool webViewTool;

    private View headIndicator;

    /**
     * Parsed PbTradeHome.json. Its keys are login types, each mapping to the module array for that
     * type; it stays null when the file reads as empty.
     */
    private JSONObject config;
    private JSONArray moduleArray;

    /**
     * Every built module in config order, so onThemeChanged can reach each one. Created only after
     * the config file is found non-empty; otherwise it stays null, which onThemeChanged checks
     * for.
     */
    private ArrayList<ITypeModuleGroup> moduleGroups;
    /**
     * Direct references to the last grid and account module built; refreshModules, refreshGongGe
     * and the grid's own refresh use them. If the config lists a type twice, only the later one is
     * reached through these fields, though both stay in moduleGroups for theming.
     */
    private GongGeTypeGroup gongGeGroup;
    private AccountTypeGroup accountGroup;

    /**
     * Chooses the module array at load time and how the grid and account row read money data ("8"
     * and "9" are handled). Cleared by the account button and by logout, then set again by
     * checkUserChanged or setLoginType.
     */
    private String loginType;

    /**
     * User seen by the last load or check; checkUserChanged compares cids against it to decide
     * whether shown values must be wiped.
     */
    private PbUser lastUser;

    /**
     * Uptime in ms of the last manual refresh, 0 before the first one. Only refresh() sets it, so
     * the automatic request made in refreshModules does not count toward the five-second limit.
     */
    private long lastRefreshTime = 0;

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_home_fragment, null);

        // The page id defaults when none was set; it is passed as both ids of every money request
        // made by requestMoney.
        if(mPagerId == 0)
        {
            mPagerId = 802300;
        }

        // The handler is created before webViewTool because the tool keeps it, and before
        // initViews so the click listeners of modules built there can use webViewTool.
        mBaseHandler = new ReferencePbHandler(this);
        webViewTool = new PbWebViewTool(mBaseHandler);

        initViews();

        initNetWorkStateLayout();

        return rootView;
    }

    protected void initNetWorkStateLayout()
    {
        initNetWorkState(rootView);
    }

    private void initViews()
    {
        homeLayout = rootView.findViewById(R.id.rlayout_trade_home);

        headIndicator = rootView.findViewById(R.id.ind_trade_home_head);

        contentLayout = rootView.findViewById(R.id.ll_trade_home_content);

        // initHeader must run before updateThemeColors, which colours the titleView found there;
        // loadConfig must run before buildModules, which reads moduleArray and appends to the
        // moduleGroups list that loadConfig creates.
        initHeader();

        updateThemeColors();

        loadConfig();

        buildModules();
    }

    /**
     * Asks for money data for the current user's cid, tagged with mPagerId. With no current user
     * nothing is sent.
     */
    private void requestMoney()
    {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (null != user)
        {
            PbJYDataManager.getInstance().Request_Money(user.getCid(), mPagerId, mPagerId, null, null);
        }
    }

    private void initHeader()
    {
        initHeaderViews();
    }

    private void initHeaderViews()
    {
        titleView = rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_JiaoYi);

        userButton = rootView.findViewById(R.id.img_public_head_right_user);
        userButton.setVisibility(View.VISIBLE);

        userButton.setOnClickListener(this);

        updateButton = rootView.findViewById(R.id.img_public_head_right_update);
        updateButton.setVisibility(View.VISIBLE);

        updateButton.setOnClickListener(this);


        // Pivot is the centre of the icon itself (0.5 of its own width and height), so the refresh
        // icon spins in place; the linear interpolator keeps the speed even.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f ,
                Animation.RELATIVE_TO_SELF, 0.5f );
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(320);
        rotateAnimation.setFillAfter(true);
    }

    @Override
    public void onClick(View v)
    {
        if(userButton.getId() == v.getId())
        {
            // Cleared before switching accounts. It is set again by checkUserChanged, for a
            // different cid or the same one, or through setLoginType.
            loginType = null;

            // Account switching happens in a separate activity; on return onResume calls
            // refreshModules, which notices a new cid and wipes the old values.
            Intent intent = new Intent(mActivity, PbTradeAccountSwitchActivity.class);
            startActivity(intent);
        }
        else if (updateButton.getId() == v.getId())
        {
            // The spin plays on every tap, even when the refresh is refused below.
            updateButton.startAnimation(rotateAnimation);

            // Throttle example: with the last refresh at uptime 12000 ms, a tap at 15500 gives
            // diff 3500 and shows the warning without requesting; a tap at 17000 gives 5000, not
            // below the limit, so it refreshes.
            if (0 == lastRefreshTime)
            {
                refresh();
            }
            else
            {
                long diff = SystemClock.uptimeMillis() - lastRefreshTime;
                if (5000 > diff)
                {
                    //提示刷新过于频繁
                    PbAlertDialog pbHomeAlertDialog = new PbAlertDialog(mActivity);
                    pbHomeAlertDialog.builder()
                            .setTitle("提示")
                            .setMsg("刷新过于频繁，两次查询需间隔5秒")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener()
                            {

                                // The confirm handler does nothing of its own.
                                @Override
                                public void onClick(View v)
                                {

                                }
                            })
                            .show();
                }
                else
                {
                    refresh();
                }
            }
        }
    }

    private void refresh()
    {
        // The time is stamped before the request is sent, so the five-second window starts at the
        // tap, not when data returns.
        lastRefreshTime = SystemClock.uptimeMillis();

        requestMoney();
    }

    private void updateThemeColors()
    {
        // Only the header is coloured here; module views get their colours from their own theme
        // keys and onThemeChanged.
        PbThemeManager.getInstance().setBackgroundColor(headIndicator, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
    }

    private void loadConfig()
    {
        // Remembering the user here means the first checkUserChanged after startup reports no
        // change for the same cid, so values are not reset on the first resume.
        lastUser = PbJYDataManager.getInstance().getCurrentUser();

        PbFileService fileService = new PbFileService(mActivity);
        // Read from the resource config folder; an empty result leaves config, moduleArray and
        // moduleGroups null, and no module is built.
        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeHome.json");
        String str = fileService.readFileWithPath(filePath);
        if (TextUtils.isEmpty(str))
        {
            return;
        }

        config = (JSONObject) JSONValue.parse(str);
        if (null != config)
        {
            // A login type given through setLoginType before the view is built wins over the one
            // in the current trade data.
            if (TextUtils.isEmpty(loginType))
            {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (null != tradeData)
                {
                    loginType = tradeData.mLoginType;
                }
            }

            if (!TextUtils.isEmpty(loginType))
            {
                // A login type with no key in the config gives null here, which buildModules
                // treats as no modules.
                moduleArray = (JSONArray) config.get(loginType);
            }
        }

        // Created only on this path, after the file read succeeded; the early return above skips
        // it.
        moduleGroups = new ArrayList<>();
    }

    private void buildModules()
    {
        // Module order in the array is the order of views in contentLayout. Type names match
        // ignoring case; unknown types and null entries are skipped. This runs only from
        // initViews, so a later login type change alters how values are read but not which modules
        // are shown.
        if ((null != moduleArray) && (moduleArray.size() > 0))
        {
            JSONObject module;
            String type;
            for (int i = 0; i < moduleArray.size(); i++)
            {
                module = (JSONObject) moduleArray.get(i);
                if (null == module)
                {
                    continue;
                }

                type = module.getAsString("type");
                if ("acc".equalsIgnoreCase(type))
                {
                    //账号信息模块
                    addAccountGroup(module);
                }
                else if ("GongGe".equalsIgnoreCase(type))
                {
                    //账户信息（九宫格内显示资金等信息）
                    addGongGeGroup(module);
                }
                else if ("horizontal".equalsIgnoreCase(type))
                {
                    //横向滑动
                    addHorizontalGroup(module);
                }
                else if ("vertical".equalsIgnoreCase(type))
                {
                    //纵向列表
                    addVerticalGroup(module);
                }
            }
        }
    }

    private void addAccountGroup(JSONObject module)
    {
        if (null == module)
        {
            return;
        }

        // The module JSON carries nothing the account row uses; its text comes from the current
        // user and trade data.
        AccountTypeGroup accountTypeGroup = new AccountTypeGroup();
        contentLayout.addView(accountTypeGroup.menuItem);

        accountGroup = accountTypeGroup;

        moduleGroups.add(accountTypeGroup);
    }

    private void addGongGeGroup(JSONObject module)
    {
        if (null == module)
        {
            return;
        }

        // A missing items array still gives a grid, with no cells.
        GongGeTypeGroup gonggeGroup = new GongGeTypeGroup(contentLayout, (JSONArray) module.get("items"));
        gonggeGroup.attachViews();

        gongGeGroup = gonggeGroup;

        moduleGroups.add(gonggeGroup);
    }

    private void addHorizontalGroup(JSONObject module)
    {
        if (null == module)
        {
            return;
        }

        JSONArray items = (JSONArray) module.get("items");
        if ((null == items) || (items.size() <= 0))
        {
            return;
        }

        ArrayList<HorizontalTypeItem> list = new ArrayList<>();

        JSONObject item;
        String name;
        String image;
        String url;
        for (int i = 0; i < items.size(); i++)
        {
            item = (JSONObject) items.get(i);
            if (null != item)
            {
                name = item.getAsString("name");
                image = item.getAsString("image");
                url = item.getAsString("url");

                // Null entries are skipped; fields absent from an entry pass null on to the item.
                list.add(new HorizontalTypeItem(name, image, url));
            }
        }

        HorizontalTypeGroup group = new HorizontalTypeGroup(contentLayout, list);
        group.attachViews();

        moduleGroups.add(group);
    }

    private void addVerticalGroup(JSONObject module)
    {
        if (null == module)
        {
            return;
        }

        JSONArray items = (JSONArray) module.get("items");
        if ((null == items) || (items.size() <= 0))
        {
            return;
        }

        VerticalTypeGroup group = new VerticalTypeGroup();
        // The group's divider goes in first so it sits above its rows; rows are added straight
        // into contentLayout one by one, not inside a container of their own.
        contentLayout.addView(group.divider);

        VerticalTypeItem vItem;
        JSONObject item;
        String name;
        String url;
        for (int i = 0; i < items.size(); i++)
        {
            item = (JSONObject) items.get(i);
            if (null != item)
            {
                name = item.getAsString("name");
                url = item.getAsString("url");

                // Only the final index gets the outer divider style: for three entries, rows 0 and
                // 1 get inner dividers and row 2 the outer one. If that last entry is null, no row
                // gets the outer style.
                if (i == items.size() - 1)
                {
                    vItem = new VerticalTypeItem(name, url, true);
                }
                else
                {
                    vItem = new VerticalTypeItem(name, url);
                }

                group.addItem(vItem);
                contentLayout.addView(vItem.menuItem);
            }
        }

        moduleGroups.add(group);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onResume also fires while the fragment is hidden among tabs; that case is left to
        // onHiddenChanged.
        if (!this.isHidden())
        {
            refreshModules();

            // The data manager gets this page's handler only while a trade login is active;
            // onPause and hiding set it back to null.
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
            {
                PbJYDataManager.getInstance().setHandler(mBaseHandler);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (!hidden)
        {
            // Showing the page again repeats the steps of onResume.
            refreshModules();

            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
            {
                PbJYDataManager.getInstance().setHandler(mBaseHandler);
            }
        }
        else
        {
            PbJYDataManager.getInstance().setHandler(null);

        }
    }

    private void refreshModules()
    {
        // A new cid wipes what belonged to the previous account: the account row is rebuilt and
        // every grid cell goes back to "--".
        boolean needClear = checkUserChanged();
        if (needClear)
        {
            if (null != accountGroup)
            {
                accountGroup.refresh();
            }
            if (null != gongGeGroup)
            {
                gongGeGroup.resetValues();
            }
        }

        // The grid is filled at once from whatever money data is cached, then again when the reply
        // to this request arrives in onDataAllReturn.
        requestMoney();

        refreshGongGe();
    }

    private boolean checkUserChanged()
    {
        boolean changed = false;

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        // With no current user, lastUser and loginType stay as they are and no change is reported.
        // Example: lastUser has cid A and the current user cid B, so changed is true and loginType
        // becomes B's type.
        if ((null != user) && ((null == lastUser) || !(user.getCid().equals(lastUser.getCid()))))
        {
            changed = true;
            lastUser = user;

            loginType = lastUser.getLoginType();
        }
        else if ((null != user) && TextUtils.isEmpty(loginType))
        {
            // Back on the same user with the type cleared (the account button): the user's type again.
            loginType = user.getLoginType();
        }

        return changed;
    }

    /**
     * Header colours, the root layout and each module are re-themed; modules built after a failed
     * config read do not exist, hence the null check.
     */
    @Override
    public void onThemeChanged()
    {
        updateThemeColors();

        homeLayout.onThemeChanged();

        if (null != moduleGroups)
        {
            for (ITypeModuleGroup typeGroup : moduleGroups)
            {
                typeGroup.onThemeChanged();
            }
        }
    }

    /**
     * Status updates are not used by this page.
     */
    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO,
                                long errorCode, int status, JSONObject jData)
    {

    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO,
                                long errorCode, int reservId, JSONObject jData)
    {
        // Only module 90002 with function 6012 or 9701 re-reads the grid. Other replies are ignored
        // here.
        if (moduleId == 90002)
        {
            if ((functionNO == 6012)
                    || (functionNO == 9701)
                    )
            {
                // The grid re-reads from the trade data cache rather than from jData.
                refreshGongGe();
            }
        }
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO,
                           long errorCode, int reservId, JSONObject jData)
    {
        if (moduleId == 90002)
        {
            // Pushes re-read the grid only for function 6012.
            if (functionNO == 6012)
            {
                refreshGongGe();
            }
        }
    }

    private void refreshGongGe()
    {
        if (null != gongGeGroup)
        {
            gongGeGroup.refreshValues();
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle)
    {
        // Message 504 leads to logout; other message codes are ignored.
        if (what == 504)
        {
            logout();
        }
    }

    private void logout()
    {
        // loginType is dropped first so the next checkUserChanged reloads it from whichever user
        // is current.
        loginType = null;
        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();
        PbTradeLogoutUtils.procLogout(true, false);
    }

    /**
     * Lets the host set the login type before the page loads or resumes. A non-empty value stops
     * loadConfig and the same-user path of checkUserChanged from replacing it; a cid change still
     * overwrites it.
     */
    @Override
    public void setLoginType(String loginType)
    {
        this.loginType = loginType;
    }

    /**
     * Common type for module groups so one list can hold them all and theme changes reach each
     * one; it adds nothing to PbOnThemeChangedListener.
     */
    interface ITypeModuleGroup extends PbOnThemeChangedListener
    {

    }

    /**
     * Horizontal module: a tab strip of icon items between two thin dividers, with arrows hinting
     * at items off-screen. Views are built in the constructor and added to the container only by
     * attachViews.
     */
    class HorizontalTypeGroup implements ITypeModuleGroup
    {
        public ArrayList<HorizontalTypeItem> items;

        public PbThemeView topDivider;
        public PbThemeView bottomDivider;

        private ViewGroup container;
        private PbRelativeLayout scrollLayout;

        private PbTabLayout tabLayout;

        private View leftArrow;
        private View rightArrow;

        public HorizontalTypeGroup(ViewGroup container, ArrayList<HorizontalTypeItem> items)
        {
            this.container = container;
            this.items = items;

            topDivider = new PbThemeView(mActivity);
            // Top divider is 0.5 dp high with a 10 dp gap above it, separating this module from
            // the one before.
            LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            dLp.setMargins(0, PbViewTools.dip2px(mActivity, 10), 0, 0);
            topDivider.setLayoutParams(dLp);
            topDivider.setBgColor("c_22_5");

            scrollLayout = (PbRelativeLayout) View.inflate(mActivity, R.layout.pb_trade_home_type_hscroll, null);
            // The strip is 80 dp high, the same height each item uses.
            scrollLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, PbViewTools.dip2px(mActivity, 80)));
            tabLayout = scrollLayout.findViewById(R.id.pb_tab_layout);

            leftArrow = scrollLayout.findViewById(R.id.pb_left_arrow);
            rightArrow = scrollLayout.findViewById(R.id.pb_right_arrow);

            // 每个项的布局作为自定义视图加入 tab
            TabLayout.Tab tab;
            // Each item's prebuilt layout becomes a custom tab view, so the item's own click
            // listener and quarter-screen width apply inside the tab.
            for (int i = 0; i < items.size(); i++)
            {
                tab = tabLayout.newTab();
                tab.setCustomView(items.get(i).layout);
                tabLayout.addTab(tab);
            }

            // Items are a quarter of the screen wide, so four or fewer fit without scrolling and
            // both arrows are hidden. With five or more, the arrows follow the scroll position: at
            // the left edge only the right arrow shows, at the right edge only the left, in
            // between both.
            if (items.size() <= 4)
            {
                setArrowsVisible(false, false);
            }
            else
            {
                tabLayout.setOnScrollChangedListener(new PbTabLayout.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollToLeftEdge()
                    {
                        setArrowsVisible(false, true);
                    }

                    @Override
                    public void onScrollToRightEdge()
                    {
                        setArrowsVisible(true, false);
                    }

                    @Override
                    public void onScrollToMiddle()
                    {
                        setArrowsVisible(true, true);
                    }
                });
            }

            bottomDivider = new PbThemeView(mActivity);
            LinearLayout.LayoutParams dLp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            bottomDivider.setLayoutParams(dLp1);
            bottomDivider.setBgColor("c_22_5");
        }

        public void addItem(HorizontalTypeItem item)
        {
            items.add(item);
        }

        /**
         * The order of addView calls fixes the visual order: top divider, strip, bottom divider.
         */
        public void attachViews()
        {
            if (null != container)
            {
                container.addView(topDivider);
                container.addView(scrollLayout);
                container.addView(bottomDivider);
            }
        }

        private void setArrowsVisible(boolean leftVisible, boolean rightVisible)
        {
            leftArrow.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
            rightArrow.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onThemeChanged()
        {
            if (null != items)
            {
                for (HorizontalTypeItem item : items)
                {
                    item.onThemeChanged();
                }
            }

            if (null != bottomDivider)
            {
                bottomDivider.onThemeChanged();
            }

            if (null != scrollLayout)
            {
                scrollLayout.onThemeChanged();
            }

            if (null != topDivider)
            {
                topDivider.onThemeChanged();
            }

        }
    }

    /**
     * One tappable icon-and-name cell; a tap hands url to webViewTool.jumpToNative.
     */
    class HorizontalTypeItem implements PbOnThemeChangedListener
    {
        public String name;
        public String image;
        public String url;

        public PbRelativeLayout layout;
        public ImageView icon;
        public PbTextView nameView;

        public HorizontalTypeItem(String name, String image, String url)
        {
            this.name = name;
            this.image = image;
            this.url = url;

            layout = (PbRelativeLayout) View.inflate(mActivity, R.layout.pb_trade_home_type_hscroll_item, null);
            DisplayMetrics dm = PbViewTools.getScreenSize(mActivity);
            // Width is a quarter of the screen width, e.g. a 1080 px wide screen gives 270 px per
            // item; height is 80 dp to match the strip.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels / 4, PbViewTools.dip2px(mActivity, 80));
            layout.setLayoutParams(lp);

            icon = layout.findViewById(R.id.btn_icon);
            nameView = layout.findViewById(R.id.tv_name);

            nameView.setText(name);

            layout.setOnClickListener(new OneTimeClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    webViewTool.jumpToNative(mActivity, url);
                }
            }));

            loadIcon();
        }

        /**
         * The icon file name is image plus a theme suffix, e.g. image "pos" on the black theme
         * loads pos_Theme_Black.png from the pbImage folder under the files directory.
         * Drawable.createFromPath returns null when the file cannot be read, which leaves the icon
         * empty.
         */
        public void loadIcon()
        {
            StringBuilder pbResImgPathB = new StringBuilder();
            pbResImgPathB.append(mActivity.getFilesDir());
            pbResImgPathB.append(PbGlobalData.CONF_PATH + "/pbImage/");
            pbResImgPathB.append(image);
            if (PbThemeManager.getInstance().isBlackTheme())
            {
                pbResImgPathB.append("_Theme_Black.png");
            }
            else
            {
                pbResImgPathB.append("_Theme_White.png");
            }
            Drawable drawable = Drawable.createFromPath(pbResImgPathB.toString());

            // The existing layout params are edited in place to 30 dp square rather than replaced.
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = PbViewTools.dip2px(mActivity, 30);
            lp.height = PbViewTools.dip2px(mActivity, 30);
            icon.setImageDrawable(drawable);
        }

        /**
         * The icon is reloaded on theme change because its file name depends on the theme.
         */
        @Override
        public void onThemeChanged()
        {
            if (null != layout)
            {
                layout.onThemeChanged();
            }

            if (null != icon)
            {
                loadIcon();
            }

            if (null != nameView)
            {
                nameView.onThemeChanged();
            }
        }
    }

    /**
     * Vertical module: a divider followed by menu rows. The group only tracks its rows for
     * theming; addVerticalGroup places the divider and rows into contentLayout.
     */
    class VerticalTypeGroup implements ITypeModuleGroup
    {
        public ArrayList<VerticalTypeItem> items = new ArrayList<>();
        public PbThemeView divider;

        public VerticalTypeGroup()
        {
            // Same 0.5 dp divider with a 10 dp top gap as the horizontal module, so modules are
            // spaced alike.
            divider = new PbThemeView(mActivity);
            LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            dLp.setMargins(0, PbViewTools.dip2px(mActivity, 10), 0, 0);
            divider.setLayoutParams(dLp);
            divider.setBgColor("c_22_5");
        }

        public void addItem(VerticalTypeItem item)
        {
            items.add(item);
        }

        @Override
        public void onThemeChanged()
        {
            if (null != items)
            {
                for (VerticalTypeItem item : items)
                {
                    item.onThemeChanged();
                }
            }

            if (null != divider)
            {
                divider.onThemeChanged();
            }
        }
    }

    class VerticalTypeItem implements PbOnThemeChangedListener
    {
        public String name;
        public String url;

        public PbMenuItemText menuItem;

        public VerticalTypeItem(String name, String url)
        {
            this(name, url, false);
        }
        /**
         * outerDivider marks the last row of a group: it gets the outer divider, while other rows
         * get inner divider type 1 and no outer one.
         */
        public VerticalTypeItem(String name, String url, boolean outerDivider)
        {
            this.name = name;
            this.url = url;

            menuItem = new PbMenuItemText(mActivity);
            menuItem.setIconVisible(false);

            menuItem.setTitleText(this.name);
            if (outerDivider)
            {
                menuItem.setDividerOuter(true);
            }
            else
            {
                menuItem.setInnerDividerType(1);
                menuItem.setDividerOuter(false);
            }

            // A tap passes url to webViewTool.jumpToNative, the same path horizontal items use.
            menuItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    webViewTool.jumpToNative(mActivity, url);
                }
            }));
        }

        @Override
        public void onThemeChanged()
        {
            if (null != menuItem)
            {
                menuItem.onThemeChanged();
            }
        }
    }

    /**
     * Single 40 dp row showing the account heading as title and, for login type "9", a currency
     * label as content. refresh re-reads both from the data manager each time it is called.
     */
    class AccountTypeGroup implements ITypeModuleGroup
    {
        public PbMenuItemText menuItem;

        public AccountTypeGroup()
        {
            menuItem = new PbMenuItemText(mActivity);

            menuItem.setRootHeight(PbViewTools.dip2px(mActivity, 40));
            menuItem.setIconVisible(false);

            // Text is filled before styling; refresh is called again later from refreshModules and
            // the grid and leaves the styling set here alone.
            refresh();

            menuItem.setTitleTextSize(14f);
            menuItem.setTitleTextColor("c_21_2");
            menuItem.setContentTextSize(14f);
            menuItem.setContentTextColor("c_21_6");
            menuItem.setArrowVisible(false);
            menuItem.setDividerOuter(true);
            menuItem.setOuterDividerMargin(PbViewTools.dip2px(mActivity, 15), PbViewTools.dip2px(mActivity, 15));
        }

        public void refresh()
        {
            menuItem.setTitleText(buildTitle());
            menuItem.setContentText(buildContent());
        }

        /**
         * The title is the login type name plus account type name plus a full-width colon, then
         * the masked account number, then the masked customer name in full-width brackets. With no
         * trade data the account part is "--"; with no user the heading part is left out.
         */
        private String buildTitle()
        {
            StringBuilder title = new StringBuilder();

            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            if (null != user)
            {
                String loginTypeName = PbDataTools.getLoginTypeName(user.getLoginType());
                String accTypeName = PbDataTools.getAccTypeName(user.getAccountType());
                title.append(loginTypeName);
                title.append(accTypeName);
                title.append("：");
            }

            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (null != tradeData)
            {
                String zh = tradeData.getZjzh();
                if (!TextUtils.isEmpty(zh))
                {
                    title.append(PbTradeDetailUtils.secrityAccount(zh));
                }

                String yonghu = tradeData.getKhmc();
                // The name is shown only when it differs from the account number, ignoring case.
                if (!TextUtils.isEmpty(yonghu) && !yonghu.equalsIgnoreCase(zh))
                {
                    // 客户名称脱敏：末尾字符替换为*
                    StringBuilder cBuilder = new StringBuilder(yonghu);
                    int len = yonghu.length();
                    // Masking example: "AB" becomes "A*", "ABC" becomes "A**", "ABCD" becomes
                    // "AB**"; a one-character name is shown as it is.
                    if (2 == len)
                    {
                        cBuilder.setCharAt(1, '*');
                    }
                    else if (len > 2)
                    {
                        int pos = len - 1;
                        for (int i = 0; i < 2; i++)
                        {
                            cBuilder.setCharAt(pos, '*');
                            pos--;
                        }
                    }

                    title.append("（");
                    title.append(cBuilder);
                    title.append("）");
                }
            }
            else
            {
                title.append("--");
            }

            return title.toString();
        }

        /**
         * Content is filled only when loginType is "9" and trade data exists; otherwise it is an
         * empty string. The currency code read from field "56" of the money data is turned into a
         * name by PbDataTools, with an empty default.
         */
        private String buildContent()
        {
            String content = "";

            if ("9".equalsIgnoreCase(loginType))
            {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (null != tradeData)
                {
                    String hb = tradeData.getZJWithFieldNo(PbSTD.StringToInt("56"), -1);
                    String huobi = PbDataTools.getHBNameFromHBDM(hb, "");

                    content = "基币（" + huobi + "）";
                }
            }

            return content;
        }

        @Override
        public void onThemeChanged()
        {
            if (null != menuItem)
            {
                menuItem.onThemeChanged();
            }
        }
    }

    /**
     * Grid module: one cell per configured money field, each showing a name and a value read from
     * the cached money data. Cells start as "--"; refreshValues fills them and resetValues blanks
     * them again.
     */
    class GongGeTypeGroup implements ITypeModuleGroup
    {
        private ArrayList<SimpleZJ> zjList;
        private ZJFieldAdapter adapter;

        private PbRelativeLayout layout;

        private GridView gridView;

        private ViewGroup container;
        public PbThemeView divider;

        public GongGeTypeGroup(ViewGroup container, JSONArray items)
        {
            this.container = container;

            zjList = new ArrayList<>();

            if ((null != items) && (items.size() > 0))
            {
                JSONObject jItem;
                String name;
                int fieldNo;
                for (int i = 0; i < items.size(); i++)
                {
                    jItem = (JSONObject) items.get(i);
                    if (null == jItem)
                    {
                        continue;
                    }

                    name = jItem.getAsString("name");
                    // fieldNo comes from the item's "fieldNo" string through PbSTD.StringToInt and
                    // is later the key used to read the money record.
                    fieldNo = PbSTD.StringToInt(jItem.getAsString("fieldNo"));

                    zjList.add(new SimpleZJ(name, fieldNo));
                }
            }

            adapter = new ZJFieldAdapter(mActivity, zjList);

            layout = (PbRelativeLayout) View.inflate(mActivity, R.layout.pb_trade_home_type_gongge, null);
            // The grid is 140 dp high.
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 140)));


            gridView = layout.findViewById(R.id.gridview);
            gridView.setAdapter(adapter);

            divider = new PbThemeView(mActivity);
            LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            divider.setLayoutParams(dLp);
            divider.setBgColor("c_22_5");

        }

        /**
         * Grid first, divider after, so the divider sits under the cells.
         */
        public void attachViews()
        {
            if (null != container)
            {
                container.addView(layout);
                container.addView(divider);
            }
        }

        /**
         * Every cell goes back to "--" and the grid rebinds; used when the cid changes so the old
         * account's numbers are not shown.
         */
        public void resetValues()
        {
            if (null != zjList)
            {
                for (SimpleZJ zj : zjList)
                {
                    zj.setValue("--");
                }
            }

            if (null != adapter)
            {
                adapter.setData(zjList);

                adapter.notifyDataSetChanged();
            }
        }

        public void refreshValues()
        {
            // Without trade data moneyData stays an empty object, not null, so the code below
            // runs, finds no "data" array and leaves the cells as they are before redrawing.
            JSONObject moneyData = new JSONObject();
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (null != tradeData)
            {
                moneyData = tradeData.GetMoney();
            }

            if (null == moneyData)
            {
                return;
            }

            SimpleZJ zj;
            int fieldNo;

            JSONObject itemZJ = null;

            // Only login types "8" and "9" fill cells; any other type leaves values unchanged and
            // just redraws.
            if ("8".equalsIgnoreCase(loginType))
            {
                JSONArray array = (JSONArray) moneyData.get("data");
                if ((null != array) && (array.size() > 0))
                {
                    // For "8" the first record of "data" supplies every field; an empty array
                    // leaves all cells as they were.
                    itemZJ = (JSONObject) array.get(0);
                }

                if (null != itemZJ)
                {
                    for (int i = 0; i < zjList.size(); i++)
                    {
                        zj = zjList.get(i);
                        fieldNo = zj.fieldNo;

                        String value = PbTradeData.GetFieldValueStringWithBackup(fieldNo, 0, itemZJ);
                        if (!TextUtils.isEmpty(value))
                        {
                            // Field "345" is shown as sent (a negative field number of the same
                            // size too); every other field is parsed and formatted with two
                            // decimals. Example: "1234.5" becomes "1234.50".
                            if ((Math.abs(fieldNo)) == PbSTD.StringToInt("345"))
                            {
                                zj.setValue(value);
                            }
                            else
                            {
                                double r = PbSTD.StringToDouble(value);

                                BigDecimal bigDecimal = new BigDecimal(r);
                                double result = bigDecimal.setScale(2, RoundingMode.HALF_DOWN).doubleValue();
                                value = String.format("%.2f", result);

                                zj.setValue(value);
                            }
                        }
                        else
                        {
                            // An empty field value shows as "--" rather than keeping a stale
                            // number.
                            zj.setValue("--");
                        }
                    }
                }
            }
            else if ("9".equalsIgnoreCase(loginType))
            {
                JSONArray array = (JSONArray) moneyData.get("data");
                if (null != array)
                {
                    int count = array.size();
                    for (int i = 0; i < count; i++)
                    {
                        // The record used is the first whose "7106" value is "2" and whose "56"
                        // value is "B"; the loop stops there.
                        JSONObject item = (JSONObject) array.get(i);
                        String hb = item.getAsString("56");
                        if ("2".equals(item.getAsString("7106")) && "B".equals(hb))
                        {
                            itemZJ = item;
                            break;
                        }
                    }

                    for (int i = 0; i < zjList.size(); i++)
                    {
                        zj = zjList.get(i);
                        fieldNo = zj.fieldNo;

                        String value = PbTradeData.GetFieldValueStringWithBackup(fieldNo, 0, itemZJ);
                        if (!TextUtils.isEmpty(value))
                        {
                            if (fieldNo == PbSTD.StringToInt("345"))
                            {
                                zj.setValue(value);
                            }
                            else
                            {
                                double r = PbSTD.StringToDouble(value);

                                BigDecimal bigDecimal = new BigDecimal(r);
                                double result = bigDecimal.setScale(2, RoundingMode.HALF_DOWN).doubleValue();
                                value = String.format("%.2f", result);

                                zj.setValue(value);
                            }
                        }
                        else
                        {
                            zj.setValue("--");
                        }
                    }
                }

                // The account row's content depends on the same money data, so it is rebuilt after
                // the grid values.
                if (null != accountGroup)
                {
                    accountGroup.refresh();
                }
            }

            // zjList is already the adapter's list, so setData keeps the same reference and
            // notifyDataSetChanged makes the grid rebind every cell.
            adapter.setData(zjList);

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onThemeChanged()
        {
            if (null != layout)
            {
                layout.onThemeChanged();
            }

            // Rebinding makes getView reapply the colour keys under the new theme.
            if (null != adapter)
            {
                adapter.notifyDataSetChanged();
            }

            if (null != divider)
            {
                divider.onThemeChanged();
            }
        }
    }

    /**
     * Adapter for the grid cells, backed by the SimpleZJ list it is given; it holds the list
     * reference, so edits to that list show after notifyDataSetChanged.
     */
    class ZJFieldAdapter extends BaseAdapter
    {

        private Context context;

        private ArrayList<SimpleZJ> data;

        public ZJFieldAdapter(Context context, ArrayList<SimpleZJ> data)
        {
            this.context = context;
            this.data = data;
        }

        public void setData(ArrayList<SimpleZJ> data)
        {
            this.data = data;
        }

        public ArrayList<SimpleZJ> getData()
        {
            return data;
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getZJ(position);
        }

        public SimpleZJ getZJ(int position)
        {
            return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled cell views carry their ViewHolder as tag, so view lookups happen only when
            // a cell is first inflated.
            ViewHolder holder = null;
            View view = convertView;
            if (null == view)
            {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.pb_trade_home_type_gongge_item, null);

                holder.nameView = view.findViewById(R.id.tv_name);

                holder.valueView = view.findViewById(R.id.tv_value);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            String name = data.get(position).name;
            String value = data.get(position).value;
            holder.nameView.setText(name);
            holder.valueView.setText(value);
            // Colours are set on every bind so a recycled cell does not keep the sign colour of
            // the field it showed before.
            holder.nameView.setPbTextColor("c_21_2");
            holder.valueView.setPbTextColor("c_21_1");

            int fieldNo = data.get(position).fieldNo;
            // Fields 101 and 102 take their value colour from the sign: "12.30" gets c_21_4,
            // "-5.00" gets c_21_5, and zero stays c_21_1.
            if ((fieldNo == 101) || (fieldNo == 102))
            {
                float fValue = PbSTD.StringToValue(value);
                if (fValue > 0)
                {
                    holder.valueView.setPbTextColor("c_21_4");
                }
                else if (fValue < 0)
                {
                    holder.valueView.setPbTextColor("c_21_5");
                }
                else
                {
                    holder.valueView.setPbTextColor("c_21_1");
                }
            }

            return view;
        }

        class ViewHolder
        {
            PbTextView nameView;
            PbTextView valueView;
        }
    }

    /**
     * One grid cell: display name, the field number used to read the money record, and the current
     * display text.
     */
    class SimpleZJ
    {
        String name;
        int fieldNo;
        String value;

        public SimpleZJ(String name, int fieldNo)
        {
            // New cells show "--" until money data is read.
            this(name, fieldNo, "--");
        }

        public SimpleZJ(String name, int fieldNo, String value)
        {
            this.name = name;
            this.fieldNo = fieldNo;
            this.value = value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }
}
