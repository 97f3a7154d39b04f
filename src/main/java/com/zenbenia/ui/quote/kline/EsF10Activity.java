/*
 * Shows F10 information for the contract held by the shared EsKLineData singleton. initData reads
 * that contract, and initWidget relies on it: it binds the contract to the F10 view, then closes
 * the screen if there is none. Otherwise it subscribes to EventBus and requests F10 content by
 * commodity number. The reply comes back as a NewsEvent, which newsEvent passes to the view for
 * redrawing.
 */
package com.zenbenia.ui.quote.kline;

import android.view.View;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.F10Content;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.view.EsKLineF10View;
import com.zenbenia.ui.view.EsIconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EsF10Activity extends EsBaseActivity
{
    EsKLineF10View mF10View;
    EsIconTextView mEtvBack;

    /**
     * Null means there is nothing to show, so initWidget closes the screen.
     */
    private Contract mContract;

    @Override
    protected int getContentView()
    {
        return R.layout.es_activity_f10;
    }

    @Override
    protected void initWidget()
    {
        super.initWidget();

        mEtvBack = (EsIconTextView) findViewById(R.id.es_activity_f10_back);
        mF10View = (EsKLineF10View) findViewById(R.id.es_activity_f10_view);
        mEtvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        bindViewValue();

        if (mContract == null)
        {
            finish();
            return;
        }

        // Registering before the query means the reply event cannot arrive before this subscriber
        // is listening.
        EventBus.getDefault().register(this);
        // The result arrives later as a NewsEvent, not as a return value.
        EsDataApi.queryF10ByCommodity(mContract.getCommodity().getCommodityNo());
    }

    @Override
    protected void initData()
    {
        super.initData();
        mContract = EsKLineData.getInstance().getContract();
    }

    private void bindViewValue()
    {
        if (mContract != null)
        {
            mF10View.setContract(mContract);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void back()
    {
        finish();
    }

    /**
     * Delivered on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event)
    {
        // 124: result of the F10 query by commodity
        if (event.getAction() == 124)
        {
            F10Content newsData = (F10Content) event.getData();
            // A null payload leaves the view as it was.
            if (newsData != null)
            {
                mF10View.setQtyContractData(newsData);
                mF10View.update();
            }
        }
    }
}
