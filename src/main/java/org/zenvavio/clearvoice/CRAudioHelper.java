/*
 * Picks and applies the call audio route (earpiece, loudspeaker, wired headset or Bluetooth SCO
 * headset) from the current headset state and the caller's speaker choice. A broadcast receiver
 * tracks wired and Bluetooth headset connections and passes changes to headsetStateChanged, which
 * re-picks a route through setSpeakerOut and setSpeakerType. setSpeakerType either opens Bluetooth
 * SCO or sets the mode and speakerphone and closes SCO, and it may broadcast the old and new route
 * inside the app's own package. Opening SCO is retried through delayed messages on mMainHandler,
 * and SCO state broadcasts are only watched while audio focus is held. Callers use getInstance,
 * then init, then pair startAudioMgr with stopAudioMgr; setSpeakerOut does nothing outside that
 * pair.
 */
package org.zenvavio.clearvoice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.qualerex.tool.CRLog;

@SuppressLint("NewApi")
class CRAudioHelper {
	private static final String TAG="CRAudioHelper";
	/**
	 * Single shared instance, created on first getInstance call.
	 */
	private static CRAudioHelper mInstanse=null;
	/**
	 * True between startAudioMgr and stopAudioMgr; setSpeakerOut and BTSCOReceiver do nothing
	 * while it is false.
	 */
	private boolean mAudioStarted=false;
	private Context mContext=null;
	private AudioManager mAudioManager=null;
	private static final int MSG_OPEN_BT_SCO_TIMEOUT=5;
	private static final int MSG_OPEN_BT_SCO=6;
	@SuppressLint("HandlerLeak")
	private Handler mMainHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				// Reached when SCO has not connected in time (1000 ms after an open attempt, or
				// 5000 ms after a connecting report): SCO is closed, then opened again, and that
				// open arms the next timeout.
				case MSG_OPEN_BT_SCO_TIMEOUT:
					closeBTSCO();
					openBTSCO();
					break;
				case MSG_OPEN_BT_SCO:
					openBTSCO();
					break;
				default:
					
					break;
			}
			super.handleMessage(msg);
		}		
	};
	/**
	 * Mode read in startAudioMgr and put back at the end of stopAudioMgr.
	 */
	private int mSavedAudioMode=AudioManager.MODE_NORMAL;
	private boolean mHasWiredHeadset=false;
	private boolean mHasBTHeadset=false;
	/**
	 * Wait after SCO reports connecting, in milliseconds.
	 */
	private static final int CONNECT_BTSCO_TIMEOUT=5000;
	/**
	 * Used both as the retry delay after an open attempt and as the settle time after a Bluetooth
	 * headset connects before SCO may be opened.
	 */
	private static final int OPEN_BTSCO_TIMEOUT=1000;
	private static final int OPEN_BTSCO_INVAL_CONNECTED=1000;
	/**
	 * elapsedRealtime of the last Bluetooth headset connection; openBTSCO defers until
	 * OPEN_BTSCO_TIMEOUT ms after it.
	 */
	private long mBTHeadsetConnectTime=0L;

	final static int SPEAKER_HEADPHONE=1;
	final static int SPEAKER_OUT=2;
	final static int SPEAKER_HEADSET_WIRED=3;
	final static int SPEAKER_HEADSET_BT=4;
	
	private final BroadcastReceiver mHeadsetReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context,Intent intent){
			final String action=intent.getAction();
			try {
				if(action.equals(Intent.ACTION_HEADSET_PLUG))
				{
					// A plug event with no state extra, or a state other than 0 or 1, leaves the
					// headset flags unchanged.
					if(!intent.hasExtra("state")) return;
					int state=intent.getIntExtra("state", 0);
					CRLog.d("CRAudioHelper:WiredHeadset state:" + state);
					if(state==1){
						CRLog.d("CRAudioHelper:WiredHeadset connected");
						headsetStateChanged(true,mHasBTHeadset);
					}
					else if(state==0)
					{
						CRLog.d("CRAudioHelper:WiredHeadset disconnect");
						headsetStateChanged(false,mHasBTHeadset);
					}
				}
				else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
				{
					if(!intent.hasExtra(BluetoothProfile.EXTRA_STATE)) return;
					int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
					CRLog.d("CRAudioHelper:BluetoothHeadset state:" + state);
					if (state == BluetoothHeadset.STATE_CONNECTED) {
						CRLog.d("CRAudioHelper:BluetoothHeadset connected");
						// Stamped before the route is re-picked, so an openBTSCO reached from
						// there is deferred by the settle window.
						mBTHeadsetConnectTime=SystemClock.elapsedRealtime();
						headsetStateChanged(mHasWiredHeadset,true);
		            } 
					else if(state == BluetoothHeadset.STATE_DISCONNECTED)
					{
						CRLog.d("CRAudioHelper:BluetoothHeadset disconnect");
						headsetStateChanged(mHasWiredHeadset,false);
					}
					
				}
				else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
				{
					if(!intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) return;
					int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					CRLog.d("CRAudioHelper:BluetoothAdapter state:" + state);
					// An adapter turning off counts as losing the Bluetooth headset, even without
					// a headset disconnect event.
					if(state==BluetoothAdapter.STATE_OFF || state==BluetoothAdapter.STATE_TURNING_OFF)
					{
						headsetStateChanged(mHasWiredHeadset,false);
					}
				}
			} 
			catch(Exception ex)
			{
			
			}
			
		}
	};	
		
	/**
	 * When false, setSpeakerOut never picks the Bluetooth route.
	 */
	private boolean mEnableBTHeadset=true;
	private int mSpeakType=SPEAKER_HEADPHONE;
	/**
	 * When true, a plain earpiece choice in setSpeakerOut is turned into loudspeaker.
	 */
	protected boolean mSpeakerOut=false;
	
	private BTSCOReceiver mBTSCOReceiver=null;
	private AudioFocusRequest mFocusRequest=null;
	private OnAudioFocusChangeListener mAFChangeListener=null;
	static synchronized CRAudioHelper getInstance(){
		if(mInstanse==null)
		{
			mInstanse=new CRAudioHelper();
		}		
		return mInstanse;
	}
   
	
	private CRAudioHelper(){
		
	}
	
	/**
	 * Applies the earpiece route before the headset flags are read. setSpeakerType does not check
	 * mAudioStarted, so the mode and speakerphone are set here, and needNofity 0 means no
	 * broadcast is sent.
	 */
	public void init(Context context){
		mContext=context.getApplicationContext();
		mAudioManager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		setSpeakerType(SPEAKER_HEADPHONE, 0);
		watchHeadset();
	}
	

	/**
	 * The receiver is registered before the current wired and Bluetooth states are read, so a
	 * change after registration still reaches headsetStateChanged.
	 */
	private void watchHeadset(){
		try {		
			IntentFilter filter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mContext.registerReceiver(mHeadsetReceiver, filter);
		} catch (Exception e) {
		}
		try {
			AudioManager audiomgr=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			mHasWiredHeadset=audiomgr.isWiredHeadsetOn();
		} catch (Exception e) {
		}
		try {
			BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
			if(adapter==null)
			{
				mHasBTHeadset=false;	
			}
			else if(adapter.isEnabled())
				mHasBTHeadset=(adapter.getProfileConnectionState(BluetoothProfile.HEADSET)==BluetoothProfile.STATE_CONNECTED);
		} catch (Exception e) {
		}
		
		// A headset that is already connected is treated as just connected, so the first SCO open
		// waits up to 1000 ms.
		if(mHasBTHeadset)
		{
			mBTHeadsetConnectTime=SystemClock.elapsedRealtime();
		}
	}
	/**
	 * The flag is set first so setSpeakerOut acts. The mode is saved before requestAudioFocus
	 * changes it. requestAudioFocus registers the SCO receiver, which setSpeakerOut needs before
	 * it will pick Bluetooth. 0x2 forces the change broadcast.
	 */
	public void startAudioMgr(){		
		mAudioStarted=true;
		mSavedAudioMode=mAudioManager.getMode();
		requestAudioFocus(); 
		setSpeakerOut(false,0x2);
	}
	
	public void stopAudioMgr(){
		mAudioStarted=false;
		// Type 0 is none of the route constants; it takes the non-Bluetooth branch, which closes
		// SCO and turns the speakerphone off, and it sends no broadcast.
		setSpeakerType(0, 0);
		releaseAudioFocus();
		// Restored last because releaseAudioFocus sets the mode again.
		mAudioManager.setMode(mSavedAudioMode);
	}
	

	public boolean getSpeakerphoneOn(){
		return mAudioManager.isSpeakerphoneOn();
	}
	
	/**
	 * Passes 0x01, so a broadcast is sent only if the route actually changes.
	 */
	public void setSpeakerphoneOn(boolean speaker){		
		setSpeakerOut(speaker,0x01);		
	}
	
    private void watchBTSCOState()
    {
    	// Keeps a single registered receiver.
    	if(mBTSCOReceiver!=null)
    		return;
    	Log.i(TAG, "watchBTSCOState");
    	try {
			mBTSCOReceiver=new BTSCOReceiver();
			IntentFilter btSCOFilter = new IntentFilter();
			btSCOFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			mContext.registerReceiver(mBTSCOReceiver, btSCOFilter);
		} catch (Exception e) {
		}
    
    }
    
    private void unwatchBTSCOState()
    {
    	Log.i(TAG, "unwatchBTSCOState");
    	if(mBTSCOReceiver!=null)
    	{
			try {
				mContext.unregisterReceiver(mBTSCOReceiver);
			} catch (Exception e) {
			}
    	}
    	mBTSCOReceiver=null;
    }
	
	private class BTSCOReceiver extends BroadcastReceiver{
		@Override
	    public void onReceive(Context context, Intent intent) {
	        final String action=intent.getAction();
	        try {
	        	// SCO updates are ignored unless the Bluetooth route is current and audio is
	        	// started.
	        	if(mSpeakType!=SPEAKER_HEADSET_BT || !mAudioStarted)
	        		return;
	        	if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                    
	        		int state=intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
	        		CRLog.d("CRAudioHelper:AudioManager soc state:"+state);
	        		// Connected: pending retries are cancelled and the mode, speakerphone and SCO
	        		// flags are applied again.
	        		if(state==AudioManager.SCO_AUDIO_STATE_CONNECTED)
	        		{	            
	        			mMainHandler.removeMessages(MSG_OPEN_BT_SCO);
	        			mMainHandler.removeMessages(MSG_OPEN_BT_SCO_TIMEOUT);
	        			try {	        	            		
		        			mAudioManager.setMode(WebRtcAudioUtils.getAudioInSource());
		        			mAudioManager.setSpeakerphoneOn(false);		        		
	        		        mAudioManager.setBluetoothScoOn(true);
	        			} catch (Exception e) {
	        				CRLog.w("CRAudioHelper:setBluetoothScoOn ex: "+e.getMessage());
						}
	                }
	                else if(state==AudioManager.SCO_AUDIO_STATE_CONNECTING) 
	                {           		
	        			mMainHandler.removeMessages(MSG_OPEN_BT_SCO);
	        			mMainHandler.removeMessages(MSG_OPEN_BT_SCO_TIMEOUT);
	        		    mMainHandler.sendEmptyMessageDelayed(MSG_OPEN_BT_SCO_TIMEOUT, CONNECT_BTSCO_TIMEOUT);
	                } 
	        		else
	        		{
	        			closeBTSCO();
	        			mMainHandler.removeMessages(MSG_OPEN_BT_SCO);
	        			mMainHandler.sendEmptyMessageDelayed(MSG_OPEN_BT_SCO, 100);
	        		}
	        	}
	        	
	        } catch (Exception e) {
	        }
	 	}
	}
    
	
	public void setEnableBTHeadset(boolean enale){
		mEnableBTHeadset=enale;
	}
	
	private void headsetStateChanged(boolean hasWiredHeadset,boolean hasBTHeadset){
		CRLog.d("CRAudioHelper:headsetStateChanged 1 hasWiredHeadset:"+hasWiredHeadset+" hasBTHeadset:"+hasBTHeadset);
		// Only true on loudspeaker when a headset that was present is now gone; the route then
		// stays on loudspeaker. Example: on loudspeaker with a wired headset, unplugging it gives
		// true and leaves the speaker on. Plugging one in gives false, and the route moves to the
		// wired headset.
		boolean needReconnct=(mSpeakType==SPEAKER_OUT && (mHasBTHeadset && !hasBTHeadset ||  (mHasWiredHeadset && !hasWiredHeadset)));
		mHasWiredHeadset=hasWiredHeadset;
		mHasBTHeadset=hasBTHeadset;
		if(!needReconnct && mAudioStarted)
			setSpeakerOut(false,0x1);
	}
	
	/**
	 * Priority is Bluetooth (enabled, connected and SCO receiver registered), then wired, then
	 * earpiece. out=true always gives loudspeaker. Returns true without changing anything when
	 * audio is not started.
	 */
	boolean setSpeakerOut(boolean out,int needNofity){
		if(!mAudioStarted)
			return true;
		int type=out?SPEAKER_OUT:SPEAKER_HEADPHONE;
		if(!out)
		{			
			if(mHasWiredHeadset)
				type=SPEAKER_HEADSET_WIRED;
			 if(mEnableBTHeadset && mHasBTHeadset)
			 {
				if(mBTSCOReceiver!=null)
						type=SPEAKER_HEADSET_BT;			
			 }
		}
		
		if(type==SPEAKER_HEADPHONE && mSpeakerOut)
			type=SPEAKER_OUT;
		
		return setSpeakerType(type,needNofity);
	}
	
	boolean getSpeakerOut(){
		return mSpeakType==SPEAKER_OUT;		
	}
	
	boolean setSpeakerType(int type,int needNofity){
		// The route is applied even when unchanged; changed only affects logging and notification.
		boolean changed=(mSpeakType!=type);
		int oldType=mSpeakType;
		mSpeakType=type;
		boolean out=(type==SPEAKER_OUT);
		try {
			if(type==SPEAKER_HEADSET_BT)
			{
				openBTSCO();			
			}
			else
			{
				// On loudspeaker with no Bluetooth headset the mode becomes MODE_NORMAL; every
				// other non-Bluetooth route uses the mode from
				// WebRtcAudioUtils.getAudioInSource().
				if(mHasBTHeadset || !out) {
					mAudioManager.setMode(WebRtcAudioUtils.getAudioInSource());
				}
				else {
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
				}
				closeBTSCO();				
				mAudioManager.setSpeakerphoneOn(out);
			}
		} catch (Exception e) {
			CRLog.w("CRAudioHelper:setSpeakerType ex:"+e.getMessage());
		}
		
		// needNofity 0x2 always notifies, 1 notifies only on a change, and anything else never
		// does. Example: setSpeakerphoneOn(false) while already on earpiece gives 1 with changed
		// false, which becomes 0, so nothing is sent.
		if(needNofity==0x2 || (needNofity==1 && changed))
			needNofity=1;
		else
			needNofity=0;

		if(changed || needNofity==1 ){
			CRLog.d("CRAudioHelper:setSpeakerType:"+type+"  mSpeakerOut:"+mSpeakerOut+" mHasWiredHeadset:"+mHasWiredHeadset+" mHasBTHeadset:"+mHasBTHeadset+" mEnableBTHeadset:"+mEnableBTHeadset+" needNotify:"+(needNofity==1));
		}
		
		if(needNofity==1)
		{
			Intent intent=new Intent("CRAudioHelper.ACTION_SPEAKERTYPE_CHANGED");
			intent.putExtra("OldSpeakerType", oldType);
			intent.putExtra("NewSpeakerType", mSpeakType);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		}
		
		return true;
	}
	
	private void openBTSCO(){
		
		// Example: a headset connected 300 ms ago gives diff 300, so the open is re-posted after
		// 700 ms and nothing else happens now.
		int diff=(int)(SystemClock.elapsedRealtime()-mBTHeadsetConnectTime);
		if(diff>=0 && diff<=OPEN_BTSCO_TIMEOUT)
		{
			mMainHandler.removeMessages(MSG_OPEN_BT_SCO);
			mMainHandler.sendEmptyMessageDelayed(MSG_OPEN_BT_SCO, OPEN_BTSCO_TIMEOUT-diff);
			return;
		}
		try {
			CRLog.d("CRAudioHelper:openBTSCO");	
			mAudioManager.setMode(WebRtcAudioUtils.getAudioInSource());
			mAudioManager.startBluetoothSco();
			mAudioManager.setBluetoothScoOn(true); 
			mAudioManager.setSpeakerphoneOn(false);
		} 
		catch(Exception ex)
		{
			CRLog.d("CRAudioHelper:openBTSCO ex:"+ex.getMessage());
		}
		// Arms a 1000 ms timeout that BTSCOReceiver cancels when SCO reports connected or
		// connecting; otherwise the handler closes and reopens SCO.
		mMainHandler.removeMessages(MSG_OPEN_BT_SCO);
		mMainHandler.removeMessages(MSG_OPEN_BT_SCO_TIMEOUT);
	    mMainHandler.sendEmptyMessageDelayed(MSG_OPEN_BT_SCO_TIMEOUT, OPEN_BTSCO_TIMEOUT);
	}
	
	private void closeBTSCO(){
		try {
			CRLog.d("CRAudioHelper:closeBTSCO");
		    mAudioManager.stopBluetoothSco();	  
		    mAudioManager.setBluetoothScoOn(false);
		} 
		catch(Exception ex)
		{
			CRLog.d("CRAudioHelper:closeBTSCO ex:"+ex.getMessage());
		}		
		// Pending retries are dropped so a queued message cannot reopen SCO after a close; callers
		// that want a retry post it afterwards.
		mMainHandler.removeMessages(MSG_OPEN_BT_SCO);
		mMainHandler.removeMessages(MSG_OPEN_BT_SCO_TIMEOUT);
	}	
	
	private class CRAudioFocusChangeListener implements OnAudioFocusChangeListener{
		@Override
		public void onAudioFocusChange(int focusChange) {
			 CRLog.d("CRAudioHelper:onAudioFocusChange focusChange:"+focusChange);
			switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: //1 getfocus
                break;					
            // Releasing focus also unregisters the SCO receiver, so from then on setSpeakerOut
            // will not pick Bluetooth.
            case AudioManager.AUDIOFOCUS_LOSS://-1 不知道会去到多久，必须释放
            	releaseAudioFocus();
                break;						
		    }
		}		
	}
	
	public void requestAudioFocus(){	
		int result=AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		try {
			// A non-null listener means focus is already held; this return also skips
			// watchBTSCOState.
			if(mAFChangeListener!=null)
				return;
			mAudioManager.setMode(WebRtcAudioUtils.getAudioInSource());
			// API 26 and later use an AudioFocusRequest, which releaseAudioFocus needs in order to
			// abandon focus. Older releases request focus on the voice call stream with the
			// listener.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				AudioAttributes audioAttr=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
				mAFChangeListener=new CRAudioFocusChangeListener();
				mFocusRequest=new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE).setAudioAttributes(audioAttr).setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(mAFChangeListener).build();	
				result=mAudioManager.requestAudioFocus(mFocusRequest);
			}
			else
			{
				mAFChangeListener=new CRAudioFocusChangeListener();
				result=mAudioManager.requestAudioFocus(mAFChangeListener,  AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
			}
		} catch (Exception e) {						
		}
		// A failed request is only logged; the listener stays set and SCO watching still starts,
		// so later calls treat focus as held.
		if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
			CRLog.d("CRAudioHelper:requestAudioFocus fail");
		}
		watchBTSCOState();
	}
	public void releaseAudioFocus(){	
		if(mAFChangeListener==null)
			return;	
		int result=AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		try {
			mAudioManager.setMode(WebRtcAudioUtils.getAudioInSource());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				result=mAudioManager.abandonAudioFocusRequest(mFocusRequest);
			}
			else 
			{				
				result=mAudioManager.abandonAudioFocus(mAFChangeListener);
			}	
		} catch (Exception e) {	
			CRLog.d("CRAudioHelper:releaseAudioFocus Exception:"+e.getMessage());
		}
		// Cleared whatever the abandon result is, so the next requestAudioFocus makes a new
		// request.
		mFocusRequest=null;
		mAFChangeListener=null;
		if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
			CRLog.d("CRAudioHelper:releaseAudioFocus fail");
		}		
		unwatchBTSCOState();	
	}			
}
