/*
 * Inflates a small button with an icon, a label and start and end divider lines, loads its icon
 * through the theme manager under the given name plus "_small", and reapplies that icon when the
 * theme changes.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbHqBottomPopBtn extends LinearLayout implements PbOnThemeChangedListener {
	private static final String TAG = "PbHqBottomPopBtn";
	private Context mCtx;
	private View rootView;
	private ImageView imgIcon;
    private TextView tvText;
    private View vStartLine;
    private View vEndLine;

	public PbHqBottomPopBtn(Context context) {
		this(context, null);
	}

	public PbHqBottomPopBtn(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.mCtx = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pb_hq_bottom_pop_btn_layout,this,true);
		imgIcon = (ImageView)rootView.findViewById(R.id.img_icon);
        vStartLine = rootView.findViewById(R.id.start_line);
        vEndLine = rootView.findViewById(R.id.end_line);
        tvText = (TextView)rootView.findViewById(R.id.text);
	}

	private String imageResName;
	/**
	 * Appends "_small" to the name, so "pb_menu" becomes "pb_menu_small"; the name is stored only
	 * when the icon view exists, so onThemeChanged can reload it.
	 */
	public void setImageRes(String imageName){
	    if(imgIcon != null){
            imageResName = imageName+"_small";
	        PbThemeManager.getInstance().setImageResource(imgIcon,imageResName);
        }
    }

    private String text;
    public void setText(String textStr) {
        if(tvText != null){
            text = textStr;
            tvText.setText(text);
        }
    }

    /**
     * The start line is hidden in both cases; only the end line changes, hidden for the last
     * button and shown otherwise.
     */
    public void setIsLast(boolean bLast) {
        if(bLast){
            vStartLine.setVisibility(GONE);
            vEndLine.setVisibility(GONE);
        }else{
            vStartLine.setVisibility(GONE);
            vEndLine.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onThemeChanged() {
        // Skips buttons whose image was never set.
        if (imgIcon != null && !TextUtils.isEmpty(imageResName)) {
            PbThemeManager.getInstance().setImageResource(imgIcon,imageResName);
        }
    }
}
