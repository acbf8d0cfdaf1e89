/*
 * Runtime marker for types only, itself annotated with @Marked and listed in generated Javadoc.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Marked
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface MarkedType {
}
