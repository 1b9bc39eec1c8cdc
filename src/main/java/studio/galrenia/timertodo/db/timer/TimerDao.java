/*
 * Persists Timer entities in the Timer table, matching rows by TimerID for update and delete, and
 * writes columns with BaseDao's reflective mapping. After a successful saveAndSync, and after
 * every delete, it may upload a backup. The backup reads the whole table, serializes it to JSON
 * with Gson, encrypts it and sends it through BackupActivity.
 */
package studio.galrenia.timertodo.db.timer;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.google.gson.Gson;

import java.util.List;

import studio.galrenia.timertodo.BackupActivity;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.db.BaseDao;
import studio.galrenia.timertodo.db.CursorMapper;
import studio.galrenia.timertodo.db.WhereClause;
import studio.galrenia.timertodo.entites.Timer;

public class TimerDao extends BaseDao<Timer> {
    private static TimerDao instance;

    /**
     * Lazily builds the single instance and sets the table name and clauses on it. The id is
     * quoted with sqlEscapeString, so a TimerID of 7 yields TimerID = '7'.
     */
    public static TimerDao getInstance() {
        if (instance == null) {
            instance = new TimerDao();
            instance.tableName = "Timer";
            instance.updateClause = new WhereClause<Timer>() {
                @Override
                public String toWhere(Timer item) {
                    return "TimerID = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getTimerID()));
                }
            };
            instance.deleteClause = new WhereClause<Timer>() {
                @Override
                public String toWhere(Timer item) {
                    return "TimerID = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getTimerID()));
                }
            };
        }
        return instance;
    }

    /**
     * Returns null if reflection fails, and BaseDao passes that null on to update or insert.
     */
    @Override
    protected ContentValues buildValues(Timer item) {
        ContentValues lv = null;
        try {
            lv = toContentValues(item, CursorMapper.getInstance().getConverter());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lv;
    }

    @Override
    public boolean update(Timer timer) {
        return super.update(timer);
    }

    /**
     * Backs up only when save succeeded; plain save and update never trigger a backup.
     */
    public boolean saveAndSync(Timer timer) {
        boolean bRet = this.save(timer);
        if (bRet) {
            syncBackup();
        }
        return bRet;
    }

    /**
     * Runs only when the Cached_Auto_Sync preference is true, which is its default. It reads the
     * full table again through query and encrypts it with a key built from the package name.
     */
    private void syncBackup() {
        // 根据配置，如果启用自动备份，则进行备份。
        if (BatteryPrefs.getInstance().getBoolean("Cached_Auto_Sync", true)) {
            List<Timer> items = getInstance().query("SELECT * FROM Timer");
            String cryptText = AppUtils.getCipher().encrypt(new Gson().toJson(items), App.getAppContext().getPackageName() + "Acme-Works");
            BackupActivity.uploadBackup(cryptText);
        }
    }

    @Override
    public boolean save(Timer timer) {
        return super.save(timer);
    }

    /**
     * Backs up after every delete, even when no row was removed.
     */
    @Override
    public boolean delete(Timer timer) {
        boolean bRet = super.delete(timer);
        syncBackup();
        return bRet;
    }

    @Override
    public Class<Timer> getEntityClass() {
        return Timer.class;
    }


}
