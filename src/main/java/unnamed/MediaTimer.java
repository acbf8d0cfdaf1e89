/*
 * Timer contract with start, reset and a running check, plus a duration and a string tag that can
 * both be set.
 */
package unnamed;

public interface MediaTimer {
    public abstract void start();

    public abstract boolean isRunning();

    public abstract long getDuration();

    public abstract void reset();

    public abstract void setTag(String tag);

    public abstract void setDuration(long duration);

    public abstract String getTag();
}
