/* Robolectric shadow standing in for the native video engine that com.mibevo.provider.ChitProvider loads (its libraries don't exist
   here; robolectric.properties instruments com.mibevo.provider and names this shadow). It answers the natives ChitVideo calls and,
   on the main thread, raises the engine's Java callbacks: library started, signed in and out, call started, call ended. */
package stub.robolectric;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mibevo.provider.ChitProvider;
import com.mibevo.provider.ChitVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = ChitProvider.class, isInAndroidSdk = false)
public class ShadowChitProvider {

	@RealObject
	private ChitProvider mRealProvider;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mCallState = ChitVideo.CHITVIDEO_CALL_STATE_IDLE;
	private boolean mMicrophoneMuted;
	private boolean mSpeakerMuted;
	private boolean mCameraMuted;
	private boolean mParticipantDockVisible;
	private boolean mApplicationDockVisible;

	/** Calls one of ChitProvider's package-private callbacks later on the main thread, as the engine's thread would. */
	private void raise(final String callback, final ClassParameter<?>... args) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callInstanceMethod(mRealProvider, callback, args);
			}
		});
	}

	@Implementation
	protected long Construct(String portal, String key, String name, String displayName, String resourceId,
			Activity activity) {
		raise("libraryStartedCallback");
		return 1;
	}

	@Implementation
	protected void Dispose() {
		mCallState = ChitVideo.CHITVIDEO_CALL_STATE_IDLE;
		mMicrophoneMuted = false;
		mSpeakerMuted = false;
		mCameraMuted = false;
	}

	@Implementation
	protected void Login(String url, String name, String password) {
		raise("loginSuccessfulCallback");
	}

	@Implementation
	protected boolean LmiAndroidJniLogout() {
		raise("LoginOutSuccessful", ClassParameter.from(String.class, ""));
		return true;
	}

	@Implementation
	protected boolean LmiAndroidJniHandleGuestLink(String portal, String roomKey, String displayName, String pin,
			boolean autoStartCamera, boolean autoStartMicrophone, boolean autoStartSpeaker) {
		join();
		return true;
	}

	@Implementation
	protected void directCall(String key) {
		join();
	}

	/** Joining, then in the conference once the started callback has run. */
	private void join() {
		mCallState = ChitVideo.CHITVIDEO_CALL_STATE_JOINING;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallState = ChitVideo.CHITVIDEO_CALL_STATE_IN_CONFERENCE;
				ReflectionHelpers.callInstanceMethod(mRealProvider, "callStartedCallback");
			}
		});
	}

	/** Disconnecting, then idle once the ended callback has run. */
	private void end() {
		mCallState = ChitVideo.CHITVIDEO_CALL_STATE_DISCONNECTING;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallState = ChitVideo.CHITVIDEO_CALL_STATE_IDLE;
				ReflectionHelpers.callInstanceMethod(mRealProvider, "callEndedCallback");
			}
		});
	}

	@Implementation
	protected int getCallState() {
		return mCallState;
	}

	@Implementation
	protected boolean LmiAndroidJniLeave() {
		end();
		return true;
	}

	@Implementation
	protected void cancelConference() {
		if (mCallState != ChitVideo.CHITVIDEO_CALL_STATE_IDLE) {
			end();
		}
	}

	@Implementation
	protected boolean LmiAndroidJniMuteMicrophone(boolean mute) {
		mMicrophoneMuted = mute;
		return true;
	}

	@Implementation
	protected int GetMuteMicrophone() {
		return mMicrophoneMuted ? 1 : 0;
	}

	@Implementation
	protected boolean LmiAndroidJniMuteSpeaker(boolean mute) {
		mSpeakerMuted = mute;
		return true;
	}

	@Implementation
	protected int GetMuteSpeaker() {
		return mSpeakerMuted ? 1 : 0;
	}

	@Implementation
	protected void MuteCamera(boolean mute) {
		mCameraMuted = mute;
	}

	/** 1 while the camera is muted, as the microphone and speaker getters answer. */
	@Implementation
	protected int GetCameraStatus() {
		return mCameraMuted ? 1 : 0;
	}

	@Implementation
	protected boolean isParticipantDockVisible() {
		return mParticipantDockVisible;
	}

	@Implementation
	protected void toggleVideoDock() {
		mParticipantDockVisible = !mParticipantDockVisible;
	}

	@Implementation
	protected boolean isApplicationDockVisible() {
		return mApplicationDockVisible;
	}

	@Implementation
	protected void toggleApplicationDock() {
		mApplicationDockVisible = !mApplicationDockVisible;
	}
}
