package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用作元标志的注释类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.ANNOTATION_TYPE })
public @interface SourceOnlyMarker {
    /**
     * 类型的值
     * 
     * @return the array of marker values
     */
    String[] values() default {};
}
