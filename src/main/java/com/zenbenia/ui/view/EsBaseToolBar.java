/*
 * Provides a custom toolbar view with a title, up to two left and three right icon glyphs, and two
 * badges attached to the first right icon. The constructor reads the title and glyph strings from
 * XML attributes, then init inflates the layout, builds both badges, applies the attribute values
 * and runs a first badge update. Clicks on the icons and the title container come back to this
 * view, which passes only the clicked view's id to a ToolbarClickListener. On each layout the
 * title's maximum width is worked out again from the right icon group. The numeric badge shows a
 * count of the current login account's orders, fetched through EsDataApi and filtered by strategy
 * type and order state.
 */
package com.zenbenia.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * The toolbar is the click listener for its own icons and title container, so every click goes
 * through onClick here. Skin support reapplies the background tint and both badge colors when the
 * skin changes.
 */
public class EsBaseToolBar extends RelativeLayout implements View.OnClickListener, SkinCompatSupportable {

    protected TextView mTvTitle;
    protected EsIconTextView mLeftFirstEsIconTextView;
    protected EsIconTextView mLeftSecondEsIconTextView;

    /**
     * When this is null, forwarded clicks are ignored.
     */
    protected ToolbarClickListener mToolbarClickListener;

    /**
     * Slots 0 to 2 hold the first, second and third right icons; slot 0 is also the target view of
     * both badges.
     */
    private EsIconTextView[] mEsIconTextViews = new EsIconTextView[3];
    /**
     * Holds -1 until the first layout computes a real limit; setTitle only constrains the title
     * width while this is positive.
     */
    protected float mTitleMaxWidth;

    /**
     * Raw glyph strings from the styled attributes; each is null when its attribute is absent from
     * the XML.
     */
    private String mTitle;
    private String mLeftFirstIconID;
    private String mLeftSecondIconID;
    private String mRightFirstIconId;
    private String mRightSecondIconId;

    private String mRightThirdIconId;

    private Activity mActivity;
    /**
     * Instance initializers run only after the super constructor returns, so an override called
     * during super construction sees this field as null; hence the null checks before each use.
     */
    private SkinCompatBackgroundHelper mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
    private EsBadgeView mBadgeView;
    private EsBadgeView mBadgeViewNum;

    private EsIconTextView mIconMultiUserNo;
    private boolean mIsMultiUser;
    private LinearLayout mRightIcons;

    public EsBaseToolBar(Context context) {
        this(context, null);
    }

    public EsBaseToolBar(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute fields must be filled before init runs, because init calls initDefaultUI,
     * which reads them.
     */
    public EsBaseToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EsBaseToolBar);
        mTitle = typedArray.getString(R.styleable.EsBaseToolBar_title);
        mLeftFirstIconID = typedArray.getString(R.styleable.EsBaseToolBar_leftFirstIcon);
        mLeftSecondIconID = typedArray.getString(R.styleable.EsBaseToolBar_leftSecondIcon);
        mRightFirstIconId = typedArray.getString(R.styleable.EsBaseToolBar_rifhtFirstIcon);
        mRightSecondIconId = typedArray.getString(R.styleable.EsBaseToolBar_rightSecondIcon);
        mRightThirdIconId = typedArray.getString(R.styleable.EsBaseToolBar_rightThirdIcon);
        // Recycle only after every getString, since the TypedArray cannot be read once recycled.
        typedArray.recycle();

        init(context);
    }

    /**
     * The text is measured with a copy of the title's paint and the width is set to the smaller of
     * that length and the limit. With a limit of 600, a 420 px title gets width 420 and a 750 px
     * title gets width 600. Before the first layout the width is left unchanged.
     */
    public void setTitle(String title) {
        if (mTitleMaxWidth > 0) {
            Paint textPaint = new Paint(mTvTitle.getPaint());
            float textLength = textPaint.measureText(title);
            if (textLength > mTitleMaxWidth) {
                mTvTitle.setWidth((int)mTitleMaxWidth);
            } else {
                mTvTitle.setWidth((int)textLength);
            }
        }
        mTvTitle.setText(title);
    }

    /**
     * Shows the back glyph on the first left icon and replaces its listener, so this icon finishes
     * the host activity rather than reaching the ToolbarClickListener.
     */
    public void setSimpleBack(String title) {
        setTitle(title);

        mLeftFirstEsIconTextView.setVisibility(VISIBLE);
        mLeftFirstEsIconTextView.setText(R.string.es_icon_toolbar_back);
        mLeftFirstEsIconTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
    }

    public void setLeftIcons(@StringRes int iconId) {
        mLeftFirstEsIconTextView.setVisibility(VISIBLE);
        mLeftFirstEsIconTextView.setText(iconId);
        mLeftFirstEsIconTextView.setOnClickListener(this);
    }

    /**
     * An empty array changes nothing. The second left icon is filled only when the array has
     * exactly two entries; otherwise only the first entry is used and the second icon keeps its
     * current state.
     */
    public void setLeftIcons(@StringRes int[] iconIDs) {
        if(iconIDs.length<1) return;
        mLeftFirstEsIconTextView.setVisibility(VISIBLE);
        mLeftFirstEsIconTextView.setText(iconIDs[0]);
        mLeftFirstEsIconTextView.setOnClickListener(this);

        if (iconIDs.length == 2) {
            mLeftSecondEsIconTextView.setVisibility(VISIBLE);
            mLeftSecondEsIconTextView.setText(iconIDs[1]);
            mLeftSecondEsIconTextView.setOnClickListener(this);
        }
    }

    public void setLeftIconVisible(boolean left1, boolean left2) {
        mLeftFirstEsIconTextView.setVisibility(left1 ? VISIBLE : GONE);
        mLeftSecondEsIconTextView.setVisibility(left2 ? VISIBLE : GONE);
    }
    public void setRightIconVisible(boolean right1, boolean right2, boolean right3) {
        mEsIconTextViews[0].setVisibility(right1 ? VISIBLE : GONE);
        mEsIconTextViews[1].setVisibility(right2 ? VISIBLE : GONE);
        mEsIconTextViews[2].setVisibility(right3 ? VISIBLE : GONE);
    }

    /**
     * Slots past the end of the array get empty text and are hidden, and array entries beyond the
     * third are ignored. With one id, slot 0 is shown and slots 1 and 2 are cleared. Clearing slot
     * 0 also matters to the count badge, which compares slot 0's text with the setting glyph.
     */
    public void setRightIcons(@StringRes int[] iconIDs) {
        for (int i = 0; i < mEsIconTextViews.length; i++) {
            EsIconTextView textView = mEsIconTextViews[i];
            if (i < iconIDs.length) {
                textView.setOnClickListener(this);
                textView.setText(iconIDs[i]);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText("");
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //            计算title可用宽度，初始化默认值   -1
        if(mRightIcons != null) {
            // The right icon group's width is subtracted twice. With a 1080 px toolbar and a 240
            // px icon group the limit is 600, or 540 if a 60 px multi-user icon is shown.
            float titleMaxWidth = getWidth() - (mRightIcons.getWidth() * 2);
            if (mIsMultiUser) {
                titleMaxWidth = titleMaxWidth - mIconMultiUserNo.getWidth();
            }
            // The title is reset only when the limit changes. setWidth requests a new layout, so
            // calling it on every pass would keep triggering layouts.
            if (mTitleMaxWidth != titleMaxWidth) {
                mTitleMaxWidth = titleMaxWidth;
                setTitle(mTvTitle.getText().toString()); //重设文字
            }
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    /**
     * When the count badge is showing and an account is logged in, the message dot stays hidden
     * whatever visibility is requested, so the two badges never show together in that case.
     */
    public void setMessageBadgeView(int visibility){
        if (mBadgeViewNum.getVisibility() == View.VISIBLE && EsLoginAccountData.getInstance().getCurrentAccount() != null){
            mBadgeView.setVisibility(View.GONE);
        } else {
            mBadgeView.setVisibility(visibility);
        }
    }

    /**
     * A GONE animation status only hides the count badge. Otherwise the count is queried, and a
     * positive count updates and sizes the badge, while zero hands the message dot the requested
     * visibility.
     */
    public void updateBadgeViewStrategyNum(int animationStatus, final int messageVisibility) {
        if (animationStatus == View.GONE){
            mBadgeViewNum.setVisibility(View.GONE);
        } else{
            int count =  queryStrategyNum();
            if (0 < count) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.x70),
                        getResources().getDimensionPixelSize(R.dimen.x58),
                        Gravity.RIGHT | Gravity.TOP);
                // Above 99 the badge shows a fixed label in the wider layout. From 10 to 99 it
                // keeps the wider layout, and below 10 it uses the smaller one.
                if (count > 99) {
                    mBadgeViewNum.setText("99+");
                } else {
                    if (count < 10) {
                        lp = new FrameLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.x51),
                                getResources().getDimensionPixelSize(R.dimen.x53),
                                Gravity.RIGHT | Gravity.TOP);
                    }
                    mBadgeViewNum.setBadgeCount(count);
                }
                mBadgeViewNum.setLayoutParams(lp);
                mBadgeViewNum.setBadgeMargin(0,5,5,0);
                mBadgeViewNum.setPadding(0,0,0,0);
                // The count badge is shown only while the first right icon holds the setting
                // glyph, and it then hides the message dot. Any other glyph keeps the count badge
                // hidden.
                if (getContext().getString(R.string.es_icon_toolbar_setting).equals(mEsIconTextViews[0].getText().toString())) {
                    if (mBadgeView.getVisibility() == View.VISIBLE) {
                        mBadgeView.setVisibility(View.GONE);
                    }
                    mBadgeViewNum.setVisibility(View.VISIBLE);
                } else {
                    mBadgeViewNum.setVisibility(View.GONE);
                }
            } else {//条件单数量为0时设置条件单小点不可见
                mBadgeViewNum.setVisibility(View.GONE);
                if (messageVisibility == View.VISIBLE){
                    setMessageBadgeView(View.VISIBLE);
                } else {
                    setMessageBadgeView(View.GONE);
                }
            }
        }

    }

    /**
     * Returns 0 when no account is logged in. Otherwise the account's orders are fetched with
     * fixed query arguments and counted by strategy type, with each group of types checked by its
     * own order-state filter. Null entries and any other strategy type are skipped.
     */
    private int queryStrategyNum() {
        int count = 0;
        EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        if (loginAccount != null) {
            List<OrderData> orderData = EsDataApi.getOrderData(loginAccount.getCompanyNo(),
                    loginAccount.getUserNo(), loginAccount.getAddrTypeNo(),
                    'C', '\0',
                    "", -1, true);
            for (OrderData data : orderData) {
                if (data == null) {
                    continue;
                }
                char strategyType = data.getStrategyType();
                char orderState = data.getOrderState();
                switch (strategyType) {
                    case 'A':
                    case 'C':
                    case 'D':
                    case 'E':
                        if (judgeConditionState(orderState)) {
                            count++;
                        }
                        break;
                    case 'L':
                    case 'B':
                    case 'F':
                    case 'O':
                    case 'P':
                    case 'S':
                    case 'T':
                    case 'U':
                        if (judgeStopLpState(orderState)) {
                            count++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return count;
    }

    //显示多帐号图标
    public void ShowIconMultiUserNo(boolean bIsMultiUser){
        mIsMultiUser = bIsMultiUser;

        if (bIsMultiUser) {
            mIconMultiUserNo.setVisibility(VISIBLE);
        } else {
            mIconMultiUserNo.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: views are looked up before the badges target slot 0, and initDefaultUI sets
     * slot 0's glyph before the first count update compares it.
     */
    protected void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.es_base_toolbar_view, this);
        mTvTitle = findViewById(R.id.toolbar_title);
        //            title布局的容器
        LinearLayout toolbarTitle = findViewById(R.id.toolbar_ll_title);
//            多账号标识
        mIconMultiUserNo = findViewById(R.id.toolbar_multi_userNo);

        toolbarTitle.setOnClickListener(this);
        mLeftFirstEsIconTextView = findViewById(R.id.toolbar_left_first);
        mLeftSecondEsIconTextView = findViewById(R.id.toolbar_left_second);
        mEsIconTextViews[0] = findViewById(R.id.toolbar_right_first);
        mEsIconTextViews[1] = findViewById(R.id.toolbar_right_second);
        mEsIconTextViews[2] = findViewById(R.id.toolbar_right_third);
        mRightIcons = findViewById(R.id.toolbar_right_icons);
        // The view must be created with an Activity context; any other context makes this cast
        // throw ClassCastException.
        mActivity = (Activity) context;

//            初始化title可用宽度为-1
        mTitleMaxWidth = -1;

//        消息消点
        mBadgeView = new EsBadgeView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.x42),
                getResources().getDimensionPixelSize(R.dimen.x42),
                Gravity.RIGHT | Gravity.TOP);
        // Both badges are attached to the same first right icon, which is why their visibilities
        // are coordinated in setMessageBadgeView and updateBadgeViewStrategyNum.
        mBadgeView.setTargetView(mEsIconTextViews[0]);
        mBadgeView.setLayoutParams(lp);
        mBadgeView.setHideOnNull(false);
        mBadgeView.setBackground(10, SkinCompatResources.getColor(getContext(), R.color.es_badge_view_message_notice));
        mBadgeView.setBadgeMargin(5);

//        消息消点   设置   0条件单
        mBadgeViewNum = new EsBadgeView(context);
        mBadgeViewNum.setTargetView(mEsIconTextViews[0]);
        mBadgeViewNum.setHideOnNull(false);
        mBadgeViewNum.setBackground(SkinCompatResources.getDrawable(getContext(), R.drawable.es_badgeview_num));
        mBadgeViewNum.setTextColor(SkinCompatResources.getColor(getContext(), R.color.es_badge_view_num_text));
        // Runs after the badges are built and before the count check, which reads the first right icon.
        initDefaultUI();
        // The first update runs with the message dot requested hidden, so on a zero count the dot
        // starts hidden.
        updateBadgeViewStrategyNum(View.VISIBLE, View.GONE);
        setMessageBadgeView(View.GONE);
    }

    /**
     * Each non-empty attribute string sets an icon's glyph and forwards its clicks, and each null
     * or empty one hides the icon. The closing calls then set visibility by null alone, so they
     * override the earlier branches for an attribute that is present but empty.
     */
    private void initDefaultUI() {
        if (mTitle != null && !mTitle.isEmpty()) {
            mTvTitle.setText(mTitle);
        }

        if (mLeftFirstIconID != null && !mLeftFirstIconID.isEmpty()) {
            mLeftFirstEsIconTextView.setVisibility(VISIBLE);
            mLeftFirstEsIconTextView.setText(mLeftFirstIconID);
            mLeftFirstEsIconTextView.setOnClickListener(this);
        } else {
            mLeftFirstEsIconTextView.setVisibility(GONE);
        }


        if (mLeftSecondIconID != null && !mLeftSecondIconID.isEmpty()) {
            mLeftSecondEsIconTextView.setVisibility(VISIBLE);
            mLeftSecondEsIconTextView.setText(mLeftSecondIconID);
            mLeftSecondEsIconTextView.setOnClickListener(this);
        } else {
            mLeftSecondEsIconTextView.setVisibility(GONE);
        }

        if (mRightFirstIconId != null && !mRightFirstIconId.isEmpty()) {
            mEsIconTextViews[0].setVisibility(VISIBLE);
            mEsIconTextViews[0].setText(mRightFirstIconId);
            mEsIconTextViews[0].setOnClickListener(this);
        } else {
            mEsIconTextViews[0].setVisibility(GONE);
        }

        if (mRightSecondIconId != null && !mRightSecondIconId.isEmpty()) {
            mEsIconTextViews[1].setVisibility(VISIBLE);
            mEsIconTextViews[1].setText(mRightSecondIconId);
            mEsIconTextViews[1].setOnClickListener(this);
        } else {
            mEsIconTextViews[1].setVisibility(GONE);
        }

        if (mRightThirdIconId != null && !mRightThirdIconId.isEmpty()) {
            mEsIconTextViews[2].setVisibility(VISIBLE);
            mEsIconTextViews[2].setText(mRightThirdIconId);
            mEsIconTextViews[2].setOnClickListener(this);
        } else {
            mEsIconTextViews[2].setVisibility(GONE);
        }
        //left
        setLeftIconVisible(mLeftFirstIconID != null, mLeftSecondIconID != null );
        //right
        setRightIconVisible(mRightFirstIconId != null, mRightSecondIconId != null, mRightThirdIconId != null );
    }

    /**
     * The listener gets the view id, so callers compare it against the toolbar layout ids,
     * including the title container's id.
     */
    @Override
    public void onClick(View v) {
        if (mToolbarClickListener != null) {
            mToolbarClickListener.onClick(v.getId());
        }
    }

    /**
     * The badges' colors and drawable come from SkinCompatResources, so they are loaded again here
     * to follow the new skin.
     */
    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
        //        消息消点   设置   0条件单
        mBadgeViewNum.setBackground(SkinCompatResources.getDrawable(getContext(), R.drawable.es_badgeview_num));
        mBadgeViewNum.setTextColor(SkinCompatResources.getColor(getContext(), R.color.es_badge_view_num_text));
        mBadgeView.setBackground(10, SkinCompatResources.getColor(getContext(), R.color.es_badge_view_message_notice));
    }

    public void setToolbarClickListener(ToolbarClickListener mToolbarClickListener) {
        this.mToolbarClickListener = mToolbarClickListener;
    }

    /**
     * True for any order state except the six excluded codes, the null character among them.
     */
    private boolean judgeConditionState(char orderState) {
        return orderState != 'H' &&
                orderState != 'M' &&
                orderState != 'B' &&
                orderState != '9' &&
                orderState != 'F' &&
                orderState != '\0';
    }

    /**
     * Uses the same exclusions as judgeConditionState plus 'N' and 'S', so it accepts fewer order
     * states.
     */
    private boolean judgeStopLpState(char orderState) {
        return orderState != 'H' &&
                orderState != 'M' &&
                orderState != 'B' &&
                orderState != '9' &&
                orderState != 'F' &&
                orderState != 'N' &&
                orderState != 'S' &&
                orderState != '\0';
    }

    public interface ToolbarClickListener {
        void onClick(int id);
    }
}
