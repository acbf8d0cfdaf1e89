package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 建议参数策略 默认处理模式为 <code>ModeKind.ALWAYS</code>..
 * 并且默认阶段为 <code>PhaseKind.IN_PROGRESS</code>.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamPolicy {
    /**
     * <code> ModeKind </code>
     */
    ModeKind mode() default ModeKind.ALWAYS;

    /**
     * <code> PhaseKind </code>
     */
    PhaseKind phase() default PhaseKind.IN_PROGRESS;
}
