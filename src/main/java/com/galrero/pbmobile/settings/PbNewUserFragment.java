/*
 * Builds and keeps current a settings page in a themed fragment, driven by a JSON config read from
 * the resource config path. initView inflates the layout and runs initViews. That sets up the
 * header, then runs loadConfig, builds the account row and then the menu groups, adding rows to
 * contentLayout in that order. Each resume or un-hide calls refresh, which re-reads the title,
 * re-renders the account row, re-checks menu visibility against the cloud token and the certified
 * flag, and then asks the server for that flag again. Two asynchronous requests write back into
 * shared state: one sets accountCertified, the other sets the account row's round thumbnail.
 */
package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.hq.PbHQLoginActivity;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 * The "mine" page. It is built from PbMine.json: an optional account row at the top, then groups
 * of menu items. The title, the account row and the menu visibility are refreshed each time the
 * page is resumed or shown again.
 */
public class PbNewUserFragment extends PbBaseThemeFragment implements ReferenceHandlerInterface
{
    private View rootView;
    /**
     * userLayout only receives theme updates; every generated row is added to contentLayout
     * instead.
     */
    private PbLinearlayout userLayout;
    private View headIndicator;//头部边框
    private ImageView backButton;
    private PbLinearlayout contentLayout;
    private TextView titleView;

    //配置
    private JSONObject config;     //配置
    /**
     * Defaults to true, so it stays on when the config has no accInfo block or no show value; only
     * a non-empty show other than "1" turns it off.
     */
    private boolean accInfoShow = true;
    /**
     * Taken from accInfo.type: "1" renders the masked phone row, "2" the market-account row, and
     * any other value, null included, renders no account row.
     */
    private String accType;
    /**
     * Optional page URL opened by the phone row when a token exists; when empty, the built-in
     * userInfo page URL is used instead.
     */
    private String accUrl;

    /**
     * Created lazily the first time an account row is rendered and then reused, so refreshes
     * change its text, thumb and listener in place instead of adding another row.
     */
    private PbMenuItemText accountItem;  //账号栏

    /**
     * Raw mineItems value: an array of groups, each group itself an array of item objects; null
     * when the config is missing or has no such key.
     */
    private JSONArray menuItems;
    /**
     * Holds only non-empty groups, in config order; stays null until initMenuItems finds a group
     * list, which updateMenuItems and onThemeChanged check for.
     */
    private ArrayList<MenuGroup> menuGroups;

    /**
     * Turns item and account-row URLs into page jumps through jumpToNative; built in initView from
     * this fragment's handler.
     */
    private PbWebViewTool webViewTool;

    //是否认证
    private MenuItem certifyItem = null;
    /**
     * Set only from the certify-flag response, true when FLAG is 1, and read by items whose
     * needLoginCertify is "2". It starts false, so such items stay hidden until a response says
     * otherwise. certifyItem is the item re-shown as soon as a positive flag arrives.
     */
    private boolean accountCertified = false;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_MINE);
    }

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_mine_fragment, null);

        // With no page id set before the view is built, a fixed default id is used; a value from
        // setPagerID survives because only zero is replaced.
        if (mPagerId == 0) {
            mPagerId = 805001;
        }

        // The handler must exist before the web view tool is built with it, and both must exist
        // before initViews, whose click listeners call webViewTool.
        mBaseHandler = new ReferencePbHandler(this);
        webViewTool = new PbWebViewTool(mBaseHandler);

        initViews();
        return rootView;
    }

    /**
     * Zero and negative ids are ignored. initViews reads the id once, when the view is first
     * built, to decide on the back button, so a later call does not change that button.
     */
    public void setPagerID(int pagerId) {
        if (pagerId > 0) {
            mPagerId = pagerId;
        }
    }

    private void initViews()
    {
        userLayout = (PbLinearlayout) rootView.findViewById(R.id.llayout_my_user);
        headIndicator = rootView.findViewById(R.id.ind_my_fragment_head);
        contentLayout = (PbLinearlayout) rootView.findViewById(R.id.ll_mine_content);

        backButton = (ImageView) rootView.findViewById(R.id.img_public_head_left_back);
        // Only this one page id shows a back button, which finishes the host activity; any other
        // id hides it.
        if (mPagerId == 805013) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭窗口
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });
        }
        else
        {
            backButton.setVisibility(View.GONE);
        }

        initHead();
        initContent();

        // Colours are applied once here and again from onThemeChanged; the header views they touch
        // are looked up by initHead first, so this call must stay after it.
        applyThemeColors();
    }

    //设置头部
    private void initHead(){
        initTitle();
        initMessageCenter();
    }

    /**
     * Runs from initViews and again on every refresh, so the title follows navigator and JG
     * changes. From lowest to highest priority it uses the fixed string, then the first level-0
     * navigator item whose page id matches either of two ids, then a non-empty chosen JG name in
     * the isAPPPoboZSCF mode.
     */
    private void initTitle(){
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_WoDe);

        //读取导航条名称
        PbMainNavigator navItems = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if (navItems != null && navItems.mNavigatorArray != null && !navItems.mNavigatorArray.isEmpty()) {
            for (int index = 0; index < navItems.mNavigatorArray.size(); index++) {
                PbMainNavigatorItem navItem = navItems.mNavigatorArray.get(index);
                if (705001 == navItem.mPageId || 805001 == navItem.mPageId) {
                    titleView.setText(navItem.mItemName);
                    break;
                }
            }
        }

        String jgName = "";
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            jgName = PbJgManager.getInstance().getChosenJGName();
        }
        if (!TextUtils.isEmpty(jgName)) {
            titleView.setText(jgName);
        }

        // In this app mode the title also gets a trailing switch icon and opens
        // PbJgChooseActivity. setBounds is needed because setCompoundDrawables draws a drawable at
        // the bounds it already has.
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            Drawable drawable = getResources().getDrawable(R.drawable.pb_icon_jg_switch);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);

            titleView.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, PbJgChooseActivity.class));
                }
            }));
        }
    }

    private void initMessageCenter(){
        // The message icon is made visible only in that app mode when the public JG id differs
        // from one fixed id; otherwise the icon keeps its layout visibility and gets no listener.
        if (PbGlobalData.getInstance().isAPPPoboZSCF() && !PbGlobalData.getInstance().getJGID_Pub().equalsIgnoreCase("1699")) {
            PbImageView imgRight = (PbImageView) rootView.findViewById(R.id.img_right_msg_center);
            imgRight.setVisibility(View.VISIBLE);

            imgRight.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取当前是否登录
                    String token = PbGlobalData.getInstance().getCloudCertifyToken();
                    // Without a cloud token the user is sent to registration; with one, a UI
                    // command opens the message web page, passing the page id and a relative URL
                    // in the intent.
                    if (token == null || token.isEmpty()) {
                        PbRegisterManager.getInstance().showRegisterPage();
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("pageId", 900005);
                        intent.putExtra("url", "web1/modules/message/index.html");
                        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, mActivity, intent, false));
                    }
                }
            }));
        }
    }

    private void initContent()
    {
        // loadConfig fills accType, accUrl and menuItems, which the next two calls read, so it
        // must run first. updateAccountItem adds the account row to contentLayout before any menu
        // group, which keeps that row on top.
        loadConfig();
        updateAccountItem();
        initMenuItems();
    }

    /**
     * Asks the helper server whether the account for the current phone number is certified. It
     * does nothing when no item needs certification, or when the server URL or phone number is
     * missing. Example: a serverUrl of base/ and phone 123 request base/account/paly/123.
     */
    private void requestCertifyFlag()
    {
        if (certifyItem == null) {
            return;
        }

        String url = PbGlobalData.getInstance().readFromConfigCenter("cmHelper", "serverUrl");
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        url += "account/paly/" + phoneNum;

        PbAuthAsynHttpClient httpClient = new PbAuthAsynHttpClient();
        httpClient.get(url, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                if (response == null || response.isEmpty())
                {
                    // 请求出错，返回值不能为空
                    return;
                }

                // The cast expects the body to be a JSON object. retHead "0" means success; any
                // other value is only logged, with desc when present.
                JSONObject object = (JSONObject) JSONValue.parse(response);
                if (object == null) {
                    PbLog.d("==>业务助手请求响应失败, onSuccess");
                    return;
                }
                String retHead = object.getAsString("retHead");

                if (!"0".equalsIgnoreCase(retHead))
                {
                    //请求失败
                    String error = object.getAsString("desc");
                    if (!TextUtils.isEmpty(error)) {
                        PbLog.d("==>业务助手请求响应失败, onSuccess, " + error);
                    }
                    else
                    {
                        PbLog.d("==>业务助手请求响应失败, onSuccess");
                    }
                }
                else
                {
                    //解析数据
                    JSONArray dataArray = (JSONArray) object.get("data");
                    // Only data[0].FLAG is read. A FLAG of 1 sets accountCertified and immediately
                    // re-runs visibility for certifyItem; any other number sets it false, which
                    // items pick up on the next updateMenuItems.
                    if (dataArray != null && dataArray.size() > 0) {
                        JSONObject firstItem = (JSONObject) dataArray.get(0);
                        if (firstItem != null) {
                            Number flag = firstItem.getAsNumber("FLAG");
                            if (flag != null) {
                                accountCertified = 1 == flag.intValue();
                                if (accountCertified) {
                                    certifyItem.updateVisibility();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * An empty or unreadable PbMine.json leaves config null, so the defaults hold: no account row,
     * because accType stays null, and no menu groups.
     */
    private void loadConfig(){
        //读取配置文件
        PbFileService service = new PbFileService(mActivity);
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbMine.json");
        String content = service.readFileWithPath(path);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The cast expects the top level to be a JSON object; both parsers below check config for
        // null before reading it.
        config = (JSONObject)JSONValue.parse(content);

        parseAccInfo();
        parseMenuItems();
    }

    private void parseAccInfo(){
        if (null != config) {
            JSONObject general = (JSONObject) config.get("accInfo");
            if (null != general) {
                String show = general.getAsString("show");
                if (!TextUtils.isEmpty(show)){
                    accInfoShow = "1".equalsIgnoreCase(show);
                }

                accUrl = general.getAsString("url");
                accType = general.getAsString("type");
            }
        }
    }

    private void parseMenuItems(){
        if (null != config) {
            menuItems = (JSONArray) config.get("mineItems");
        }
    }

    private void updateAccountItem(){
        // Dispatches on accType every time it runs. When accInfoShow is false nothing is created,
        // so accountItem stays null and theme updates skip it.
        if (!accInfoShow) {
            return;
        }

        //Type为1，显示电话号码
        if ("1".equalsIgnoreCase(accType)) {
            updatePhoneAccountItem();
        }
        else if ("2".equalsIgnoreCase(accType)) {
            //Type为2，显示行情账号
            updateHQAccountItem();
        }
    }

    /**
     * Phone number from the last render. NO_PHONE means unknown and forces the next render with a
     * phone to request the avatar. It starts that way and is reset after the logged-in row is
     * tapped, so the avatar is fetched again after returning from the user page.
     */
    String lastPhone = "-999";  //上次的手机号
    private static final String NO_PHONE = "-999";

    /**
     * Market-account row. When not logged in it shows a fixed label and the default thumb and
     * opens PbHQLoginActivity; when logged in it shows the JG account and opens
     * PbWaiPanHQSettingActivity. The listener is replaced on every call so it matches the current
     * login state.
     */
    private void updateHQAccountItem(){
        if (null == accountItem) {

            // Built once: 90dp tall, with an outer divider and a 60dp square default thumb.
            // addView happens only inside this null check, so refreshes never add a second row.
            accountItem = new PbMenuItemText(mActivity);
            accountItem.setRootHeight(PbViewTools.dip2px(mActivity, 90));
            accountItem.setDividerOuter(true);
            contentLayout.addView(accountItem);
            accountItem.setThumbSize(PbViewTools.dip2px(mActivity, 60), PbViewTools.dip2px(mActivity, 60));
            accountItem.setThumbResource(R.drawable.pb_mine_default_icon);
        }

        //获取行情账号
        if (!PbGlobalData.getInstance().isHQAccLogin())
        {
            accountItem.setTitleText("未登录");
            accountItem.setThumbResource(R.drawable.pb_mine_default_icon);
            accountItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    // 跳转到行情登录页面
                    Intent intent = new Intent(getActivity(),PbHQLoginActivity.class);
                    startActivity(intent);
                }
            }));
        }
        else{
            accountItem.setTitleText(PbGlobalData.getInstance().getJGAccount());
            accountItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),PbWaiPanHQSettingActivity.class);
                    startActivity(intent);
                }
            }));
        }
    }

    /**
     * Phone row. The avatar is requested only when a phone appears after NO_PHONE or differs from
     * lastPhone. In the second case the thumb is first reset to the default, so the previous
     * number's picture does not stay while the request runs. An unchanged number keeps the current
     * thumb and sends no request.
     */
    private void updatePhoneAccountItem(){
        if (null == accountItem) {

            // Built the same way as the market-account row; whichever of the two methods runs
            // first creates the shared accountItem.
            accountItem = new PbMenuItemText(mActivity);
            accountItem.setRootHeight(PbViewTools.dip2px(mActivity, 90));
            accountItem.setDividerOuter(true);
            contentLayout.addView(accountItem);
            accountItem.setThumbSize(PbViewTools.dip2px(mActivity, 60), PbViewTools.dip2px(mActivity, 60));
            accountItem.setThumbResource(R.drawable.pb_mine_default_icon);
        }

        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {

            if (NO_PHONE.equalsIgnoreCase(lastPhone)) {
                //请求头像
                requestAvatar(phoneNum);
            }
            else if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equalsIgnoreCase(lastPhone)) {

                //恢复默认头像
                accountItem.setThumbResource(R.drawable.pb_mine_default_icon);

                //请求头像
                requestAvatar(phoneNum);
            }

            lastPhone = phoneNum;

            //手机号中间部分用*遮盖
            StringBuilder encryptBuilder = new StringBuilder();
            // Masks the number for display. With seven or more characters, positions 3 to 6 become
            // stars: 12345678901 shows as 123****8901. With fewer, only the first three characters
            // stay: 12345 shows as 123**.
            if (phoneNum.length() >= 7) {
                for (int index = 0; index < phoneNum.length(); index++) {
                    if (index >= 3 && index <= 6) {
                        encryptBuilder.append("*");
                    }
                    else
                    {
                        encryptBuilder.append(phoneNum.charAt(index));
                    }
                }
            }
            else
            {
                for (int index = 0; index < phoneNum.length(); index++) {
                    if (index >= 3) {
                        encryptBuilder.append("*");
                    }
                    else
                    {
                        encryptBuilder.append(phoneNum.charAt(index));
                    }
                }
            }

            phoneNum = encryptBuilder.toString();
            accountItem.setTitleText(phoneNum);
        }
        else{
            // With no phone the row goes back to the logged-out label and default thumb; lastPhone
            // keeps its old value in this branch.
            accountItem.setTitleText("未登录");
            accountItem.setThumbResource(R.drawable.pb_mine_default_icon);
        }

        accountItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
            public void onClick(View v){

                if (!PbBaseFragment.isFastClick()) {
                    return;
                }

                //获取当前是否登录
                String token = PbGlobalData.getInstance().getCloudCertifyToken();
                // No token sends the user to registration. Otherwise the page in accUrl, or the
                // built-in page URL when accUrl is empty, is opened through webViewTool.
                if (token == null || token.isEmpty()) {
                    PbRegisterManager.getInstance().showRegisterPage();
                }
                else
                {
                    String pageUrl = "pobo:uncheck=0&pageId=905002&url=web1/modules/mine/index.html#/userInfo";
                    if (!TextUtils.isEmpty(accUrl)) {
                        pageUrl = accUrl;
                    }

                    webViewTool.jumpToNative(mActivity, pageUrl);
                    lastPhone = NO_PHONE;
                }
            }
        }));
    }

    //请求头像
    private void requestAvatar(String phoneNum)
    {
        // Skipped entirely when the config center has no mine infoUrl. The posted body is
        // {"func":"109","data":[{"userId":…,"token":…}]}, built from the current cloud
        // credentials, and is sent with a timeout of 2000 on the auth client.
        String picUrl = PbGlobalData.getInstance().readFromConfigCenter("mine", "infoUrl");
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        PbAsyncHttpClient httpClient = new PbAuthAsynHttpClient();
        httpClient.setTimeout(2000);

        //传递参数
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("func", "109");
        JSONArray dataArray = new JSONArray();
        JSONObject dataObject = new JSONObject();
        dataObject.put("userId", PbGlobalData.getInstance().getCloudCertifyUserId());
        dataObject.put("token", PbGlobalData.getInstance().getCloudCertifyToken());
        dataArray.add(dataObject);
        paramsObject.put("data", dataArray);

        try
        {
            StringEntity entity = new StringEntity(paramsObject.toJSONString(), "utf-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");
            // The binary handler accepts both spellings of the JSON content type, with and without
            // a space before charset.
            String[] allowedTypes = new String[] { "application/json;charset=UTF-8", "application/json; charset=UTF-8"};
            httpClient.post(mActivity, picUrl, entity, "application/json",
                    new PbBinaryHttpResponseHandler(allowedTypes) {
                        @Override
                        protected void handleMessage(Message msg) {
                            // Any exception thrown while the base handler processes a message is
                            // caught and logged here, so it does not propagate out of the handler.
                            try {
                                super.handleMessage(msg);
                            } catch (Exception e) {
                                //请求出错
                                PbLog.d("==>头像请求响应失败");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, byte[] binaryData) {
                            super.onSuccess(statusCode, binaryData);
                            // The raw bytes are read as a string and parsed as a JSON object; the
                            // same retHead and desc rules as in the certify request apply.
                            JSONObject object = (JSONObject)JSONValue.parse(new String(binaryData));
                            if (object == null) {
                                PbLog.d("==>头像请求响应失败, onSuccess");
                                return;
                            }
                            String retHead = object.getAsString("retHead");

                            if (!"0".equalsIgnoreCase(retHead))
                            {
                                //请求失败
                                String error = object.getAsString("desc");
                                if (!TextUtils.isEmpty(error)) {
                                    PbLog.d("==>头像请求响应失败, onSuccess, " + error);
                                }
                                else
                                {
                                    PbLog.d("==>头像请求响应失败, onSuccess");
                                }
                            }
                            else
                            {
                                //解析数据
                                JSONArray dataArray = (JSONArray) object.get("data");
                                if (dataArray != null && dataArray.size() > 0) {
                                    JSONObject firstItem = (JSONObject) dataArray.get(0);
                                    if (firstItem != null) {
                                        // data[0].image must split on commas into exactly two
                                        // parts, a prefix and the Base64 payload, which is decoded
                                        // with NO_WRAP. A value that splits into any other number
                                        // of parts is ignored.
                                        String imageBase64 = firstItem.getAsString("image");
                                        if (!TextUtils.isEmpty(imageBase64)) {
                                            String[] array = imageBase64.split(",");
                                            if (array != null && array.length == 2) {
                                                //取Base64部分
                                                byte [] imageData = Base64.decode(array[1],Base64.NO_WRAP);
                                                // An empty decode returns early and leaves the
                                                // current thumb untouched.
                                                if (null == imageData || imageData.length == 0){
                                                    return;
                                                }

                                                //先转换成bitmap
                                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                                                //制作成圆形图片
                                                RoundedBitmapDrawable roundedBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                                // setCircular draws the bitmap as a circle inside
                                                // the 60dp thumb.
                                                roundedBitmapDrawable.setCircular(true);

                                                if (accountItem != null) {
                                                    accountItem.setThumbDrawable(roundedBitmapDrawable);

                                                    PbLog.d("==>头像请求响应成功, onSuccess");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // A transport failure is only logged; the thumb stays as it was, which
                            // is the default right after a phone change.
                            super.onFailure(error, content);
                            PbLog.e("==>头像请求响应失败, onFailure");
                        }
                    });
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            PbLog.e("==>头像请求响应失败, onException");
        }
    }

    /**
     * Each element of menuItems must be a JSON array of item objects. Each non-empty group adds a
     * divider to contentLayout, then one row per item, and the last row of a group gets the outer
     * divider. Null or empty groups add nothing and are not kept. Example: [[a,b],[],[c]] yields
     * divider, a, b (outer), divider, c (outer), and two MenuGroups.
     */
    private void initMenuItems(){
        if (null == menuItems || menuItems.size() <= 0) {
            return;
        }

        menuGroups = new ArrayList<>();
        int groupCount = menuItems.size();
        for (int index = 0; index < groupCount; index++) {
            MenuGroup menuGroup = new MenuGroup();
            JSONArray itemsArray = (JSONArray) menuItems.get(index);
            if (null != itemsArray && itemsArray.size() > 0) {
                contentLayout.addView(menuGroup.divider);
                for (int idx = 0; idx < itemsArray.size(); idx++) {
                    JSONObject object = (JSONObject) itemsArray.get(idx);
                    if (null != object) {
                        String name = object.getAsString("name");
                        String url = object.getAsString("url");
                        String certifyReq = object.getAsString("needLoginCertify");
                        String image = object.getAsString("img");
                        MenuItem menuItem = null;
                        if (idx == itemsArray.size()-1) {
                            menuItem = new MenuItem(name, image, url, certifyReq, true);
                        }
                        else
                        {
                            menuItem = new MenuItem(name, image, url, certifyReq);
                        }

                        menuGroup.addItem(menuItem);
                        contentLayout.addView(menuItem.itemView);

                        // A later item with needLoginCertify "2" replaces an earlier one, so
                        // certifyItem is the last such item in config order.
                        if ("2".equalsIgnoreCase(certifyReq)) {
                            certifyItem = menuItem;
                        }
                    }
                }

                menuGroups.add(menuGroup);
            }
        }
    }

    private void applyThemeColors(){
        // Keys c_2_1 and c_1_4 are resolved by PbThemeManager against the active theme, which is
        // why onThemeChanged calls this again.
        PbThemeManager themeManager = PbThemeManager.getInstance();
        themeManager.setBackgroundColor(headIndicator, "c_2_1");
        themeManager.setTextColor(titleView, "c_1_4");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refresh();
        }
    }

    /**
     * Runs on every show. updateMenuItems uses the current accountCertified before
     * requestCertifyFlag asks for a new value, and a positive answer later re-shows certifyItem
     * directly.
     */
    private void refresh(){
        initTitle();
        updateAccountItem();
        updateMenuItems();

        requestCertifyFlag();
    }

    //更新菜单项显示状态及引导
    private void updateMenuItems(){
        if (null != menuGroups) {
            for (MenuGroup group : menuGroups) {
                group.updateVisibility();
                group.setupGuides();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
        userLayout.onThemeChanged();

        if (accountItem != null) {
            accountItem.onThemeChanged();
        }

        if (null != menuGroups) {
            for (MenuGroup group : menuGroups) {
                group.onThemeChanged();
            }
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle param)
    {
        // Only message 5000 is handled. A custom open-account request takes priority and returns at
        // once. The other two keys are both checked, so one message can do both.
        if (what == 5000) {
            String s = param.getString("Pbkey_H5_Custom_Open_Account");
            if (s != null && !s.isEmpty()) {
                Bundle bundle = new Bundle();
                // putIntoBundle unpacks the string into bundle entries, from which yyb, qdh and
                // phoneNum are read and passed on; a missing key gives null.
                PbH5Utils.putIntoBundle(s, bundle);
                String yyb = bundle.getString("yyb");
                String qdh = bundle.getString("qdh");
                String phoneNum = bundle.getString("phoneNum");
                PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, yyb, qdh, phoneNum);
                return;
            }
            s = param.getString("Pbkey_H5_Open_Account");
            if (s != null && !s.isEmpty()) {
                // The open-account value is matched case-insensitively against four fixed names;
                // an unknown value does nothing here.
                if (s.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                    PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(getActivity()));
                }
                else if (s.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                    PbOpenAccountUtil.procZqOpenAccount(getActivity());
                }
                else if (s.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                    PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp1().packageName, PbGlobalData.getInstance().getThirdApp1().noticeInfo,PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                }
                else if (s.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                    PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp2().packageName, PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                }
            }
            s = param.getString("Pbkey_H5_Customer_Service");
            if (s != null && !s.isEmpty()) {
                // The chat check runs first, so a value containing both markers opens the chat.
                // replace removes every occurrence of the marker: tel12345 dials 12345.
                if (s.contains("qq")) {
                    openQQChat(s.replace("qq", ""));
                }
                else if (s.contains("tel")) {
                    dial(s.replace("tel", ""));
                }
            }
        }
    }

    /**
     * The data callbacks of the handler interface are not used by this page.
     */
    @Override
    public void onDataAllReturn(final int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
    }
    @Override
    public void onDataCurStatus(final int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData) {
    }
    @Override
    public void onDataPush(final int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
    }

    //调用拨号界面
    private void dial(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; with
        // no dialer app the exception is printed and nothing else happens.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + phone));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openQQChat(String qq)
    {
        try {
            // The id is inserted into the chat URL scheme; when no installed app handles it, a
            // long toast asks the user to install the app.
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qq);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }catch (ActivityNotFoundException e)
        {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_LONG).show();
        }

    }

    //菜单项
    class MenuItem implements PbOnThemeChangedListener
    {
        /**
         * title drives the label, the statistics event and the guide checks. url is what
         * webViewTool opens on tap, certify holds needLoginCertify, and imageSuff is the stem of
         * the thumbnail file name.
         */
        public String title;
        public PbMenuItemText itemView;
        public String url;
        public String certify;      //是否需要登录认证
        public String imageSuff;    //图片名称
        public MenuItem(String title, String imageSuff, String url, String certify){
            this(title, imageSuff, url, certify, false);
        }

        /**
         * Builds the row view at once; bigMargin selects the outer divider used for the last row
         * of a group. The listener, thumbnail and guide are all set before initMenuItems adds the
         * row to contentLayout.
         */
        public MenuItem(String title, String imageSuff, String url, String certify, boolean bigMargin){
            this.title = title;
            this.url = url;
            this.certify = certify;
            this.imageSuff = imageSuff;

            itemView = new PbMenuItemText(mActivity);
            itemView.setTitleText(this.title);
            if (bigMargin) {
                itemView.setDividerOuter(true);
            }
            else
            {
                itemView.setDividerOuter(false);
            }

            itemView.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose title contains the trade-settings text mark their guide as shown.
                    // Every tap logs an event keyed by title and then opens url.
                    if (title.contains("交易设置"))
                        itemView.setGuideShowed();

                    //点击"我的"菜单中某一项，需要进行统计
                    PbBaiduMonitor.onEvent(mActivity,R.string.statis_id_mine,title);
                    webViewTool.jumpToNative(mActivity, url);
                }
            }));

            updateThumb();
            setupGuide();
        }

        @Override
        public void onThemeChanged() {
            if (null != itemView) {
                updateThumb();
                itemView.onThemeChanged();
            }
        }

        //设置图片
        public void updateThumb(){
            //构造图片名称
            StringBuilder builder = new StringBuilder();
            // The path is the files dir, CONF_PATH, /pbImage/, the stem and a theme suffix.
            // Example: the stem set in the black theme gives
            // <files><CONF_PATH>/pbImage/set_Theme_Black.png. Drawable.createFromPath returns null
            // when the file cannot be read.
            builder.append(mActivity.getFilesDir());
            builder.append(PbGlobalData.CONF_PATH + "/pbImage/");
            builder.append(imageSuff);

            Drawable drawable;
            if (PbThemeManager.getInstance().isBlackTheme()) {
                builder.append("_Theme_Black.png");
                drawable = Drawable.createFromPath(builder.toString());
            }
            else
            {
                builder.append("_Theme_White.png");
                drawable = Drawable.createFromPath(builder.toString());
            }

            // The 20dp size is applied on every call, including after theme changes.
            itemView.setThumbSize(PbViewTools.dip2px(mActivity, 20), PbViewTools.dip2px(mActivity, 20));
            itemView.setThumbDrawable(drawable);
        }

        //根据登录及认证状态更新显示
        public void updateVisibility(){
            // The rules are as follows. certify "1" shows the item only with a non-empty token.
            // Certify "2" needs a non-empty token and accountCertified.
            // Any other value, including null, is always visible.
            if (null != itemView) {
                // Reads the token on each call, so logging in or out takes effect at the next
                // refresh.
                if ("1".equalsIgnoreCase(certify)) {
                    //通用登录
                    String token = PbGlobalData.getInstance().getCloudCertifyToken();
                    if (token != null && !token.isEmpty()) {
                        itemView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        itemView.setVisibility(View.GONE);
                    }
                }
                else if ("2".equalsIgnoreCase(certify)) {
                    //需要认证
                    String token = PbGlobalData.getInstance().getCloudCertifyToken();
                    if (token != null && !token.isEmpty() && accountCertified) {
                        itemView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        itemView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    itemView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Called from the constructor and again on every refresh through MenuGroup.setupGuides;
         * only rows whose title contains the trade-settings text get guide preferences.
         */
        public void setupGuide(){
            if(title.contains("交易设置")) {
                itemView.setGuidePrefAttrs("hq_detail_guide","pb_mine_trade_setting_spot", false);
            }
        }
    }

    //菜单一组
    class MenuGroup implements PbOnThemeChangedListener
    {
        /**
         * items keeps config order; divider is the separator placed before the group's first row.
         */
        public ArrayList<MenuItem> items;
        public PbThemeView divider;

        public MenuGroup(){
            items = new ArrayList<>();
            divider = new PbThemeView(mActivity);

            // Full width, 0.5dp tall, with a 10dp top margin that spaces each group from the one
            // above.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(mActivity, 0.5f));
            ((LinearLayout.LayoutParams)layoutParams).setMargins(0, PbViewTools.dip2px(mActivity, 10), 0, 0);
            divider.setLayoutParams(layoutParams);
            divider.setBgColor("c_22_5");
        }

        public void addItem(MenuItem menuItem){
            items.add(menuItem);
        }

        /**
         * Visibility is applied per item, so a group whose items are all hidden still shows its
         * divider.
         */
        public void updateVisibility(){
            for (MenuItem item : items) {
                item.updateVisibility();
            }
        }

        public void setupGuides(){
            for (MenuItem item : items) {
                item.setupGuide();
            }
        }

        @Override
        public void onThemeChanged() {
            if (null != items) {
                for (MenuItem item : items) {
                    item.onThemeChanged();
                }
            }

            if (null != divider) {
                divider.onThemeChanged();
            }
        }
    }
}
