/* Stand-in for the Yuntongxun IM SDK's chat manager (the SDK is not served to these machines):
 * sends a text message through the IM part of the stand-in server. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.Map;
import java.util.UUID;

public class ECChatManager {

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);
	}

	ECChatManager() {
	}

	/**
	 * Gives the message its id at once and sends it in the background; the listener hears the
	 * result on the main looper, with the message's status set to SUCCESS or FAILED.
	 */
	public String sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		if (message.getMsgId() == null) {
			message.setMsgId(UUID.randomUUID().toString());
		}
		message.setFrom(ECDevice.sUserId);
		message.setMsgStatus(ECMessage.MessageStatus.SENDING);
		final Map<String, Object> params = ECDevice.auth(ECDevice.sUserId, ECDevice.sToken);
		params.put("msgId", message.getMsgId());
		params.put("to", message.getTo());
		params.put("userData", message.getUserData());
		params.put("text", ((ECTextMessageBody) message.getBody()).getMessage());
		ECDevice.sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ECError error = ECDevice.toError(ECDevice.post("send", params));
				ECDevice.postToMain(new Runnable() {
					@Override
					public void run() {
						message.setMsgStatus(error.errorCode == ECError.REQUEST_SUCCESS
								? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
						listener.onSendMessageComplete(error, message);
					}
				});
			}
		});
		return message.getMsgId();
	}
}
