/*
 * Base panel for drawing lines. It starts hidden and inflates its content lazily, choosing the
 * portrait or landscape layout ID by an orientation flag read from XML or set with setPortrait.
 * showWindow(true) inflates on first use and calls the setViewData hook. The show listener is told
 * only when visibility really changes, and then the panel is made visible. Both layout IDs are 0
 * here, so nothing inflates and isInitialized stays false until a subclass returns a real layout.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.view.PbDrawLineWindow;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbLineWidget extends LinearLayout implements IDelayLoadView, IPortLandLayout, PbOnThemeChangedListener {
    private final static String TAG = "PbLineWidget";
    protected Context mContext;

    /**
     * 是否竖屏
     */
    protected boolean isPortrait = true;

    public PbLineWidget(Context context) {
        this(context, null);
    }

    /**
     * The orientation attribute defaults to portrait. The panel starts GONE, so the first
     * showWindow(true) notifies the listener.
     */
    public PbLineWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (null != ta) {
                isPortrait = ta.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            ta.recycle();
        }
        mContext = context;
        setVisibility(GONE);
    }

    protected View mView;
    private OnShowListener showListener;

    /**
     * LayoutInflater.inflate with a root attaches the layout and returns that root, so mView ends
     * up as this view itself. The orientation is fixed at this point.
     */
    @Override
    public void initWindow() {
        if (isInitialized()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isPortrait) {
            if (this.getPortraitLayoutID() != 0) {
                mView = inflater.inflate(this.getPortraitLayoutID(), this);
            }
        } else {
            if (this.getLandLayoutID() != 0) {
                mView = inflater.inflate(this.getLandLayoutID(), this);
            }
        }
    }

    /**
     * Setting mView to null makes isInitialized false, so the next showWindow re-inflates, for
     * example with a new orientation from setPortrait.
     */
    public void removeAllView() {
        if (mView != null) {
            if (mView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) mView;
                viewGroup.removeAllViews();
            }
            mView = null;
        }
        this.removeAllViews();
    }

    /**
     * setViewData runs on every show, even when the panel is already visible. The listener runs
     * before the visibility changes.
     */
    public void showWindow(boolean show) {
        if (show) {
            if (!isInitialized()) {
                initWindow();
            }

            setViewData();

            if(getVisibility() != VISIBLE)
            {
                if (null != showListener) {
                    showListener.onShow(show);
                }
            }

            setVisibility(VISIBLE);
        } else {
            if(getVisibility() != GONE)
            {
                if (null != showListener) {
                    showListener.onShow(show);
                }
            }
            setVisibility(GONE);
        }
    }

    public boolean isShowed() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isPortrait() {
        return isPortrait;
    }

    @Override
    public boolean isInitialized() {
        return mView != null;
    }

    @Override
    public int getLandLayoutID() {
        // 0 means no layout, and initWindow then skips inflation.
        return 0;
    }

    @Override
    public int getPortraitLayoutID() {
        return 0;
    }

    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme(this);
    }

    //用于子类的实时设值，主要是用于方便属性字段的设置
    public void setViewData() {

    }

    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }

    public interface OnShowListener {
        void onShow(boolean show);
    }

    public void setPortrait(boolean isPortraitVale)
    {
        isPortrait = isPortraitVale;
    }

    /**
     * 画线选中接口
     */
    protected DrawSelectionListener mSelectionListener;

    public void setSelectionListener(DrawSelectionListener selectionListener) {
        this.mSelectionListener = selectionListener;
    }

    /**
     * 父窗口
     */
    public PbLineWidget mParent;

    /**
     * Stored so that subclasses can reach the enclosing window, and getParentView returns it.
     */
    public void setParentView(PbDrawLineWindow parent) {
        mParent = parent;
    }

    public PbLineWidget getParentView()
    {
        return mParent;
    }

    //由子类实现
    public void setSelected(PbLineItem item) {

    }

}
