package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.account.AccountAction;
import com.belvilor.android.general_child.account.action.LoginAction;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the way a parent reaches the settings from the app's start (launch screen, main
 * screen, the parents' tile of the home page, the sum that guards it), and the waits and taps the
 * screens after it need.
 */
final class ParentSettings {

	private ParentSettings() {
	}

	/** Starts the app and opens the parent settings; the backend stand-in must be running. */
	static ManageActivity open() {
		MainActivity main = startMain();
		waitFor(() -> main.findViewById(R.id.layout_manager) != null);
		main.findViewById(R.id.layout_manager).performClick();
		answer(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return HomeScreen.follow(main, ManageActivity.class);
	}

	/** Reads "a  X  b  =  " off a lock and taps the product's digits on its number grid. */
	static void answer(View lock) {
		String[] sum = ((TextView) lock.findViewById(R.id.tv_input_tip)).getText().toString().split("X|=");
		String product = String.valueOf(Integer.parseInt(sum[0].trim()) * Integer.parseInt(sum[1].trim()));
		GridView digits = (GridView) lock.findViewById(R.id.gv_lock_number);
		for (char c : product.toCharArray()) {
			int position = c == '0' ? 9 : c - '1';
			digits.performItemClick(null, position, position);
		}
	}

	/** Starts the app as far as its main screen; the backend stand-in must be running. */
	static MainActivity startMain() {
		// The splash (an ad, then the splash video) runs; a started video ends as a short clip would.
		Intent next = HomeScreen.leave(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Hands from's result to the activity that started it for a result, as the system does. */
	static void returnResult(Activity from, Activity to, Intent startedWith) {
		shadowOf(to).receiveResult(startedWith, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Installs the named apps (a provider's, say) on the device. */
	static void install(String... packages) {
		for (String name : packages) {
			PackageInfo app = new PackageInfo();
			app.packageName = name;
			app.applicationInfo = new ApplicationInfo();
			app.applicationInfo.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		}
	}

	/** Signs in with QQ's answer handed straight to the sign-in, the way the login screen does. */
	static void signIn(String openId, String nickname) {
		AccountAction.getInstance().didLogin(new AuthUserInfo("01", openId, nickname, "", "TOKEN", "", "", 0L),
				new LoginAction.OnLoginListener() {
					@Override
					public void onLoginSuccess(UserInfo userInfo) {
						Session.getInstance().login(userInfo);
					}

					@Override
					public void onLoginFail(int errCode) {
					}

					@Override
					public void onLoginAuthFailure(int errCode) {
					}
				});
		waitFor(() -> Session.getInstance().isLogined());
	}

	/** The first view under root that is of the given type and, when text is given, shows it. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null
				|| root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
