/*
 * A FutureTask that remembers the Callable or Runnable it wraps and orders itself by that task.
 * Two wrappers compare as their tasks do when both tasks share a class that implements Comparable,
 * and as equal otherwise. A null other sorts after this one.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 优先级任务的Future， 用来定义任务的优先级
 */
public class PriorityFutureTask<V> extends FutureTask<V> implements Comparable {
    /**
     * Left null by these constructors; GifDownloadFuture assigns it.
     */
    protected Integer priority;
    private Object task;

    public PriorityFutureTask(Callable<V> callable) {
        super(callable);
        task = callable;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((PriorityFutureTask) o);
    }

    public PriorityFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        task = runnable;
    }

    public int compareWith(PriorityFutureTask<V> other) {
        if (this == other) return 0;
        if (other == null) return -1;
        if (task == null || other.task == null) {
            return 0;
        }

        if (task.getClass().equals(other.task.getClass()) && (task instanceof Comparable)) {
            Comparable comparable = (Comparable) task;
            return comparable.compareTo(other.task);
        }

        return 0;
    }
}
