/*
 * The base for the market pages of the contract detail screen. Subclasses supply the layout and
 * the page id, and they do setup in three steps: data, views, and view data. switchOrientation,
 * getDisableVerticalChangeRect and isQiHuoDetail default to doing nothing, having no excluded
 * area, and not being futures; subclasses override them where needed.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.pbmobile.PbBaseThemeFragment;

/**
 * 合约详情页各市场分页的基类：子类给出布局、页面号，并分步初始化数据、视图和界面数据
 */
public abstract class PbHQDetailBaseFragment extends PbBaseThemeFragment {

    /**
     * 详情分页的布局
     */
    protected abstract int getFragmentLayoutResId();

    /**
     * 详情分页的页面号（行情订阅的owner/receiver）
     */
    protected abstract int getFragmentPagerId();

    protected abstract void initFragmentData();

    protected abstract void initFragmentView();

    protected abstract void setFragmentData();

    /**
     * 当前是否允许左右滑动切换合约
     */
    protected abstract boolean isContractChangeable();

    /**
     * 切换到另一方向的详情页；由需要的分页实现
     */
    public void switchOrientation() {
    }

    /**
     * 不响应上下滑动切换合约的区域 {left, top, right, bottom}，没有时为null
     */
    public int[] getDisableVerticalChangeRect() {
        return null;
    }

    /**
     * 是否期货详情页
     */
    boolean isQiHuoDetail() {
        return false;
    }
}
