package com.belvilor.android.general_child.account.auth;

/**
 * SinaAuth reports failures with the IAuth codes 100 to 102.
 */
public interface OnAuthListener {
	/**授权成功
	 * @param user
	 */
	public void authSuccess(AuthUserInfo user);
	/**授权失败
	 * @param errorCode
	 */
	public void authFail(int errorCode);
}
