/*
 * Captures the device screen through MediaProjection into an ImageReader and hands RGBA pixels to
 * native code. For permission, a stored grant is reused, or else PermissionActivity is launched,
 * and onActivityResult stores the result. On Android 10 and later showNotification starts a
 * foreground service whose onNotificationShow reports the outcome through
 * requestScreenSharePermissionRslt. startScreenCapture builds the projection, reader and virtual
 * display once and counts callers. stopScreenCapture decrements the count, and releaseCapture
 * tears everything down at zero. Images arrive on a dedicated handler thread; they are forwarded
 * at most once per 40 ms, and the newest copy is re-sent every 300 ms while no new image comes.
 */
package com.qualerex.screencapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qualerex.tool.CRLog;
import com.qualerex.tool.ThreadHandler;

import java.nio.ByteBuffer;

@SuppressLint("NewApi") 
class ScreenCapture {
	 /**
	  * Only results carrying this request code are handled by onActivityResult.
	  */
	 static final int REQUEST_MEDIA_PROJECTION = 1101;
	 private static String TAG = "ScreenCapture";
	 /**
	  * When false, startScreenCapture fails and permission requests report false.
	  */
	 private static final boolean SUPPORT_SCREEN_CAPTURE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;//5.0以上
	 /**
	  * Cap in pixels on the longer side of the captured image.
	  */
	 private static final int MAX_SHARE=1920;
	 
	 private static ScreenCapture mInstance = null;
	 private Context mContext = null;
	 private Handler mMainHandler = new Handler();
	 private ThreadHandler mCaptureHandler=null;
	 private int mWindowWidth=-1;
     private int mWindowHeight=-1;
     private int mScreenDensity=-1;
     private VirtualDisplay mVirtualDisplay=null;

     private WindowManager mWindowManager=null;
     private ImageReader mImageReader = null;
     private MediaProjectionManager mMediaProjectionManager = null;
     private MediaProjection mMediaProjection = null;

     private int mResultCode=0;
     private Intent mResultData=null;
	 
	 /**
	  * Successful startScreenCapture calls not yet matched by stopScreenCapture.
	  */
	 private int mCaptureCount=0;
	 /**
	  * With the 40 ms gap, at most about 25 images per second reach onCaptureScreen.
	  */
	 private long mLastImgTime=SystemClock.elapsedRealtime();
	 private ByteBuffer mLastImgBuffer=null;
	 private int mLastImgWidth=0;
	 private int mLastImgHeight=0;
	 private int mLastImgRowStride=0;
	 private ImageReader.OnImageAvailableListener mOnImageAvailableListener=new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			// Rescheduling on every image means the repeat runnable fires only after 300 ms with
			// no new image.
			mCaptureHandler.removeCallbacks(mCaptureRunable);
			mCaptureHandler.postDelayed(mCaptureRunable, 300);
			long time=SystemClock.elapsedRealtime();
			Image image=null;
			try{
				// The reader holds one image, and acquireLatestImage returns the newest one or
				// null.
				image=reader.acquireLatestImage();
				if(image==null)
					return;
				final int width=image.getWidth();
				final int height=image.getHeight();
				Image.Plane plane = image.getPlanes()[0];
		        ByteBuffer byteBuffer = plane.getBuffer();
		        // Rows may be padded beyond width*4 bytes, so the stride is passed on with the
		        // pixels.
		        int rowStride=plane.getRowStride();
		        byteBuffer.position(0);
		        // Stored before throttling, so the repeat runnable always has the newest image,
		        // even one dropped below. The image is closed below, so its pixels are copied.
		        ByteBuffer copy=ByteBuffer.allocateDirect(byteBuffer.remaining());
		        copy.put(byteBuffer);
		        copy.flip();
		        byteBuffer.position(0);
		        mLastImgBuffer=copy;
				mLastImgWidth=width;
				mLastImgHeight=height;
				mLastImgRowStride=rowStride;
				// Example: an image 30 ms after the last one sent is only stored; one 40 ms or
				// more later is forwarded.
				if(time-mLastImgTime>=40){
					onCaptureScreen(byteBuffer, width, height, rowStride);
					mLastImgTime=time;
				}
			} catch(Exception ex){
				CRLog.i("onImageAvailable ex:"+ex.getMessage());
			}finally{
				if(image!=null)
					image.close();
			}
		}
	};
	
	/**
	 * Re-sends the stored copy every 300 ms, so the native side keeps getting the last picture
	 * while no new images arrive.
	 */
	private Runnable mCaptureRunable=new Runnable() {
		@Override
		public void run() {
			mCaptureHandler.removeCallbacks(mCaptureRunable);
			mCaptureHandler.postDelayed(mCaptureRunable, 300);
			if(mLastImgBuffer!=null)
				onCaptureScreen(mLastImgBuffer, mLastImgWidth, mLastImgHeight, mLastImgRowStride);
		}
	};
	
	private ScreenCaptureService mRecordService=null;
	 
	 private ScreenCapture(){
	 }
	 
	public static ScreenCapture getInstance(){
		synchronized (TAG) {
			if(mInstance==null)
				mInstance=new ScreenCapture();
			return mInstance;
		}
	}
	
	private void initEnvironment(Context context){
		synchronized (TAG) {
			// Runs once; after mContext is set, later calls return at once. The application
			// context is stored, not the caller's.
			if(mContext!=null)
				return;
			if(context==null){
				Log.w(TAG,"initEnvironment fail, context is null");
				return;
			}
			if(!SUPPORT_SCREEN_CAPTURE)
				return;
			try{
				mContext=context.getApplicationContext();
				mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		        mMediaProjectionManager=(MediaProjectionManager)mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			}catch(Exception ex){
				
			}
		}
	}
	
	private void stopScreenCapture() {
		synchronized (TAG) {
	 		mCaptureCount--;
	 		// Clamped at zero, so extra stop calls never drive the count negative.
	 		if(mCaptureCount<=0){
	 			releaseCapture();
	 			mCaptureCount=0;
	 		}
	 		Log.d(TAG,"stopScreenCapture mCaptureCount:"+mCaptureCount);
 		}
	 }

 	private void releaseCapture(){
 		Log.d(TAG,"releaseCapture");
 		try{
 			// The repeat runnable and handler thread are stopped first, so nothing is forwarded
 			// while the display and reader are being released.
 			if(mCaptureHandler!=null){
 				mCaptureHandler.removeCallbacks(mCaptureRunable);
 				mCaptureHandler.destroy();
 			}
		} catch(Exception ex){
			
		}
 		mLastImgBuffer=null;
		mLastImgWidth=0;
		mLastImgHeight=0;
		mLastImgRowStride=0;
 		// Stopping the service runs on the main thread.
 		mMainHandler.post(new Runnable() {
 			@Override
			public void run() {
 				//停止录制服务
 				if(mRecordService!=null){
 					mRecordService.stopSelf();
 				}
 				onNotificationHide();
			}
 		});
 		mCaptureHandler=null;
 		if(!SUPPORT_SCREEN_CAPTURE)
 			return;
 		try{
 			if(mVirtualDisplay!=null)
 				mVirtualDisplay.release();
		} catch(Exception ex){
			
		}
 		try{
 			if(mMediaProjection!=null)
 				mMediaProjection.stop();
		} catch(Exception ex){
			
		}
 		mVirtualDisplay=null;
 		mMediaProjection=null;
 		try{
 			if(mImageReader!=null)
 				mImageReader.close();
		} catch(Exception ex){
		}
 		mImageReader=null;
 	}

 	private void requestScreenSharePermission(){
 		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (TAG) {
			 		if(!SUPPORT_SCREEN_CAPTURE){
			 			requestScreenSharePermissionRslt(false);
			 			return;
			 		}
					// A stored grant is reused, so the user is not asked again while mResultData
					// is held.
					if(mResultCode==Activity.RESULT_OK&&mResultData!=null){//权限已获得
						showNotification();
					} else{
						try{
							// The capture intent goes to PermissionActivity through a static
							// field, not through the launch Intent.
							PermissionActivity.mScreenCaptureIntent = mMediaProjectionManager.createScreenCaptureIntent();
							Intent intent = new Intent(mContext, PermissionActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} catch(Exception ex){
							requestScreenSharePermissionRslt(false);
						}
					}
				}
			}
		});
 	}
 	
 	private boolean startScreenCapture(){
 		synchronized (TAG) {
 			boolean success=false;
 			if(SUPPORT_SCREEN_CAPTURE){
 				// With a projection already running, only the caller count rises.
 				if(mMediaProjection==null){
 					mCaptureCount=0;
 					mLastImgBuffer=null;
 					mLastImgWidth=0;
 					mLastImgHeight=0;
 					mLastImgRowStride=0;
 					try{
 						mWindowWidth=mWindowManager.getDefaultDisplay().getWidth();
 						mWindowHeight=mWindowManager.getDefaultDisplay().getHeight();
 						DisplayMetrics metrics = new DisplayMetrics();
 						mWindowManager.getDefaultDisplay().getMetrics(metrics);
 						mScreenDensity = metrics.densityDpi;
 						mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
 						int w=mWindowWidth;
 						int h=mWindowHeight;
						// Example: 1080x2400 exceeds the cap; height is the longer side, so
						// scale=1920/2400=0.8, giving w=864 and h=1920.
						if(mWindowWidth>MAX_SHARE||mWindowHeight>MAX_SHARE){
							float scale=MAX_SHARE/(float)mWindowWidth;
							if(mWindowWidth<mWindowHeight)
								scale=MAX_SHARE/(float)mWindowHeight;
							w=(int) (mWindowWidth*scale+0.5);
							h=(int) (mWindowHeight*scale+0.5);
						}
 						
 						mCaptureHandler=ThreadHandler.createHandler("ScreenCapture");
 						// Rounds the width to the nearest multiple of 32, and the height is left
 						// as is. Example: 1080 becomes 1096 and is masked to 1088.
 						w+=16;
 						w&=0xFFFFFFE0;
 						mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888 , 1);
 						mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mCaptureHandler);
 						mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, w, h, mScreenDensity,
 								DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
 								mImageReader.getSurface(), null, null);
 						success=true;
 					}catch(Exception ex){
 						success=false;
 						Log.d(TAG,"startScreenCapture fail:"+ex.toString());
 					}
 				} else{
 					success=true;
 				}
 			}
 			// On failure, any partial setup is released and the count is left unchanged.
 			if(!success)
 				releaseCapture();
 			else
 				mCaptureCount++;
 			CRLog.d(TAG+":startScreenCapture rslt:"+success+" mCaptureCount:"+mCaptureCount);
 			return success;
		}
 	}

 	void onActivityResult(int requestCode, int resultCode, Intent data) {
 		synchronized (TAG) {
 			if (requestCode == REQUEST_MEDIA_PROJECTION) {
 				Log.d(TAG,"onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
 				if (resultCode != Activity.RESULT_OK) {
 					requestScreenSharePermissionRslt(false);
 					return;
 				} else{
 					mResultCode = resultCode;
 	 				mResultData = data;
 	 				// A new grant follows the same path as a stored one.
 	 				showNotification();
 				}
 			}
 		}
 	}
 	
 	private void showNotification(){
 		// On Android 10 and later a foreground service is started first, and its
 		// onNotificationShow reports the result.
 		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
 			try{
 				if(mRecordService==null){
 					Intent intent = new Intent(mContext, ScreenCaptureService.class);
 					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
 						mContext.startForegroundService(intent);
 					else
 						mContext.startService(intent);
 					// The result is reported later, once the service calls onNotificationShow.
 					return;
 				}
 				// A service that is already running means the grant can be reported at once.
 				requestScreenSharePermissionRslt(true);
 				return;
 			} catch(Exception ex){
 				
 			}
 			requestScreenSharePermissionRslt(false);
 		} else{
 			requestScreenSharePermissionRslt(true);
 		}
 	}
 	
 	/**
 	 * Called by the service; a null service reports failure.
 	 */
 	void onNotificationShow(ScreenCaptureService recordService){
 		mRecordService=recordService;
 		 if(recordService==null)
 			requestScreenSharePermissionRslt(false);
 		 else
 			requestScreenSharePermissionRslt(true);
 	}
 	
 	void onNotificationHide(){
 		mRecordService=null;
 	}
 	
	private native void onCaptureScreen(ByteBuffer byteBuffer,int width,int height,int rowStride);
	private native void requestScreenSharePermissionRslt(boolean result);
}
