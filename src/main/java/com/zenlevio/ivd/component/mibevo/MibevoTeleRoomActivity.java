/*
 * Nothing happens until the video engine reports that it has started. onCreate registers mHandler
 * with the engine and then initializes it. The started message leads to joinRoom, which reads the
 * room URL and name from the intent and joins. From then on, engine messages drive the screen. An
 * active conference starts the devices and updates the state text. A failed join shows a toast and
 * closes. An ended or cleared conference stops the devices and closes. onDestroy drops queued
 * messages, leaves any call still open, and then releases the helper and the engine, in that
 * order.
 */
package com.zenlevio.ivd.component.mibevo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevo.business.ConferenceHelper;
import com.mibevo.provider.ChitVideo;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

/**
 * The video consultation room. The video engine is started, then joins, under the caller's
 * display name, the room of the server's room URL (the portal is the URL's host, the room key its
 * "key"). The conference view shows the call; the microphone can be muted; leaving ends the call,
 * and the room closes when the engine reports the conference cleared.
 */
public class MibevoTeleRoomActivity extends TopActivity {
	/** 视频引擎的 CA 文件名 */
	private static final String CA_FILE = "ca-certificates.crt";
	private ConferenceHelper mConferenceHelper;
	private ChitVideo mChitVideo;
	private TextView mStateText;

	/**
	 * joinRoom reads the "roomUrl" and "name" extras back, so they must be put under these exact
	 * keys.
	 */
	public static void enterVideo(Context context, String roomUrl, String name) {
		Intent intent = new Intent(context, MibevoTeleRoomActivity.class);
		intent.putExtra("roomUrl", roomUrl);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * This handler receives the engine's events once setHandler has been called. Message codes
	 * other than the five listed cases are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChitVideo.CHITVIDEO_LOGIC_STARTED:
				joinRoom();
				break;
			case ChitVideo.CHITVIDEO_CONFERENCE_ACTIVE:
				mConferenceHelper.startDevices();
				mStateText.setText("会诊中");
				break;
			case ChitVideo.CHITVIDEO_JOIN_FAILED:
				showToast("进入会诊室失败，请重试！");
				finish();
				break;
			// An ended and a cleared conference are handled the same way. The devices are stopped
			// before finish, and onDestroy then calls stopDevices a second time.
			case ChitVideo.CHITVIDEO_CONFERENCE_ENDED:
			case ChitVideo.CHITVIDEO_CONFERENCE_CLEARED:
				mConferenceHelper.stopDevices();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mibevo_tele_room_activity);
		initTopbar("视频会诊");
		mStateText = (TextView) findViewById(R.id.tele_room_state);
		mChitVideo = ChitVideo.getInstance();

		mConferenceHelper = new ConferenceHelper();
		mConferenceHelper.initial(this);
		// If the conference view cannot be put in place, the error is only logged. The activity
		// stays open and joins anyway.
		try {
			mConferenceHelper.replaceWithConferenceView(R.id.tele_room_video);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.tele_room_mute).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The engine is told to mute when the status reads 0. The label is then set from
				// the status read again after the call, so it follows the engine's state rather
				// than a local flag.
				mChitVideo.muteMicrophone(mChitVideo.getMicrophoneStatus() == 0);
				((Button) v).setText(mChitVideo.getMicrophoneStatus() == 0 ? "静音" : "取消静音");
			}
		});
		findViewById(R.id.tele_room_leave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no call there is nothing to leave, so the activity closes at once.
				// Otherwise it waits for the handler's ended or cleared message to close.
				if (mChitVideo.getCallState() == ChitVideo.CHITVIDEO_CALL_STATE_IDLE) {
					finish();
				} else {
					mStateText.setText("正在退出...");
					mChitVideo.leaveConference();
				}
			}
		});

		// The handler is registered before initialize so it is already in place for the started
		// message that triggers joinRoom.
		mChitVideo.setHandler(mHandler);
		// 引擎启动后（CHITVIDEO_LOGIC_STARTED）再进入会诊室
		if (!mChitVideo.initialize(CA_FILE, this, null)) {
			// If initialization fails, the started message is never awaited, so the room closes
			// here.
			showToast("视频组件初始化失败！");
			finish();
		}
	}

	/**
	 * 以服务器给的会诊室地址进入：门户为其主机，房间号为其 key 参数
	 */
	private void joinRoom() {
		// Appending "" turns a missing extra into the text "null", so Uri.parse never gets null.
		// Such a URI has no authority, which gives an empty portal and a null key.
		Uri uri = Uri.parse(getIntent().getStringExtra("roomUrl") + "");
		String portal = uri.getAuthority() == null ? "" : uri.getScheme() + "://" + uri.getAuthority();
		int result = mChitVideo.joinConference(portal, uri.getQueryParameter("key"), getIntent().getStringExtra("name"), "",
				false, false, false);
		// An empty portal or an empty key counts as the room not being open yet. Any other result
		// that is not OK counts as a failed join. In both cases the activity closes; an OK result
		// waits for the handler's messages.
		if (result == ChitVideo.CHITVIDEO_CALL_STATE_EMPTY_PORTAL || result == ChitVideo.CHITVIDEO_CALL_STATE_EMPTY_ROOMKEY) {
			showToast("会诊室尚未开放！");
			finish();
		} else if (result != ChitVideo.CHITVIDEO_ERROR_OK) {
			showToast("进入会诊室失败，请重试！");
			finish();
		}
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mConferenceHelper.onResume();
	}

	@Override
	protected void onPause() {
		mConferenceHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops every queued engine message so that no handler case, such as finish or
		// stopDevices, runs against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		// Leaves the call only when one is still open, for instance when the activity is closed
		// without the leave button. Then the devices, the helper and the engine are released, in
		// that order.
		if (mChitVideo.getCallState() != ChitVideo.CHITVIDEO_CALL_STATE_IDLE) {
			mChitVideo.leaveConference();
		}
		mConferenceHelper.stopDevices();
		mConferenceHelper.onDestroy();
		mChitVideo.unInitialize();
		super.onDestroy();
	}
}
