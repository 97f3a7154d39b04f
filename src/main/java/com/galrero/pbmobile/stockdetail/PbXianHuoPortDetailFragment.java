/*
 * A spot portrait page that reuses the futures portrait page and only changes the page id to
 * 801602.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 现货竖屏详情页：与PbQiHuoPort相同的图表和盘口，使用自己的页面号
 */
public class PbXianHuoPortDetailFragment extends PbQiHuoPortDetailFragment {
    @Override
    protected int getFragmentPagerId() {
        return 801602;
    }
}
