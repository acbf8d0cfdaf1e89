package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static com.belvilor.android.general_child.ui.ParentSettings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.web.ui.TencentLoginWebViewAtivity;
import com.belvilor.android.general_child.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Request;
import unnamed.PrefUtils;
import unnamed.SensitiveWordFilter;
import unnamed.UserInfoUtils;

/**
 * The rules sign-in and baby info rest on: what the baby info screen refuses to save, sign-in with
 * WeChat and Weibo, how a failed sign-in ends, the QQ page's token keeping, and sign-out without a
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		Session.getInstance().release();
		backend = Backend.startForApp();
		Session.getInstance().login(UserInfoUtils.createDefaultUser());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void babyInfoNeedsANameWithoutSensitiveWordsAndAnAge() {
		SensitiveWordFilter.getInstance().updateWordsFromNetwork();
		waitFor(() -> SensitiveWordFilter.forbiddenWords != null && !SensitiveWordFilter.forbiddenWords.isEmpty());
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class,
				new Intent().putExtra("source_refer", "parents_control").putExtra("playVoiceType", EditBabyInfoActivity.VOICE_NONE)).setup().get();
		waitFor(() -> ((ListView) edit.findViewById(R.id.lv_age)).getAdapter().getCount() > 0);
		EditText nickname = (EditText) edit.findViewById(R.id.et_baby_nickname);

		assertEquals("请输入宝宝昵称", submit(edit, nickname, " \n "));
		// A word of the nickname list, and one of the list forbidden everywhere.
		assertEquals("昵称含有敏感词，请重新输入", submit(edit, nickname, "客服 小明"));
		assertEquals("昵称含有敏感词，请重新输入", submit(edit, nickname, "小笨蛋"));
		assertEquals("请选择宝宝年龄", submit(edit, nickname, "小明"));
		assertFalse(edit.isFinishing());
		assertNull(find("/edu/child/setBabyInfo.json"));
	}

	@Test
	public void aSignInThatFailsLeavesTheUserSignedOut() {
		LoginControllerActivity login = loginScreen();
		// Neither WeChat nor QQ is installed: WeChat asks for it, QQ opens its web sign-in page.
		tap(login, R.id.tv_login_weixin);
		waitFor(() -> "认证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("请安装微信!"));
		tap(login, R.id.tv_login_QQ);
		assertEquals(143, shadowOf(login).getNextStartedActivityForResult().requestCode);

		// Weibo answers, but the backend fails the sign-in.
		ParentSettings.install("com.sina.weibo");
		backend.failNext("/v4/user/login.json", 500);
		tap(login, R.id.tv_login_weibo);
		waitFor(() -> "登录失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Session.getInstance().isLogined());
		assertFalse(login.isFinishing());

		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}

	@Test
	public void weChatSignsInThroughTheAppsEntryScreen() {
		ParentSettings.install("com.tencent.mm");
		LoginControllerActivity login = loginScreen();
		tap(login, R.id.tv_login_weixin);
		// WeChat answers with a code, through the screen the SDK calls back.
		waitFor(() -> shadowOf(login.getApplication()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(login.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

		waitFor(login::isFinishing);
		Request user = find("/sns/userinfo");
		Request sent = find("/v4/user/login.json");
		assertEquals("02", sent.param("source"));
		assertEquals(user.param("openid"), sent.param("thirdPartyId"));
		assertFalse(sent.param("unionId").isEmpty());
		assertTrue(sent.param("nickname").startsWith("微信用户"));
		assertTrue(Session.getInstance().isLogined());
	}

	@Test
	public void weiboSignsInWithTheTokenItsAppGives() {
		ParentSettings.install("com.sina.weibo");
		LoginControllerActivity login = loginScreen();
		tap(login, R.id.tv_login_weibo);

		waitFor(login::isFinishing);
		Request sent = find("/v4/user/login.json");
		assertEquals("03", sent.param("source"));
		assertEquals(find("/2/users/show.json").param("uid"), sent.param("thirdPartyId"));
		assertTrue(sent.param("nickname").startsWith("微博用户"));
		assertTrue(Session.getInstance().isLogined());
	}

	/**
	 * QQ's host fails the user info of the account its app signed in: QQ's web page, at that host, is
	 * tried instead.
	 */
	@Test
	public void aQqSignInWhoseUserInfoFailsFallsBackToQqsWebPage() {
		ParentSettings.install("com.tencent.mobileqq");
		backend.failNext("/user/get_simple_userinfo", 500);
		LoginControllerActivity login = loginScreen();
		tap(login, R.id.tv_login_QQ);

		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		TencentLoginWebViewAtivity page = Robolectric.buildActivity(TencentLoginWebViewAtivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		String authorize = shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith(backend.baseUrl() + "oauth2.0/authorize?"));
		assertNull(find("/v4/user/login.json"));
		assertFalse(Session.getInstance().isLogined());
	}

	@Test
	public void theQqPageKeepsTheTokenAndItsExpiryFromTheRedirect() {
		TencentLoginWebViewAtivity page = Robolectric.buildActivity(TencentLoginWebViewAtivity.class).setup().get();
		String redirect = "http://www.video-host.example/member/login/qq";
		long before = System.currentTimeMillis();

		assertTrue(page.parseAuthRedirect(redirect + "#access_token=TOK1&expires_in=7776000"));
		assertEquals("TOK1", PrefUtils.getString("save_tencent_login_access_token", ""));
		long expires = PrefUtils.getLong("save_tencent_login_expires", 0L);
		assertTrue(expires >= before + 7776000L * 1000 && expires <= System.currentTimeMillis() + 7776000L * 1000);

		assertTrue(page.parseAuthRedirect(redirect + "?from=app#access_token=TOK2&expires_in=60"));
		assertEquals("TOK2", PrefUtils.getString("save_tencent_login_access_token", ""));

		// A refusal keeps no token.
		assertFalse(page.parseAuthRedirect(redirect + "#error=access_denied"));
		assertEquals("认证失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("TOK2", PrefUtils.getString("save_tencent_login_access_token", ""));
	}

	@Test
	public void signingOutWithoutANetworkStillRestoresTheDefaultUser() {
		ParentSettings.signIn("OPENID3", "小雨妈");
		ManageActivity settings = Robolectric.buildActivity(ManageActivity.class,
				new Intent().putExtra("refer", "pmain")).setup().get();
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, false);

		tap(settings, R.id.tv_login);
		ParentSettings.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确认").performClick();

		assertFalse(Session.getInstance().isLogined());
		assertEquals("00", Session.getInstance().getCurUserInfo().source);
		assertEquals(settings.getString(R.string.login), ((TextView) settings.findViewById(R.id.tv_login)).getText().toString());
		assertNull(find("/v4/user/logout.json"));
	}

	private static LoginControllerActivity loginScreen() {
		return Robolectric.buildActivity(LoginControllerActivity.class,
				new Intent().putExtra("show_type", LoginControllerActivity.SHOW_TYPE_DEFAULT)).setup().get();
	}

	private static String submit(EditBabyInfoActivity edit, EditText nickname, String text) {
		ShadowToast.reset();
		nickname.setText(text);
		tap(edit, R.id.tv_submit);
		return ShadowToast.getTextOfLatestToast();
	}

	private Request find(String path) {
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				return r;
			}
		}
		return null;
	}
}
