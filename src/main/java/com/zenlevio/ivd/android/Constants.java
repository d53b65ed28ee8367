/*
 * Holds shared key strings and lookup tables. The USER_*, SERVICE_* and ONLINE names are keys in
 * the SharedPreferences file named SHARED_PREFERENCE_NAME, from which MyApplication reads the
 * current user id, real name, type and online flag. GESTURE_KEY is the key the gesture pattern is
 * stored under. The two maps turn order and payment status codes into display text.
 */
package com.zenlevio.ivd.android;

import java.util.HashMap;
import java.util.Map;

public class Constants {



    public static final String USERID = "userId";
    public static final String USER_KEY = "userKey";
    public static final String USER_APPTOKEN = "token";
    public static final String USER_MOBILE="userMobile";
    public static final String USER_CARDID="userCardId";
    public static final String USER_BIRTHDAY="userBirtyDay";
    /**
     * The value stored under this key is compared with Expert.class.getSimpleName() to decide
     * whether the current user is an expert.
     */
    public static final String USER_TYPE="type";
    /**
     * The key strings, not the constant names, must match what was written earlier: USER_NAME
     * reads the userfileNo entry and USER_REAL_NAME the userName entry.
     */
    public static final String USER_NAME = "userfileNo";
    public static final String USER_REAL_NAME = "userName";
    public static final String USER_PWD = "pwd";
    public static final String USER_SEX = "userSex";
    public static final String USER_NEW_MSG_NOTIFITY = "newMsgNotifity";
    public static final String USER_SOUND_MODEL = "soundModel";
    //新增健康服务标  示
    public static final String SERVICE_ID = "ServiceId";
    //新增健康服务名称
    public static final String SERVICE_NAME = "ServiceName";
    //最后一次更新健康服务的时间
    public static final String SERVICE_LAST_DATE = "serviceLstDate";
    //健康服务创建时间
    public static final String SERVICE_CREATE_DATE = "ServiceCreateDate";


    public static final String USER_CREATE_TIME="createTiem";

    /**
     * Read with getBoolean, so a missing entry counts as offline.
     */
    public static final String ONLINE = "online";

    //手势密码
    public static final String GESTURE_KEY = "gesture_key";

    public static final String SHARED_PREFERENCE_NAME = "MobileRemoteMedical-AWD";

	public static final String SEX_MAN_ID = "5afd98a5-640f-4aa8-9006-c396a5c3f5ac";
	public static final String SEX_WOMAN_ID = "7f134b6f-0e93-47c8-952b-6a283cb066d4";

	/**
	 * Filled once by the static block when the class loads. A status code not listed gives null
	 * from get, so callers need their own fallback text.
	 */
	public static final Map<String,String> orderStatusText = new HashMap<>();
	public static final Map<String,String> payStatusText = new HashMap<>();
	
	/*
	 * 订单状态及支付状态的显示文本
	 */
	static{
		orderStatusText.put("waitPay", "等待付款");
		orderStatusText.put("reserSuccess", "挂号成功");
		orderStatusText.put("reserFail", "挂号失败");
		orderStatusText.put("waitCon", "等待就诊");
		orderStatusText.put("endCon", "已就诊");
		orderStatusText.put("cancel", "已取消");
		
		payStatusText.put("yes", "已支付");
		payStatusText.put("no", "未支付");
		payStatusText.put("back", "已退款");
	}
	
	/*===============消息推送======================*/
	 public static final String APPID_MIPUSH = "YOUR_MIPUSH_APP_ID";
	    public static final String APPKEY_MIPUSH = "YOUR_MIPUSH_APP_KEY";
	public static final String APPID_WX = "";
    public static final String APPID_BUGLY = "YOUR_BUGLY_APP_ID";
}
