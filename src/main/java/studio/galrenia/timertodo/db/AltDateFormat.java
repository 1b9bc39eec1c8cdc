/*
 * Marks an entity Date field whose column CursorMapper parses with DateConverter.parseDateAlt when
 * useAltFormat is true.
 */
package studio.galrenia.timertodo.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解，标识需要使用替换日期格式的实体字段
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AltDateFormat {
    boolean useAltFormat() default false;
}
