package com.belvilor.android.framework.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.store.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SessionException;
import unnamed.UserInfoUtils;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void loggedInUserIsReadBackFromStorage() throws SessionException {
		UserInfo user = UserInfoUtils.createUser("general_child");
		user.uid = "u1";
		user.source = UserInfo.USER_TYPE_QQ;
		user.nickName = "Mia";
		Session.getInstance().login(user);
		assertTrue(Session.getInstance().isLogined());

		Session.getInstance().release();
		UserInfo back = Session.getInstance().getUserInfo();
		assertEquals("u1", back.uid);
		assertEquals("Mia", back.nickName);
		assertTrue(Session.getInstance().isLogined());
	}
}
