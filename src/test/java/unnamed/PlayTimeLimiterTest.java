package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The play-time lock's rules: when the banned hours begin on weekdays and weekends, windows that
 * cross midnight, the next day's window, the banned lock that only the parent's answer lifts, and
 * settings changed while the timers run. The wall clock is set through the default time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeLimiterTest {

	/** A screen of the app for the lock to cover. */
	public static class Screen extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new FrameLayout(this));
		}
	}

	private TimeZone zone;
	private Screen screen;
	private PlayTimeLimiter limiter;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void bannedHoursBeginByTheWeekdayOrWeekendWindow() {
		banned("21:00", "06:00", "20:00", "08:00");
		assertLocksAfter(30, Calendar.WEDNESDAY, 20, 30);
		assertLocksAfter(0, Calendar.SATURDAY, 20, 30);
	}

	@Test
	public void aWindowAcrossMidnightCoversTheEarlyMorning() {
		banned("21:00", "06:00", "21:00", "06:00");
		assertLocksAfter(0, Calendar.TUESDAY, 5, 30);
		assertLocksAfter(14 * 60 + 30, Calendar.TUESDAY, 6, 30);
	}

	/** After a daytime window has ended, the wait runs to the next day's window of its day type. */
	@Test
	public void afterTheDaysWindowTheNextDaysWindowCounts() {
		banned("08:00", "12:00", "09:00", "11:00");
		assertLocksAfter(20 * 60, Calendar.FRIDAY, 13, 0);
		assertLocksAfter(20 * 60, Calendar.SATURDAY, 13, 0);
		assertLocksAfter(19 * 60, Calendar.SUNDAY, 13, 0);
		// Saturday's night window bans from its midnight on.
		banned("08:00", "12:00", "21:00", "06:00");
		assertLocksAfter(11 * 60, Calendar.FRIDAY, 13, 0);
	}

	/**
	 * The banned lock has no countdown: a wrong answer keeps it, the right one lifts it; the
	 * play-time split still locks for its rest afterwards, which then ends by itself.
	 */
	@Test
	public void bannedLockWaitsForTheAnswerAndTheRestLockForTheTime() {
		banned("21:00", "06:00", "21:00", "06:00");
		PrefUtils.putBoolean("flag_switch_clipping_time", true);
		PrefUtils.putInt("flag_once_play_time", 20);
		PrefUtils.putInt("flag_rest_time", 5);
		assertLocksAfter(0, Calendar.MONDAY, 22, 0);
		LockScreenDialog lock = screen.getPopupDialog();
		idle(Duration.ofMinutes(10));
		assertTrue(lock.isShowing());

		lock.findViewById(R.id.iv_lock_screen).performClick();
		View lockView = lock.getWindow().getDecorView();
		String[] sum = ((TextView) lockView.findViewById(R.id.tv_input_tip)).getText().toString().split("X|=");
		int product = Integer.parseInt(sum[0].trim()) * Integer.parseInt(sum[1].trim());
		enter(lockView, product == 81 ? 80 : product + 1);
		idle(Duration.ofSeconds(2));
		assertTrue(lock.isShowing());
		assertEquals("", ((TextView) lockView.findViewById(R.id.tv_number_result)).getText().toString());
		enter(lockView, product);
		idle(Duration.ofSeconds(2));
		assertFalse(lock.isShowing());

		idle(Duration.ofMinutes(10));
		assertTrue(screen.isDialogShowing());
		LockScreenDialog rest = screen.getPopupDialog();
		idle(Duration.ofMinutes(5));
		assertFalse(rest.isShowing());
	}

	/** A switch turned off stops its timer; a new once-play time starts counting anew. */
	@Test
	public void changedSettingsRearmOrStopTheTimers() {
		PrefUtils.putBoolean("flag_switch_clipping_time", true);
		PrefUtils.putInt("flag_once_play_time", 10);
		startAt(Calendar.THURSDAY, 15, 0);
		limiter.onSettingsChanged();
		idle(Duration.ofMinutes(8));
		PrefUtils.putInt("flag_once_play_time", 5);
		limiter.onSettingsChanged();
		idle(Duration.ofMinutes(4));
		assertFalse(screen.isDialogShowing());
		idle(Duration.ofMinutes(2));
		assertTrue(screen.isDialogShowing());
		screen.getPopupDialog().dismiss();

		PrefUtils.putBoolean("flag_switch_clipping_time", false);
		limiter.onSettingsChanged();
		idle(Duration.ofMinutes(60));
		assertFalse(screen.isDialogShowing());
	}

	private static void banned(String weekdayFrom, String weekdayTo, String weekendFrom, String weekendTo) {
		PrefUtils.putBoolean("flag_switch_banned_time", true);
		PrefUtils.putString("flag_1to5_left_time", weekdayFrom);
		PrefUtils.putString("flag_1to5_right_time", weekdayTo);
		PrefUtils.putString("flag_6to7_left_time", weekendFrom);
		PrefUtils.putString("flag_6to7_right_time", weekendTo);
	}

	/** Opens a screen at that time with a new limiter: the lock covers it minutes later, not before. */
	private void assertLocksAfter(int minutes, int dayOfWeek, int hour, int minute) {
		startAt(dayOfWeek, hour, minute);
		if (minutes > 0) {
			idle(Duration.ofMinutes(minutes - 1));
			assertFalse(screen.isDialogShowing());
			idle(Duration.ofMinutes(2));
		} else {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isDialogShowing());
	}

	private void startAt(int dayOfWeek, int hour, int minute) {
		long now = System.currentTimeMillis();
		Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		wall.setTimeInMillis(now);
		wall.add(Calendar.DAY_OF_MONTH, dayOfWeek - wall.get(Calendar.DAY_OF_WEEK));
		wall.set(Calendar.HOUR_OF_DAY, hour);
		wall.set(Calendar.MINUTE, minute);
		wall.set(Calendar.SECOND, 0);
		wall.set(Calendar.MILLISECOND, 0);
		TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "PlayClock"));
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		limiter = new PlayTimeLimiter(screen);
	}

	private static void enter(View lock, int number) {
		GridView digits = (GridView) lock.findViewById(R.id.gv_lock_number);
		for (char c : String.valueOf(number).toCharArray()) {
			int position = c == '0' ? 9 : c - '1';
			digits.performItemClick(null, position, position);
		}
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
