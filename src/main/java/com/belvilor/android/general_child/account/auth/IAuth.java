/*
 * Contract for each third-party handler, plus the failure codes passed to OnAuthListener.authFail:
 * 100, 101 and 102.
 */
package com.belvilor.android.general_child.account.auth;

import android.app.Activity;

public interface IAuth {

	/**授权用户信息中没有uid
	 */
	static final int DATA_ID_EMPTY = 100 + 1;
	static final int DATA_USER_INFO_ERROR = 100 + 2;
	static final int DATA_ERROR = 100;

	public void auth(Activity activity, OnAuthListener listener);

	public void unAuth();

}
