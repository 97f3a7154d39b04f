/*
 * Base for pagers that are plain objects rather than fragments. The constructor stores the
 * activity and inflates the shared pb_hq_base_pager layout, exposing its fl_content frame for
 * subclasses to fill and its root through getView.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

public abstract class PbBasePager {

	public FrameLayout mflContent;
	public Activity mActivity;
	public View mRootView;

	 public PbBasePager(Activity mActivity) {
		this.mActivity = mActivity;
		// initView runs inside this constructor, before subclass field initializers, so an
		// override must not depend on subclass fields.
		initView();
	 }

	public abstract void updateView(ArrayList<PbCodeInfo> codeinfo, boolean bForce);
	public abstract void initData();
	public abstract void onThemeChanged();
	public View getView(){
		return mRootView;
	}

	public void initView(){
		mRootView = View.inflate(mActivity, R.layout.pb_hq_base_pager, null);
		mflContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
	}

}
