package unnamed;

/**
 * <code>Mode</code> 表示注入后的参数解析策略
 *
 */
public enum ModeKind {
    /**
     * 它将尝试解析注入。如果注入不成功，则方法的执行将继续正常 即是 参数解析为 {@code null}.
     */
    IF_EXISTS,

    /**
     * 表示始终尝试解析参数；如果返回 {@code null} 或执行引发异常，则认为执行失败
     */
    ALWAYS
}
