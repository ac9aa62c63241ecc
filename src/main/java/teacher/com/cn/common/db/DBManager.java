/*
 * Opens the app's SQLite file teacher.db under the package's databases directory, first copying
 * the bundled raw resource there when the file is absent. A preference flag triggers a one-time
 * wipe of that directory, so the bundled copy is imported again. openDatabase needs an instance
 * built with a Context, and closeDatabase closes the handle it opened.
 */
package teacher.com.cn.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import teacher.com.cn.R;
import teacher.com.cn.common.util.LogUtil;

public class DBManager {
    /**
     * Built lazily by getInstance with no Context; onInit on it sets only dbHelper.
     */
    private static DBManager instance;
    public static final String DB_NAME = "teacher.db"; // 保存的数据库文件名
    // 在手机里存放数据库的位置(/data/data/teacher.com.cn/databases)
    public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
            + "teacher.com.cn" + "/databases";
    /**
     * Chunk size for copying the raw resource into the database file.
     */
    private final int BUFFER_SIZE = 400000;
    // 不要修改这里(数据库包名)
    public static final String PACKAGE_NAME = "teacher.com.cn";
    private Context context;
    // 打开数据库的一些操作的变量
    private SQLiteDatabase database;
    private DBOpenHelper dbHelper;
    private boolean isFirstInstall = true;

    @SuppressWarnings({"unused", "unused"})
    private DBManager() {
    }

    public DBManager(Context context) {
        this.context = context;
    }

    public static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    void onInit(Context context) {
        dbHelper = DBOpenHelper.getInstance(context);
    }

    // 递归删除目录及其中的文件
    private boolean deleteDir(File dir) {
        // Plain files are deleted directly, and directories are emptied first; the first failed
        // deletion stops the walk and returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public void openDatabase() {
        File dir = new File(DB_PATH);
        // 读写配置文件,判断是否为第一次安装
        SharedPreferences sharedPreferences = context.getSharedPreferences("teacher", 0);
        // The flag defaults to true, so a fresh preference file counts as a first install.
        isFirstInstall = sharedPreferences.getBoolean("installVer_21", true);
        if (dir.exists() && isFirstInstall) {// 如果数据库文件夹存在，并且是第一次安装，删除该文件夹，并且创建该文件夹
            // 并且将isFirstInstall改为false并写入配置文件中
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("installVer_21", false);
            editor.commit();
            deleteDir(dir);
        }
        // mkdir creates only the last path level, so the parent directory must already exist.
        if (!dir.exists()) {// 表示不存在该文件夹，

            dir.mkdir();
        }
        this.database = this.openDatabase(DB_PATH + "/" + "teacher.db");

        File file = new File(DB_PATH + "/" + "teacher.db");
    }

    private SQLiteDatabase openDatabase(String dbfile) {
        try {
            // An existing file is kept as it is, so rows written later survive; only a missing
            // file is replaced with the bundled copy.
            if (!(new File(dbfile).exists())) { // 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库

                InputStream is = context.getResources() // 仅针对resouce/raw目录下的原数据库文件.db进行操作
                        .openRawResource(R.raw.teacher);

                FileOutputStream fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];

                int count = 0;
                // Copies in chunks of up to BUFFER_SIZE bytes; a 1,000,000-byte resource needs at
                // least three reads.
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                is.close();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            LogUtil.i("db", "------>数据库打开成功！");
            return db;
        } catch (FileNotFoundException e) {
            LogUtil.e("Database", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.e("Database", "IO exception");
            e.printStackTrace();
        }
        // On an I/O failure null is returned, so the database field stays null, which
        // closeDatabase allows for.
        return null;
    }

    public void closeDatabase() {
        if (this.database != null)
            this.database.close();
    }
}
