/*
 * Single shared SQLiteOpenHelper for the dictionary database named by DBManager.DB_NAME. It holds
 * the application context rather than an activity.
 */
package teacher.com.cn.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 字典数据库(teacher.db，首次启动时由DBManager从raw/teacher复制)
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, DBManager.DB_NAME, null, 1);
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			// synchronized so that two threads cannot each build a helper. The application context
			// keeps this long-lived object from holding an activity.
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 复制来的数据库已有这些表；未复制时建空表
		db.execSQL("CREATE TABLE IF NOT EXISTS Dic_City(cityId TEXT, supId TEXT, cityName TEXT, iGrade INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Dic_JobSort(supCode TEXT, sortId TEXT, sortName TEXT, iGrade INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Dic_Degree(id TEXT, degree TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Dic_Callings(id TEXT, PName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
