package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注释类型级别的布尔标志
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.ANNOTATION_TYPE })
public @interface TypeFlag {
    /**
     * 标志
     */
    boolean enabled() default false;
}
