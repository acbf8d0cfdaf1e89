package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * DAOs handed out by DaoManager write to and read from the app database (Robolectric's SQLite).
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
	public void searchesAndCategoriesAreSavedAndReadBack() {
		SearchHistoryDao historyDao = DaoManager.getDao(SearchHistoryDao.class);
		assertSame(historyDao, DaoManager.getDao(SearchHistoryDao.class));
		historyDao.saveSearchHistory("bear");
		SystemClock.sleep(5);
		historyDao.saveSearchHistory("song");
		SystemClock.sleep(5);
		historyDao.saveSearchHistory("bear");
		List<SearchHistory> recent = historyDao.getRecent(8);
		assertEquals(2, recent.size());
		assertEquals("bear", recent.get(0).keyword);
		assertEquals("song", recent.get(1).keyword);
		assertTrue(context.getDatabasePath("dao_test.db").exists());

		List<Category> categories = new ArrayList<Category>();
		for (String cid : new String[]{"9", "3", "5"}) {
			Category category = new Category();
			category.cid = cid;
			category.name = "name" + cid;
			category.isEditable = true;
			categories.add(category);
		}
		CategoryDao categoryDao = DaoManager.getDao(CategoryDao.class);
		categoryDao.deleteAll();
		categoryDao.saveAll(categories, true);
		List<Category> read = categoryDao.loadAll();
		assertEquals(3, read.size());
		assertEquals("9", read.get(0).cid);
		assertEquals("name5", read.get(2).name);
		assertTrue(read.get(1).isEditable);
	}

	@Test
	public void userGetsRowIdAndEventsAreGroupedByRefer() {
		UserInfo user = new UserInfo();
		user.uid = "u1";
		user.babyInfo = "{\"nickname\":\"Lulu\"}";
		UserInfoDao userDao = DaoManager.getDao(UserInfoDao.class);
		userDao.insertOrReplace(user);
		assertNotNull(user.id);
		assertEquals("{\"nickname\":\"Lulu\"}", userDao.load(user.id).babyInfo);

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
		eventDao.deleteAll();
		assertEquals(0, eventDao.count());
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
