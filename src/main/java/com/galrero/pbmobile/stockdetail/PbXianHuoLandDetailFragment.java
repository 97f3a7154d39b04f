/*
 * A spot landscape page that reuses the futures landscape page and only changes the page id to
 * 801603.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 现货横屏详情页：与PbQiHuoLand相同的图表和盘口，使用自己的页面号
 */
public class PbXianHuoLandDetailFragment extends PbQiHuoLandDetailFragment {
    @Override
    protected int getFragmentPagerId() {
        return 801603;
    }
}
