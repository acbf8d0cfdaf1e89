package com.belvilor.android.general_child.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.invite.content.InviteSummaryContent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belvilor.android.general_child.ui.LoginControllerActivity;
import com.belvilor.android.general_child.ui.invite.handler.InviteHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import unnamed.DeviceHelper;

import unnamed.PrefUtils;

/**
 * The invite screens read the cached invite codes, share the invite and return the pay account.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		PrefUtils.setProfile("general_child");
		backend = Backend.startForApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** What the server keeps for this device under name, as the server's other side would add it. */
	private JsonArray kept(String name) {
		JsonObject user = backend.state().user("sid:" + DeviceHelper.getMacAddress());
		if (!user.has(name)) {
			user.add(name, new JsonArray());
		}
		return user.getAsJsonArray(name);
	}

	private static JsonObject record(String... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.addProperty(pairs[i], pairs[i + 1]);
		}
		return o;
	}

	@Test
	public void typeScreenListsTheServersGroupsAndOpensOne() {
		InviteSelectTypeActivity activity = Robolectric.buildActivity(InviteSelectTypeActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_topics);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(3, grid.getAdapter().getCount());

		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("动手", next.getStringExtra("typeName"));
		List<Topic> topics = (List<Topic>) next.getSerializableExtra("topics");
		assertEquals(3, topics.size());

		// The chosen topics go to the share screen, only when at least 3 are chosen.
		InviteSelectSubTypeActivity sub = Robolectric.buildActivity(InviteSelectSubTypeActivity.class, next).setup().get();
		GridView subGrid = (GridView) sub.findViewById(R.id.gv_topics);
		for (int i = 0; i < 2; i++) {
			subGrid.getAdapter().getView(i, null, subGrid).findViewById(R.id.img_topic).performClick();
		}
		sub.findViewById(R.id.btn_invite_commit).performClick();
		assertEquals("请至少选择3个类型", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(sub).getNextStartedActivity());
		subGrid.getAdapter().getView(2, null, subGrid).findViewById(R.id.img_topic).performClick();
		sub.findViewById(R.id.btn_invite_commit).performClick();
		Intent share = shadowOf(sub).getNextStartedActivity();
		assertEquals(InviteShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("动手:craft,science,song", share.getStringExtra("selection"));
	}

	@Test
	public void historyScreenListsTheAcceptedInvites() {
		kept("invites").add(record("recomNum", "3", "acceptNum", "2", "rate", "0.5", "integral", "200",
				"code", "K7Q2", "body", "好友", "created", "1450000000000"));
		InviteHistoryActivity activity = Robolectric.buildActivity(InviteHistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.v_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("邀请3 | 接受2", ((TextView) row.findViewById(R.id.tv_invite_desc)).getText().toString());
		assertEquals("+200", ((TextView) row.findViewById(R.id.tv_add_integral)).getText().toString());
	}

	@Test
	public void exchangeSpendsThePointsOnceAndTheDetailsShowIt() {
		kept("integrals").add(record("type", "1", "increase", "300", "created", "1450000000000"));
		kept("payAccounts").add(record("account", "pay@example.com", "type", "alipay"));
		InviteSummaryContent.Summary summary = new InviteSummaryContent.Summary();
		summary.hitIntegral = 200;
		summary.instalIntegral = 100;
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InviteExchangeIntegralActivity.class);
		intent.putExtra("summary", summary);

		InviteExchangeIntegralActivity exchange = Robolectric.buildActivity(InviteExchangeIntegralActivity.class, intent).setup().get();
		assertEquals("￥3", ((TextView) exchange.findViewById(R.id.tv_money)).getText().toString());
		TextView account = (TextView) exchange.findViewById(R.id.tv_pay_account);
		waitFor(() -> "pay@example.com".equals(account.getText().toString()));
		exchange.findViewById(R.id.btn_submit).performClick();
		waitFor(exchange::isFinishing);

		InviteIntegralActivity details = Robolectric.buildActivity(InviteIntegralActivity.class).setup().get();
		ListView list = (ListView) details.findViewById(R.id.v_list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// The points are spent: a second exchange of the same summary is refused and the screen stays.
		InviteExchangeIntegralActivity again = Robolectric.buildActivity(InviteExchangeIntegralActivity.class, intent).setup().get();
		again.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void openInviteAsksLoginThenShowsRulesOnceThenUnreadOnceThenTheSummary() {
		Session.getInstance().release();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(LoginControllerActivity.class.getName(), openInvite(host));

		UserInfo user = new UserInfo();
		user.uid = "u15";
		user.source = UserInfo.USER_TYPE_QQ;
		Session.getInstance().login(user);
		assertEquals(InviteRuleActivity.class.getName(), openInvite(host));

		PrefUtils.saveStringPrefs("flag_unread_info_data",
				"{\"datas\":[{\"recomNum\":\"3\",\"acceptNum\":2,\"rate\":\"0.5\",\"integral\":20}]}");
		assertEquals(InviteUnreadInfoActivity.class.getName(), openInvite(host));
		InviteUnreadInfoActivity unread = Robolectric.buildActivity(InviteUnreadInfoActivity.class).setup().get();
		assertEquals(1, ((ListView) unread.findViewById(R.id.v_list)).getAdapter().getCount());

		assertEquals(InviteSummaryActivity.class.getName(), openInvite(host));
		kept("invites").add(record("recomNum", "3", "acceptNum", "2", "rate", "0.5", "integral", "200"));
		kept("integrals").add(record("type", "1", "increase", "250"));
		TextView summary = (TextView) Robolectric.buildActivity(InviteSummaryActivity.class).setup().get().findViewById(R.id.tv_summary);
		waitFor(() -> summary.getText().length() > 0);
		assertEquals("已邀请3人 | 还可邀请" + backend.catalog().root().get("oldInviteCodes").getAsInt() + "人 | 积分250", summary.getText().toString());
	}

	private static String openInvite(Activity host) {
		InviteHandler.openInvite(host);
		return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void ruleScreenInvitesOnlyWithACode() {
		PrefUtils.saveStringPrefs("login_user_code", "");
		InviteRuleActivity noCode = Robolectric.buildActivity(InviteRuleActivity.class).setup().get();
		assertFalse(noCode.findViewById(R.id.btn_invite).isEnabled());

		PrefUtils.saveStringPrefs("login_user_code", "{\"code\":[\"K7Q2\"]}");
		InviteRuleActivity withCode = Robolectric.buildActivity(InviteRuleActivity.class).setup().get();
		Button invite = (Button) withCode.findViewById(R.id.btn_invite);
		assertTrue(invite.isEnabled());
		invite.performClick();
		Intent next = shadowOf(withCode).getNextStartedActivity();
		assertEquals(InviteSelectTypeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shareScreenSendsTheCodeAndSelection() {
		PrefUtils.saveStringPrefs("login_user_code", "{\"code\":[\"K7Q2\",\"M3X9\"]}");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InviteShareActivity.class);
		intent.putExtra("selection", "动画:c1,c2,c3");
		InviteShareActivity activity = Robolectric.buildActivity(InviteShareActivity.class, intent).setup().get();

		String text = ((TextView) activity.findViewById(R.id.tv_invite_text)).getText().toString();
		assertTrue(text, text.contains("K7Q2"));
		assertTrue(text, text.contains("动画:c1,c2,c3"));

		activity.findViewById(R.id.btn_invite).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void accountScreenReturnsTheAccount() {
		InviteAccountInfoActivity activity = Robolectric.buildActivity(InviteAccountInfoActivity.class).setup().get();
		Button submit = (Button) activity.findViewById(R.id.btn_submit);

		submit.performClick();
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_pay_account)).setText(" pay@example.com ");
		submit.performClick();
		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("pay@example.com", shadow.getResultIntent().getStringExtra("account"));
	}
}
