/*
 * Holds one raw frame's size, format, bytes and timestamp; getDat reallocates dat only when the
 * requested size differs.
 */
package com.qualerex.cloudroomvideosdk.model;

/*
 * 原始视频帧 
 */
public class RawFrame{
	public int frameWidth;///<视频图像宽像素数
	public int frameHeight;///<视频图像高像素数
	public VIDEO_FORMAT fmt;///<原始帧编码格式
	public byte[] dat;///<原始帧数据
	public long frameTime;///<帧时间戳
	
	protected byte[] getDat(int size){
		if(dat==null||dat.length!=size)
			dat=new byte[size];
		return dat;
	}
	
	protected int RawFrame_getFmt(){
		return fmt.value();
	}

	protected void RawFrame_setFmt(int fmt){
		this.fmt=VIDEO_FORMAT.valueOf(fmt);
	}
}
