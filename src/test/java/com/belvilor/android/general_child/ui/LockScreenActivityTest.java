package com.belvilor.android.general_child.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.PrefUtils;

/**
 * The rest lock ends by itself after the rest time and reports the unlock; other locks wait for
 * the password.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	private static LockScreenActivity start(int lockType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
		intent.putExtra("lockType", lockType);
		return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
	}

	@Test
	public void restLockEndsAfterTheRestTime() {
		PrefUtils.putInt("flag_rest_time", 1);
		final boolean[] unlocked = {false};
		LockScreenActivity.unlockListener = new LockScreenActivity.UnlockListener() {
			@Override
			public void onUnlock() {
				unlocked[0] = true;
			}
		};
		LockScreenActivity activity = start(LockScreenActivity.LOCK_TYPE_REST);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
		assertTrue(unlocked[0]);
	}

	@Test
	public void swipeLockAsksForThePassword() {
		PrefUtils.putInt("flag_rest_time", 1);
		LockScreenActivity activity = start(LockScreenActivity.LOCK_TYPE_SWIPE);

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertFalse(activity.isFinishing());
		View content = activity.getWindow().findViewById(android.R.id.content);
		assertTrue(((android.view.ViewGroup) content).getChildCount() > 1);
	}
}
