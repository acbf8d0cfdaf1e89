package unnamed;

/**
 * A generic type written as an anonymous subclass, e.g. new TypeKey&lt;List&lt;String&gt;&gt;() {}.
 */
public abstract class TypeKey<T> {

    protected TypeKey() {
    }
}
