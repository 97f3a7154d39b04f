/*
 * Lets the user pick a cloud trading company from a list and returns the chosen company to the
 * calling activity as its result.
 */
package com.zenbenia.ui.common.activity;

import android.content.Intent;
import android.view.View;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.trade.bean.CloudTradeCompany;
import com.zenbenia.ui.login.EsBaseSiteActivity;
import com.zenbenia.ui.login.data.EsSiteListData;

import java.util.List;

/**
 * 选择站点界面，继承自 EsBaseSiteActivity
 */
public class EsSiteListActivity extends EsBaseSiteActivity
{
    @Override
    protected void initData()
    {
        // The base setup runs first, and mListData is replaced afterwards with the company list.
        super.initData();

        // 获取站点数据列表
        List<CloudTradeCompany> companies = EsDataApi.getCloudTradeCompanyData("", "");
        mListData = new EsSiteListData(companies);
    }

    @Override
    public void OnClick(View v, int position)
    {
        Intent intent = new Intent();
        // toArray() returns Object[], so the chosen element must be cast back; position has to lie
        // inside the list or the indexing throws.
        intent.putExtra("cloudCompany", (CloudTradeCompany) mListData.getCloudTradeCompanies()
                .toArray()[position]);
        setResult(1, intent);
        finish();
    }
}
