package com.mibevo.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mibevo.utils.BitmapUtils;
import com.mibevo.utils.StorageUtils;

public class ChitVideo {
	
	private static final String TAG = "ChitVideo";
	
	public static String VERSION = "1.0.6";

	private static volatile ChitVideo sInstance;
	private Context mContext;
	private Handler mMessageHandler;
	private boolean isInitialized = false;
	private volatile boolean mIsSharing = false;
	private ChitProvider mProvider = new ChitProvider();
	
	public static final int CHITVIDEO_ERROR_OK		                   = 0;
	
	public static final int CHITVIDEO_LOGIC_STARTED                    = 200;
	public static final int CHITVIDEO_LOGIC_START_FAILED               = 201;
	
	public static final int CHITVIDEO_DEVICE_SELECTION_CHANGED		   = 602;
	
	/*. @brief Login State Enum		*/
	public static final int CHITVIDEO_USER_SIGNED_IN                   = 0;         ///<    User Signed In
	public static final int CHITVIDEO_USER_SIGNED_OUT                  = 1;         ///< User Signed out
	public static final int CHITVIDEO_SERVER_SIGNED_OUT			       = 2;         ///< OutLogin Server                   
	
	/*. @brief User Online Finished Event Code Enum		*/
	public static final int CHITVIDEO_DIRECT_CALL_RESPONSE             = 100;         ///< Direct Call Finished Event Code
	
	public static final int CHITVIDEO_RETRY_PROGRESS         		   = 1001;        ///< retry progress
	
	public static final int CHITVIDEO_USER_NO_ANSWER                   = 37;
	public static final int CHITVIDEO_USER_DECLINED                    = 47;
	public static final int CHITVIDEO_USER_NOT_ONLINE                  = 1009;
	public static final int CHITVIDEO_USER_FAILED_DIRECT_CALL          = 1014;
	public static final int CHITVIDEO_USER_HANGUP                      = 39;
	
	/*. @brief Conference State Publish Event Code Enum		*/
	public static final int CHITVIDEO_EVENT_JOINING                    = 900;//The conference is joining
	public static final int CHITVIDEO_JOIN_FAILED                      = 2305;//Join conference failed.
	public static final int CHITVIDEO_CONFERENCE_ACTIVE                = 1200;//The conference is active
	public static final int CHITVIDEO_CONFERENCE_ENDED                 = 1201;//The conference is ended
	public static final int CHITVIDEO_PARTICIPANTS_CHANGED             = 1202;//Participants has changed
	public static final int CHITVIDEO_CONFERENCE_CLEARED               = 1203;//The conference is cleared
	public static final int CHITVIDEO_LEAVE_CONFERENCE_FAILED          = 1209;//Leave conference failed.
	
	/*. @brief Receive a Incomming Call Publish Event Code Enum		*/
	public static final int CHITVIDEO_INCOMING_CALL                    = 1300;//Receive a Incomming Call
	
	/*. @brief Muted Media Publish Event Code Enum		*/
	public static final int CHITVIDEO_MUTED_AUDIO_IN                   = 1500;//Muted Audio In
	public static final int CHITVIDEO_MUTED_AUDIO_OUT                  = 1501;//Muted Audio Out
	public static final int CHITVIDEO_MUTED_VIDEO                      = 1502;//Muted Video
	
	/*. @brief Add Share Content Publish Event Code Enum		*/
	public static final int CHITVIDEO_ADD_SHARE                        = 1600;//Add Share Content
	
	/*. @brief Remove Share Content Publish Event Code Enum		*/
	public static final int CHITVIDEO_REMOVE_SHARE                     = 1601;//Remove Share Content
    
    /*. @brief Call State. getCallState() return value. */
    public static final int CHITVIDEO_CALL_STATE                       = 2500;//Call State
    public static final int CHITVIDEO_CALL_STATE_IDLE                  = 0;
    public static final int CHITVIDEO_CALL_STATE_RINGING               = 1;
    public static final int CHITVIDEO_CALL_STATE_CALLING               = 2;
    public static final int CHITVIDEO_CALL_STATE_JOINING               = 3;
    public static final int CHITVIDEO_CALL_STATE_IN_CONFERENCE         = 4;
    public static final int CHITVIDEO_CALL_STATE_DISCONNECTING         = 5;
    public static final int CHITVIDEO_CALL_STATE_EMPTY_PORTAL          = 6;
    public static final int CHITVIDEO_CALL_STATE_EMPTY_ROOMKEY         = 7;
    public static final int CHITVIDEO_CALL_STATE_EMPTY_DISPLAYNAME     = 8;
    public static final int CHITVIDEO_CALL_STATE_NO_NETWORKING         = 9;
    
    /** The Event Code Recive the Login information Event*/
    public static final int CHITVIDEO_SIGNED_IN						= 2303;//login server
    
    /** The Event Code Recive the Logout information Event*/
    public static final int CHITVIDEO_SIGNED_OUT						= 2304;//logout server
    
	public static final int CHITVIDEO_GROUP_CHAT = 2600;
	
    // lecture mode events
	public static final int CHITVIDEO_LECTURE_MODE_STAGE = 2800;//lecture mode active
	public static final int CHITVIDEO_LECTURE_MODE_PRESENTER_CHANGED = 2802;//lecture mode presenter changed
    public interface OnLibraryStartListener {
    	public void onLibraryStarted();
 	}
    
    public static final String KEY_ERROR_CODE	=	"key_error_code";
	public static final String KEY_INFO = "key_info";
 
    public static final int CHITVIDEO_LOG = 3100;
    
	/**
	 * The null check is repeated inside the lock, so two threads calling this at the same time
	 * get the same instance.
	 */
	public static ChitVideo getInstance() {
		if (sInstance == null) {
			synchronized (ChitVideo.class) {
				if (sInstance == null) {
					sInstance = new ChitVideo();
				}
			}
		}
		return sInstance;
	}
	
	private ChitVideo() {
		super();
	}
	
	/**
	 * Get context.
	 * @return context
	 */
	Context getContext() {
		return mContext;
	}
	
	/**
	 * Set handler to receive callback messages.
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.mMessageHandler = handler;
	}
	
	/**
	 * Get handler.
	 * @return handler
	 */
	Handler getHandler() {
		return mMessageHandler;
	}
	
	OnLibraryStartListener mLibraryStartListener;
	/**
	 * Initial ChitVideo with CA.
	 * @param caPackage CA file name.
	 * @param activity
	 * @return true means initial success.
	 */
	public boolean initialize(String caPackage, Activity activity, final OnLibraryStartListener libraryStartListener) {
		// These are the default log levels used when the caller does not supply any.
		String logFlags = "FATAL ERROR WARNING INFO@App INFO@AppEvents";
		mLibraryStartListener = libraryStartListener;
		return initialize(caPackage, logFlags, activity);
	}
	
	/**
	 * Initial ChitVideo with CA.
	 * @param caPackage CA file name.
	 * @param logFlags log levels, e.g. FATAL ERROR WARNING INFO DEBUG
	 * @param activity
	 * @return true means initial success.
	 */
	private boolean initialize(String caPackage, String logFlags, Activity activity) {
		boolean bOK = false;
		// A repeat call only posts CHITVIDEO_LOGIC_STARTED with CHITVIDEO_ERROR_OK when a handler
		// is set and the instance is already marked initialized; without a handler it runs the
		// full setup again.
		if (this.isInitialized && !(mMessageHandler == null)) {
			Bundle data = new Bundle();
			data.putString(KEY_INFO, "");
			data.putInt(KEY_ERROR_CODE, CHITVIDEO_ERROR_OK);
			Message message = Message.obtain();
			message.setData(data);
			message.setTarget(this.mMessageHandler);
			message.what = CHITVIDEO_LOGIC_STARTED;
			message.sendToTarget();
			Log.e(TAG, "Already initial");
			return true;
		}
		// An empty CA package or log flag string, or a null activity, returns false before any
		// state changes.
		if (TextUtils.isEmpty(caPackage) || TextUtils.isEmpty(logFlags) || activity == null) {
			Log.e(TAG, "Initial failed.");
			return bOK;
		}

		this.mIsSharing = false;
		// The application context is kept rather than the activity, so this singleton does not
		// hold on to the activity.
		this.mContext = activity.getApplicationContext();
		String workingDirectory = StorageUtils.getSDCardMemDir();
		String logPath = StorageUtils.getSDCardMemDir();
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.e(TAG, "deviceId is: "+deviceId);
		// Construct reports success with any nonzero result. isInitialized is not set here, so
		// callers must call setInitialized themselves for the early return above to take effect.
		long result = mProvider.Construct(caPackage, logPath, workingDirectory, deviceId, logFlags, activity);
		// A missing handler does not stop initialization; later callback messages are simply not
		// delivered.
		if (mMessageHandler == null) {
			Log.e(TAG, "Handler is not set, call back message will not be received.");
		}
		if (result != 0) {
			bOK = true;
		}
		return bOK;
	}
	
	/**
	 * Initialize state.
	 * @return true means initialized yes, else is not.  
	 */
	public boolean isInitialized()
	{
		return this.isInitialized;
	}

	public void setPixelDensity(double pixelDensity){
		mProvider.setPixelDensity(pixelDensity);
	}
	
	public void setInitialized(boolean isInitialized){
		this.isInitialized = isInitialized;
	}
	
	/**
	 * Receive log message.
	 * @param on/off
	 */
	public void enableLogEvent(boolean isOn)
	{
		mProvider.LmiAndroidJniSetLog(isOn); 
	}
	
	/**
	 * Enable or disable menu bar.
	 * @param true means enable.
	 */
	public void enableMenuBar(boolean enable){
		mProvider.LmiAndroidJniEnableMenuBar(enable);
	}
	
	/**
	 * Show participant name on video view which user joined.
	 * @param show.
	 */
	public void showParticipantName(boolean isOn)
	{
		mProvider.LmiAndroidJniEnableShowConfParticipantName(isOn);
	}
	
	/**
	 * Add proxy setting if it is required in company intranet.
	 * @param proxyAddress Ex: http://www.google.com.tw/
	 * @param proxyPort Ex:80 
	 * 
	 */
	public void enableProxy(String proxyAddress, String proxyPort)
	{
		// If either value is empty, only an error is logged and the proxy setting stays as it was.
		if (TextUtils.isEmpty(proxyAddress) || TextUtils.isEmpty(proxyPort))
		{
			Log.e(TAG, "proxyAddress or porxyPort is invalid.");
		} else  {
			int proxyType = 2089;
			mProvider.setProxy(proxyType, proxyAddress, proxyPort, 1);
		}
	}
	
	/**
	 * Recycle proxy settings. 
	 */
	public void disableProxy()
	{
		int proxyType = 30;
		mProvider.setProxy(proxyType, "", "", 0);
	}
	
	/**
	 * force proxy setting for testing proxy
	 */
	public void enableForceProxy(boolean flag){
		// Passing false applies the same settings as disableProxy.
		if(flag){
			int proxyType = 1;
			mProvider.setProxy(proxyType, "", "", 1);
		}else{
			int proxyType = 30;
			mProvider.setProxy(proxyType, "", "", 0);
		}
	}

	
	/**
	 * Status of Application Dock.
	 * @return true means visible, false is not.
	 */
	public boolean isApplicationDockVisible()
	{
		return mProvider.isApplicationDockVisible();
	}
	
	/**
	 * Status of Participant Dock.
	 * @return true means visible, false is not.
	 */
	public boolean isParticipantDockVisible()
	{
		return mProvider.isParticipantDockVisible();
	}
	
	/**
	 * Show or hide participant dock.
	 * @param show or not
	 */
	public void showParticipantDock(boolean show)
	{
		// The provider offers only a toggle, so the current visibility is checked first to make
		// this call idempotent.
		if (show && !mProvider.isParticipantDockVisible())
		{
			mProvider.toggleVideoDock();
		} else if (!show && mProvider.isParticipantDockVisible())
		{
			mProvider.toggleVideoDock();
		}
	}
	
	/**
	 * Show or hide application dock.
	 * @param show or not
	 */
	public void showApplicationDock(boolean show)
	{
		// Same pattern as the participant dock: toggle only when the current state differs from
		// the one requested.
		if(show && !mProvider.isApplicationDockVisible())
		{
			mProvider.toggleApplicationDock();
		} else if(!show && mProvider.isApplicationDockVisible())
		{
			mProvider.toggleApplicationDock();
		}
	}
	
	/**
	 * Switch camera while video conference.
	 * @param deviceId
	 */
	public void switchCamera(int deviceId){
		mProvider.SetCameraDevice(deviceId);
	}
	
	/**
	 * Disable share events before start video conference, normally be called before @see joinConference()
	 */
	public void disableShareEvents()
	{
		mProvider.DisableShareEvents();
	}
	
	/**
	 * Enable share events before start video conference, normally be called before @see joinConference()
	 */
	public void enableShareEvents()
	{
		mProvider.EnableShareEvents();
	}
	
	/**
	 * Login to the portal.
	 * @param portal Normal is your web API url.
	 * @param displayName User name.
	 * @param password Password.
	 */
	public void login(String portal, String displayName, String password)
	{
		mProvider.Login(portal, displayName, password);
	}
	
	/**
	 * LoginOut VidoConference server.
	 */
	public void loginOut()
	{
		mProvider.LmiAndroidJniLogout();
	}
	
	/**
	 * Direct calls.
	 * @param entityID is user id.
	 */
	public void directCall(String entityID)
	{
		mProvider.directCall(entityID);
	}
	
	/**
	 * Mute or unmute camera. 
	 * @param mute or not
	 */
	public void muteCamera(boolean mute)
	{
		mProvider.MuteCamera(mute);
	}
	

	/**
	 * Mute or unmute microphone. 
	 * @param mute or not
	 */
	public void muteMicrophone(boolean mute)
	{
		mProvider.LmiAndroidJniMuteMicrophone(mute);
	}
	
	/**
	 * Mute or unmute speaker. 
	 * @param mute or not
	 */
	public void muteSpeaker(boolean mute)
	{
		mProvider.LmiAndroidJniMuteSpeaker(mute);
	}
	
	/**
	 * Set speaker volume. 
	 * @param volume
	 */
	public void setSpeakerVolume(int volume)
	{
		mProvider.SetSpeakerVolume(volume);
	}
	
	/**
	 * Join video conference with resourceId without login, hope get error code.
	 * @param portal Normal is your web API url.
	 * @param roomKey Resource ID, unique, generate by admin user.
	 * @param displayName User name.
	 * @param roomPin Room password.
	 * @param defaultCameraOff turn off camera after joining.
	 * @param defaultMicrophoneOff turn off microphone after joining.
	 * @pram defaultSpeakerOff turn off speaker after joining.
	 */
	public int joinConference(String portal, String roomKey, String displayName,
			String roomPin, boolean defaultCameraOff, boolean defaultMicrophoneOff,boolean defaultSpeakerOff) {
		// The result is either a CHITVIDEO_CALL_STATE_* code or CHITVIDEO_ERROR_OK. A nonidle
		// current state is returned as is, so a nonzero return can mean either a validation
		// failure or a call already in progress.
		int result = -1;
		if (TextUtils.isEmpty(portal)) {
			Log.e(TAG, "empty portal uri, please check.");
			result = CHITVIDEO_CALL_STATE_EMPTY_PORTAL;
			return result;
		} else if (TextUtils.isEmpty(roomKey)) {
			Log.e(TAG, "empty roomKey, please check.");
			result = CHITVIDEO_CALL_STATE_EMPTY_ROOMKEY;
			return result;
		} else if (TextUtils.isEmpty(displayName)) {
			Log.e(TAG, "empty display name, please check.");
			result = CHITVIDEO_CALL_STATE_EMPTY_DISPLAYNAME;
			return result;
		}
		int state = mProvider.getCallState();
        Log.e(TAG, "call state is "+state);
		// A new conference starts only from the idle state.
		if (state!=CHITVIDEO_CALL_STATE_IDLE) {
			Log.e(TAG, "call state is not idle, can not start conference.");
			return state;
		}
		boolean bOK = mProvider.LmiAndroidJniHandleGuestLink(portal, roomKey, displayName, roomPin, 
				defaultCameraOff, defaultMicrophoneOff, defaultSpeakerOff);
		// A false return from the guest link call is always reported as
		// CHITVIDEO_CALL_STATE_NO_NETWORKING, whatever caused it.
		result = bOK ? CHITVIDEO_ERROR_OK : CHITVIDEO_CALL_STATE_NO_NETWORKING;
		return result;
	}
	
	/**
	 * Get call state.
	 * @return call state.
	 */
	public int getCallState() {
		return mProvider.getCallState();
	}
	
	
	/**
	 * Start conference media.
	 */
	public void startConferenceMedia()
	{
		mProvider.StartConferenceMedia();
	}
	
	/**
	 * Set picture in picture.
	 * @param isPIP
	 */
	public void setPreviewModeON(boolean isPIP)
	{
		mProvider.SetPreviewModeON(isPIP);
	}
	
	public void leaveConference()
	{
		int state = getCallState();
		Log.e(TAG, "leaveConference, call state is "+state);
		// Only an active conference is left and has its sharing stopped. A call that is already
		// disconnecting is left alone, and any other state, including idle, is cancelled.
		if (state == CHITVIDEO_CALL_STATE_IN_CONFERENCE)
		{
			mProvider.LmiAndroidJniLeave();
			stopShareImage();
		} else if (state == CHITVIDEO_CALL_STATE_DISCONNECTING)
		{
			Log.e(TAG, "leaveConference, STATE_DISCONNECTING.");

		} else {
			cancelConference();
		}
	}
	
	/**
	 * Check it is sharing status.
	 * @return true means sharing, false is not.
	 */
	public boolean isShareImage()
	{
		return this.mIsSharing;
	}
	
	/**
	 * Stop sharing.
	 */
	public void stopShareImage()
	{
		// This does nothing when not sharing, so calling it twice is harmless. Clearing the flag
		// also ends the sender thread on its next loop check.
		if (this.mIsSharing) {
			mProvider.StopShare();
			this.mIsSharing = false;
		}
	}
	
	private void startShare()
	{
		this.mProvider.StartShare();
		this.mIsSharing = true;
	}
	/**
	 * Start share image.
	 * @param bitmap
	 */
	public void startShareImage(Bitmap bitmap)
	{
		if (bitmap == null) { return; }
		//call startShare first
		startShare();
		// The pixels, width and height are copied out here because the bitmap is recycled on the
		// next lines and must not be touched afterwards.
		final byte [] bitmapData = BitmapUtils.convertPixelsARGB(bitmap);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		bitmap.recycle();
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "Share image start.");
			  // The loop ends only when stopShareImage clears mIsSharing; the same pixel buffer is
			  // resent every 200 ms for as long as sharing stays on, since the bitmap itself is
			  // recycled before this thread starts.
			  while(mIsSharing){
				  // 1111970369 is the fourcc "BGRA"
				  mProvider.sendFrame(bitmapData, bitmapData.length,
							1111970369, width, height);
				  try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.i(TAG, "share sleep 200");
				}
			  }
			  Log.e(TAG, "Share image end.");
			}}); 
		myThread.start();

	}
	
	/**
	 * Cancel conference.
	 */
	public void cancelConference()
	{
		Log.e(TAG, "cancel Conference");
		mProvider.cancelConference();
	}
	
	/**
	 * Answer call.
	 */
	public void answerCall()
	{
		Log.e(TAG, "answerCall");
		mProvider.AnswerCall();
	}
	
	/**
	 * Cancel call.
	 */
	public void cancelCall()
	{
		// This uses the same provider call as cancelConference.
		Log.e(TAG, "cancelCall");
		mProvider.cancelConference();
	}
	
	/**
	 * Reject a phone call.
	 */
	public void rejectCall()
	{
		Log.e(TAG, "rejectCall");
		mProvider.RejectCall();
	}

	/**
	 * Send a group chat message.
	 */

	public void sendGroupChatMsg(String msg){
		mProvider.LmiAndroidJniSendGroupChatMsg(msg);
	}

	/**
	 * Render video.
	 */
	public void Render()
	{
		mProvider.Render();
	}
	
	public void RenderRelease()
	{
		mProvider.RenderRelease();
	}
	
	/**
	 * Translate touch event to video conference while on full screen.
	 * @param id
	 * @param type
	 * @param x
	 * @param y
	 */
	public void TouchEvent(int id, int type, int x, int y)
	{
		mProvider.TouchEvent(id, type, x, y);
	}
	
	public int sendVideoFrame(byte[] data, String dataType, int width, int height, int orientation, boolean videoMirrored)
	{
		return mProvider.SendVideoFrame(data, dataType, width, height, orientation, videoMirrored);
	}
	
	public int  sendAudioFrame(byte[] buffer, int numSamples, int sampleRate, int numChannels, int bitsPerSample)
	{
		return mProvider.SendAudioFrame(buffer, numSamples, sampleRate, numChannels, bitsPerSample);
	}
	
	public int  getAudioFrame(byte[] buffer, int numSamples, int sampleRate, int numChannels, int bitsPerSample)
	{
		return mProvider.GetAudioFrame(buffer, numSamples, sampleRate, numChannels, bitsPerSample);
	}
	
   public void setOrientation(int orientation)
	{
	   mProvider.SetOrientation(orientation);
	}
	
   public void Resize(int width, int height)
	{
	  mProvider.Resize(width, height);
	}
   
   /**
	* Get camera status. 
	* @return camera status
	*/
   public int getCameraStatus()
   {
	   return mProvider.GetCameraStatus();
   }
   
   /**
    * Get speaker is mute or not. 
    * @return speaker mute status
    */
   public int getSpeakerStatus() {
	   return mProvider.GetMuteSpeaker();
   }
   
   /**
    * Get Microphone is mute or not. 
    * @return microphone mute status
    */
   public int getMicrophoneStatus() {
	   return mProvider.GetMuteMicrophone();
   }
   
	 /**
	  * Toggle application dock view (menu bar).
	  */
	 public void toggleApplicationDock()
	 {
		 mProvider.toggleApplicationDock();
	 }
	 
	 /**
	  * Toggle video dock view.
	  */
	 public void toggleVideoDock()
	 {
		 mProvider.toggleVideoDock();
	 }
	 
	/**
	  * Read font file.
	  */
	 public void readFromAssets(String strPkgInfo){
		 mProvider.readFromAssets(strPkgInfo);
	 }
	 
	public void unInitialize() {
		Log.e(TAG, "unInitialize");
		// Sharing is stopped first, so the sender thread ends before the provider is torn down.
		stopShareImage();
		this.mProvider.unInitialize();
		// The handler is cleared, so setHandler must be called again after reinitializing to get
		// callbacks. The cached context stays as it is.
		this.mMessageHandler = null;
		this.isInitialized = false;
	}
}
