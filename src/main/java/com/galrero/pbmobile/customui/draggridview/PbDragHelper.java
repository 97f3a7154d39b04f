/*
 * Animates a grid item moving into another AdapterView, using one shared instance.
 * createImgFromShot turns the item into an ImageView snapshot. MoveAnim puts the snapshot in a
 * full-window overlay added to the activity's decor view, at the snapshot's own window position.
 * It then slides the snapshot from the source item's location to the target's last visible child
 * over 300 ms. When the slide ends, the overlay is taken down and the two adapters are told to
 * move the item across.
 */
package com.galrero.pbmobile.customui.draggridview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.draggridview.adapter.PbOtherBaseAdapter;

public class PbDragHelper
{
	private static final String TAG = "PbDragHelper";
	
	private Handler handler;
	
	private static PbDragHelper instance;
	
	private PbDragHelper()
	{
		
	}
	
	public static synchronized PbDragHelper getInstance()
	{
		if (instance == null)
		{
			instance = new PbDragHelper();
		}
		return instance;
	}
	
	public View getMoveView(ViewGroup viewGroup, View view, int[] initLocation)
	{
		int x = initLocation[0];
		int y = initLocation[1];
		
		// The view is attached first and then placed through left and top margins. These are
		// LinearLayout params because the parent is the overlay built by getMoveViewGroup.
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		
		view.setLayoutParams(mLayoutParams);
		return view;
	}
	
	/**
	 * 获取可移动的View
	 * 
	 * @param startActivity 
	 * @return
	 */
	public ViewGroup getMoveViewGroup(Activity startActivity)
	{
		ViewGroup moveViewGroup = (ViewGroup) startActivity.getWindow()
				.getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(startActivity);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The overlay fills the decor view, so window coordinates from getLocationInWindow line up
		// with its margins.
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}
	
	/**
	 * 将item中的childView画到快照中
	 * 
	 * @param startActivity
	 * @param view 需要截屏的View
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public ImageView createImgFromShot(Activity startActivity, View view)
	{
		// Dropping any old cache before re-enabling it makes the snapshot reflect the view's
		// current drawing. The bitmap is built before the cache is switched off again.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView mImageView = new ImageView(startActivity);
		mImageView.setImageBitmap(cache);
		return mImageView;
	}
	
	/**
	 * 获取GridView中子View的位置
	 * 
	 * @param view
	 * @return
	 */
	private int[] getViewLocation(View view)
	{
	    /*
	     * getLocationOnScreen 是获取View在整个屏幕中,即从左上角为(0,0)开始到下面的虚拟按键的位置
		 * getLocationInWindow是获取view在application中,即从应用的左上角为(0,0)到下面的位置.
		 * 所以应该使用getLocationInWindow方法
		 */
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}
	
	/**
	 * 执行动画过程
	 * 
	 * @param startActivity
	 * @param tempView 截取的view
	 * @param initView 原样保留的view
	 * @param targetFrameGridView
	 * @param outGridViewAdapter 需要更改值的adapter
	 * @param targetGridViewAdapter
	 */
	public void MoveAnim(final Activity startActivity, final View tempView,
			final View initView, final AdapterView targetFrameGridView,
			final PbOtherBaseAdapter outGridViewAdapter,
			final PbOtherBaseAdapter targetGridViewAdapter)
	{
		
		int[] start_location = new int[2];
		// 获取起点坐标
		initView.getLocationInWindow(start_location);
		
		int[] end_location = new int[2];
		// 获取终点坐标
		View endView = getGridViewLastView(targetFrameGridView);
		endView.getLocationInWindow(end_location);
		
		int[] initLocation = getViewLocation(tempView);
		
		final ViewGroup moveViewGroup = getMoveViewGroup(startActivity);
		final View initMoveView = getMoveView(moveViewGroup, tempView,
				initLocation);
		
		// The four values are X and Y offsets applied on top of the margins set by getMoveView.
		// For example, start (40,120) and end (260,480) slide the snapshot 220 px right and 360 px
		// down.
		TranslateAnimation moveAnimation = new TranslateAnimation(
				start_location[0], end_location[0], start_location[1],
				end_location[1]);
		
		PbLog.d(TAG, "start="+start_location[0] + "," + start_location[1] + ",end="
				+ end_location[0] + "," + end_location[1] + "init="
				+ initLocation[0] + initLocation[1]);
		
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// The snapshot does not keep its end position, because it is removed when the animation
		// ends.
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Order on finish: remove the snapshot and its overlay, remove the item from the
				// source adapter, reveal it in the target, then redraw the target.
				moveViewGroup.removeView(initMoveView);
				((ViewGroup) startActivity.getWindow().getDecorView()).removeView(moveViewGroup);
				outGridViewAdapter.remove();
				targetGridViewAdapter.setVisible(true);
				targetGridViewAdapter.notifyDataSetChanged();
			}
		});
		initMoveView.startAnimation(moveAnimationSet);
	}
	
	public View getGridViewLastView(AdapterView gridView)
	{
		int last_index = gridView.getLastVisiblePosition();
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// For example, with first 8 and last 15, this returns child 7.
		return gridView.getChildAt(last_index - gridView.getFirstVisiblePosition());
	}
	
	/**
	 * 销毁handler定时器
	 */
	public void removeHandler()
	{
		// Clears pending callbacks and messages and drops the handler, but only when one is set.
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
}
