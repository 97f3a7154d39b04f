/*
 * Shows an account's fund figures as a list of labelled rows built from a JSON config for the
 * user's login type, and fills the rows when fund data arrives. initView inflates the layout,
 * wires the transfer button, reads the config and creates one FieldGroup per config group with one
 * FieldItem row per list entry. Only after that does it send the fund request, because building
 * the rows decides the request type. updateZJView reads the latest trade data and writes each
 * row's value by its field number, rounding amounts to two decimals and colouring fields 101 to
 * 104 by sign. The login type is captured once at construction and chooses both the config section
 * and the data path used on refresh.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeMoneyFragment extends PbBaseFragment implements IPbTradeMoney {
    private View rootView;
    private PbRoundTextView transferButton;
    private PbLinearlayout contentLayout;
    /**
     * Read when the fragment is constructed; field initializers run before the constructor body,
     * so the constructor can take loginType from it. Null means no logged-in user, so no rows are
     * built and no request is sent.
     */
    private PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
    private String loginType;

    private JSONObject configJson;
    private JSONArray groupArray;
    private JSONObject moneyData;
    /**
     * Null unless a shown config row has field number "95", in which case buildFieldGroups sets it
     * to "2"; it is passed as the last argument of the fund request.
     */
    private String moneyRequestType;
    /**
     * Groups in config order, holding only rows that passed the PPF filter; stays null when the
     * config has no groups for the login type, and updateZJView then updates nothing.
     */
    private ArrayList<FieldGroup> fieldGroups;

    public PbTradeMoneyFragment() {
        if (currentUser != null) {
            loginType = currentUser.getLoginType();
        }
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_money_fragment, null);
        // The order matters: views must exist before rows are added to contentLayout, and
        // setupContent must finish before requestMoney because it may set moneyRequestType.
        initViews();
        setupContent();
        requestMoney();
        return rootView;
    }

    private void initViews() {
        contentLayout = (PbLinearlayout) rootView.findViewById(R.id.pb_ll_trade_money_content);
        transferButton = (PbRoundTextView) rootView.findViewById(R.id.btn_transfer_money);
        PbThemeManager.getInstance().setTextColor(transferButton, "c_22_5");
        if (currentUser != null) {
            // Button text depends on the login type; without a user it keeps the layout's text.
            transferButton.setText(PbDataTools.getMoneyTransferTitleByTradeLoginType(currentUser.getLoginType()));
        }
        transferButton.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the transfer page through UI command 802020 with an empty intent.
                PbUIManager.getInstance().execUICommand(new PbUICommand(802020, mActivity, intent, false));
            }
        }));
    }

    private void setupContent() {
        loadConfig();
        buildFieldGroups();
    }

    /**
     * Expects an object keyed by login type, each holding an array of groups like {"type": ...,
     * "list": [{"name", "fieldNo", "PPFType"}]}. An empty file, a parse result of null, no login
     * type or no entry for that type each leave groupArray null, so no rows are built.
     */
    private void loadConfig() {
        PbFileService fileService = new PbFileService(mActivity);
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeMoneyList.json");
        String fileRead = fileService.readFileWithPath(path);
        if (TextUtils.isEmpty(fileRead)) {
            return;
        }
        configJson = (JSONObject) JSONValue.parse(fileRead);
        if (configJson == null || TextUtils.isEmpty(loginType)) {
            return;
        }
        groupArray = (JSONArray) configJson.get(loginType);
    }

    /**
     * The group's divider is added to contentLayout before its rows, so the screen shows groups in
     * config order separated by dividers. A group whose list is missing or empty adds nothing and
     * is not kept. Only the group at index 0 gets a divider without top margin; later ones get a
     * 10dp gap.
     */
    private void buildFieldGroups() {
        if (groupArray == null || groupArray.size() <= 0) {
            return;
        }
        fieldGroups = new ArrayList<>();
        int groupCount = groupArray.size();
        FieldGroup fieldGroup;
        for (int i = 0; i < groupCount; i++) {
            if (i == 0) {
                fieldGroup = new FieldGroup(true);
            } else {
                fieldGroup = new FieldGroup();
            }
            JSONObject groupItem = (JSONObject) groupArray.get(i);
            if (groupItem != null) {
                fieldGroup.type = groupItem.getAsString("type");
                JSONArray itemArray = (JSONArray) groupItem.get("list");
                if (itemArray != null && itemArray.size() > 0) {
                    contentLayout.addView(fieldGroup.divider);
                    for (int k = 0; k < itemArray.size(); k++) {
                        JSONObject data = (JSONObject) itemArray.get(k);
                        if (data != null) {
                            String title = data.getAsString("name");
                            String fieldNoStr = data.getAsString("fieldNo");
                            String ppfType = data.getAsString("PPFType");
                            // An item is shown unless both PPF types are set and the item's does not contain the user's
                            boolean match = true;
                            if (this.currentUser != null) {
                                String currentPPFType = this.currentUser.getPPFType();
                                // contains is a substring test: an item with "1,2" shows for user
                                // type "2" and hides for "3"; an empty value on either side shows
                                // the item.
                                if (!TextUtils.isEmpty(ppfType) && !TextUtils.isEmpty(currentPPFType)
                                        && !ppfType.contains(currentPPFType)) {
                                    match = false;
                                }
                            }
                            if (match) {
                                // Field "95" switches the fund request to type "2"; this has to
                                // happen before requestMoney runs.
                                if ("95".equalsIgnoreCase(fieldNoStr)) {
                                    moneyRequestType = "2";
                                }
                                FieldItem item;
                                // The entry at the end of the config list draws the outer divider;
                                // earlier entries use inner divider type 1.
                                if (k == itemArray.size() - 1) {
                                    item = new FieldItem(title, fieldNoStr, 1, true);
                                } else {
                                    item = new FieldItem(title, fieldNoStr, 1);
                                }

                                fieldGroup.addItem(item);
                                contentLayout.addView(item.menuItem);
                            }
                        }
                    }
                    fieldGroups.add(fieldGroup);
                }
            }
        }
    }

    @Override
    public void requestMoney() {
        if (currentUser != null) {
            PbJYDataManager.getInstance().Request_Money(currentUser.getCid(), 802010, 802010, null, moneyRequestType);
        }
    }

    @Override
    public void updateZJView() {
        if (moneyData == null) {
            moneyData = new JSONObject();
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            moneyData = tradeData.GetMoney();
        }
        // A null from GetMoney() stops the refresh with all rows unchanged.
        if (moneyData == null) {
            return;
        }

        if ("9".equalsIgnoreCase(loginType)) {
            if (this.fieldGroups != null && tradeData != null) {
                for (FieldGroup item : fieldGroups) {
                    if (item == null) {
                        continue;
                    }
                    ArrayList<FieldItem> items = item.getItems();

                    for (int i = 0; i < items.size(); i++) {
                        FieldItem fieldItem = items.get(i);
                        int fieldNo = fieldItem.fieldNo;

                        String content = tradeData.getZJWithFieldNo(fieldNo, 0);
                        if (!TextUtils.isEmpty(content)) {
                            // Field 56 holds a currency code and is shown as the name from
                            // getHBNameFromHBDM; it is neither rounded nor coloured.
                            if (fieldNo == 56) {
                                content = PbDataTools.getHBNameFromHBDM(content, "");
                                fieldItem.setContent(content);
                            } else {
                                // Because of abs, the field number parsed from "345" matches
                                // whether positive or negative; that field is shown as received,
                                // without rounding.
                                int goThrough = Math.abs(fieldNo);
                                if (goThrough == PbSTD.StringToInt("345")) {
                                    fieldItem.setContent(content);
                                } else {
                                    // Other values are parsed as doubles and rounded to two places
                                    // with HALF_DOWN, so an exact tie rounds toward zero: "2.125"
                                    // gives "2.12" and "-2.125" gives "-2.12". new
                                    // BigDecimal(double) keeps the double's exact binary value, so
                                    // most decimal inputs are not exact ties and round to the
                                    // nearest.
                                    double value = PbSTD.StringToDouble(content);
                                    BigDecimal bigDecimal = new BigDecimal(value);
                                    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_DOWN);
                                    value = bigDecimal.doubleValue();
                                    content = String.format("%.2f", value);
                                    fieldItem.setContent(content);
                                }

                                String field = String.valueOf(fieldNo);
                                // Fields 101 to 104 are coloured from the already rounded text:
                                // c_21_4 above zero, c_21_5 below, c_21_1 at zero, then made bold.
                                // Since the check follows rounding, 0.004 shows as "0.00" in the
                                // zero colour.
                                if ("101".equals(field) || "102".equals(field) || "103".equals(field) || "104".equals(field)) {
                                    float valueFloat = PbSTD.StringToValue(content);
                                    if (valueFloat > 0) {
                                        fieldItem.setContentColor("c_21_4");
                                    } else if (valueFloat < 0) {
                                        fieldItem.setContentColor("c_21_5");
                                    } else {
                                        fieldItem.setContentColor("c_21_1");
                                    }
                                    fieldItem.setBold();
                                }
                            }
                        } else {
                            // Missing values show "--"; the row keeps any colour and weight set by
                            // an earlier refresh.
                            fieldItem.setContent("--");
                        }
                    }
                }
            }
        } else {
            // Same per-row formatting as the branch above, but values come from the first element
            // of the "data" array via GetFieldValueStringWithBackup; an empty array or a null
            // first element leaves every row unchanged.
            JSONArray moneyArray = (JSONArray) moneyData.get("data");
            if (moneyArray != null) {
                JSONObject dataItem = null;
                if (moneyArray.size() > 0) {
                    dataItem = (JSONObject) moneyArray.get(0);
                }
                if (dataItem == null) {
                    return;
                }

                if (this.fieldGroups != null) {
                    for (FieldGroup item : fieldGroups) {
                        if (item == null) {
                            continue;
                        }
                        ArrayList<FieldItem> items = item.getItems();

                        for (int i = 0; i < items.size(); i++) {
                            FieldItem fieldItem = items.get(i);
                            int fieldNo = fieldItem.fieldNo;

                            String content = PbTradeData.GetFieldValueStringWithBackup(fieldNo, 0, dataItem);
                            if (!TextUtils.isEmpty(content)) {
                                if (fieldNo == 56) {
                                    content = PbDataTools.getHBNameFromHBDM(content, "");
                                    fieldItem.setContent(content);
                                } else {
                                    int goThrough = Math.abs(fieldNo);
                                    if (goThrough == PbSTD.StringToInt("345")) {
                                        fieldItem.setContent(content);
                                    } else {
                                        double value = PbSTD.StringToDouble(content);
                                        BigDecimal bigDecimal = new BigDecimal(value);
                                        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_DOWN);
                                        value = bigDecimal.doubleValue();
                                        content = String.format("%.2f", value);
                                        fieldItem.setContent(content);
                                    }

                                    String field = String.valueOf(fieldNo);
                                    if ("101".equals(field) || "102".equals(field) || "103".equals(field) || "104".equals(field)) {
                                        float valueFloat = PbSTD.StringToValue(content);
                                        if (valueFloat > 0) {
                                            fieldItem.setContentColor("c_21_4");
                                        } else if (valueFloat < 0) {
                                            fieldItem.setContentColor("c_21_5");
                                        } else {
                                            fieldItem.setContentColor("c_21_1");
                                        }
                                        fieldItem.setBold();
                                    }
                                }
                            } else {
                                fieldItem.setContent("--");
                            }
                        }
                    }
                }
            }
        }
    }


    //一个菜单项
    class FieldItem implements PbOnThemeChangedListener {
        public PbMenuItemText menuItem;

        public String title;
        /**
         * The config's "fieldNo" parsed to an int; updateZJView uses it to pick and format this
         * row's value.
         */
        public int fieldNo;

        public FieldItem(String title, String fieldNoStr, int dividerType) {
            this(title, fieldNoStr, dividerType, false);
        }

        /**
         * Every row starts as "--" in colour c_21_1 until the first refresh; when bOuterDivider is
         * true, dividerType is ignored.
         */
        public FieldItem(String title, String fieldNoStr, int dividerType, boolean bOuterDivider) {
            this.title = title;
            this.fieldNo = PbSTD.StringToInt(fieldNoStr);

            menuItem = new PbMenuItemText(mActivity);
            menuItem.setIconVisible(false);
            menuItem.setTitleText(this.title);
            this.setContent("--");
            this.setContentColor("c_21_1");
            menuItem.setArrowVisible(false);

            if (bOuterDivider) {
                menuItem.setDividerOuter(true);
            } else {
                menuItem.setInnerDividerType(dividerType);
                menuItem.setDividerOuter(false);
            }
        }

        /**
         * Null or empty content is shown as "--", so a row is never left blank.
         */
        public void setContent(String content) {
            if (TextUtils.isEmpty(content)) {
                menuItem.setContentText("--");
            } else {
                menuItem.setContentText(content);
            }
        }

        /**
         * An empty colour id is ignored and the previous colour stays.
         */
        public void setContentColor(String colorId) {
            if (TextUtils.isEmpty(colorId)) {
                return;
            }

            menuItem.setContentTextColor(colorId);
        }

        public void setBold() {
            menuItem.setContentBold();
        }

        @Override
        public void onThemeChanged() {
            if (menuItem != null) {
                menuItem.onThemeChanged();
            }
        }
    }

    //一组菜单项
    class FieldGroup implements PbOnThemeChangedListener {
        /**
         * Defaults to "0" and is then replaced by the config's "type" value, which is null when
         * that key is absent.
         */
        public String type;
        public ArrayList<FieldItem> items;
        public PbThemeView divider;
        private boolean firstGroup;

        public FieldGroup() {
            this(false);
        }

        /**
         * The divider is a full-width 0.5dp line in colour c_22_5; only the first group has no top
         * margin, and the others sit 10dp below the previous row.
         */
        public FieldGroup(boolean isFirstGroup) {
            items = new ArrayList<>();
            divider = new PbThemeView(mActivity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            if (isFirstGroup) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, PbViewTools.dip2px(mActivity, 10.0f), 0, 0);
            }
            divider.setLayoutParams(params);

            divider.setBgColor("c_22_5");
            type = "0";
        }

        public void addItem(FieldItem item) {
            items.add(item);
        }

        public ArrayList<FieldItem> getItems() {
            return items;
        }

        @Override
        public void onThemeChanged() {
            if (items != null) {
                for (FieldItem item : items) {
                    item.onThemeChanged();
                }
            }

            if (divider != null) {
                divider.onThemeChanged();
            }
        }
    }
}
