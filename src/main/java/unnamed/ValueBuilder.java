/*
 * Fluent binding builder that narrows to a subtype by class or TypeKey, adds qualifier
 * annotations, and then sets a value.
 */
package unnamed;

import java.lang.annotation.Annotation;

public interface ValueBuilder<T> {
    <U extends T> ValueBuilder<U> to(Class<U> type, Annotation... qualifiers);

    <U extends T> ValueBuilder<U> to(TypeKey<U> type, Annotation... qualifiers);

    ValueBuilder<T> annotatedWith(Annotation... qualifiers);

    void set(T value);
}
