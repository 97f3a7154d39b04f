package com.galrero.pbmobile.stockdetail;

/**
 * 个股横屏详情页：与PbZhiShuLand相同的图表和盘口（周期和换手率为个股的），使用自己的页面号
 */
public class PbGeGuLandDetailFragment extends PbZhiShuLandDetailFragment {
    @Override
    protected int getFragmentPagerId() {
        return 801110;
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        mLandscapeTitle.setIsZhiShu(false); // a stock's 换手率, as its portrait head shows it
    }

    @Override
    protected void initTrendKlineRGLayout(String marketId) {
        super.initTrendKlineRGLayout("GP"); // a stock's chart tabs, as its portrait page reads them
    }
}
