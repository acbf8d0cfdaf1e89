package com.belvilor.android.general_child.account;

/**
 * 账号相关操作action
 */
public interface IAccountAction {

	/**
	 * 执行操作
	 */
	public void doAction();

}
