package studio.galrenia.timertodo.db;

/**
 * 根据实体生成where子句。
 *
 */
public interface WhereClause<T> {
    /**
     * Returns the bare condition, without WHERE, as passed to SQLiteDatabase update and delete.
     */
    String toWhere(T item);
}
