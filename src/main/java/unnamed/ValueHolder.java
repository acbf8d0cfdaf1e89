package unnamed;

import java.lang.annotation.Annotation;

/**
 * Holds a value tied to an annotation type and can report whether it was resolved.
 */
public interface ValueHolder {
    /**
     * 返回此对象绑定的注解类型
     */
    Class<? extends Annotation> getAnnotationType();

    /**
     * 获取存储在注解内的当前值
     */
    <T> T getValue(ValueLoader<T> loader);

    /**
     * 获取存储在注解内的当前值 提供回调
     */
    <T> T getValueWithCallback(ValueLoader<T> loader, LoadCallback<T> callback);

    /**
     * @return {@code true} 如果已解析值；{@code false} 否则
     */
    boolean isResolved();
}
