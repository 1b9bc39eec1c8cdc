/*
 * Locates the app's SQLite file under the files directory, seeds it from a bundled asset of the
 * same name when missing, and holds one shared read-write connection. ensureDatabase must run
 * before the first openDatabase, because opening never creates the file.
 */
package studio.galrenia.timertodo.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import studio.galrenia.timertodo.common.App;

/**
 * 数据库辅助类
 */
public class DatabaseHelper {
    /**
     * Synchronized lazy singleton; BaseDao reaches the connection through it.
     */
    private static DatabaseHelper instance;
    private Context context;

    public String getDbPath() {
        return dbDirectory + dbName;
    }
    public static String dbDirectory;
    //数据库名称
    private static String dbName = "Timer.db";
    public SQLiteDatabase database;

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * Sets the static dbDirectory to the files directory plus /databases/, so each new instance
     * overwrites the path every caller uses.
     */
    public DatabaseHelper() {
        context = App.getAppContext();
        ContextWrapper cw = new ContextWrapper(context);
        String filePath = cw.getFilesDir().getAbsolutePath();
        dbDirectory = filePath + "/databases/";
    }

    /**
     * 确认数据库是否已存在，不存在时从assets目录中复制
     *
     * @return true表示已存在
     */
    public boolean ensureDatabase() throws IOException {
        // Returns true when the file already existed and false after copying it from assets; a
        // copy failure is rethrown as an Error.
        boolean usersDbExists = databaseExists();
        if (!usersDbExists) {
            try {
                copyFromAssets();
                return false;
            } catch (Exception e) {
                throw new Error("Error copying database");
            }

        }
        return true;
    }

    /**
     * When the file is absent, this also creates the databases directory, which the
     * FileOutputStream in copyFromAssets needs.
     */
    private boolean databaseExists() {
        boolean bReturn = false;
        try {

            String filePath = dbDirectory + dbName;
            File fileSqlitePath = new File(filePath);
            if (!fileSqlitePath.exists()) {
                new File(dbDirectory).mkdir();
            } else {
                bReturn = true;
            }
        } catch (Exception ex) {
        }
        return bReturn;
    }

    /**
     * 从assets目录中复制数据库
     */
    private void copyFromAssets() throws IOException {
        try (InputStream is = context.getAssets().open(dbName);
             OutputStream os = new FileOutputStream(dbDirectory + dbName)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
        }
    }

    public SQLiteDatabase openDatabase() throws SQLException {
        // Reuses the current handle while it is open; without a create flag, opening throws if the
        // file is missing.
        if (database == null || database != null && !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(getDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }


    /**
     * Leaves the handle open, so later openDatabase calls keep reusing it.
     */
    public void closeDatabase() throws SQLException {
    }
}
