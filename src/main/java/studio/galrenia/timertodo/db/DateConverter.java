package studio.galrenia.timertodo.db;

import java.util.Date;

/**
 * 实体类与数据表的日期转换辅助类。
 *
 */
public interface DateConverter {
    /**
     * 解析数据库日期
     */
    Date parseDate(String dateString);

    /**
     * 另一种日期格式解析数据库日期。
     */
    Date parseDateAlt(String dateString);

    /**
     * 将日期格式化成存储格式。
     * @return 格式化后的字符串
     */
    String formatDate(Date date);
}
