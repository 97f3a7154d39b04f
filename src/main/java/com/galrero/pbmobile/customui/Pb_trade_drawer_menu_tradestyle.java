/*
 * Shows a drawer-menu row for choosing how futures orders are entered. It colours the row from the
 * shared theme manager and checks the radio that matches the stored order style. The attribute
 * constructor then sets the thumbnail from an optional thumb_id path, keeping only the bare file
 * name. Callers attach a group listener to act on a choice, call refreshView to re-read the stored
 * value, and get onThemeChanged for recolouring.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_trade_drawer_menu_tradestyle extends RelativeLayout implements PbOnThemeChangedListener {

    PbImageView thumbnail;
    RadioGroup styleRadioGroup;
    RadioButton threeKeyStyleButton;
    RadioButton traditionalStyleButton;

    public Pb_trade_drawer_menu_tradestyle(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_tradestyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs first so that thumbnail exists when the image name from the attributes is
        // applied.
        initView();

        // load layout attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);
        if (a != null) {
            String id = a.getString(R.styleable.Pb_trade_drawer_menu_item_thumb_id);
            if (!TextUtils.isEmpty(id)) {
                // Example: "img/ic_style.png" gives start 3, end 12 and the name "ic_style".
                int start = id.lastIndexOf("/");
                int end = id.lastIndexOf(".");
                String sub = id.substring(start + 1, end);
                if (!TextUtils.isEmpty(sub)) {
                    if (null != thumbnail) {
                        thumbnail.setImageResource(sub);
                    }
                }
            }
            a.recycle();
        }
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_tradestyle, this);

        thumbnail = (PbImageView) findViewById(R.id.thumbnail);
        styleRadioGroup = (RadioGroup)findViewById(R.id.style_selection_rg);
        threeKeyStyleButton = (RadioButton)findViewById(R.id.three_key_style);
        traditionalStyleButton = (RadioButton)findViewById(R.id.traditional_style);

        applyThemeColors();
        syncStyleRadio();
    }

    private void applyThemeColors(){
        TextView title = (TextView) findViewById(R.id.title);
        View divider = findViewById(R.id.divider);

        title.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));

        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
    }

    public void refreshView()
    {
        syncStyleRadio();
    }

    private int getQHOrderStyle(){
        PbPreferenceEngine preferenceEngine = PbPreferenceEngine.getInstance();
        // Reads the int stored under "QHOrderUiStyle" in the "MySettingConfig" preferences. When
        // nothing is stored, it falls back to the global default futures trade mode.
        int orderStyle = preferenceEngine.getInt("MySettingConfig", "QHOrderUiStyle",
                PbGlobalData.getInstance().getDefaultQhTradeMode());
        return orderStyle;
    }

    private void syncStyleRadio(){
        // Stored value 0 checks the traditional button and 1 checks the three-key button. Any
        // other value leaves the radios as they are.
        switch (getQHOrderStyle())
        {
            case 0:
                traditionalStyleButton.setChecked(true);
                break;
            case 1:
                threeKeyStyleButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener listener){
        styleRadioGroup.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onThemeChanged() {
        // The checked radio is not re-read here. Only refreshView syncs it with the stored style.
        applyThemeColors();
        if (null != thumbnail) {
            thumbnail.onThemeChanged();
        }
    }
}
