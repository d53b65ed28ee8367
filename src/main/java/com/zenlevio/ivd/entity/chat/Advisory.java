/*
 * Holds one IM chat message record as plain data: its owning Inquiry, a serial number, message
 * type, rich-content flag, body text, URL, path and send time, all read and written through
 * getters and setters with no checks.
 */
package com.zenlevio.ivd.entity.chat;

import com.lornenia.entity.BaseEntity;

import java.util.Date;

/**
 * IM聊天流水
 * 
 *
 */
public class Advisory extends BaseEntity{

	private Inquiry inquiry;
	/**
	 * Serial number of the message; as a primitive int it reads 0 until set.
	 */
	private int serial;
	//消息类型
	private String msgType;
	//是否图文
	private String isRich;

	private String content;
	private String url;
	private String path;
	/**
	 * Send time is kept as a java.util.Date object, unlike the text dates used by the booking
	 * entities.
	 */
	private Date sendDate;

	public Inquiry getInquiry() {
		return inquiry;
	}
	public void setInquiry(Inquiry inquiry) {
		this.inquiry = inquiry;
	}
	public int getSerial() {
		return serial;
	}
	public void setSerial(int serial) {
		this.serial = serial;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getIsRich() {
		return isRich;
	}

	public void setIsRich(String isRich) {
		this.isRich = isRich;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Date getSendDate() {
		return sendDate;
	}
	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
}
