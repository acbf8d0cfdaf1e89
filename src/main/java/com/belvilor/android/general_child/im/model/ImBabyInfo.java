package com.belvilor.android.general_child.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Baby;

import java.io.Serializable;

/**
 * The babies a message carries in its custom element: the sender and the receiver.
 */
public class ImBabyInfo implements Serializable {

	private static final long serialVersionUID = -4021718913387370143L;

	@Expose
	public Baby fromUser;
	@Expose
	public Baby toUser;
}
