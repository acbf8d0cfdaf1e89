package com.belvilor.android.general_child.web.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.card;
import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BlutoothShareActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.SearchActivity;
import com.belvilor.android.general_child.ui.extendviews.BannerItemView;
import com.belvilor.android.general_child.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;
import com.belvilor.android.general_child.web.bridge.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Pattern;

import unnamed.PrefUtils;
import unnamed.UserInfoUtils;

/**
 * Web pages: a banner's page with back, forward and refresh, links to other apps and downloads handed
 * on; the page's bridge (waqubridge) and the app's pay and share broadcasts the page answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class WebPageTest {

	private HomeScreen app;

	@Before
	public void setUp() throws Exception {
		app = HomeScreen.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aBannersPageGoesBackAndForwardAndHandsOtherLinksOn() {
		MainActivity main = app.open();
		ViewPager banners = (ViewPager) card(main.getHomeFragment(), 2).findViewById(R.id.cvp_ad_view_pager);
		banner(banners, 2).performClick();
		CommonWebviewActivity page = HomeScreen.follow(main, CommonWebviewActivity.class);
		assertEquals("家长须知", ((BaseTitleBar) page.findViewById(R.id.title_bar)).titleText.getText().toString());
		CommonWebView web = (CommonWebView) page.findViewById(R.id.common_webview);
		ShadowWebView shadow = shadowOf(web);
		String notice = app.backend.baseUrl() + "static/child/notice.html";
		assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().matches(
				Pattern.quote(notice) + "\\?sid=[^&]+&time=\\d+"));

		// the page follows its link to the tips: back lights up; back, then forward
		WebViewClient client = shadow.getWebViewClient();
		String tips = app.backend.baseUrl() + "static/child/tips/eyes.html";
		assertFalse(client.shouldOverrideUrlLoading(web, tips));
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(tips);
		client.onPageFinished(web, tips);
		assertEquals(R.drawable.web_backward, drawn(page, R.id.backward));
		assertEquals(R.drawable.web_forward_gray, drawn(page, R.id.forward));
		page.findViewById(R.id.backward).performClick();
		client.onPageFinished(web, web.getUrl());
		assertTrue(web.getUrl().startsWith(notice));
		assertEquals(R.drawable.web_backward_gray, drawn(page, R.id.backward));
		assertEquals(R.drawable.web_forward, drawn(page, R.id.forward));
		page.findViewById(R.id.forward).performClick();
		assertEquals(tips, web.getUrl());
		page.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		// its share link goes to the app's share sheet; a download goes to the app that views it
		client.shouldOverrideUrlLoading(web, "waquchild://share.app");
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(BlutoothShareActivity.class.getName(), page.getPackageManager()
				.resolveActivity(share, 0).activityInfo.name);
		String apk = app.backend.baseUrl() + "adv4/apk/com.example.songs_12.apk";
		shadow.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 100);
		Intent download = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(apk, download.getDataString());

		// the title bar's magnifier opens the search screen
		((BaseTitleBar) page.findViewById(R.id.title_bar)).searchButton.performClick();
		HomeScreen.started(page, SearchActivity.class);
	}

	/**
	 * The bridge gives the token of a signed-in user only, copies, toasts and closes; after a pay the
	 * page reloads with the user's parameters; a share made with the page's callback answers it.
	 */
	@Test
	public void theBridgeAndTheBroadcastsThePageAnswers() {
		String notice = app.backend.baseUrl() + "static/child/notice.html";
		Message message = new Message();
		message.title = "家长须知";
		message.url = notice;
		CommonWebviewActivity page = Robolectric.buildActivity(CommonWebviewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class).putExtra("extra_message", message))
				.setup().get();
		CommonWebView web = (CommonWebView) page.findViewById(R.id.common_webview);
		WebBridge bridge = (WebBridge) shadowOf(web).getJavascriptInterface("waqubridge");
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);

		Session.getInstance().login(UserInfoUtils.createDefaultUser());
		assertEquals("", bridge.getToken());
		UserInfo user = UserInfoUtils.createDefaultUser();
		user.uid = "u-web";
		user.source = "01";
		user.token = "tk-web";
		Session.getInstance().login(user);
		assertEquals("tk-web", bridge.getToken());
		// a page of another site, reached by a link, is not given the token
		client.onPageStarted(web, "http://elsewhere.example/page.html", null);
		assertEquals("", bridge.getToken());
		client.onPageStarted(web, notice, null);
		assertEquals("tk-web", bridge.getToken());
		bridge.copyContent("WQ-2024");
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("WQ-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
		bridge.toast("领取成功");
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

		page.sendBroadcast(new Intent("action_pay_success"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(notice + "?sid="));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&uid=u-web"));

		((BaseWebviewActivity.CommonBridge) bridge).onGetShareData("家长须知", notice, "", "小哇家长须知", "", "onShared");
		PrefUtils.putInt("flag_share_type", 3);
		page.sendBroadcast(new Intent("action_share_success"));
		idle(10);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&uid=u-web"));
		PrefUtils.putInt("flag_share_type", 9);
		PrefUtils.putInt("flag_share_source_type", 2);
		page.sendBroadcast(new Intent("action_share_success"));
		idle(10);
		assertEquals("javascript: onShared('{\\\"target\\\":\\\"2\\\",\\\"status\\\":\\\"success\\\"}')",
				shadowOf(web).getLastLoadedUrl());

		((BaseWebviewActivity.CommonBridge) bridge).closeWebview();
		assertTrue(page.isFinishing());
	}

	private static int drawn(CommonWebviewActivity page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The banner tile shown after paging the banner card to banner index (the catalog's order). */
	private static View banner(ViewPager pager, int index) {
		int count = pager.getAdapter().getCount() > 3 ? 3 : pager.getAdapter().getCount();
		pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % count + index, false);
		idle(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof BannerItemView && child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("banner " + index + " not shown");
	}
}
