package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD })
public @interface DataBinding {
    /**
     * 绑定的参数类型。 默认值为 {@code Object.class}
     */
    Class type() default Object.class;

    /**
     * 数据绑定的可选范围。默认值为 {@link Scope#CONTAINER}
     */
    Scope scope() default Scope.CONTAINER;

    /**
     * 绑定的有关启用或禁用的可选标志。默认值为 true
     */
    boolean enabled() default true;

    /**
     * 绑定的可选键。默认值为空字符串
     */
    String key() default "";

    /**
     * 绑定的可选别名。默认值为空字符串
     */
    String alias() default "";

    /**
     * {@link DataBinding} 的变量范围定义
     */
    public enum Scope {
        /**
         * 容器范围
         */
        CONTAINER,

        /**
         * 应用程序范围
         */
        APPLICATION
    }

    /**
     * {@link DataBinding} 的可选值
     */
    String value() default "";
}
