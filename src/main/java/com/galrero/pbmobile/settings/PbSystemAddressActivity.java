/*
 * Lists the quote server addresses reported by the quote controller. When isForTest is true, it
 * also lists the trade server nodes read from the trade-speed module's server file. onPreCreated
 * sets the layout, runs the setAddressVisibility hook, binds views, applies theme colors and then
 * loads the lists. Each loader fills its lists and current index before the matching adapter is
 * built from them. Quote data arrives as a JSON byte buffer whose size is queried first. Trade
 * data is parsed into three parallel lists (node name, IPv4 address:port, IPv6 address:port)
 * sharing one index per row, and the current user's trade server decides which row is current.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.settings.adapter.PbSystemAddressListViewAdapter;
import com.galrero.pbmobile.settings.adapter.PbSystemHQAddressListViewAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSystemAddressActivity extends PbBaseActivity implements View.OnClickListener
{

    private static final String logTag = "PbSystemAddressActivity";

    private View systemAddressContainer;
    private View headView;
    private ImageView backButton;
    private TextView titleView;
    private TextView hqAddressText;
    private TextView jyAddressText;
    private ListView hqAddressList;
    private ListView jyAddressList;

    //行情地址
    private ArrayList<String> pendingHqAddressItems;
    private ArrayList<String> hqAddresses;          //行情列表
    private PbSystemHQAddressListViewAdapter hqAdapter;

    //交易地址
    private ArrayList<String> jyAddressNames;         //交易 Server 名称列表
    /**
     * jyAddressNames, jyServerAddresses and jyIpv6Addresses grow together in
     * parseTradeServerConfig, so row i of the trade list uses element i of each; an absent address
     * is stored as an empty string.
     */
    private ArrayList<String> jyServerAddresses;    //交易地址列表
    private ArrayList<String> jyIpv6Addresses;      //交易ipv6地址列表
    private PbSystemAddressListViewAdapter jyAdapter;

    private PbModuleObject tradeSpeedModule;                    //加载配置文件信息
    private String serverFileJson;                              //服务器地址

    /**
     * Parsed trade server file; loginTypes holds its LoginType array and is kept in the field
     * after parsing.
     */
    private JSONObject loginTypeConfig;                         //登录配置信息
    private JSONArray loginTypes;

    /**
     * Gates the trade list: while false, only the quote list is filled and the three trade lists
     * stay null.
     */
    protected boolean isForTest = false;
    //行情当前地址
    private int hqCurrentIndex = 0;
    /**
     * hqCurrentIndex and this net type come from the last quote group that has servers and are
     * handed to the quote adapter.
     */
    private String hqNetType = "";
    //交易当前地址
    private int jyCurrentIndex = 0;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_my_system_address_activity);
        setAddressVisibility();
        initViews();
        applyThemeColors();
        loadAddressLists();
    }

    /**
     * Empty hook called after the layout is set and before any view is looked up or any list
     * loaded; a subclass can override it, for example to change isForTest before loadAddressLists
     * reads it.
     */
    protected void setAddressVisibility()
    {
    }

    private void initViews()
    {
        systemAddressContainer = findViewById(R.id.llayout_sys_addr);
        headView = findViewById(R.id.ind_my_system_address_head);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_XiTongDiZhi);
        titleView.setVisibility(View.VISIBLE);
        hqAddressText = (TextView) findViewById(R.id.tv_sys_addr_hqdz);
        jyAddressText = (TextView) findViewById(R.id.tv_sys_addr_jydz);

        hqAddressList = (ListView) findViewById(R.id.lv_system_hq_address);
        jyAddressList = (ListView) findViewById(R.id.lv_system_jy_address);
    }

    private void applyThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColor(systemAddressContainer, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
        PbThemeManager.getInstance().setTextColor(hqAddressText, "c_1_6");
        PbThemeManager.getInstance().setTextColor(jyAddressText, "c_1_6");
    }

    //加载地址列表
    private void loadAddressLists()
    {
        // Quote info must load before setupHqAddressList, because the adapter is built from
        // hqAddresses and hqCurrentIndex; the same order holds for the trade pair below.
        loadHqConnectionInfo();
        setupHqAddressList();
        if (isForTest) {
            loadTradeSpeedServers();
            setupJyAddressList();
        }
    }

    private void setupHqAddressList()
    {
        hqAdapter = new PbSystemHQAddressListViewAdapter(this, hqAddresses);
        hqAdapter.setCurrentIndex(hqCurrentIndex, hqNetType);
        hqAddressList.setAdapter(hqAdapter);
    }

    private void setupJyAddressList()
    {
        jyAdapter = new PbSystemAddressListViewAdapter(this, jyAddressNames, jyServerAddresses, jyIpv6Addresses);
        jyAdapter.isForTest = isForTest;
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (null != user) {
            //初始化当前地址的信息
            String loginList = PbJYDataManager.getInstance().getLoginList();
            if (!loginList.isEmpty()) {
                try {
                    JSONObject obj = (JSONObject) JSONValue.parse(loginList);
                    if (null != obj) {
                        int Count = obj.getAsNumber("Count").intValue();
                        // A non-positive Count skips the account search below.
                        JSONArray AccinfoArray = (JSONArray) obj.get("Accinfo");
                        if (Count > 0 && null != AccinfoArray && !AccinfoArray.isEmpty()) {
                            for (int i = 0; i < AccinfoArray.size(); i++) {

                                JSONObject objAccinfo = (JSONObject) AccinfoArray.get(i);

                                int cid = objAccinfo.getAsNumber("CID").intValue();
                                if (cid == user.getCid().intValue()) {

                                    String ip = objAccinfo.getAsString("ServiceIP");
                                    String port = objAccinfo.getAsString("Port");
                                    user.setTradeServerIP(ip + ":" + port);

                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            String curTradeServer = user.getTradeServerIP();
            // Stays -1 when neither list holds the current server. Matching is case-insensitive on
            // the whole address:port text, and the IPv6 list is searched second, so a match there
            // overrides an IPv4 match.
            jyCurrentIndex = -1;
            for (int i = 0; i < jyServerAddresses.size(); i++) {
                String tmpAddress = jyServerAddresses.get(i);
                if (curTradeServer.equalsIgnoreCase(tmpAddress)) {
                    jyCurrentIndex = i;
                    break;
                }
            }
            for (int i = 0; i < jyIpv6Addresses.size(); i++) {
                String tmpAddress = jyIpv6Addresses.get(i);
                if (curTradeServer.equalsIgnoreCase(tmpAddress)) {
                    jyCurrentIndex = i;
                    break;
                }
            }
            jyAdapter.setCurrentIndex(jyCurrentIndex);
        }
        jyAddressList.setAdapter(jyAdapter);
    }

    private void loadHqConnectionInfo()
    {
        if (hqAddresses == null) {
            hqAddresses = new ArrayList<String>();
        }
        // The first call passes no buffer to learn the data length; the second fills a buffer one
        // byte longer. A negative length leaves hqAddresses empty and the indices at their
        // defaults.
        int length = PbHQController.getInstance().HQGetConnectionInfo(null, 1024);
        if (length >= 0) {
            byte[] bArr = new byte[length + 1];
            PbHQController.getInstance().HQGetConnectionInfo(bArr, length + 1);//获取服务器列表数据
            // Trims trailing zero bytes so that dataLen ends as the index of the last non-zero
            // byte. Example: a 6-byte buffer holding "{}" and four zeros stops at index 1, so 2
            // bytes are decoded.
            int dataLen = bArr.length;
            while (dataLen-- > 0) {
                if (bArr[dataLen] != 0) {
                    break;
                }
            }
            // All bytes zero: keep one byte, as the first position is used
            if (dataLen < 0) {
                dataLen = 0;
            }
            String nullJson = new String(bArr, 0, dataLen + 1);
            PbLog.i(logTag, nullJson);
            JSONObject jo = (JSONObject) JSONValue.parse(nullJson);
            // Each List entry is a quote server group with a Servers array; only each server's IP
            // is shown, one row per server, with groups kept in order.
            JSONArray TypeArray = (JSONArray) jo.get("List");
            if (null == TypeArray || TypeArray.size() == 0)
                return;

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < TypeArray.size(); i++) {

                JSONObject sTypeItem = (JSONObject) TypeArray.get(i);

                JSONArray SubTypeArray = (JSONArray) sTypeItem.get("Servers");
                if (null == SubTypeArray || SubTypeArray.size() == 0) {
                    // A group with no servers is skipped entirely, including its Connected and
                    // NetType values.
                    continue;
                }

                for (int j = 0; j < SubTypeArray.size(); j++) {

                    JSONObject SubTItem = (JSONObject) SubTypeArray.get(j);
                    String ip = SubTItem.getAsString("IP");
                    //tcp协议
                    for (String s : SubTItem.keySet()) {
                        if (s.startsWith("Port")){
                            String port = SubTItem.getAsString(s);
                        }
                        else if (s.startsWith("PushPort")){
                            String port = SubTItem.getAsString(s);
                        }
                    }
                    // 显示IP地址
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(ip);
                    hqAddresses.add(stringBuilder.toString());
                }
                // Overwritten for every group that has servers, so the last such group decides the
                // current index and net type; the index is used as given, not offset by rows from
                // earlier groups.
                hqCurrentIndex  = PbSTD.StringToInt(sTypeItem.getAsString("Connected"));
                hqNetType = sTypeItem.getAsString("NetType");
            }
        }
    }

    //加载 交易地址
    private void loadTradeSpeedServers()
    {
        jyAddressNames = new ArrayList<String>();
        jyServerAddresses = new ArrayList<String>();
        jyIpv6Addresses = new ArrayList<String>();
        //获取服务器地址列表
        tradeSpeedModule = new PbModuleObject();
        // queryModule fills tradeSpeedModule, whose mModuleObj readTradeServerFile then casts to
        // PbTradeSpeedService, so this must run before the file is read.
        PbKitMain.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);
        //读服务器配置文件
        serverFileJson = readTradeServerFile();
        if (serverFileJson != null) {
            parseTradeServerConfig(serverFileJson);
        }
    }

    private String readTradeServerFile()
    {
        // The first read uses a 1024-byte buffer, and a positive returned length triggers a second
        // read into a buffer of length + 1. With a length of 0 or less the 1024-byte buffer is
        // decoded as it is; if it stays all zeros, the trim below leaves one byte.
        int length = 1024;
        byte[] bArr = new byte[length];
        length = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj)
                .TSP_GetServerFromFile(length, bArr);
        if (length > 0) {
            bArr = new byte[length + 1];
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj)
                    .TSP_GetServerFromFile(length + 1, bArr);//获取服务器列表数据
        }

        if (bArr.length == 0) {
            return null;
        }

        // Same trailing-zero trim as in loadHqConnectionInfo: the decoded string ends at the last
        // non-zero byte.
        int dataLen = bArr.length;
        while (dataLen-- > 0) {
            if (bArr[dataLen] != 0) {
                break;
            }
        }
        // All bytes zero: keep one byte, as the first position is used
        if (dataLen < 0) {
            dataLen = 0;
        }
        return (new String(bArr, 0, dataLen + 1));
    }

    //解析交易登录配置
    private void parseTradeServerConfig(String json)
    {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A parse failure or a result that is not an object leaves loginTypeConfig null, and
            // then no trade rows are loaded.
            loginTypeConfig = (JSONObject) JSONValue.parse(json);
        } catch (Exception e) {
            loginTypeConfig = null;
        }
        if (loginTypeConfig != null) {
            JSONArray supportLoginType = (JSONArray) loginTypeConfig.get("LoginType");
            //去除不适合当前产品模式的登录方式
            ArrayList<Integer> noSupportIndexs = new ArrayList<Integer>();
            for (int i = 0; i < supportLoginType.size(); i++) {
                String loginType = (String) supportLoginType.get(i);
                if (!PbGlobalData.getInstance().isTradeSupport(loginType)) {
                    noSupportIndexs.add(i);
                }
            }
            for (int i = 0; i < noSupportIndexs.size(); i++) {
                Integer index = noSupportIndexs.get(i);
                supportLoginType.remove(index);
            }
            loginTypes = supportLoginType;

            //重新扫描该交易方式下的节点信息
            if (loginTypes != null) {
                int lCount = loginTypes.size();
                if (lCount <= 0) {
                    return;
                }

                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder ipv6StringBuilder = new StringBuilder();
                for (int i = 0; i < lCount; i++) {
                    String loginType = (String) loginTypes.get(i);
                    // Each type is checked against PbGlobalData here as well, so only types the
                    // product supports contribute nodes.
                    if (PbGlobalData.getInstance().isTradeSupport(loginType)) {
                        // Config layout per type: LoginType_<type> holds NodeCount and objects
                        // Node1..NodeN; each node has NodeName, DefaultPort, AddressCount and
                        // numbered AddressK/PortK and IPV6_AddressK/IPV6_PortK keys, counted from
                        // 1.
                        JSONObject loginObject = (JSONObject) loginTypeConfig.get("LoginType_" + loginType);
                        if (loginObject != null) {
                            Integer NodeCount = (Integer) loginObject.get("NodeCount");
                            // A missing NodeCount, and below a missing AddressCount, counts as 0,
                            // so that type or node adds no rows.
                            int nCount = 0;
                            if (NodeCount != null) {
                                nCount = NodeCount.intValue();
                            }

                            for (int j = 0; j < nCount; j++) {
                                JSONObject NodeObject = (JSONObject) loginObject.get("Node" + (j + 1));
                                if (NodeObject != null) {
                                    String NodeName = NodeObject.getAsString("NodeName");
                                    Integer defaultPort = (Integer) NodeObject.getAsNumber("DefaultPort");
                                    int DefaultPort = 0;
                                    if (defaultPort != null) {
                                        DefaultPort = defaultPort.intValue();
                                    }
                                    Integer acount = (Integer) NodeObject.getAsNumber("AddressCount");
                                    int aCount = 0;
                                    if (acount != null) {
                                        aCount = acount.intValue();
                                    }
                                    for (int k = 0; k < aCount; k++) {
                                        // Cleared for every k, so a missing or empty AddressK
                                        // yields an empty IPv4 entry rather than the previous
                                        // address.
                                        stringBuilder.delete(0, stringBuilder.length());
                                        String v4Address = String.format("Address%d", k + 1);
                                        String addressName = NodeObject.getAsString(v4Address);
                                        if (!TextUtils.isEmpty(addressName)) {
                                            // A missing PortK falls back to DefaultPort, which is
                                            // 0 when that is missing too. Example: Address2
                                            // "hostB" without Port2 and DefaultPort 9000 gives
                                            // "hostB:9000".
                                            int tcpPort = DefaultPort;
                                            String tcpPortWithFormat = String.format("Port%d", k + 1);
                                            Integer tcp_Port = (Integer) NodeObject.getAsNumber(tcpPortWithFormat);
                                            if (tcp_Port != null) {
                                                tcpPort = tcp_Port.intValue();
                                            }
                                            stringBuilder.append(addressName);
                                            stringBuilder.append(":");
                                            stringBuilder.append(tcpPort);
                                        }
                                        ipv6StringBuilder.delete(0, ipv6StringBuilder.length());
                                        //ipv6 地址
                                        String v6Address = String.format("IPV6_Address%d", k + 1);
                                        String ipv6AddressName = NodeObject.getAsString(v6Address);
                                        if (!TextUtils.isEmpty(ipv6AddressName)) {
                                            // IPv6 ports follow the same fallback to DefaultPort
                                            // when IPV6_PortK is missing.
                                            int udpPort = DefaultPort;
                                            String udpPortWithFormat = String.format("IPV6_Port%d", k + 1);
                                            Integer udpport = (Integer) NodeObject.getAsNumber(udpPortWithFormat);
                                            if (udpport != null) {
                                                udpPort = udpport.intValue();
                                            }

                                            ipv6StringBuilder.append(ipv6AddressName);
                                            ipv6StringBuilder.append(":");
                                            ipv6StringBuilder.append(udpPort);
                                        }

                                        // One row is added per k whether or not either address
                                        // exists, keeping the three lists aligned, with the node's
                                        // name repeated for each of its addresses.
                                        jyAddressNames.add(NodeName);
                                        jyServerAddresses.add(stringBuilder.toString());
                                        jyIpv6Addresses.add(ipv6StringBuilder.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The back button closes the screen without setting a result.
        if (view.getId() == R.id.img_public_head_left_back) {
            this.finish();
        }
    }

    //handler
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle pData = msg.getData();
            if (pData == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int reservId = pData.getInt("reservId");
            int nFunctionNO = pData.getInt("functionNO");
            JSONObject jData = (JSONObject) pData.getSerializable("jData");
            switch (msg.what) {
                case 5000:
                    break;
                default:
                    break;
            }
        }
    };


}
