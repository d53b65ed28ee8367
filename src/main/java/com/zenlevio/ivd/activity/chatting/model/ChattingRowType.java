/*
 * Lists the row kinds; each row returns its ordinal from getChatViewType, so reordering the
 * constants changes the view type numbers.
 */
package com.zenlevio.ivd.activity.chatting.model;

/**
 * 聊天行的类型；序号即列表的 view type
 */
public enum ChattingRowType {
	Expert_ROW_RECEIVED,
	Expert_ROW_TRANSMIT,
	SERVICE_ROW_RECEIVED,
	TEXT_ROW_RECEIVED,
	TEXT_ROW_TRANSMIT,
	SYSTEM_ROW
}
