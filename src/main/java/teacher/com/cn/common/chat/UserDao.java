/*
 * Stores chat contacts in the SQLite database chat_contacts.db, in a users table keyed by
 * username. Each call opens the database through DbHelper and closes it before returning.
 */
package teacher.com.cn.common.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人存储：保存在本地数据库的联系人表中
 */
public class UserDao {

	private static final String DB_NAME = "chat_contacts.db";
	private static final String TABLE_NAME = "users";
	private static final String COLUMN_NAME_ID = "username";
	private static final String COLUMN_NAME_NICK = "nick";
	private static final String COLUMN_NAME_HEADER = "header";

	private DbHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * 保存联系人列表（同名联系人被覆盖）
	 */
	public void saveContactList(List<User> contactList) {
		// All rows are written in one transaction. An exception before setTransactionSuccessful
		// rolls back every row of this call.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// replace acts as INSERT OR REPLACE on the username key, so an existing contact is
				// overwritten. Rows not in the list are left untouched.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 读取联系人列表，以用户名为键
	 */
	public Map<String, User> getContactList() {
		// Keyed by username. The primary key makes duplicate usernames impossible here.
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
			user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		db.close();
		return users;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			// Schema version 1. onUpgrade does nothing, so any version change would need migration
			// code there.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The username primary key is what makes replace overwrite rather than duplicate.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
