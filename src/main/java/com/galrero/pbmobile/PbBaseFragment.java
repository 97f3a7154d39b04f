/*
 * Base fragment that ties a page to shared singletons only while it is visible. On resume, or when
 * unhidden, it starts page statistics, marks mPagerId as top in PbUIManager, gives mBaseHandler to
 * that pager's UI listener, adds itself as a quotation listener and, on resume, hands the handler
 * to the third-party proxy. onPause undoes all of these steps, and hiding undoes all but the proxy
 * handler. Subclasses build the view in initView, load data in initData and override the empty
 * quotation callbacks and connection hooks they need. The optional life-change listener hears true
 * or false as visibility or resume state changes.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.PbNetConnectTip;
import com.galrero.pbmobile.stockdetail.PbHQDetailComFragment;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;
import com.galrero.thirdsdkinterface.PbQualerexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public abstract class PbBaseFragment extends Fragment implements PbHQListener
{
	private static final String LOG_TAG = "PbBaseFragment";
	protected Activity mActivity;
	/**
	 * mOwner and mReceiver stay -1 unless a subclass assigns them, and they are passed as they are
	 * to the market status query.
	 */
	protected int mOwner = -1;
	protected int mReceiver = -1;
	/**
	 * Key for PbUIManager's registerTop and getUIListener, so it must be set through setPagerId
	 * before the fragment resumes or the wrong listener is used.
	 */
	protected int mPagerId;
	protected PbNetConnectTip netConnectTip;

	// 页面显示/隐藏状态变化的监听
	private PbInterfaceFragmentLifeChanged lifeChangedListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PbLog.i("ClassName-->>  "+this.getClass().getName());

		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflater and container are ignored, so the whole view comes from the subclass's
		// initView.
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity is created, so initData can rely on getActivity and on the
		// view returned by initView.
		initData();
	}

	public abstract View initView();

	public void initData()
	{
		
	}

	public void setPagerId(int pagerId)
	{
		mPagerId = pagerId;
	}

	public PbNetConnectTip getNetConnectTip() {
		return netConnectTip;
	}

	public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeinfo, int reqNo) {

	}

	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeinfo, int reqNo) {

	}

	public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeinfo, int reqNo) {
	}

	public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeinfo, int reqNo) {
	}

	public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeinfo, int moudleId, int reservId, int size, JSONObject data) {

	}

	public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject jData) {

	}

	@Override
	public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jData) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops statistics under the title saved by the last startStatisticsMonitor, which stays
		// null unless getStatisticsTitle is overridden.
		PbBaiduMonitor.switchMonitorPage(false, this.getContext(), statisticsTitle);

		// The listener is looked up again by pager id rather than trusting the cached field, since
		// another page may have changed it.
		uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
		if (uiListener != null) {
			uiListener.unRegHandler();
		}
		PbHQController.getInstance().removeHQListener(this);
        PbQualerexManagerInterface qualerexManager = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbQualerexManagerInterface.class);
        if (qualerexManager != null) {
            qualerexManager.setUIHandler(null,null);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment skips all registration here; onHiddenChanged(false) performs it when
		// the fragment is shown.
		if (!isHidden()) {
			startStatisticsMonitor();
			PbUIManager.getInstance().registerTop(mPagerId);
			uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (uiListener != null) {
				uiListener.regHandler(mBaseHandler);
			}
			PbHQController.getInstance().addHQListener(this);
			// Detail fragments skip refreshing the tip's connection state on resume.
			if (!(this instanceof PbHQDetailComFragment)) {
				if(netConnectTip!=null){
					netConnectTip.readJYConnectState();
				}
			}
            PbQualerexManagerInterface qualerexManager = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbQualerexManagerInterface.class);
			if ( qualerexManager != null ) {
                qualerexManager.setUIHandler(mBaseHandler,getActivity());
            }
		}
		if(lifeChangedListener!=null){
			if(!isHidden()) {
				lifeChangedListener.onFragmentResumeChanged(true);
			}
		}
	}

    @Override
    public void onStop() {
        super.onStop();
		// Reports false only when the fragment is visible; a hidden fragment already reported
		// false on hide.
		if(lifeChangedListener!=null){
			if(!isHidden()) {
				lifeChangedListener.onFragmentResumeChanged(false);
			}
		}
    }

    private PbUIListener uiListener;
	public Handler mBaseHandler = null;
	/**
	 * Static, so one timestamp is shared by every caller of isFastClick across all fragments; it
	 * starts at 0, so the first call returns true.
	 */
	private static long lastFastClickTime;
	private static final int FAST_CLICK_INTERVAL_MS = 500;

	protected void initNetWorkState(View contentView) {
		if (netConnectTip == null) {
			// Built only once; later calls keep the same tip and only rebind it to the given
			// layout.
			netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {
				@Override
				public Context getAttachContext() {
					return PbBaseFragment.this.getContext();
				}

				@Override
				public boolean isPrepared() {
					return PbBaseFragment.this.isAdded();
				}

                @Override
                public PbNetConnectTip getStateLayout() {
                    return null;
                }

                @Override
				public void onHQNetConnected() {
					PbBaseFragment.this.onHQConnected();
				}

				@Override
				public void onJYNetConnected() {
					PbBaseFragment.this.onJYConnected();
				}
			});
		}
		// Runs on every call, so passing a new content view moves the tip to that view's layout.
		netConnectTip.findNetLayoutView(contentView);
	}

	public void onHQConnected() {
	}

	public void onJYConnected() {
	}


	protected void queryMarketStatus() {
		PbJSONArray mkts = new PbJSONArray();
		PbJSONObject jsonCond = new PbJSONObject();
		// Sends a condition whose key "2" holds the text of an empty PbJSONArray, tagged with
		// mOwner and mReceiver.
		jsonCond.put("2", mkts.getString(), true);
		String strCond = jsonCond.toJSONString();
		PbHQController.getInstance().HQQueryMarketStatus(mOwner, mReceiver, strCond);
		PbLog.i("PbHQDataManager", "query Market Status: " + strCond);
	}

	protected void setDownClickDrawable(TextView textView) {
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_list_down_clickable_icon);
		// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
		// applied before it is placed on the right.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 设置页面显示/隐藏状态变化的监听
	 */
	public void setLifeChangedListenner(PbInterfaceFragmentLifeChanged fragmentLifeChanged) {
		this.lifeChangedListener = fragmentLifeChanged;
	}

	private String statisticsTitle;

	private void startStatisticsMonitor() {
		// The title is refreshed each time monitoring starts, so the matching stop call in onPause
		// or on hide uses the same title.
		statisticsTitle = getStatisticsTitle();
		PbBaiduMonitor.switchMonitorPage(true, this.getContext(), statisticsTitle);
	}

	/**
	 * 重写此方法更精准的统计
	 */
	protected String getStatisticsTitle() {
		return null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding mirrors onPause but leaves the third-party proxy's UI handler in place.
		if (hidden){
			PbBaiduMonitor.switchMonitorPage(false, this.getContext(), statisticsTitle);
			uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (uiListener != null) {
				uiListener.unRegHandler();
			}
			PbHQController.getInstance().removeHQListener(this);
		}else {
			startStatisticsMonitor();
			PbUIManager.getInstance().registerTop(mPagerId);
			uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (uiListener != null) {
				uiListener.regHandler(mBaseHandler);
			}
			PbHQController.getInstance().addHQListener(this);
		}
		if (lifeChangedListener != null) {
			// Reports on every hide or show, whereas onResume and onStop report only while the
			// fragment is visible.
			lifeChangedListener.onFragmentResumeChanged(!hidden);
		}

	}

	/***
	 * 距上次调用达到间隔时返回 true，用于屏蔽重复的点击事件
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Example: calls at 1000 ms and then 1300 ms give 300 < 500, so the second returns false.
		// The timestamp is updated even on a false result, so taps every 400 ms keep returning
		// false.
		boolean isFast = (time - lastFastClickTime) >= FAST_CLICK_INTERVAL_MS;
		lastFastClickTime = time;
		return isFast;
	}

	public void regHandler(){
		// Requires uiListener to have been fetched by onResume, onPause or onHiddenChanged first,
		// and passes whatever mBaseHandler holds, which is null unless a subclass sets it.
		uiListener.regHandler(mBaseHandler);
	}

	public void unRegHandler(){
		uiListener.regHandler(null);
	}

	/**
	 * 添加滚动指示器标题
	 */
	public void addHViews(PbCHScrollView hScrollView) {

	}

	public void updateView() {
		
	}
}
