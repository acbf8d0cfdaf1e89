package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.LdwEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The database rules the jobs rest on beyond what their own tests read back: unsent card events
 * come once per group until marked sent, and an older database runs the upgrade callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoManagerTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ContextUtils.init(context);
		PrefUtils.setDbName("dao_test.db");
	}

	@Test
	public void unsentCardEventsComeOncePerGroupUntilSent() {
		LdwEventDao eventDao = DaoManager.getDao(LdwEventDao.class);
		eventDao.insert(new LdwEvent("w9", "c1", "ct", 9, "phome"));
		eventDao.insert(new LdwEvent("w9", "c1", "ct", 9, "phome"));
		eventDao.saveEntity(new LdwEvent("w8", "c1", "ct", 8, "psearch"));
		assertEquals(2, eventDao.loadUnsent().size());
		List<LdwEvent> home = eventDao.loadByRefer("phome");
		assertEquals(2, home.size());
		for (LdwEvent e : home) {
			e.isSend = 1;
			eventDao.update(e);
		}
		assertEquals(1, eventDao.loadUnsent().size());
	}

	@Test
	public void upgradeCallbacksRunWithTheOldVersion() {
		PrefUtils.setDbName("old_version.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old_version.db"), null);
		old.execSQL("CREATE TABLE 'user' ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'uid' TEXT)");
		old.setVersion(700);
		old.close();
		final int[] seen = new int[3];
		DatabaseHelper.addCallback(new DatabaseHelper.Callback() {
			@Override
			public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (oldVersion == 700) {
					seen[0] = oldVersion;
					seen[1] = newVersion;
					seen[2] = db.getVersion();
				}
			}
		});

		assertFalse(DaoManager.getDao(UserInfoDao.class).getDatabase().getVersion() == 700);
		assertEquals(700, seen[0]);
		assertEquals(AppBuildConfig.VERSION_CODE, seen[1]);
		assertEquals(700, seen[2]);
	}
}
