/*
 * Names one video stream by user ID and short video ID; toString prints them as "userId.videoID",
 * for example "u1.2".
 */
package com.qualerex.cloudroomvideosdk.model;

import android.annotation.SuppressLint;

/**
 * 用户视频编号
 */
@SuppressLint("DefaultLocale")
public class UsrVideoId {
	public UsrVideoId(){
		
	}
	public UsrVideoId(String usrId,short videoId){
		userId=usrId;
		videoID=videoId;
	}
    public String userId; ///< 成员编号
    public short videoID; ///< 成员摄像头
    
    @Override
    public String toString(){
    	return String.format("%s.%d", userId,videoID);
    }
    
    protected void UsrVideoId_setUserId(String id){
    	userId=id;
    }
    
    protected String UsrVideoId_getUserId(){
    	return userId;
    }
    
    protected short UsrVideoId_getVideoID(){
    	return videoID;
    }
    
    protected void UsrVideoId_setVideoID(short vid){
    	videoID=vid;
    }
    
    @Override
    public boolean equals(Object o) {
    	if(o==null)
    		return false;
    	else if(o instanceof UsrVideoId){
    		UsrVideoId usrVideoId=(UsrVideoId)o;
    		// Both fields must match. Dereferences this.userId, so the receiver needs a non-null
    		// userId; a null userId on the argument gives false.
    		return videoID==usrVideoId.videoID&&userId.equals(usrVideoId.userId);
    	} else
    		return false;
    }
}
