package com.belvilor.android.general_child.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PrefUtils;

/**
 * The invite screens read the cached invite codes, share the invite and return the pay account.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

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
