/*
 * Generic SQLite access for one entity type. Public methods open the shared DatabaseHelper
 * connection, run one protected row operation, log any exception and report the outcome as a
 * boolean or a list. Rows are read through CursorMapper into instances of getEntityClass(). Rows
 * are written from ContentValues that subclasses build, typically with toContentValues. Update and
 * delete target the row chosen by the subclass's WhereClause, and save tries an update first,
 * inserting only when no row matched.
 */
package studio.galrenia.timertodo.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public abstract class BaseDao<T> implements EntityClassProvider<T> {
    /**
     * Target table for every statement; subclasses must set it, since the empty default names no
     * table.
     */
    protected String tableName = "";
    static public String checkSendProc = "dbo.Proc_CheckSendToBackEndByTableName";
    static public String deleteSyncProc = "dbo.Proc_DeleteSyncDataByObjectId";

    /**
     * Returns null instead of a list when mapping throws, so callers of query must handle null as
     * well as an empty list.
     */
    protected List<T> fromCursor(Cursor c) {
        CursorMapper mapper = CursorMapper.getInstance();
        List<T> list;
        try {
            list = mapper.mapList(c, getEntityClass());
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    protected boolean deleteRow(DatabaseHelper dbHelper, T item, boolean syncDelete) {
        String whereClause = deleteWhereClause(item);
        // A null condition would delete every row, so an entity without one is not deleted.
        return whereClause != null && dbHelper.database.delete(tableName, whereClause, null) > 0;
    }

    /**
     * A null or empty condition leaves the table untouched and yields false; otherwise the result
     * is true only when at least one row changed.
     */
    protected boolean updateRow(DatabaseHelper dbHelper, T item, boolean syncUpdate) {
        boolean bRet = false;
        String whereClause = updateWhereClause(item);
        if (whereClause != null && !whereClause.equals("")) {
            ContentValues values = buildValues(item);
            int effectRows = dbHelper.database.update(tableName, values, whereClause, null);
            bRet = effectRows > 0;
        }
        return bRet;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
     */
    protected boolean insertRow(DatabaseHelper dbHelper, T item, boolean syncInsert) {
        ContentValues values = buildValues(item);
        long id = dbHelper.database.insert(tableName, null, values);
        return id != -1;

    }

    /**
     * The SQL runs verbatim with no bound arguments; CursorMapper.mapList closes the cursor.
     */
    protected List<T> queryRaw(DatabaseHelper dbHelper, String sql) {
        Cursor c = dbHelper.database.rawQuery(sql, null);
        return fromCursor(c);
    }

    /**
     * Each public operation opens the connection, runs one step and calls closeDatabase in
     * finally; exceptions are logged and become a false or null result.
     */
    public boolean update(T item) {
        boolean bOk = false;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        try {
            dbHelper.openDatabase();
            bOk = updateRow(dbHelper, item, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return bOk;
    }

    public boolean delete(T item) {
        boolean bOk = false;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        try {
            dbHelper.openDatabase();
            bOk = deleteRow(dbHelper, item, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return bOk;
    }

    public List<T> query(String sql) {
        List<T> lsReturn = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        try {
            dbHelper.openDatabase();
            lsReturn = queryRaw(dbHelper, sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return lsReturn;
    }

    /**
     * Upsert that first updates by the where clause and inserts only when no row changed. For
     * example, a Timer whose TimerID is not yet in the table updates zero rows and is then
     * inserted. With no update clause set, every save inserts.
     */
    public boolean save(T item) {
        boolean bOk = false;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        try {
            dbHelper.openDatabase();
            bOk = updateRow(dbHelper, item, true);
            if (!bOk) {
                bOk = insertRow(dbHelper, item, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return bOk;
    }

    /**
     * Each item is written on its own with no transaction, so rows saved before an exception stay
     * saved while the method returns false. Otherwise the result reflects only the last item, and
     * an empty list returns false.
     */
    public boolean saveAll(List<T> items) {
        boolean bOk = false;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        try {
            dbHelper.openDatabase();
            for (int i = 0; i < items.size(); i++) {
                bOk = updateRow(dbHelper, items.get(i), true);
                if (!bOk)
                    bOk = insertRow(dbHelper, items.get(i), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbHelper.closeDatabase();
        }
        return bOk;
    }

    /**
     * A null clause means this DAO does not update or delete rows of that entity.
     */
    protected WhereClause<T> updateClause;
    protected WhereClause<T> deleteClause;

    /**
     * 如果没有更新条件，表示本实体不允许更新
     */
    protected String updateWhereClause(T item) {
        return updateClause == null ? null : updateClause.toWhere(item);
    }

    /**
     * 用于执行删除对象的where子句；未设置删除条件时返回null。
     */
    protected String deleteWhereClause(T item) {
        return deleteClause == null ? null : deleteClause.toWhere(item);
    }

    /**
     * 根据对象构建ContentValues，通常用于创建，修改语句
     *
     * @param item 实体对象
     */
    protected abstract ContentValues buildValues(T item);

    /**
     * Maps each field declared directly on the item's runtime class to a key named after the
     * field; ColumnName is not consulted here and superclass fields are not read. Boxed nulls are
     * stored as null, but a null Date, or any Date when converter is null, is left out entirely.
     * Float and other unlisted types are skipped.
     */
    public ContentValues toContentValues(T item, DateConverter converter) throws IllegalAccessException, IllegalArgumentException {
        ContentValues ht = new ContentValues();
        Field fields[] = item.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // 过滤掉 serialVersionUID字段
            if (fields[i].getName().equalsIgnoreCase("serialVersionUID")) {
                continue;
            }
            fields[i].setAccessible(true);
            Class<?> type = fields[i].getType();
            if (type.isAssignableFrom(double.class) || type.isAssignableFrom(Double.class)) {
                Double instance = (Double) fields[i].get(item);
                ht.put(fields[i].getName(), instance);
            } else if (type.isAssignableFrom(int.class) || type.isAssignableFrom(Integer.class)) {
                Integer instance = (Integer) fields[i].get(item);
                ht.put(fields[i].getName(), instance);
            } else if (type.isAssignableFrom(String.class)) {
                String instance = (String) fields[i].get(item);
                ht.put(fields[i].getName(), instance);
            } else if (type.isAssignableFrom(boolean.class) || type.isAssignableFrom(Boolean.class)) {
                Boolean instance = (Boolean) fields[i].get(item);
                ht.put(fields[i].getName(), instance);
            } else if (type.isAssignableFrom(long.class) || type.isAssignableFrom(Long.class)) {
                Long instance = (Long) fields[i].get(item);
                ht.put(fields[i].getName(), instance);
            } else if (type.isAssignableFrom(short.class) || type.isAssignableFrom(Short.class)) {
                Short instance = (Short) fields[i].get(item);
                ht.put(fields[i].getName(), instance);
            } else if (type.isAssignableFrom(Date.class) && converter != null) {
                Object obj = fields[i].get(item);
                if (obj instanceof Date) {
                    Date instance = (Date) obj;
                    String dateString = converter.formatDate(instance);
                    ht.put(fields[i].getName(), dateString);
                }
            }
        }
        return ht;
    }
}
