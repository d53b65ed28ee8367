/*
 * Keeps the local chat store and the open screens in step with the SDK. Outgoing messages go
 * through sendECMessage or resendECMessage, incoming ones arrive in onReceivedMessage, and send
 * results arrive in onSendMessageComplete. Each path writes to IMessageSqlManager first and then
 * calls notifyChanged.
 */
package com.zenlevio.ivd.activity.chatting;

import android.content.Intent;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.chatting.common.utils.LogUtil;
import com.zenlevio.ivd.activity.chatting.storage.IMessageSqlManager;

/**
 * 消息的收发：发出的和收到的消息都存入 IMessageSqlManager，再通知打开的聊天界面并广播
 * INTENT_ACTION_CHAT_MESSAGE（extra "sessionId"）。
 */
public class IMChattingHelper implements ECDevice.OnChatReceiveListener, ECChatManager.OnSendMessageListener {

	/** 某会话的消息有变化（收到、发出、发送结果） */
	public static final String INTENT_ACTION_CHAT_MESSAGE = "com.zenlevio.ivd.chatting.INTENT_ACTION_CHAT_MESSAGE";

	/**
	 * 聊天界面在前台时收到会话的变化
	 */
	public interface OnMessageReportCallback {
		void onMessageChanged(String sessionId);
	}

	/**
	 * Created lazily on first use; the same instance is passed to sendMessage as the listener, so
	 * send results reach onSendMessageComplete.
	 */
	private static IMChattingHelper sInstance;
	/**
	 * Holds one callback at a time: a new registration replaces the old one, and null removes it,
	 * after which only the broadcast goes out.
	 */
	private static OnMessageReportCallback sCallback;

	public static synchronized IMChattingHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

	public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
		sCallback = callback;
	}

	/**
	 * 只存入本地，不发送
	 */
	public static long saveECMessage(ECMessage msg) {
		// The direction's ordinal becomes the stored box value, which packageMessage turns back
		// into a Direction.
		return IMessageSqlManager.insertIMessage(msg, msg.getDirection().ordinal());
	}

	/**
	 * 发送消息：先以发送中存入，发送结果到达后更新状态
	 */
	public static void sendECMessage(ECMessage msg) {
		msg.setDirection(ECMessage.Direction.SEND);
		ECDevice.getECChatManager().sendMessage(msg, getInstance());
		// Saved after sendMessage, so the row takes the id and status the message carries once the
		// send is issued; the completion later updates that row by msgId.
		saveECMessage(msg);
		getInstance().notifyChanged(msg.getSessionId());
	}

	/**
	 * 重发一条发送失败的消息
	 */
	public static void resendECMessage(ECMessage msg) {
		ECDevice.getECChatManager().sendMessage(msg, getInstance());
		// No new row is added: the existing row, found by msgId, takes the message's current
		// status.
		IMessageSqlManager.updateIMessageState(msg.getMsgId(), msg.getMsgStatus());
		getInstance().notifyChanged(msg.getSessionId());
	}

	@Override
	public void onReceivedMessage(ECMessage msg) {
		LogUtil.d("[IMChattingHelper] received from " + msg.getFrom());
		saveECMessage(msg);
		notifyChanged(msg.getSessionId());
	}

	@Override
	public void onSendMessageComplete(ECError error, ECMessage message) {
		if (error.errorCode != ECError.REQUEST_SUCCESS) {
			// A failure is only logged; the stored state below still follows the message's own
			// status.
			LogUtil.w("[IMChattingHelper] send failed: " + error.errorCode + " " + error.errorMsg);
		}
		IMessageSqlManager.updateIMessageState(message.getMsgId(), message.getMsgStatus());
		notifyChanged(message.getSessionId());
	}

	private void notifyChanged(String sessionId) {
		if (sCallback != null) {
			sCallback.onMessageChanged(sessionId);
		}
		Intent intent = new Intent(INTENT_ACTION_CHAT_MESSAGE).putExtra("sessionId", sessionId);
		// Limiting the broadcast to this app's package keeps other apps from receiving it.
		intent.setPackage(CCPAppManager.getContext().getPackageName());
		CCPAppManager.getContext().sendBroadcast(intent);
	}
}
