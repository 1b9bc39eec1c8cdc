/*
 * Fills entity objects from SQLite cursor rows by reflection. mapList creates one instance per row
 * and hands every declared field to mapField. mapField finds the matching column by field name or
 * ColumnName, reads it with the getter for the field's type and sets the value, turning text into
 * a Date through the shared DateConverter. The lazily created singleton holds that converter, and
 * BaseDao subclasses also use it when writing dates back.
 */
package studio.galrenia.timertodo.db;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据表Cursor实体映射器
 *
 */
public class CursorMapper {

    /**
     * Shared by mapList for reading and, through getConverter, by DAOs for writing; replacing it
     * with setConverter affects both.
     */
    private DateConverter converter;

    public DateConverter getConverter() {
        return converter;
    }

    private static CursorMapper instance;

    /**
     * Lazily created on first call without synchronization. The default converter uses the same
     * pattern for parseDate and parseDateAlt, so AltDateFormat changes nothing until another
     * converter is set.
     */
    public static CursorMapper getInstance() {
        if (instance == null) {
            instance = new CursorMapper();

            instance.setConverter(new DateConverter() {
                @Override
                public Date parseDate(String dateString) {
                    return DateUtils.parse(dateString, "yyyy-MM-dd HH:mm");
                }

                @Override
                public Date parseDateAlt(String dateString) {
                    return DateUtils.parse(dateString, "yyyy-MM-dd HH:mm");
                }

                @Override
                public String formatDate(Date date) {
                    return DateUtils.format(date, "yyyy-MM-dd HH:mm");
                }
            });
        }
        return instance;
    }

    public void setConverter(DateConverter converter) {
        this.converter = converter;
    }

    /**
     * A field with no matching column keeps its constructor value. The field type picks the Cursor
     * getter, and a field whose type matches no branch, or a Date field when converter is null, is
     * not set.
     */
    public void mapField(Cursor cursor, Object obj, Field field,
                         DateConverter converter) {
        Class<?> type = field.getType();
        String columnName = field.getName();
        ColumnName column = field.getAnnotation(ColumnName.class);
        if (column != null) {
            columnName = column.name();
        }
        // 查询是否存在此列，不存在则返回-1
        if (cursor.getColumnIndex(columnName) != -1) {
            if (type.isAssignableFrom(double.class)
                    || type.isAssignableFrom(Double.class)) {
                setField(
                        obj,
                        field,
                        cursor.getDouble(cursor
                                .getColumnIndex(columnName)));
            } else if (type.isAssignableFrom(int.class)
                    || type.isAssignableFrom(Integer.class)) {
                setField(obj,
                        field,
                        cursor.getInt(cursor.getColumnIndex(columnName)));
            } else if (type.isAssignableFrom(String.class)) {
                setField(obj,
                        field,
                        cursor.getString(cursor.getColumnIndex(columnName)));
            } else if (type.isAssignableFrom(boolean.class)
                    || type.isAssignableFrom(Boolean.class)) {
                // Booleans are stored as integers, and any value above 0 becomes true. For
                // example, a stored 1 gives true, while 0 or a negative value gives false.
                boolean value = false;
                int nValue = cursor.getInt(cursor.getColumnIndex(columnName));
                if (nValue > 0)
                    value = true;
                setField(obj, field,
                        value
                );
            } else if (type.isAssignableFrom(long.class)
                    || type.isAssignableFrom(Long.class)) {
                setField(obj,
                        field,
                        cursor.getLong(cursor.getColumnIndex(columnName)));
            } else if (type.isAssignableFrom(short.class)
                    || type.isAssignableFrom(Short.class)) {
                setField(obj,
                        field,
                        cursor.getShort(cursor.getColumnIndex(columnName)));
            } else if (type.isAssignableFrom(float.class)
                    || type.isAssignableFrom(Float.class)) {
                setField(obj,
                        field,
                        cursor.getFloat(cursor.getColumnIndex(columnName)));
            } else if (type.isAssignableFrom(Date.class) && converter != null) {
                // With no annotation, or with useAltFormat false, parseDate is used; only
                // useAltFormat true selects parseDateAlt.
                AltDateFormat dateFormat = field.getAnnotation(AltDateFormat.class);
                Date value;
                if (dateFormat != null) {
                    value = dateFormat.useAltFormat()
                            ? converter.parseDateAlt(cursor.getString(cursor.getColumnIndex(columnName)))
                            : converter.parseDate(cursor.getString(cursor.getColumnIndex(columnName)));
                }
                else {
                    value = converter.parseDate(cursor.getString(cursor.getColumnIndex(columnName)));
                }
                setField(obj, field, value
                );
            }
        }
    }

    /**
     * Failures such as a value that does not fit the field type are printed and swallowed, so that
     * field stays unset while mapping continues.
     */
    private void setField(Object obj, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an accessible no-argument constructor on type for newInstance. Rows are read from the
     * cursor's current position forward, and the cursor is closed in finally whether mapping
     * succeeds or throws, so callers must not reuse it.
     */
    public <T> List<T> mapList(Cursor cursor, Class<T> type)
            throws InstantiationException, IllegalAccessException {
        try {
            List<T> result = new ArrayList<T>();

            while (cursor.moveToNext()) {
                T entity = type.newInstance();
                Field[] fs = type.getDeclaredFields();
                for (int i = 0, n = fs.length; i < n; i++) {
                    mapField(cursor, entity, fs[i], converter);
                }
                result.add(entity);
            }

            return result;
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
    }
}
