/*
 * Holds the process-wide Context that the chat storage, preferences, file paths, toasts and
 * broadcasts read, and builds the intents that open ChattingActivity. startChattingActionForTuWen
 * sends an expert card message through IMChattingHelper before it opens that expert's chat.
 */
package com.zenlevio.ivd.activity.chatting.comm;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zenlevio.ivd.activity.chatting.ChattingActivity;
import com.zenlevio.ivd.activity.chatting.IMChattingHelper;
import com.zenlevio.ivd.activity.chatting.MessageBodyType;
import com.zenlevio.ivd.entity.base.Expert;

/**
 * 应用级的聊天入口：全局 Context、图片缓存文件名、打开聊天界面
 */
public class CCPAppManager {

	/**
	 * Null until setContext runs, so setContext must be called before any code that uses
	 * getContext.
	 */
	private static Context mContext;

	/** 图片磁盘缓存的文件名：url 的 md5 */
	public static final FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 打开与 contactId 的聊天
	 * @param contactName 联系人名称，作标题，也是会话列表中的名字
	 * @param clearTop 关闭栈中已打开的聊天界面之上的界面
	 * @param type "service" 客服，"expert" 专家
	 */
	public static void startChattingAction(Context context, String contactId, String contactName, boolean clearTop, String type) {
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra(ChattingActivity.RECIPIENTS, contactId);
		intent.putExtra(ChattingActivity.CONTACT_USER, contactName);
		intent.putExtra(ChattingActivity.CHATTING_TYPE, type);
		if (clearTop) {
			// With CLEAR_TOP, a ChattingActivity already in the task is brought forward and the
			// activities above it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}

	/**
	 * 图文问诊：data 为页面传来的专家 JSON；向专家发出专家名片消息，再打开与专家的聊天
	 */
	public static void startChattingActionForTuWen(Context context, String data) {
		Expert expert = new Gson().fromJson(data, Expert.class);
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setTo(expert.getId());
		// Using the expert id as both recipient and session id lets the saved message show up in
		// the chat opened below.
		msg.setSessionId(expert.getId());
		msg.setBody(new ECTextMessageBody(""));
		// The body stays empty; the card travels in userData as the expert prefix followed by the
		// raw JSON, so readers split it at "//".
		msg.setUserData(MessageBodyType.expertMessage + data);
		IMChattingHelper.sendECMessage(msg);
		startChattingAction(context, expert.getId(), "图文问诊 : " + expert.getName(), true, "expert");
	}
}
