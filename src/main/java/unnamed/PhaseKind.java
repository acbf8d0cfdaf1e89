package unnamed;

/**
 * <code>Phase</code> 定义方法在执行前、回溯到回溯后评估参数的不同阶段，即将完成或完成/失败/成功
 *
 */
public enum PhaseKind {
    /**
     * 它将尝试解析注入；成功或失败将决定是否继续执行(即 {@code void} )
     */
    IN_PROGRESS,

    /**
     * 即将完成的一个阶段。结果 {@code void}, 解析后的参数将被丢弃
     */
    BEFORE_COMPLETION,

    /**
     * 一个在完成参数评估的阶段；什么时候显示结果参数可用
     */
    AFTER_COMPLETION,

    /**
     * 一个在参数评估完成的阶段；仅当结果作用域/上下文可用时才会执行
     */
    AFTER_FAILURE,

    /**
     * 一个在成功完成后参数评估的阶段；仅当结果作用域/上下文可用时才会执行
     */
    AFTER_SUCCESS
}
