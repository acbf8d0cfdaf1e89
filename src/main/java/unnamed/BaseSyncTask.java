/*
 * Base for sync requests that keeps the Handler receiving SyncTask result messages and captures
 * the session's user info once, at construction.
 */
package unnamed;

import android.os.Handler;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 同步基础任务
 */
public abstract class BaseSyncTask extends ApiRequest implements SyncTask {

	protected UserInfo userInfo;
	protected final Handler handler;

	public BaseSyncTask(Handler handler) {
		this.handler = handler;
		try {
			userInfo = Session.getInstance().getUserInfo();
		} catch (SessionException e) {
			LogUtils.log(e);
		}
	}
}
