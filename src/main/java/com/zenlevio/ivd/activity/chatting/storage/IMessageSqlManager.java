/*
 * Keeps chat messages and session names in a SQLite database opened lazily from the app Context.
 * Each write stamps the current user as owner and each read filters by it, so users on one device
 * see only their own messages. Each inserted message carries a read flag decided at insert time,
 * and setIMessageRead, getUnreadCount and queryConversations all work from that flag.
 * packageMessage turns rows back into text ECMessages and relies on the stored enum ordinals.
 */
package com.zenlevio.ivd.activity.chatting.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.chatting.common.utils.ECPreferenceSettings;
import com.zenlevio.ivd.activity.chatting.common.utils.ECPreferences;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.base.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息存储（应用的 SQLite）。每条消息属于存入时登录的用户（owner），按联系人（sid）成会话。
 */
public class IMessageSqlManager {

	/** 会话游标的列：联系人ID、名称、最后一条消息的正文、userData、时间、未读数 */
	public static final String COLUMN_SESSION_ID = "sid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_USER_DATA = "userData";
	public static final String COLUMN_TIME = "serverTime";
	public static final String COLUMN_UNREAD = "unread";

	private static final String TABLE_MESSAGE = "im_message";
	/**
	 * One name per owner and session, set by saveContact.
	 */
	private static final String TABLE_CONTACT = "im_contact";

	/**
	 * Created once under the lock in getDb and kept for the life of the process.
	 */
	private static DBHelper sHelper;

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// The database file name and schema version 1.
			super(context, "ecchat.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// box and state hold enum ordinals, and isRead is 0 or 1.
			db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, owner TEXT, "
					+ "sid TEXT, sender TEXT, receiver TEXT, nickname TEXT, text TEXT, userData TEXT, box INTEGER, "
					+ "state INTEGER, serverTime INTEGER, isRead INTEGER)");
			// The composite key lets each user store one name per session.
			db.execSQL("CREATE TABLE " + TABLE_CONTACT + " (owner TEXT, sid TEXT, name TEXT, PRIMARY KEY (owner, sid))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase getDb() {
		if (sHelper == null) {
			sHelper = new DBHelper(CCPAppManager.getContext());
		}
		// Called on every access; SQLiteOpenHelper caches the open database after the first call.
		return sHelper.getWritableDatabase();
	}

	private static String owner() {
		// Every query below filters by this id, so switching users changes which rows are visible.
		return MyApplication.getInstance().getCurrentUserId();
	}

	/**
	 * 存入一条消息
	 * @param boxType 0 发出，1 收到（ECMessage.Direction 的序号）；收到的消息在其会话正打开时记为已读
	 */
	public static long insertIMessage(ECMessage msg, int boxType) {
		ContentValues values = new ContentValues();
		values.put("msgid", msg.getMsgId());
		values.put("owner", owner());
		values.put("sid", msg.getSessionId());
		values.put("sender", msg.getFrom());
		values.put("receiver", msg.getTo());
		values.put("nickname", msg.getNickName());
		// Only text bodies are stored; a null body becomes an empty string.
		ECTextMessageBody body = (ECTextMessageBody) msg.getBody();
		values.put("text", body != null ? body.getMessage() : "");
		values.put("userData", msg.getUserData());
		values.put("box", boxType);
		values.put("state", msg.getMsgStatus().ordinal());
		values.put("serverTime", msg.getMsgTime());
		// Sent messages are marked read at once; a received one is marked read only if its session
		// matches the contact saved as open. For example, with "A" saved, a message in session "A"
		// stores 1 and one in "B" stores 0.
		boolean read = boxType == ECMessage.Direction.SEND.ordinal()
				|| ECPreferences.getString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID).equals(msg.getSessionId());
		values.put("isRead", read ? 1 : 0);
		// Returns the new row id, or -1 if the insert fails.
		return getDb().insert(TABLE_MESSAGE, null, values);
	}

	/**
	 * 当前用户与这些人的全部消息，按时间先后
	 */
	public static Cursor queryIMessageCursors(List<Person> persons) {
		StringBuilder in = new StringBuilder();
		String[] args = new String[persons.size() + 1];
		args[0] = owner();
		for (int i = 0; i < persons.size(); i++) {
			// Builds one placeholder per person; for three people the clause is IN (?,?,?) with
			// the args owner, id1, id2, id3.
			in.append(i == 0 ? "?" : ",?");
			args[i + 1] = persons.get(i).getId();
		}
		// Ordering by _id after serverTime keeps messages with equal times in insertion order; the
		// caller must close the returned cursor.
		return getDb().rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE owner = ? AND sid IN (" + in
				+ ") ORDER BY serverTime, _id", args);
	}

	/**
	 * 当前用户与 sessionId 的全部消息，按时间先后
	 */
	public static List<ECMessage> queryIMessageList(String sessionId) {
		List<ECMessage> list = new ArrayList<ECMessage>();
		Cursor cursor = getDb().rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE owner = ? AND sid = ? ORDER BY serverTime, _id",
				new String[] { owner(), sessionId });
		while (cursor.moveToNext()) {
			list.add(packageMessage(cursor));
		}
		// Closed here because the rows are already copied into ECMessage objects.
		cursor.close();
		return list;
	}

	/**
	 * 游标当前行的消息
	 */
	public static ECMessage packageMessage(Cursor cursor) {
		// Every row becomes a TXT message, since only text bodies are stored.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
		msg.setSessionId(cursor.getString(cursor.getColumnIndex("sid")));
		msg.setFrom(cursor.getString(cursor.getColumnIndex("sender")));
		msg.setTo(cursor.getString(cursor.getColumnIndex("receiver")));
		msg.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
		msg.setBody(new ECTextMessageBody(cursor.getString(cursor.getColumnIndex("text"))));
		msg.setUserData(cursor.getString(cursor.getColumnIndex("userData")));
		// The stored ordinals index the SDK enums, so they map back correctly only while those
		// enums keep their order.
		msg.setDirection(ECMessage.Direction.values()[cursor.getInt(cursor.getColumnIndex("box"))]);
		msg.setMsgStatus(ECMessage.MessageStatus.values()[cursor.getInt(cursor.getColumnIndex("state"))]);
		msg.setMsgTime(cursor.getLong(cursor.getColumnIndex("serverTime")));
		return msg;
	}

	public static void updateIMessageState(String msgId, ECMessage.MessageStatus status) {
		ContentValues values = new ContentValues();
		values.put("state", status.ordinal());
		// Matches by msgId within the current user only; when nothing matches, the table is left
		// unchanged.
		getDb().update(TABLE_MESSAGE, values, "owner = ? AND msgid = ?", new String[] { owner(), msgId });
	}

	/**
	 * 把与 sessionId 的会话全部记为已读
	 */
	public static void setIMessageRead(String sessionId) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// The isRead = 0 condition skips rows that are already read.
		getDb().update(TABLE_MESSAGE, values, "owner = ? AND sid = ? AND isRead = 0", new String[] { owner(), sessionId });
	}

	/**
	 * 当前用户的未读消息总数
	 */
	public static int getUnreadCount() {
		Cursor cursor = getDb().rawQuery("SELECT count(*) FROM " + TABLE_MESSAGE + " WHERE owner = ? AND isRead = 0",
				new String[] { owner() });
		// count(*) always yields one row, so moveToFirst succeeds even when nothing is unread.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 记下会话的名称（聊天界面打开时的联系人名称）
	 */
	public static void saveContact(String sessionId, String name) {
		ContentValues values = new ContentValues();
		values.put("owner", owner());
		values.put("sid", sessionId);
		values.put("name", name);
		// CONFLICT_REPLACE overwrites an earlier name for the same owner and session.
		getDb().insertWithOnConflict(TABLE_CONTACT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 当前用户的会话，最新的在前：每个联系人一行，列见 COLUMN_*。
	 * 名称取记下的会话名称，否则对方最近的昵称，否则联系人ID。
	 */
	public static Cursor queryConversations() {
		// For each session, the outer row kept is the one whose _id equals the latest by
		// serverTime and then _id, so exactly one row per sid survives. The name falls back from
		// the saved contact name to the latest non-null nickname in that session, then to the sid
		// itself, and unread counts the isRead = 0 rows of that session. For example, session "A"
		// with messages at times 5 and 9 yields one row holding the text of the time-9 message.
		return getDb().rawQuery("SELECT m.sid AS sid, COALESCE(c.name, (SELECT n.nickname FROM " + TABLE_MESSAGE
				+ " n WHERE n.owner = m.owner AND n.sid = m.sid AND n.nickname IS NOT NULL ORDER BY n._id DESC LIMIT 1), m.sid) AS name,"
				+ " m.text AS text, m.userData AS userData, m.serverTime AS serverTime, (SELECT count(*) FROM " + TABLE_MESSAGE
				+ " u WHERE u.owner = m.owner AND u.sid = m.sid AND u.isRead = 0) AS unread FROM " + TABLE_MESSAGE + " m LEFT JOIN "
				+ TABLE_CONTACT + " c ON c.owner = m.owner AND c.sid = m.sid WHERE m.owner = ? AND m._id = (SELECT x._id FROM "
				+ TABLE_MESSAGE + " x WHERE x.owner = m.owner AND x.sid = m.sid ORDER BY x.serverTime DESC, x._id DESC LIMIT 1)"
				+ " ORDER BY m.serverTime DESC", new String[] { owner() });
	}
}
