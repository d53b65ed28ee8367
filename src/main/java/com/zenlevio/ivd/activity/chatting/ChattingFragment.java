/*
 * Shows and sends the text chat with the contact named in the host activity's intent. While
 * resumed, the fragment registers itself as the message callback and stores the contact id in
 * preferences; it clears both on pause. onMessageChanged then reloads only when the change
 * concerns this contact. Each reload marks the conversation as read, loads its stored messages
 * into the adapter, and scrolls to the last one.
 */
package com.zenlevio.ivd.activity.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.common.utils.ECPreferenceSettings;
import com.zenlevio.ivd.activity.chatting.common.utils.ECPreferences;
import com.zenlevio.ivd.activity.chatting.storage.IMessageSqlManager;
import com.zenlevio.ivd.android.ShareConfig;

import java.io.InvalidClassException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天内容：已存的消息、输入框与发送；前台时收到的新消息即时显示并记为已读
 */
public class ChattingFragment extends Fragment implements IMChattingHelper.OnMessageReportCallback {

	private String mRecipients;
	private String mChattingType;
	private ListView mListView;
	private EditText mEditText;
	private ChattingListAdapter mChattingAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chatting_fragment, container, false);
		Intent intent = getActivity().getIntent();
		mRecipients = intent.getStringExtra(ChattingActivity.RECIPIENTS);
		mChattingType = intent.getStringExtra(ChattingActivity.CHATTING_TYPE);
		String contactName = intent.getStringExtra(ChattingActivity.CONTACT_USER);
		// The id-to-name mapping is saved only when a non-empty name came with the intent.
		if (contactName != null && contactName.length() > 0) {
			IMessageSqlManager.saveContact(mRecipients, contactName);
		}
		mListView = (ListView) view.findViewById(R.id.chatting_history_lv);
		mEditText = (EditText) view.findViewById(R.id.chatting_content_et);
		mChattingAdapter = new ChattingListAdapter(getActivity());
		mListView.setAdapter(mChattingAdapter);
		view.findViewById(R.id.chatting_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored id records which conversation is on screen; onPause resets it to empty.
		saveChattingContactId(mRecipients);
		// Cleared to null in onPause, so this fragment receives no updates while it is in the
		// background.
		IMChattingHelper.setOnMessageReportCallback(this);
		// Reloads on every resume, which also picks up messages that arrived while paused.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveChattingContactId("");
		IMChattingHelper.setOnMessageReportCallback(null);
	}

	public ChattingListAdapter getChattingAdapter() {
		return mChattingAdapter;
	}

	@Override
	public void onMessageChanged(String sessionId) {
		// Changes to other conversations are ignored.
		if (mRecipients.equals(sessionId)) {
			refresh();
		}
	}

	private void sendText() {
		String text = mEditText.getText().toString().trim();
		// Input made only of whitespace trims to empty and is not sent.
		if (text.length() == 0) {
			return;
		}
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setTo(mRecipients);
		// The session id equals the recipient id, which is the key that onMessageChanged and
		// refresh use.
		msg.setSessionId(mRecipients);
		msg.setBody(new ECTextMessageBody(text));
		IMChattingHelper.sendECMessage(msg);
		mEditText.setText("");
		// 与客服的最近联系时间，快捷问诊据此决定是否沿用该客服
		if ("service".equals(mChattingType)) {
			// Stored as text with second precision in the yyyy-MM-dd HH:mm:ss pattern.
			ShareConfig.setConfig(getActivity(), "serviceLstDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	private void refresh() {
		IMessageSqlManager.setIMessageRead(mRecipients);
		mChattingAdapter.setData(IMessageSqlManager.queryIMessageList(mRecipients));
		// Selects the last position so the newest message is in view.
		mListView.setSelection(mChattingAdapter.getCount() - 1);
	}

	private void saveChattingContactId(String contactId) {
		try {
			ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, contactId, true);
		} catch (InvalidClassException e) {
			// A failed save is only logged, and the chat keeps working.
			e.printStackTrace();
		}
	}
}
