/*
 * Reads and rewrites the dictionary tables Dic_City, Dic_JobSort, Dic_Degree and Dic_Callings
 * through the shared DBOpenHelper. Each list query turns cursor rows into entity objects and
 * returns null, not an empty list, when no row matches; the single-value lookups return null or an
 * empty string. Each save method deletes all rows of its table and then inserts the new list
 * inside one transaction. For jobs and cities, a post-save check that still finds no usable rows
 * deletes teacher.db and has DBManager copy the bundled database back in.
 */
package teacher.com.cn.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.user.entity.CallingEntity;
import teacher.com.cn.user.entity.CityEntity;
import teacher.com.cn.user.entity.PostEntity;

public class DatabaseService {

    /**
     * Obtained from DBOpenHelper.getInstance, so every DatabaseService uses the same helper and
     * database connection.
     */
    private DBOpenHelper dbOpenHelper;
    Context context;

    public DatabaseService(Context context) {
        super();
        dbOpenHelper = DBOpenHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Drops the table with its schema, unlike DeleteTable, which keeps the table and removes only
     * its rows.
     */
    public void dropTable(String taleName) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    public void DeleteTable(String tableName) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * 通过城市id查找城市名称
     */
    public String searchCityName(String CityId) {
        String Cityname = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        db = dbOpenHelper.getReadableDatabase();
        // Exact match on cityId; only the first row is read, and null is returned when none
        // matches.
        cursor = db.query("Dic_City", new String[]{"cityName"}, "cityId=?", new String[]{CityId},
                null, null, null);
        if (cursor.moveToNext()) {
            Cityname = cursor.getString(cursor.getColumnIndexOrThrow("cityName"));
        }
        cursor.close();
        return Cityname;
    }

    /**
     * 通过城市名称查找城市id
     */
    public String searchCityselfid(String Cityname) {
        String cityId = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        db = dbOpenHelper.getReadableDatabase();
        // The name is wrapped in % wildcards, so any city whose name contains the text matches;
        // with several matches, the cursor's first row wins.
        cursor = db.query("Dic_City", new String[]{"cityId"}, "cityName like ?",
                new String[]{"%" + Cityname + "%"}, null, null, null);
        if (cursor.moveToNext()) {
            cityId = cursor.getString(cursor.getColumnIndexOrThrow("cityId"));
        }
        cursor.close();
        return cityId;
    }

    public ArrayList<CityEntity> getInfoList() {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_City", null,
                "supId=?", new String[]{"0"}, null, null, null);
        ArrayList<CityEntity> localArrayList = null;
        if (localCursor.moveToFirst()) {
            localArrayList = new ArrayList<CityEntity>();
            do {
                CityEntity cityEntity = new CityEntity();
                cityEntity.setCityId(localCursor.getString(localCursor.getColumnIndex("cityId")));
                cityEntity.setCityName(localCursor.getString(localCursor.getColumnIndex("cityName")));
                cityEntity.setSupId(localCursor.getString(localCursor.getColumnIndex("supId")));
                cityEntity.setGrade(localCursor.getInt(localCursor.getColumnIndex("iGrade")));

                // Rows whose cityId is 3300, 3400, 3500 or 3600 are read but left out of the
                // result.
                if (!"3300".equals(cityEntity.getCityId()) && !"3400".equals(cityEntity.getCityId())
                        && !"3500".equals(cityEntity.getCityId()) && !"3600".equals(cityEntity.getCityId()))
                    localArrayList.add(cityEntity);

            } while (localCursor.moveToNext());
        }
        localCursor.close();
        // Null when the query returns no rows; a result of only excluded ids gives an empty,
        // non-null list.
        return localArrayList;
    }

    public ArrayList<CityEntity> getInfoList2(String supId) {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_City", null,
                "supId=?", new String[]{supId}, null, null, null);
        ArrayList<CityEntity> localArrayList = null;
        if (localCursor.moveToFirst()) {
            localArrayList = new ArrayList<CityEntity>();
            do {
                CityEntity cityEntity = new CityEntity();
                cityEntity.setCityId(localCursor.getString(localCursor.getColumnIndex("cityId")));
                cityEntity.setCityName(localCursor.getString(localCursor.getColumnIndex("cityName")));
                cityEntity.setSupId(localCursor.getString(localCursor.getColumnIndex("supId")));
                cityEntity.setGrade(localCursor.getInt(localCursor.getColumnIndex("iGrade")));
                localArrayList.add(cityEntity);
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return localArrayList;
    }

    /**
     * 根据城市名获取城市ID
     */
    public CityEntity getInfoList3(String cityName) {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_City", null,
                "cityName=?", new String[]{cityName}, null, null, null);
        CityEntity cityEntity = null;
        if (localCursor.moveToFirst()) {
            cityEntity = new CityEntity();
            cityEntity.setCityId(localCursor.getString(localCursor.getColumnIndex("cityId")));
            cityEntity.setCityName(localCursor.getString(localCursor.getColumnIndex("cityName")));
            cityEntity.setSupId(localCursor.getString(localCursor.getColumnIndex("supId")));
            cityEntity.setGrade(localCursor.getInt(localCursor.getColumnIndex("iGrade")));

        }
        localCursor.close();
        return cityEntity;
    }

    /**
     * 获得所有职业大类
     */
    public ArrayList<PostEntity> getFatherJobList() {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_JobSort", null,
                "supCode=?", new String[]{""}, null, null, null);
        ArrayList<PostEntity> localArrayList = null;
        if (localCursor.moveToFirst()) {
            localArrayList = new ArrayList<PostEntity>();
            do {
                PostEntity pb = new PostEntity();
                pb.setSortId(localCursor.getString(localCursor.getColumnIndex("sortId")));
                pb.setSuperCode(localCursor.getString(localCursor.getColumnIndex("supCode")));
                pb.setSortName(localCursor.getString(localCursor.getColumnIndex("sortName")));
                pb.setiGrade(localCursor.getInt(localCursor.getColumnIndex("iGrade")));
                localArrayList.add(pb);
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return localArrayList;
    }

    /**
     * 获得所有职业小类（根据父类的id）
     */
    @SuppressWarnings("resource")
    public ArrayList<PostEntity> getChildJobList(String superCode) {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_JobSort", null,
                "supCode=?", new String[]{superCode}, null, null, null);
        // Null when the parent has no children, so callers must check before iterating.
        ArrayList<PostEntity> localArrayList = null;
        if (localCursor.moveToFirst()) {
            localArrayList = new ArrayList<PostEntity>();
            do {
                PostEntity pb = new PostEntity();
                pb.setSortId(localCursor.getString(localCursor.getColumnIndex("sortId")));
                pb.setSuperCode(localCursor.getString(localCursor.getColumnIndex("supCode")));
                pb.setSortName(localCursor.getString(localCursor.getColumnIndex("sortName")));
                pb.setiGrade(localCursor.getInt(localCursor.getColumnIndex("iGrade")));
                localArrayList.add(pb);
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return localArrayList;
    }

    /**
     * 获得所有职业小类（根据父类的id），列表首项为父类本身
     */
    @SuppressWarnings("resource")
    public ArrayList<PostEntity> getChildJobListNew(String sortName, String superCode) {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_JobSort", null,
                "supCode=?", new String[]{superCode}, null, null, null);
        // Never null: the list always starts with a synthetic parent entry with grade 1 and super
        // code "0", built from the arguments, followed by any child rows.
        ArrayList<PostEntity> localArrayList = new ArrayList<PostEntity>();

        PostEntity firstpb = new PostEntity();
        firstpb.setiGrade(1);
        firstpb.setSortId(superCode);
        firstpb.setSortName(sortName);
        firstpb.setSuperCode("0");
        localArrayList.add(firstpb);

        if (localCursor.moveToFirst()) {
            do {
                PostEntity pb = new PostEntity();
                pb.setSortId(localCursor.getString(localCursor.getColumnIndex("sortId")));
                pb.setSuperCode(localCursor.getString(localCursor.getColumnIndex("supCode")));
                pb.setSortName(localCursor.getString(localCursor.getColumnIndex("sortName")));
                pb.setiGrade(localCursor.getInt(localCursor.getColumnIndex("iGrade")));
                localArrayList.add(pb);
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return localArrayList;
    }

    public void savePos(List<PostEntity> posts) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // The delete runs outside the transaction below, so it takes effect even if a later insert
        // throws and the inserts are rolled back.
        db.delete("Dic_JobSort", null, null);
        String sql = "insert into " + "Dic_JobSort"
                + "(supCode,sortId,sortName,iGrade) values(?,?,?,?)";
        // One compiled statement is rebound and run for each entity; bindString throws on a null
        // field, which ends the loop and rolls back the inserts.
        SQLiteStatement stat = db.compileStatement(sql);

        db.beginTransaction();
        try {
            for (PostEntity pos : posts) {
                stat.bindString(1, pos.getSuperCode());
                stat.bindString(2, pos.getSortId());
                stat.bindString(3, pos.getSortName());
                stat.bindLong(4, pos.getiGrade());
                stat.executeInsert();
            }
            // Marking success before endTransaction commits all inserts together; without it,
            // endTransaction would roll them back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        try {
            // When no top-level job row exists after the save, for example with an empty input
            // list, the database file is deleted and DBManager copies the bundled version back.
            if (!judgePostDataAvailability()) {
                context.deleteDatabase(DBManager.DB_NAME);
                DBManager dbHelper = new DBManager(context);
                dbHelper.openDatabase();
                dbHelper.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCity(List<CityEntity> citys) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // As in savePos, the delete commits on its own before the insert transaction starts.
        db.delete("Dic_City", null, null);
        String sql = "insert into " + "Dic_City"
                + "(cityId,supId,cityName,iGrade) values(?,?,?,?)";
        SQLiteStatement stat = db.compileStatement(sql);

        db.beginTransaction();
        try {
            for (CityEntity cis : citys) {
                stat.bindString(1, cis.getCityId());
                stat.bindString(2, cis.getSupId());
                stat.bindString(3, cis.getCityName());
                stat.bindLong(4, cis.getGrade());
                stat.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        try {
            // Availability is judged by getInfoList, so a save holding only top-level rows with
            // the four excluded ids, or no top-level rows at all, also triggers the reset to the
            // bundled file.
            if (!judgeCityDataAvailability()) {
                context.deleteDatabase(DBManager.DB_NAME);
                DBManager dbHelper = new DBManager(context);
                dbHelper.openDatabase();
                dbHelper.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新学历数据库
     */
    public void saveDegree(List<PostEntity> posts) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Only the id and name of each PostEntity are stored; the degree table has no code or
        // grade columns.
        db.delete("Dic_Degree", null, null);
        String sql = "insert into " + "Dic_Degree"
                + "(id,degree) values(?,?)";
        SQLiteStatement stat = db.compileStatement(sql);
        // Inserts share one transaction; without setTransactionSuccessful they would all be rolled
        // back.
        db.beginTransaction();
        try {
            for (PostEntity pos : posts) {
                stat.bindString(1, pos.getSortId());
                stat.bindString(2, pos.getSortName());
                stat.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获得所有学历
     */
    public ArrayList<PostEntity> getDegreeList() {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_Degree", null, null, null,
                null, null, null);
        // Reads every degree row in table order; null when the table is empty.
        ArrayList<PostEntity> localArrayList = null;
        if (localCursor.moveToFirst()) {
            localArrayList = new ArrayList<PostEntity>();
            do {
                PostEntity cityEntity = new PostEntity();
                cityEntity.setSortId(localCursor.getString(localCursor.getColumnIndex("id")));
                cityEntity.setSortName(localCursor.getString(localCursor.getColumnIndex("degree")));
                localArrayList.add(cityEntity);
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return localArrayList;
    }

    /**
     * 更新职称数据库
     */
    public void saveCalling(List<CallingEntity> callings) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Same full-replace pattern as saveDegree: rows are deleted first, then the new list is
        // inserted in a transaction.
        db.delete("Dic_Callings", null, null);
        String sql = "insert into " + "Dic_Callings"
                + "(id,PName) values(?,?)";
        SQLiteStatement stat = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (CallingEntity pos : callings) {
                stat.bindString(1, pos.getId());
                stat.bindString(2, pos.getPName());
                stat.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获得所有职称
     */
    public ArrayList<CallingEntity> getCallingList() {
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_Callings", null, null, null,
                null, null, null);
        ArrayList<CallingEntity> localArrayList = null;
        if (localCursor.moveToFirst()) {
            localArrayList = new ArrayList<CallingEntity>();
            do {
                CallingEntity callingEntity = new CallingEntity();
                callingEntity.setId(localCursor.getString(localCursor.getColumnIndex("id")));
                callingEntity.setPName(localCursor.getString(localCursor.getColumnIndex("PName")));
                localArrayList.add(callingEntity);
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return localArrayList;
    }

    /**
     * 根据职称id获取name
     */
    public String getCallingName(String id) {
        // Returns "" rather than null when no row has this id.
        String name = "";
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_Callings",
                new String[]{"PName"}, "id=?", new String[]{id}, null, null, null);
        if (localCursor.moveToFirst()) {
            // With several rows for one id, the loop keeps the last row's name.
            do {
                name = localCursor.getString(localCursor.getColumnIndex("PName"));
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        return name;
    }

    /**
     * 通过学历id获取学历
     */
    public String getDegreeById(String degreeId) {
        String[] clounms = {"degree"};
        String name = "";
        Cursor localCursor = dbOpenHelper.getReadableDatabase().query("Dic_Degree", clounms,
                "id=?", new String[]{degreeId}, null, null, null);
        if (localCursor.moveToFirst()) {
            // Only the first matching row is read; "" is returned when the id is absent.
            name = localCursor.getString(localCursor.getColumnIndex("degree"));
        }
        localCursor.close();
        return name;
    }

    /**
     * 判断职业数据是否可用
     */
    public boolean judgePostDataAvailability() {
        ArrayList<PostEntity> posts = null;
        posts = getFatherJobList();
        // True only when at least one top-level job row exists; a null result from
        // getFatherJobList counts as unavailable.
        if (posts != null && posts.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断城市数据是否可用
     */
    public boolean judgeCityDataAvailability() {
        ArrayList<CityEntity> citys = null;
        // Counts only the top-level cities that getInfoList keeps, so excluded ids do not count.
        citys = getInfoList();
        if (citys != null && citys.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void closeDatabase(String DatabaseName) {
        try {
            // Closes the shared helper for all users of DBOpenHelper; a SQLiteException is printed
            // and not rethrown.
            dbOpenHelper.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
