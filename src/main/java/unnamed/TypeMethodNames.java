/*
 * Runtime annotation for types or methods that carries a names array; it has no default, so every
 * use must supply names.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD})
public @interface TypeMethodNames {
    /**
     * 类型或方法的名称
     */
    String[] names();
}
