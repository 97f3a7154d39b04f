/*
 * Shows the available line shapes as a grid of icon-and-label buttons and reports the tapped
 * shape's type to mSelectionListener.onLineSelected. createContentLayout reads the shape list from
 * PbLineShapeManger once and lays out one holder per shape, in rows of five in portrait or ten in
 * landscape. It keeps holders and shapeEntities in the same order, so one index addresses both.
 * selectedIndex is the shared state that clicks, setSelected and setViewData change, and
 * updateHolders repaints every button from it, tinting the selected icon and giving it a rounded
 * background. onThemeChanged rereads the three theme colours and repaints the icons and labels.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.PbLineShapeManger;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbLineSelectionView extends PbLineWidget {
    private static final String TAG = "PbLineSelectionView";
    /**
     * Static, so every instance shares it; each createContentLayout call overwrites it for its own
     * orientation.
     */
    private static int itemsPerRow;//竖屏5,横屏10
    private static final int ITEM_WIDTH = PbViewTools.dip2px(44);
    private static final int ITEM_HEIGHT = PbViewTools.dip2px(36);
    private static final int ITEM_CORNER_RADIUS = PbViewTools.dip2px(4); //按钮的圆角
    private ArrayList<PbLineSelectionHolder> holders; //按钮列表
    /**
     * Index into both shapeEntities and holders; -1 means no shape is highlighted.
     */
    private int selectedIndex = -1; //当前选中的位置
    private List<PbLineShapeEntity> shapeEntities; //画线列表
    private PbLineShapeManger shapeManager; //画线管理实例对象
    private ShapeDrawable selectedBackground; //选中背景颜色，圆角矩形

    private int shapeCount; //画线列表总数量
    /**
     * Static and read by the PbLineSelectionHolder constructor, so a change made in onThemeChanged
     * also sets the label colour for holders built later in any instance.
     */
    static int defaultTextColor = PbThemeManager.getInstance().getColorById("c_21_2");//标签默认色值(非选中/选中都使用此值)
    int unselectedIconColor = PbThemeManager.getInstance().getColorById("c_21_1");//图标默认色值
    int selectedIconColor = PbThemeManager.getInstance().getColorById("c_21_9");//图标选中颜色值

    public PbLineSelectionView(Context context) {
        super(context);
    }

    public PbLineSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        mView = createContentLayout();
        addView(mView);
    }

    private View createContentLayout() {
        //选中按钮底色
        selectedBackground = PbThemeManager.getInstance().getLineSelecItemBgDrawable(ITEM_WIDTH, ITEM_HEIGHT, ITEM_CORNER_RADIUS);

        LinearLayout containerLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(containerParams);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        shapeManager = new PbLineShapeManger();
        //获取数据源的定义
        shapeEntities = shapeManager.getShowLineShapeList();
        //没有数据的话就不创建
        if (null == shapeEntities || shapeEntities.isEmpty()) {
            return containerLayout;
        }
        shapeCount = shapeEntities.size();

        holders = new ArrayList<>();
        itemsPerRow = isPortrait ? 5 : 10;
            // Number of full rows; for example, 13 shapes in portrait give 2 rows of 5 and leave 3
            // for the last row.
            int row = shapeCount / itemsPerRow;
            int holdersIndex = 0;
            // holdersIndex runs across all rows, so holder i always matches shapeEntities.get(i).
            for (int i = 0; i < row; i++) {
                LinearLayout itemRowLayout = new LinearLayout(mContext);
                itemRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams itemRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemRowLayout.setLayoutParams(itemRowParams);
                //item
                for (int j = 0; j < itemsPerRow; j++, holdersIndex++) {
                    PbLineSelectionHolder holdersItem = createHolder(holdersIndex);
                    itemRowLayout.addView(holdersItem.root);
                    holders.add(holdersItem);
                }
                containerLayout.addView(itemRowLayout);
            }

            /**
             * 最后一行不满itemsPerRow时，添加一个填充的view处理留白
             */
            LinearLayout itemRowLayout = new LinearLayout(mContext);
            itemRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams itemRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemRowLayout.setLayoutParams(itemRowParams);
            //最后一行剩余的按钮
            for (int j = 0; j < shapeCount - row * itemsPerRow; j++, holdersIndex++) {
                PbLineSelectionHolder holdersItem = createHolder(holdersIndex);
                itemRowLayout.addView(holdersItem.root);
                holders.add(holdersItem);
            }
            //补齐间隙==
            int counter = itemRowLayout.getChildCount();

            // Each holder has weight 1, so a filler weighing itemsPerRow minus counter keeps
            // last-row buttons as wide as those in full rows. With 3 left over in portrait, the
            // filler weighs 2 and each button still takes a fifth of the row.
            if (counter > 0) {
                View fillView = new View(mContext);
                LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(0, 1, Math.max(0, itemsPerRow - counter));
                fillView.setLayoutParams(fillParams);
                itemRowLayout.addView(fillView);
            }
            containerLayout.addView(itemRowLayout);
        containerLayout.setPadding(0, PbViewTools.dip2px(7), 0, PbViewTools.dip2px(8));
        //根据最新的状态更新数据
        updateHolders();
        return containerLayout;
    }

    /**
     * 创建单独的其中的每一个按钮的实例
     */
    private PbLineSelectionHolder createHolder(int index) {
        PbLineSelectionHolder item = new PbLineSelectionHolder(mContext);
        item.root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != index) {
                    selectedIndex = index;
                    updateHolders();
                    if (null != mSelectionListener) {
                        mSelectionListener.onLineSelected(shapeEntities.get(selectedIndex).type);
                    }
                }
            }
        });
        return item;
    }

    /**
     * For each holder, sets the label and loads the icon drawable by resource name. mutate() lets
     * the colour filter apply to this drawable without changing state shared with other copies.
     * The selected holder gets selectedIconColor and the shared rounded background, and every
     * other holder's background is cleared so an earlier highlight disappears.
     */
    private void updateHolders() {
        if (null == holders || holders.isEmpty()) {
            return;
        }
        PbLog.d(TAG, "mLineSelectionHolders " + holders.size());
        for (int index = 0; index < holders.size(); index++) {
            PbLineSelectionHolder holdersItem = holders.get(index);
            PbLineShapeEntity lineEntity = shapeEntities.get(index);
            holdersItem.label.setText(lineEntity.name);

            Drawable mDrawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(lineEntity.resName).mutate();
            if (selectedIndex == index) {
                mDrawable.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_ATOP);
                holdersItem.icon.setImageDrawable(mDrawable);
                //此处设置才有背景色变化,点击直线以外的view,只把之前的设置成null，需要把当前view设置上选中状态
                holdersItem.icon.setBackground(selectedBackground);
            } else {
                mDrawable.setColorFilter(unselectedIconColor, PorterDuff.Mode.SRC_ATOP);
                holdersItem.icon.setImageDrawable(mDrawable);
                holdersItem.icon.setBackground(null);
            }
        }
    }

    @Override
    public void setSelected(PbLineItem item) {
        super.setSelected(item);
        if (item == null) return;
        if(null!=shapeEntities){
            for (int i = 0; i < shapeEntities.size(); i++) {
                if (shapeEntities.get(i).type == item.lineType) {
                    selectedIndex = i;
                    break;
                }
            }
            updateHolders();
        }
    }

    /**
     * 如果当前没有选中，从当前状态来判定
     */
    @Override
    public void setViewData() {
        super.setViewData();
        PbDrawLineWindow parent = (PbDrawLineWindow) getParentView();
        PbLineItem item = parent.getCurrentLineItem();
        if (item == null) {
            selectedIndex = -1;
            updateHolders();
        } else {
            setSelected(item);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        unselectedIconColor = PbThemeManager.getInstance().getColorById("c_21_1");
        selectedIconColor = PbThemeManager.getInstance().getColorById("c_21_9");
        defaultTextColor = PbThemeManager.getInstance().getColorById("c_21_2");

        for (int index = 0; index < shapeCount; index++) {
            PbLineSelectionHolder holdersItem = holders.get(index);
            PbLineShapeEntity lineEntity = shapeEntities.get(index);
            holdersItem.label.setTextColor(defaultTextColor);
            Drawable drawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(lineEntity.resName).mutate();
            if (selectedIndex == index) {
                drawable.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_ATOP);
                holdersItem.icon.setImageDrawable(drawable);
            } else {
                drawable.setColorFilter(unselectedIconColor, PorterDuff.Mode.SRC_ATOP);
                holdersItem.icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * 抽出UI item，方便其他处理
     */
    static class PbLineSelectionHolder {
        public TextView label;
        public ImageView icon;
        public View root;

        /**
         * Builds one grid cell: a vertical LinearLayout with weight 1 in its row, holding a fixed
         * 44x36 dp centred icon above an 11 dp label.
         */
        PbLineSelectionHolder(Context context) {
            label = new PbTextView(context);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            label.setTextColor(defaultTextColor);
            icon = new PbImageView(context);
            icon.setLayoutParams(new LinearLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
            icon.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout rootLayout = new LinearLayout(context);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            rootLayout.setLayoutParams(rootParams);
            rootLayout.addView(icon);
            rootLayout.addView(label);
            root = rootLayout;
        }
    }
}
