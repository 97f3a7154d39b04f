/*
 * Shows a drawer-menu row for choosing the theme. It colours its title, divider and background
 * from the shared theme manager and checks the radio button that matches the current theme id.
 * Callers attach a listener to the radio group to act on a choice and call refreshView to re-read
 * the theme. onThemeChanged recolours the row.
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

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_trade_drawer_menu_switch_theme extends RelativeLayout implements PbOnThemeChangedListener {

    PbImageView thumbnail;
    RadioGroup themeRadioGroup;
    RadioButton themeWhiteButton;
    RadioButton themeBlackButton;

    public Pb_trade_drawer_menu_switch_theme(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_switch_theme(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run before the attributes are read, so that thumbnail is already found
        // when the image name is applied below.
        initView();

        // load layout attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);
        if (a != null) {
            String id = a.getString(R.styleable.Pb_trade_drawer_menu_item_thumb_id);
            if (!TextUtils.isEmpty(id)) {
                // Keeps the text between the last slash and the last dot. For example,
                // "res/drawable/ic_theme.png" gives start 12, end 21 and sub "ic_theme". With no
                // slash, start is -1 and the name begins at index 0.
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
        // Passing this as the root attaches the layout's children directly to this RelativeLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_switch_theme, this);

        thumbnail = (PbImageView) findViewById(R.id.thumbnail);
        themeRadioGroup = (RadioGroup)findViewById(R.id.theme_selection_rg);
        themeWhiteButton = (RadioButton)findViewById(R.id.rb_white_theme);
        themeBlackButton = (RadioButton)findViewById(R.id.rb_black_theme);

        applyThemeColors();
        syncThemeRadio();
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
        syncThemeRadio();
    }

    private void syncThemeRadio()
    {
        // The match ignores case, and any other id, null included, checks the white button. Within
        // the group, checking one button unchecks the other, and once a listener is set the change
        // also reaches it.
        if("Theme_Black".equalsIgnoreCase(PbThemeManager.getInstance().getCurrentThemeId()))
        {
            themeBlackButton.setChecked(true);
        }
        else
        {
            themeWhiteButton.setChecked(true);
        }
    }

    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener listener){
        themeRadioGroup.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onThemeChanged() {
        // Only colours and the thumbnail are updated here. The checked radio is not synced again
        // until refreshView is called.
        applyThemeColors();
        if (null != thumbnail) {
            thumbnail.onThemeChanged();
        }
    }
}
