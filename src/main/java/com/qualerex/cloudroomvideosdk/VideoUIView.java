/*
 * Shows one user's video stream on a GL texture view by pulling frames on the main thread whenever
 * told that data is ready. setUsrVideoId stores the target and quality, derives mBatVideoID, then
 * builds a VideoDataRunnable and posts it. notifyVideoData, visibility changes and the runnable
 * itself post it again. Each run fetches a frame through QualerexVideoMeeting.getVideoImg and
 * passes it to update(). It resets the texture when the frame format changes and drops H.264 data
 * until a start code followed by a byte whose low four bits are 7 appears. Attach and detach
 * register the view with SDKUIHelper, which is also told to refresh watched videos after each
 * target or visibility change.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.cloudroomvideosdk.model.VideoFrame;

public class VideoUIView extends CRGLTextureView{
	private static final String CLASS_NAME = "VideoUIView";
	private String TAG = CLASS_NAME;
	/**
	 * Null means no video is shown; setUsrVideoId compares it with equals to detect a real change.
	 */
	private UsrVideoId mUsrVideoId=null;
	/**
	 * Only levels 2 and 3 change the derived ID in makeBatVideoID; level 1 and any other value
	 * keep the raw video ID.
	 */
	private int mQualityLevel=1;
	/**
	 * Derived ID that notifyVideoData matches against and that the runnable fetches with; -1 when
	 * no target is set.
	 */
	private short mBatVideoID=-1;
	
	/**
	 * Shared with VideoDataRunnable; clear() resets it to null only when the last frame was H.264.
	 */
	private VIDEO_FORMAT lastFramefmt=null;
	/**
	 * Set when the runnable ran while the texture was unavailable or the view hidden; while set,
	 * each rendered H.264 frame schedules another run 15 ms later.
	 */
	private boolean hasCacheFrame=false;
	/**
	 * H.264 frame held back after a texture reset; the next run draws it before fetching a new
	 * one.
	 */
	private RawFrame cacheframe=null;
	private VideoDataRunnable mVideoDataRunnable=null;
	
	public VideoUIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoUIView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public VideoUIView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SDKUIHelper.getInstance().addVideoUIView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SDKUIHelper.getInstance().removeVideoUIView(this);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Becoming visible posts the runnable again, so a frame skipped while hidden gets drawn.
		if(visibility==View.VISIBLE&&mVideoDataRunnable!=null)
			mMainHandler.post(mVideoDataRunnable);
		SDKUIHelper.getInstance().updateWatchVideos();
	}

	@Override
	protected void onTextureLayoutChanged(int left, int top, int right, int bottom) {
		
	}

	/**
	 * 获取 正在显示的视频对象
	 * @return 视频对象,<br>没有显示任何视频时返回null
	 */
	public UsrVideoId getUsrVideoId(){ 
		return mUsrVideoId;
	}
	
	/**
	 * 获取视频清晰度
	 * @return 视频清晰度{@link QualerexVideoConst#VideoQuality_ORDINARY},
	 * {@link QualerexVideoConst#VideoQuality_HD_MIN}, {@link QualerexVideoConst#VideoQuality_HD_MAX} 
	 */
	public int getQualityLevel(){
		return mQualityLevel;
	}
	
	short getCamID(){
		return mBatVideoID;
	}
	
	public void setUsrVideoId(UsrVideoId usrVideoId,int qualityLevel) {
		// Nothing changes when the quality is the same and the ids are both null or equal.
		if(mQualityLevel==qualityLevel&&((mUsrVideoId==null&&usrVideoId==null)||(mUsrVideoId!=null&&mUsrVideoId.equals(usrVideoId))))
			return;
		// Clearing the runnable stops notifyVideoData and visibility changes from posting it
		// again.
		if(usrVideoId==null){
			clear();
			mVideoDataRunnable=null;
		} else {
			if(usrVideoId.userId.equals(QualerexVideoMeeting.getInstance().getMyUserID()))
				qualityLevel=1;//自己的视频固定使用清晰度1
			// The picture is cleared only when the user changes; a new video ID for the same user
			// keeps the old picture until new frames arrive.
			if(!usrVideoId.equals(mUsrVideoId)&&(mUsrVideoId==null||!usrVideoId.userId.equals(mUsrVideoId.userId))){
				clear();
			}
		}
		mUsrVideoId=usrVideoId;
		mQualityLevel=qualityLevel;
		// Must run after both fields are assigned, because makeBatVideoID reads them.
		mBatVideoID=makeBatVideoID();
		if(mUsrVideoId!=null){
			UsrVideoId usrVideoId1=new UsrVideoId(mUsrVideoId.userId, mBatVideoID);
			TAG=CLASS_NAME+":"+usrVideoId1.toString();
			// The runnable fetches by the derived ID, not by the caller's raw videoID.
			mVideoDataRunnable=new VideoDataRunnable(usrVideoId1);
			mMainHandler.post(mVideoDataRunnable);
		} else{
			TAG=CLASS_NAME;
		}
		SDKUIHelper.getInstance().updateWatchVideos();
	}
	
	public void setUsrVideoId(UsrVideoId usrVideoId){
		setUsrVideoId(usrVideoId, mQualityLevel);
	}
	
	public void setQualityLevel(int qualityLevel){
		setUsrVideoId(mUsrVideoId, qualityLevel);
	}
	
	/**
	 * Example: videoID 2 at quality 3 gives 2+200=202; videoID -1 at quality 2 gives -1-100=-101;
	 * quality 1 returns the videoID unchanged.
	 */
	private short makeBatVideoID(){
		short batVideoID=-1;
		if(mUsrVideoId!=null)
			batVideoID=mUsrVideoId.videoID;
		int qualityLevel=getQualityLevel();
		if(qualityLevel>1&&qualityLevel<=3){
			if(batVideoID>=0)
				batVideoID=(short) (batVideoID+(qualityLevel-1)*100);
			else
				batVideoID=(short) (-1-(qualityLevel-1)*100);
		}
		return batVideoID;
	}

	@Override
	protected Bitmap getDrawingBitmap() {
		Bitmap bitmap = null;
		if(mUsrVideoId==null)
			return bitmap;
		// A bitmap is fetched only once the picture has positive width and height.
		if(getPicWidth()>0&&getPicHeight()>0)
			bitmap = getVideoBitmap(mUsrVideoId);
		return bitmap;
	}

	void notifyVideoData(UsrVideoId usrVideoId,long videoDataSTamp){
		if(mUsrVideoId==null)
			return;
		if(usrVideoId!=null&&mVideoDataRunnable!=null){
			// Matches on the derived mBatVideoID, so data for the same user at another quality
			// does not trigger a redraw.
			boolean match=usrVideoId!=null&&usrVideoId.userId.equals(mUsrVideoId.userId)&&usrVideoId.videoID==mBatVideoID;
			if(match)
				mMainHandler.post(mVideoDataRunnable);
		}
	}
	
	@Override
	protected void clearMessage() {
		if(mVideoDataRunnable!=null)
			mMainHandler.removeCallbacks(mVideoDataRunnable);
	}
	
	@Override
	public void clear() {
		super.clear();
		if(lastFramefmt==VIDEO_FORMAT.VFMT_H264){
			if(getVisibility()==View.VISIBLE)
				resetTextureView();
			lastFramefmt=null;
		}
		hasCacheFrame=false;
		cacheframe=null;
		QualerexVideoSDK.logInfo(TAG+" clear");
	}
	
	private native Bitmap getVideoBitmap(UsrVideoId usrVideoId);
	
	private final class VideoDataRunnable implements Runnable {
		private UsrVideoId usrVideoId=null;
		/**
		 * Timestamp of the last accepted frame, used to skip repeats of non-H.264 frames.
		 */
		private long lastFrameTime=0;
		/**
		 * Array from the previous frame, handed to getVideoImg through frame.dat.
		 */
		private byte[] dataBytes=null;

		VideoDataRunnable(UsrVideoId usrVideoId) {
			this.usrVideoId = usrVideoId;
		}

		@Override
		public void run() {
			if(usrVideoId==null)
				return;
			// When the view cannot draw, it only records that a frame is waiting.
			if(isTextureAvailable()&&getVisibility()==View.VISIBLE){
				if (cacheframe!= null) {
					QualerexVideoSDK.logInfo(TAG+" VideoDataRunnable has resetTextureView , render cacheframe, framefmt:"+cacheframe.fmt+" frameSize:"+cacheframe.dat.length);
					update(cacheframe.dat, cacheframe.frameWidth,cacheframe.frameHeight, cacheframe.fmt,cacheframe.frameTime);
					cacheframe=null;
				}
				VideoFrame frame = new VideoFrame();
				frame.dat=dataBytes;
				// A failed fetch clears hasCacheFrame, which ends the 15 ms repeat chain.
				if(!QualerexVideoMeeting.getInstance().getVideoImg(usrVideoId, frame)){
					hasCacheFrame=false;
					return;
				}
				updateFrame(frame);
			}else{
				hasCacheFrame=true;
			}
		}

		void updateFrame(VideoFrame frame){
			if(frame==null||frame.dat==null||frame.dat.length<=0)
				return;
			//非h264格式检测时间戳，时间戳相同则不刷新
			if(frame.fmt!=VIDEO_FORMAT.VFMT_H264){
				if(lastFrameTime==frame.frameTime)
					return;
			}
			//帧格式变化后，重新绑定texture
			boolean needResetTexture=(lastFramefmt!=null&&lastFramefmt!=frame.fmt);
			if(needResetTexture){
				QualerexVideoSDK.logInfo(TAG+" resetTextureView framefmt:"+frame.fmt+" lastFramefmt:"+lastFramefmt);
				resetTextureView();
			}
			// Runs when switching into H.264 or on the first frame.
			if(frame.fmt==VIDEO_FORMAT.VFMT_H264&&lastFramefmt!=VIDEO_FORMAT.VFMT_H264){
				boolean hasiframe=false;
				int dataSize=frame.dat.length;
				// At most 8 start positions, capped at length-4 so index i+4 stays in range. With
				// 4 bytes or fewer no position is checked and the frame is dropped. Example: 00 00
				// 00 01 67 fails at i=0, then matches at i=1 as 00 00 01 with 0x67&0x0f=7.
				for(int i=0,len=Math.min(8, dataSize-4);i<len;i++){
					//在帧头查找nal类型为7的起始码
					if((frame.dat[i]==0x00&&frame.dat[i+1]==0x00&&frame.dat[i+2]==0x00&&frame.dat[i+3]==0x00&&(frame.dat[i+4]&0x0f)==0x07)
							||(frame.dat[i]==0x00&&frame.dat[i+1]==0x00&&frame.dat[i+2]==0x01&&(frame.dat[i+3]&0x0f)==0x07)){
						hasiframe=true;
						break;
					}
				}
				// Returns before lastFramefmt is updated, so later frames are scanned again until
				// one matches.
				if(!hasiframe)
					return;
			}
			if(dataBytes==null||frame.dat.length!=dataBytes.length){
				dataBytes=frame.dat;
			}
			lastFrameTime=frame.frameTime;
			lastFramefmt=frame.fmt;
			// After a reset, an H.264 frame waits in cacheframe for the next run, and a frame of
			// any other format is not drawn this time.
			if(needResetTexture){
				//重新绑定texture后，h264帧先缓存，下次运行时再渲染
				if(frame.fmt==VIDEO_FORMAT.VFMT_H264){
					cacheframe=frame;
					QualerexVideoSDK.logInfo(TAG+" VideoDataRunnable has resetTextureView , render iframe delay, framefmt:"+frame.fmt+" frameSize:"+frame.dat.length);
				}
			} else{
				update(frame.dat, frame.frameWidth, frame.frameHeight, frame.fmt,frame.frameTime);
				// Keeps pulling H.264 frames every 15 ms while hasCacheFrame stays set.
				if(hasCacheFrame&&frame.fmt==VIDEO_FORMAT.VFMT_H264)
					mMainHandler.postDelayed(mVideoDataRunnable, 15);
			}
		}
	}
}
