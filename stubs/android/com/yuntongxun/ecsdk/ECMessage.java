/* Stand-in for the Yuntongxun IM SDK's message (the SDK is not served to these machines): one chat
 * message with its body, its ends, its direction, state and time. */
package com.yuntongxun.ecsdk;

public class ECMessage {

	public enum Type {
		TXT
	}

	public enum MessageStatus {
		SENDING, SUCCESS, FAILED
	}

	public enum Direction {
		SEND, RECEIVE
	}

	private Type type;
	private String msgId;
	private String from;
	private String to;
	private String sessionId;
	private String nickName;
	private String userData;
	private ECMessageBody body;
	private MessageStatus msgStatus = MessageStatus.SENDING;
	private Direction direction = Direction.SEND;
	private long msgTime;

	private ECMessage(Type type) {
		this.type = type;
	}

	/**
	 * A new message, stamped with the current time.
	 */
	public static ECMessage createECMessage(Type type) {
		ECMessage msg = new ECMessage(type);
		msg.msgTime = System.currentTimeMillis();
		return msg;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The sender's nick name, as the IM server delivers it.
	 */
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
