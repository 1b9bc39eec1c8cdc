package studio.galrenia.timertodo.db;

/**
 * 实体类别提供者，通常在集合转换时使用。
 *
 */
public interface EntityClassProvider<T> {
    /**
     * Rows are built from this class through its no-argument constructor.
     */
    public Class<T> getEntityClass();
}
