/*
 * Turns taps on a custom price keypad into text in a host-supplied EditText and keeps track of how
 * that text was produced. The host calls setInput to supply an IPPriceData (quote record, price
 * step and target field) and optionally an OPPriceUpdate callback. Each key press goes through
 * itemsOnClick into onKeyClick. That method either edits the text directly (manual mode -1) or
 * switches to a quoted mode whose label is shown instead of a number. getPriceEditContent later
 * resolves the mode, plus the chaoYi flag, into a real price string read from the stock record.
 * priceMode and chaoYiUsed are the shared state that every handler reads and rewrites.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Both the layout and the button colours depend on portrait, which is fixed in the constructor
 * before inflation.
 */
public class PbQuickTradePriceKeyBoard extends FrameLayout implements  PbOnThemeChangedListener {
    /**
     * Root of the inflated layout; the layout is attached to this FrameLayout itself, so
     * findViewById on this also finds its buttons.
     */
    View keyboardView;
    //是否竖屏
    boolean portrait = true;

    /**
     * Rebuilds every key background from the current theme colours. It depends on digitButtons
     * already being filled by initPriceKeyDigits.
     */
    private void applyTheme() {
        for (TextView digit_btn : digitButtons) {
            if (digit_btn != null) {
                {
                    digit_btn.setBackground(
                            PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().
                                            getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_7")));

                }
            }
        }
        // For the price-type keys the second colour changes with orientation: c_26_10 in portrait,
        // c_26_7 in landscape. The first colour is always c_26_9.
        View[] views = {
                findViewById(R.id.btn_price_duishoujia),
                findViewById(R.id.btn_price_zuixinjia),
                findViewById(R.id.btn_price_guadanjia),
                findViewById(R.id.btn_price_chaojia)};
        // Null checks let a layout leave out any of these keys.
        for (View t : views) {
            if (t != null) {
                if (portrait) {
                    t.setBackground(
                            PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().
                                            getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    t.setBackground(PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().
                                    getColorById("c_26_9"),
                            PbThemeManager.getInstance().getColorById("c_26_7")));
                }

            }
        }

        View del = findViewById(R.id.btn_price_del);
        View v_jia = findViewById(R.id.btn_price_jia);
        View v_jian = findViewById(R.id.btn_price_jian);
        View zhengfu = findViewById(R.id.btn_price_zhengfu);
        // Function keys follow the same portrait/landscape colour rule as the price-type keys
        // above.
        View[] views1 = {del, v_jia, v_jian, zhengfu};

        for (View view : views1) {
            if (view != null) {
                if (portrait) {
                    view.setBackground(
                            PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().
                                            getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    view.setBackground(
                            PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().
                                            getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_7")));
                }

            }
        }


        // The point key always uses the c_26_9/c_26_7 pair, whatever the orientation.
        View point = findViewById(R.id.btn_price_point);
        point.setBackground(
                PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().
                                getColorById("c_26_9"),
                        PbThemeManager.getInstance().getColorById("c_26_7")));
    }

    @Override
    public void onThemeChanged() {
        // Called by the theme manager on a theme switch and once from initView, so colours are
        // applied at creation too.
        applyTheme();
    }

    /**
     * Everything the keypad reads from its host: the price step used by +/- and chaoYi shifts, the
     * quote record that prices are read from, and the field it writes into.
     */
    public interface IPPriceData {
        float getMiniPriceStep();
        PbStockRecord getStockRecord();
        EditText getPriceEdit();
    }

    public PbQuickTradePriceKeyBoard(Context context) {
        this(context, null);
    }

    /**
     * The pbPortrait attribute is read before initView because it decides which layout gets
     * inflated; it defaults to true when missing.
     */
    public PbQuickTradePriceKeyBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (typedArray != null) {
                portrait = typedArray.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            typedArray.recycle();
        }
        // The view is fully built here, but no price data is attached until setInput is called.
        initView(context);

    }

    /**
     * Order matters: inflate, then resolve the digit buttons, then apply the theme, which iterates
     * digitButtons.
     */
    private void initView(Context context) {
        if (portrait) {
            keyboardView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jg_quicktrade_price_keyboard_theme, this);
        } else {
            keyboardView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jg_quicktrade_price_keyboard_land, this);
        }
        initPriceKeyDigits();
        onThemeChanged();

    }

    /**
     * Has to be called before any key press or mode change; without priceData, key presses do
     * nothing and getPriceEditText returns null.
     */
    public void setInput(IPPriceData priceData, OPPriceUpdate updater) {
        this.priceData = priceData;
        this.priceUpdater = updater;
    }

    /**
     * Leaves any previously set priceUpdater unchanged.
     */
    public void setInput(IPPriceData priceData) {
        this.priceData = priceData;
    }

    /**
     * Restores the stored default mode (0 if none was saved) and shows that mode's label from
     * sKjbjTypesSH in the price field; the chaoYi flag is cleared.
     */
    public void initPriceMode() {
        priceMode = getPrefPriceMode();
        setChaoYiBtn(priceMode);
        applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
    }

    /**
     * Mode 33 shows the literal "TAS" instead of a table entry. setChaoYiBtn disables the chaoYi
     * key for it, since only modes 0 to 2 enable it.
     */
    public void setPriceMode(int Mode){
        priceMode = Mode;
        setChaoYiBtn(priceMode);
        if (Mode==33){
            applyPriceText("TAS", getPriceEditText());
        }else {
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
        }
    }

    /**
     * Putting an explicit price in the field always switches to manual mode -1, which also
     * disables and clears the chaoYi state.
     */
    public void setInputPrice(String price) {
        getPriceEditText().setText(price);
        priceMode = -1;    // 手动输入价格
        setChaoYiBtn(priceMode);
    }

    /**
     * Stored default price mode, read from the MySettingConfig preferences; 0 when nothing is
     * stored.
     */
    public int getPrefPriceMode() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
    }

    /**
     * Stored default for the chaoYi flag; false when nothing is stored.
     */
    public boolean getChaoYIFromPref() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
    }

    public void showKeyBoard() {
        this.setVisibility(VISIBLE);
    }

    public void hideKeyBoard() {
        this.setVisibility(GONE);
    }

    /**
     * When chaoYiUsed is set, the passed label is ignored. The text becomes the sKjbjTypesSH entry
     * for priceMode with its last character removed and "超一" appended.
     */
    private void applyPriceText(String typeString, EditText editText) {
        if (chaoYiUsed) {
            String str = PbQqSJPopWindow.sKjbjTypesSH[priceMode];
            str = str.substring(0, str.length() - 1);
            typeString = str + "超一";
        }
        editText.setText(typeString);
        // Once chaoYi is applied to a quoted mode 0 to 4, the chaoYi key is disabled so it cannot
        // be applied twice.
        if (priceMode == 0
                || priceMode == 1
                || priceMode == 2
                || priceMode == 3
                || priceMode == 4) {
            if (chaoYiUsed) {
                setChaoYiEnable(false);
            }
        }
        // setAddPriceEnable and setReducePriceEnable have empty bodies in this class, so this step
        // changes nothing visible here.
        if (priceMode == -1
                || priceMode == 0
                || priceMode == 1
                || priceMode == 2
                || priceMode == 3
                || priceMode == 4
                || chaoYiUsed) {
            setAddPriceEnable(true);
            setReducePriceEnable(true);
        }
    }

    /**
     * Null until setInput supplies priceData; the callers below use the result without checking
     * it.
     */
    private EditText getPriceEditText() {
        if (priceData == null)
            return null;
        return priceData.getPriceEdit();
    }

    /**
     * Single place where a mode is chosen. The chaoYi key is enabled only for modes 0, 1 and 2;
     * for -1, 3, 4, 30 or 33 it is disabled.
     */
    private void setChaoYiBtn(int priceMode) {
        this.priceMode = priceMode;
        // Example: mode 1 gives -1 < 1 < 3, so enabled; mode 3 fails the second test, so disabled.
        setChaoYiEnable(this.priceMode > -1 && this.priceMode < 3);

        // 切换价格时清除超一状态
        this.chaoYiUsed = false;
    }

    public void restoreChaoYIState(boolean chaoyi) {
        // 可以切换超一状态的只有对手价、最新价、挂单，其他情况恢复为普通状态
        if (priceMode >= 0
                && priceMode <= 2) {
            // Outside modes 0 to 2 the flag is forced off whatever the caller passed.
            this.chaoYiUsed = chaoyi;
            if (chaoYiUsed) {
                setChaoYiEnable(false);  //超一状态不能继续取消
            }
            // Refreshes the label, which gets the chaoYi suffix when the flag is true, and tells
            // the host the price changed. When the flag is false, the chaoYi key keeps the enabled
            // state that setChaoYiBtn last gave it.
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
            notifyPriceUpdate();
        } else {
            this.chaoYiUsed = false;
            setChaoYiEnable(false);
        }
    }

    /**
     * Assumes every layout has btn_price_chaojia; unlike bindClick, this does no null check.
     */
    public void setChaoYiEnable(boolean enable) {
        findViewById(R.id.btn_price_chaojia).setEnabled(enable);
    }

    public boolean getChaoYiEnable() {
        return findViewById(R.id.btn_price_chaojia).isEnabled();
    }

    /**
     * Re-syncs the chaoYi key with the current flag: enabled when not yet used, disabled once
     * used. It does nothing outside modes 0 to 2.
     */
    public void setChaoYI() {
        // 只有对手价、最新价、挂单的才能启用超一状态
        if (priceMode >= 0
                && priceMode <= 2) {
            // setChaoYiBtn会清除超一状态，需先保存再恢复
            boolean chaoyi = chaoYiUsed;
            setChaoYiBtn(priceMode);
            chaoYiUsed = chaoyi;
            setChaoYiEnable(!chaoYiUsed);
        }

    }

    public int getPriceMode() {
        return priceMode;
    }

    public boolean isChaoYiUsed() {
        return chaoYiUsed;
    }

    /**
     * Resolves a mode into the price actually sent: a quoted field from the stock record, the
     * typed text, or a fallback label. The priceMode and chaoYiUsed parameters shadow the fields.
     * The result is "" when priceData or the record is missing, and that check runs even for
     * manual mode -1.
     */
    public String getPriceEditContent(int priceMode, boolean chaoYiUsed, char cLongShort) {
        if (this.priceData == null) {
            return "";
        }

        PbStockRecord stockRecord = priceData.getStockRecord();

        if (stockRecord == null)
            return "";

        String priceFromStep = null;

        // Mode 33 returns the field text as it stands, before any record lookup.
        if (priceMode == 33) {
            return getPriceEditText().getText().toString();
        }

        short priceDecimal = stockRecord.PriceDecimal;
        // cLongShort '1' reads field 72 for mode 0 and field 73 for mode 2; any other value swaps
        // them. Mode 30 likewise picks 71 for '1' and 70 otherwise.
        switch (priceMode) {
            case 0: {
                if (cLongShort == '1')
                {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                } else {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
            }
            break;
            case 1: {
                priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 5);
            }
            break;
            case 2: {
                if (cLongShort == '1')
                {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                } else {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
            }
            break;
            case 3: {
                priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 70);
            }
            break;
            case 4: {
                priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 71);
            }
            break;
            case 30: {
                if (cLongShort == '1')
                {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 71);
                } else {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 70);
                }
            }
            break;
            // Manual mode returns the typed text unchanged and never gets the chaoYi shift.
            case -1: {
                return getPriceEditText().getText().toString();
            }
            // Any other mode, for example an out-of-range stored value, yields the
            // IDS_QHShiJiaWeitTuo string instead of a number.
            default: {
                priceFromStep = getContext().getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
            }
        }

        // Without chaoYi the quoted string is returned as is, including an empty or "----" value.
        if (!chaoYiUsed)
            return priceFromStep;
        // 超一类则执行加减一跳价格处理
        if (priceFromStep == null || priceFromStep.isEmpty()) {
            // No quote to shift, so a placeholder is returned rather than handing an empty value
            // to getPriceByStep.
            return "----";
        }
        if (priceFromStep.equalsIgnoreCase("----")) {
            return "----";
        }

        // chaoYi moves the quoted price one minimum step. The direction is true when cLongShort is
        // '0', so '0' and '1' move in opposite directions.
        return PbViewTools.getPriceByStep(priceFromStep, priceData.getMiniPriceStep(), cLongShort == '0'
                , priceDecimal);
    }

    /**
     * Same resolution, using the keypad's current mode and chaoYi flag.
     */
    public String getPriceEditContent(char cLongShort) {
        return getPriceEditContent(priceMode, chaoYiUsed, cLongShort);
    }

    /**
     * Starting price for the + and - keys. A quoted field that is empty, equals
     * VIEW_DEFAULT_EMPTY_PRICE or contains "--" falls back to the opposite field. For a mode with
     * no branch here (30, 33 or others) the result is "", which makes the caller show a toast and
     * stop.
     */
    public String getPriceEditContent(boolean bAdd) {
        if (this.priceData == null)
            return "";

        PbStockRecord stockRecord = priceData.getStockRecord();
        if (stockRecord == null)
            return "";
        float miniPriceStep = priceData.getMiniPriceStep();
        String priceFromStep = "";
        short priceDecimal = stockRecord.PriceDecimal;
        // Modes 0 and 2 are handled the same way here: + starts from field 73 and - from field 72,
        // each falling back to the other.
        if (priceMode != -1 && !chaoYiUsed) {
            switch (priceMode) {
                case 0: {

                    if (bAdd) {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (priceFromStep.isEmpty() ||
                                priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                                priceFromStep.contains("--")) {
                            priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                        }
                    } else {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (priceFromStep.isEmpty() ||
                                priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                                priceFromStep.contains("--")) {
                            priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                        }
                    }
                }
                break;
                case 1: {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 5);
                    // Mode 1 reads field 5 and falls back to field 73 in both directions.
                    if (priceFromStep.isEmpty() ||
                            priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                            priceFromStep.contains("--")) {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                }
                break;
                case 2: {

                    if (bAdd) {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (priceFromStep.isEmpty() ||
                                priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                                priceFromStep.contains("--")) {
                            priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                        }
                    } else {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (priceFromStep.isEmpty() ||
                                priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                                priceFromStep.contains("--")) {
                            priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                        }
                    }
                }
                break;
                // Modes 3 and 4 have no fallback, so an empty field comes back empty.
                case 3: {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 70);
                }
                break;
                case 4: {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 71);
                }
                break;
                default:
                    break;
            }
        } else {
            // With chaoYi the base is already shifted one step in the key's direction. The caller
            // then shifts once more, so the result ends up two steps from the quote; for example,
            // with a step of 0.5 and a quote of 10.0, + gives 11.0.
            if (chaoYiUsed) {
                if (priceMode == 0
                        || priceMode == 2) {
                    if (bAdd) {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (priceFromStep.isEmpty() ||
                                priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                                priceFromStep.contains("--")) {
                            priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                        }
                        priceFromStep = PbViewTools.getPriceByStep(priceFromStep, miniPriceStep, true, priceDecimal);
                    } else {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (priceFromStep.isEmpty() ||
                                priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                                priceFromStep.contains("--")) {
                            priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                        }
                        priceFromStep = PbViewTools.getPriceByStep(priceFromStep, miniPriceStep, false, priceDecimal);
                    }
                } else if (priceMode == 1) {
                    priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 5);
                    if (priceFromStep.isEmpty() ||
                            priceFromStep.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) ||
                            priceFromStep.contains("--")) {
                        priceFromStep = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                    if (bAdd) {
                        priceFromStep = PbViewTools.getPriceByStep(priceFromStep, miniPriceStep, true, priceDecimal);
                    } else {
                        priceFromStep = PbViewTools.getPriceByStep(priceFromStep, miniPriceStep, false, priceDecimal);
                    }
                }

            } else {
                // Manual mode without chaoYi: the typed text is the starting point.
                priceFromStep = getPriceEditText().getText().toString();
            }

        }
        return priceFromStep;
    }

    /**
     * Optional host callback; every key that changes the price fires it.
     */
    private void notifyPriceUpdate() {
        if (priceUpdater != null)
            priceUpdater.updatePrice();
    }

    /**
     * Single dispatcher for all keys. It does nothing until priceData is set. stockRecord may be
     * null here, and only the +, - and sign keys require it.
     */
    private void onKeyClick(View view) {
        if (priceData == null)
            return;
        PbStockRecord stockRecord = priceData.getStockRecord();

        float miniPriceStep = priceData.getMiniPriceStep();
        // Decimal places default to 0 when there is no record; the keys that use this value return
        // before that happens.
        short priceDecimal = stockRecord == null ? 0 : stockRecord.PriceDecimal;

        String strText;
        int i = view.getId();
        // Digits append only while the field already holds text in manual mode without chaoYi.
        // Otherwise the digit replaces the shown label; for example, pressing 5 while mode 0's
        // label is shown leaves "5".
        if (i == R.id.btn_price_1 || i == R.id.btn_price_2 || i == R.id.btn_price_3 || i == R.id.btn_price_4 || i == R.id.btn_price_5 || i == R.id.btn_price_6 || i == R.id.btn_price_7 || i == R.id.btn_price_8 || i == R.id.btn_price_9 || i == R.id.btn_price_0) {
            strText = ((TextView) view).getText().toString();
            if (getPriceEditText().getText().length() != 0 && priceMode == -1 && !chaoYiUsed) {
                if (strText != null) {
                    strText = getPriceEditText().getText().toString() + strText;
                    getPriceEditText().setText(strText);
                }
            } else {
                getPriceEditText().setText(strText);
            }
            // Any typed digit drops back to manual mode, which clears chaoYi and disables its key.
            setChaoYiBtn(-1);

            notifyPriceUpdate();
        } else if (i == R.id.btn_price_point) {
            strText = ((TextView) view).getText().toString();
            if (getPriceEditText().getText().length() != 0 && priceMode == -1 && !chaoYiUsed) {
                if (strText != null) {
                    String str = getPriceEditText().getText().toString();

                    // A second decimal point is ignored, but the text is still written back and
                    // the update still fires.
                    if (!str.contains(".")) {
                        str = str + strText;
                    }

                    getPriceEditText().setText(str);
                }
            } else {
                getPriceEditText().setText(strText);
            }
            setChaoYiBtn(-1);

            notifyPriceUpdate();
        } else if(i == R.id.btn_price_del){
            // In manual mode this deletes the last character, and nothing happens on an empty
            // field. In quoted modes it clears the whole label.
            if (priceMode == -1 && !chaoYiUsed) {
                String str;
                if (getPriceEditText().getText().length() > 0) {
                    str = getPriceEditText().getText().toString();
                    str = str.substring(0, str.length() - 1);   // 删除最后一个数字
                    getPriceEditText().setText(str);
                }
            } else {
                getPriceEditText().setText("");
            }
            // Like typing, deleting always ends in manual mode.
            setChaoYiBtn(-1);
            notifyPriceUpdate();
        } else if (i == R.id.btn_price_wc) {
            hideKeyBoard();
        } else if (i == R.id.btn_price_duishoujia) {
            // The three quoted-price keys select mode 0, 1 or 2. That enables the chaoYi key and
            // clears any earlier chaoYi, then the new label is shown.
            setChaoYiBtn(0);
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
            notifyPriceUpdate();
        } else if (i == R.id.btn_price_zuixinjia) {
            setChaoYiBtn(1);
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
            notifyPriceUpdate();
        } else if (i == R.id.btn_price_guadanjia) {
            setChaoYiBtn(2);
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
            notifyPriceUpdate();
        } else if (i == R.id.btn_price_chaojia) {
            // Has no effect while the key is disabled, which is every mode other than 0 to 2 or
            // after chaoYi is already applied. applyPriceText then adds the suffix and disables
            // the key.
            if (getChaoYiEnable()) {
                if (!chaoYiUsed) {
                    chaoYiUsed = true;
                }
                applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
                notifyPriceUpdate();
            }
        } else if(i == R.id.pb_price_next_setting){
            hideKeyBoard();
        } else if (i == R.id.pb_next_setting) {
            // This key closes the keypad only in landscape layouts.
            if (portrait == false) {
                hideKeyBoard();
            }
        } else if (i == R.id.btn_price_jia) {
            if (stockRecord == null)
                return;

            String curPrice;
            // In manual mode the typed text is stepped directly. Quoted and chaoYi modes first
            // resolve a number through getPriceEditContent(true).
            if (priceMode == -1 && !chaoYiUsed) {
                // 手动输入，按步长增加
                curPrice = getPriceEditText().getText().toString();
            } else {
                curPrice = getPriceEditContent(true);
                if (curPrice.isEmpty()) {
                    Toast.makeText(getContext(), "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Example: a minimum step of 0.2 turns a starting price of 3500.0 into 3500.2 after +.
            curPrice = PbViewTools.getPriceByStep(curPrice, miniPriceStep, true, priceDecimal);

            getPriceEditText().setText(curPrice);
            // The stepped result is a concrete number, so the mode becomes manual. This makes
            // later digits append to it.
            priceMode = -1;    // 手动输入价格
            setChaoYiBtn(priceMode);

            notifyPriceUpdate();

            // refreshKMSL is called only after updatePrice, so the host sees the new price first.
            if (priceUpdater != null) {
                priceUpdater.refreshKMSL();
            }
        } else if (i == R.id.btn_price_jian) {
            if (stockRecord == null)
                return;
            String curPrice;
            if (priceMode == -1 && !chaoYiUsed) {
                // 手动输入，按步长减少
                curPrice = getPriceEditText().getText().toString();
            } else {
                // The mirror of +: the start is resolved for a decrease, then stepped down by one
                // step.
                curPrice = getPriceEditContent(false);
                if (curPrice.isEmpty()) {
                    Toast.makeText(getContext(), "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            curPrice = PbViewTools.getPriceByStep(curPrice, miniPriceStep, false, priceDecimal);

            getPriceEditText().setText(curPrice);
            priceMode = -1;    // 手动输入价格
            setChaoYiBtn(priceMode);

            notifyPriceUpdate();

            if (priceUpdater != null) {
                priceUpdater.refreshKMSL();
            }
        } else if (i == R.id.btn_price_zhengfu) {
            // 正负切换
            if (stockRecord == null)
                return;
            // Toggling the sign is allowed only in manual mode. It does not call setChaoYiBtn, so
            // mode and chaoYi state stay as they are.
            if (priceMode != -1)
                return;

            String curPrice = getPriceEditText().getText().toString();

            // An empty field becomes a lone "-" so that digits typed next follow it.
            if(TextUtils.isEmpty(curPrice))
            {
                curPrice = "-";
            }
            else
            {
                // 寻找第一个负号的位置
                int pos = curPrice.indexOf("-");
                int length = curPrice.length();
                // A leading "-" is removed, so "-12.5" becomes "12.5", and a lone "-" becomes
                // empty. Otherwise "-" is prepended, so "12.5" becomes "-12.5".
                if (curPrice.startsWith("-")) {
                    //如果大于一个字符，去除第一个字符
                    if(length <= 1) {
                        curPrice = "";
                    }else {
                        if (pos >= 0) {
                            pos++;
                            if (pos < length) {
                                // Because the text starts with "-", pos is 0 and this is
                                // substring(1), which drops just the sign.
                                curPrice = curPrice.substring(pos);
                            }
                        }
                    }
                }else
                {
                    curPrice = "-" + curPrice;
                }
            }
            getPriceEditText().setText(curPrice);
            notifyPriceUpdate();

            if (priceUpdater != null) {
                priceUpdater.refreshKMSL();
            }
        }
    }

    /**
     * Digit keys are found by their resource names btn_price_0 to btn_price_9. Each layout
     * therefore has to contain all ten, since a missing one would leave ref null before
     * setOnClickListener. The array order follows the digits.
     */
    protected void initPriceKeyDigits() {
        View.OnClickListener clickListener = itemsOnClick;
        digitButtons = new TextView[10];

        for (int i = 0; i < 10; i++) {
            final String digit_name;
            TextView ref;
            digit_name = String.format("btn_price_%d", i);
            ref = findViewById(getContext().getResources().getIdentifier(digit_name, "id", getContext().getPackageName()));
            digitButtons[i] = ref;
            ref.setOnClickListener(clickListener);
        }

        // Other keys go through bindClick, which skips ids that the current layout lacks.
        bindClick(this, R.id.btn_price_point, clickListener);
        bindClick(this, R.id.btn_price_wc, clickListener);
        bindClick(this, R.id.btn_price_duishoujia, clickListener);
        bindClick(this, R.id.btn_price_zuixinjia, clickListener);
        bindClick(this, R.id.btn_price_guadanjia, clickListener);
        bindClick(this, R.id.btn_price_chaojia, clickListener);
        bindClick(this, R.id.btn_price_del, clickListener);
        bindClick(this, R.id.btn_price_jia, clickListener);
        bindClick(this, R.id.btn_price_jian, clickListener);
        bindClick(this, R.id.btn_price_zhengfu, clickListener);
        bindClick(this, R.id.pb_price_next_setting, clickListener);
        bindClick(this, R.id.pb_next_setting, clickListener);

    }

    /**
     * findViewById is called twice: once to test for the view and once to bind it.
     */
    private void bindClick(View parent, int id, OnClickListener p) {
        if (parent.findViewById(id) != null) {
            parent.findViewById(id).setOnClickListener(p);
        }
    }

    public void setAddPriceEnable(boolean enable){

    };

    public void setReducePriceEnable(boolean enable) {

    }

    /**
     * updatePrice follows every price change. refreshKMSL follows only the +, - and sign keys.
     */
    public interface OPPriceUpdate {
        void updatePrice();

        void refreshKMSL();
    }

    /**
     * True when the shown quoted price is to be moved one step at resolve time; it is cleared by
     * every setChaoYiBtn call.
     */
    boolean chaoYiUsed = false;
    // -1 手动输入 0 对手价 1 最新价 2 挂单价
    int priceMode = -1;

    /**
     * Supplied by setInput; it stays null until then and makes onKeyClick return early.
     */
    IPPriceData priceData;
    OPPriceUpdate priceUpdater;

    /**
     * Filled by initPriceKeyDigits, where index i holds the key for digit i; applyTheme reads it.
     */
    TextView[] digitButtons;


    /**
     * One shared listener that sends every key to onKeyClick.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            onKeyClick(v);
        }
    };
}
