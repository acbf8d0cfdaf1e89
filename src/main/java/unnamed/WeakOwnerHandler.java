/*
 * Base Handler that holds its owner only weakly, so getOwner returns null once the owner is
 * collected and subclasses must check for it.
 */
package unnamed;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakOwnerHandler<T> extends Handler {

    private WeakReference<T> mOwner;

    public WeakOwnerHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner(){
        return mOwner.get();
    }
}
