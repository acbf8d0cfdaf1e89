// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk, not served by a registry): the
// result of a push command.
package com.igexin.sdk.message;

public class GTCmdMessage {

	private final int action;

	public GTCmdMessage(int action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "GTCmdMessage{action=" + action + "}";
	}
}
