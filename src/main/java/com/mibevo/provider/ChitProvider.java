/*
 * Binds Java to the two native libraries loaded in the static block. Most members are native entry
 * points, and the methods with Java bodies turn native events into Android messages. Each of these
 * logs the event and, when ChitVideo's shared handler is set, posts a Message. The message's what
 * is a ChitVideo event code, and its Bundle carries a key_info string and a key_error_code int.
 * Some callbacks first call back into native code: conference start enables share events, starts
 * media and sets pixel density; conference end releases rendering; library start disables auto
 * login and marks ChitVideo initialized.
 */
package com.mibevo.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class ChitProvider {
	public Context context;
	public static final String TAG = "ChitProvider";
	static {
        System.loadLibrary("MibevoClientApp");
        System.loadLibrary("ndkNative");
    }

	/**
	 * Package-private, so only code in com.mibevo.provider can create instances.
	 */
	ChitProvider() {
	}

	/**
	 * Releases native state through Dispose; no Java fields are cleared.
	 */
	void unInitialize() {
		Dispose();
	}

	native Object[] getParticipants();

	native long Construct(String portal, String key, String name,
                      String displayName, String resourceId, Activity activity);

	native void Dispose();

	native boolean LmiAndroidJniLogout();

	native boolean LmiAndroidJniLeave();

    native void LmiAndroidJniEnableShowConfParticipantName(boolean bEnable);

	native boolean LmiAndroidJniHandleGuestLink(String portal, String roomKey, String displayName, String pin,
			boolean autoStartCamera, boolean autoStartMicrophone, boolean autoStartSpeaker);

	native void Login(String url, String name, String password);

	native int GetAudioFrame(byte[] bytes, int nbSamples, int bitsPerSample, int samplingFreq, int numChannels);

	native void Render();

	native void RenderRelease();

	native void Resize(int width, int height);

	native void TouchEvent(int type, int id, int x, int y);

	/**
	 * Forwards the newly selected device name as key_info with the OK code. Without a handler, the
	 * event is only logged as an error.
	 */
	void cameraSwitchCallback(String deviceName) {
		Log.i(TAG,"MIBEVO_CLIENT_OUT_EVENT_DEVICE_SELECTION_CHANGED received: " + deviceName);
		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if (mCallbackhandler == null) {
			Log.e(TAG,"callback handler is null, please check.");
		} else {
			Bundle mCammeraSwitch = new Bundle();
			mCammeraSwitch.putString("key_info", deviceName);
			mCammeraSwitch.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			// Message.obtain takes a message from the shared pool, and sendToTarget queues it on
			// the handler set by setTarget.
			android.os.Message cameraMsssage = android.os.Message.obtain();
			cameraMsssage.setData(mCammeraSwitch);
			cameraMsssage.setTarget(mCallbackhandler);
			cameraMsssage.what = ChitVideo.CHITVIDEO_DEVICE_SELECTION_CHANGED;
			cameraMsssage.sendToTarget();
		}
	}

	void GetRecordID(){
		Log.d(TAG,"GetRecordID Successful received!");
	}

	/**
	 * Rendering is released before the handler lookup, so it stops even when no handler is
	 * registered.
	 */
	void callEndedCallback() {
		Log.d(TAG,"WEVIDEO_CONFERENCE_CLEARED received!");
        //停止渲染
	    RenderRelease();
		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if (mCallbackhandler == null) {
			Log.e(TAG,"callback handler is null, please check.");
		} else {
			Bundle mCallEndedBundle = new Bundle();
			mCallEndedBundle.putString("key_info", "");
			mCallEndedBundle.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message mCallEndedMessage = android.os.Message.obtain();
			mCallEndedMessage.setData(mCallEndedBundle);
			mCallEndedMessage.setTarget(mCallbackhandler);
			mCallEndedMessage.what = ChitVideo.CHITVIDEO_CONFERENCE_CLEARED;
			mCallEndedMessage.sendToTarget();
		}
	}

	/**
	 * Share events, conference media and pixel density are set up before the handler lookup, so
	 * they take effect even when no handler exists and the message is skipped.
	 */
	void callStartedCallback() {
		Log.i(TAG,"WEVIDEO_CONFERENCE_ACTIVE received!");
		//启用共享事件；
		EnableShareEvents();
		//开始会议多媒体；
		StartConferenceMedia();
		//设置像素密度；
		setPixelDensity(2.5);
		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if (mCallbackhandler == null) {
			return;
		}
		Bundle mCallStartedBundle = new Bundle();
		mCallStartedBundle.putString("key_info", "");
		mCallStartedBundle.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
		android.os.Message mCallStartedMessage = android.os.Message.obtain();
		mCallStartedMessage.setData(mCallStartedBundle);
		mCallStartedMessage.setTarget(mCallbackhandler);
		mCallStartedMessage.what = ChitVideo.CHITVIDEO_CONFERENCE_ACTIVE;
		mCallStartedMessage.sendToTarget();
	}

	native boolean HoldVideoCallWithMute(boolean b);

	/**
	 * Sets the initialized flag, then calls the library-start listener directly. The handler
	 * message is delivered later through the handler's queue, after the listener has already run.
	 */
	void libraryStartedCallback() {
		Log.d(TAG,"WEVIDEO_LOGIC_STARTED received!");
		// auto login disable
		DisableAutoLogin();
		ChitVideo.getInstance().setInitialized(true);

		ChitVideo.OnLibraryStartListener librayStartListener = ChitVideo.getInstance().mLibraryStartListener;
		if (librayStartListener != null )
			librayStartListener.onLibraryStarted();

		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if(mCallbackhandler != null ){
			Bundle mCallbackBundle = new Bundle();
			mCallbackBundle.putString("key_info", "");
			mCallbackBundle.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message mCallbackmsg = android.os.Message.obtain();
			mCallbackmsg.setData(mCallbackBundle);
			mCallbackmsg.setTarget(mCallbackhandler);
			mCallbackmsg.what = ChitVideo.CHITVIDEO_LOGIC_STARTED;
			mCallbackmsg.sendToTarget();
		}
	}

	/**
	 * Reports a successful sign-in with empty key_info and the OK code.
	 */
	void loginSuccessfulCallback() {
		Log.i(TAG,"WEVIDEO_SIGNED_IN received!");

		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if (mCallbackhandler != null) {
			Bundle mLoginSuccess = new Bundle();
			mLoginSuccess.putString("key_info", "");
			mLoginSuccess.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message mLoginMessage = android.os.Message.obtain();
			mLoginMessage.setData(mLoginSuccess);
			mLoginMessage.setTarget(mCallbackhandler);
			mLoginMessage.what = ChitVideo.CHITVIDEO_SIGNED_IN;
			mLoginMessage.sendToTarget();
		}
	}

	native void cancelConference();

	// start watching individual video
	native void startWatchVideoSource(String s, int i, int j, int k);

	native void stopWatchVideoSource(String s);

	/**
	 * The passed string travels as key_info, while key_error_code is still the OK code.
	 */
	void LoginOutSuccessful(String errString) {
		Log.e(TAG,"WEVIDEO_SIGNED_OUT received!" + errString);

		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if (mCallbackhandler != null) {
			Bundle logoutData = new Bundle();
			logoutData.putString("key_info", errString);
			logoutData.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message logoutSuccessMessage = android.os.Message.obtain();
			logoutSuccessMessage.what = ChitVideo.CHITVIDEO_SIGNED_OUT;
			logoutSuccessMessage.setData(logoutData);
			logoutSuccessMessage.setTarget(mCallbackhandler);
			logoutSuccessMessage.sendToTarget();
		}
	}

	/**
	 * Only the message text reaches the handler; uri and displayName are not used.
	 */
	void GroupMessageCallback(String uri, final String displayName,  String message) {
		Log.i(TAG,"WEVIDEO_GROUP_CHAT received");
		android.os.Handler mCallbackhandler = ChitVideo.getInstance().getHandler();
		if (mCallbackhandler != null) {
			Bundle messageData = new Bundle();
			messageData.putString("key_info", message);
			messageData.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message groupChatMessage = android.os.Message.obtain();
			groupChatMessage.setData(messageData);
			groupChatMessage.setTarget(mCallbackhandler);
			groupChatMessage.what=ChitVideo.CHITVIDEO_GROUP_CHAT;
			groupChatMessage.sendToTarget();
		}
	}

	native void directCall(String key);

	native int getCallState();

	native void AutoStartCamera(boolean bEnable);

	native void AutoStartMicrophone(boolean bEnable);

	native void AutoStartSpeaker(boolean bEnable);

	native boolean LmiAndroidJniSendGroupChatMsg(String uri);

	native void LmiAndroidJniEnableMenuBar(boolean bEnable);

	native void setStatsVisibility(boolean b);

	native void showStats(boolean b);

	native boolean LmiAndroidJniMuteMicrophone(boolean bMute);

	native boolean LmiAndroidJniMuteSpeaker(boolean bMute);

	native int GetMuteMicrophone();

	native int GetMuteSpeaker();

	native void StartConferenceMedia();

	native String getParticipantId(int index);

	native void EnableAllVideoStreams();

	native void DisableAllVideoStreams();

	native String getMyPid();

	native int GetCameraStatus();

	native void setParticipantVideoMode(String uri, int mode);

	native void StartShare();

	native void SetWindowShare(String winID);

	native void SetSpeakerVolume(int value);

	/**
	 * Only logs add-share and remove-share events with the sharing participant id; other event
	 * codes produce no output.
	 */
	void onShareChanged(int event, String sharePid) {
		if (event == ChitVideo.CHITVIDEO_ADD_SHARE)
			Log.e(TAG,"event is: CHITVIDEO_ADD_SHARE, share Uri is: " + sharePid);
		else if (event == ChitVideo.CHITVIDEO_REMOVE_SHARE)
			Log.e(TAG,"event is: CHITVIDEO_REMOVE_SHARE, share Uri is: " + sharePid);
	}

	native void SetOrientation(int orientation);

	native void SetCameraDevice(int index);

	native int setVideoQulity(int quality);

	native void SetPreviewModeON(boolean b);

	native void DisableShareEvents();

	/**
	 * Only logs the stream id, the length argument and the array size. The frame bytes are not
	 * used.
	 */
	void onVideoFrameReceived(int streamID, int rawLen, byte[] rawData) {
		Log.e(TAG,"onVideoFrameReceived, rawWidth is: " + streamID
				+ ", rawHeight is + " + rawLen
				+ ", data length: " + rawData.length);
	}

	native void StopShare();

	native void MuteCamera(boolean b);

	native void SetEchoCancellation(boolean b);

	native void AnswerCall();

	native void RejectCall();

	native void EnableShareEvents();

	native void HideToolBar(boolean b);

	native int SendAudioFrame(byte[] bytes, int nbSamples, int bitsPerSample, int samplingFreq, int numChannels);

	native int SendVideoFrame(byte[] data, String format, int width, int height, int rotation, boolean mirrored);

	void ReadAssets() {
		Log.e(TAG,"ReadAssets");
	}

	native void readFromAssets(String path);

	native void RegisterDefaultApp(Activity activity);

	/**
	 * Sends the participant count as a decimal string, for example 3 becomes "3".
	 */
	void ParticipantsChanged(int number) {
		Log.i(TAG,"WEVIDEO_PARTICIPANTS_CHANGED received");
		android.os.Handler mParticipantHandler = ChitVideo.getInstance().getHandler();
		if (mParticipantHandler != null) {
			Bundle mPartipantChangedBundle = new Bundle();
			String mParticipantNumber = String.valueOf(number);
			mPartipantChangedBundle.putString("key_info", mParticipantNumber);
			mPartipantChangedBundle.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message mparticipantsChangedMessage = android.os.Message.obtain();
			mparticipantsChangedMessage.setTarget(mParticipantHandler);
			mparticipantsChangedMessage.setData(mPartipantChangedBundle);
			mparticipantsChangedMessage.what = ChitVideo.CHITVIDEO_PARTICIPANTS_CHANGED;
			mparticipantsChangedMessage.sendToTarget();
		}
	}

	native int enableForceProxy(boolean b);

	/**
	 * Builds one message with what set to the event and key_error_code set to err, then adjusts
	 * key_info or what per event before posting. Unlike the other callbacks, it passes err through
	 * instead of the OK code.
	 */
	void OutEventCallBack(int event, int cause, int err) {
		Log.e(TAG,"OutEventCallBack called, event is: " + event);
		android.os.Bundle b = new android.os.Bundle();
		b.putString("key_info", "");
		b.putInt("key_error_code", err);
		android.os.Message msg = android.os.Message.obtain();
		msg.setData(b);
		msg.what = event;

		// Incoming calls only add a log line; key_info stays empty.
		if(event == ChitVideo.CHITVIDEO_INCOMING_CALL){
			Log.e(TAG,"CHITVIDEO_INCOMING_CALL received.");

		}else if(event == ChitVideo.CHITVIDEO_SIGNED_OUT){
			// Signed-out events carry the cause as text, for example cause 7 gives "7".
			b.putString("key_info", String.valueOf(cause));
		}else if(event == ChitVideo.CHITVIDEO_DIRECT_CALL_RESPONSE){
			// what already equals this code here; key_info becomes err as text.
			msg.what = ChitVideo.CHITVIDEO_DIRECT_CALL_RESPONSE;
			b.putString("key_info", String.valueOf(err));
		}else if(event == 3000){
			if(cause == 0 && err == ChitVideo.CHITVIDEO_USER_FAILED_DIRECT_CALL){
				msg.what = ChitVideo.CHITVIDEO_DIRECT_CALL_RESPONSE;
				b.putString("key_info", String.valueOf(err));
			}else if(cause == 0 && err == ChitVideo.CHITVIDEO_USER_NOT_ONLINE){
				msg.what = ChitVideo.CHITVIDEO_DIRECT_CALL_RESPONSE;
				b.putString("key_info", String.valueOf(err));
			}else if(err != 1000){
				msg.what = ChitVideo.CHITVIDEO_DIRECT_CALL_RESPONSE;
				b.putString("key_info", String.valueOf(ChitVideo.CHITVIDEO_USER_FAILED_DIRECT_CALL));
			}
		}


		 // The handler is looked up only after the message is built; with no handler registered,
		 // the message is never sent.
		 android.os.Handler	handler = ChitVideo.getInstance().getHandler();
		 if (handler != null) {
			 msg.setTarget(handler);
			 msg.sendToTarget();
		 }
	}

	native boolean setLogLevel(String level);

	native void LmiAndroidJniSetLog(boolean bLog);

	/**
	 * Null or empty log text returns before any logging or posting.
	 */
	void OnLogEventCallBack(String logMsg) {
		if (TextUtils.isEmpty(logMsg))
			return;
		Log.i(TAG,"WEVIDEO_LOG received: " + logMsg);
		android.os.Handler mLogHandler = ChitVideo.getInstance().getHandler();
		if (mLogHandler != null) {
			Bundle mLogBundle = new Bundle();
			mLogBundle.putString("key_info", logMsg);
			mLogBundle.putInt("key_error_code", ChitVideo.CHITVIDEO_ERROR_OK);
			android.os.Message logMessage = android.os.Message.obtain();
			logMessage.setTarget(mLogHandler);
			logMessage.setData(mLogBundle);
			logMessage.what = ChitVideo.CHITVIDEO_LOG;
			logMessage.sendToTarget();
		}
	}

	native void DisableAutoLogin();

	native void setProxy(int auth, String address, String port, int modeAddressList);

	native void setPixelDensity(double pixel);

	native void setParticipantsLimit(int limit);

	native boolean isParticipantDockVisible();

	native void toggleVideoDock();

	native boolean isApplicationDockVisible();

	native void toggleApplicationDock();

    native void sendFrame(byte[] data, int numBytes, int format, int rotation, int connector_type);
}
