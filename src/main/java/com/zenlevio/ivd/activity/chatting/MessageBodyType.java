package com.zenlevio.ivd.activity.chatting;

/**
 * 消息 userData 的类型前缀；"//" 之后是内容
 */
public class MessageBodyType {

	/** 客服欢迎语，"//" 后为显示的文字 */
	public static final String serviceMessage = "msgType:ServiceMessage//";
	/** 转接客服，显示消息正文 */
	public static final String transferCustomServiceMessage = "msgType:TransferCustomService//";
	/** 新客服接入，显示消息正文 */
	public static final String newCustomServiceMessage = "msgType:NewCustomService//";
	/** 专家名片，"//" 后为专家 JSON */
	public static final String expertMessage = "msgType:Expert//";
	/** 客服不在线的提示 */
	public static final String serviceOnLine = "msgType:ServiceOnLine";
}
