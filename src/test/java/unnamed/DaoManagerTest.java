package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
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

	private static Video video(String wid, String title) {
		Video v = new Video(wid);
		v.title = title;
		v.imgUrl = "http://img/" + wid + ".jpg";
		v.duration = 120;
		v.cid = "c1";
		return v;
	}

	@Test
	public void watchHistoryIsSavedAndReadBack() {
		HisVideoDao dao = DaoManager.getDao(HisVideoDao.class);
		assertSame(dao, DaoManager.getDao(HisVideoDao.class));

		HisVideo first = new HisVideo(video("w1", "One"));
		first.msec = 15000;
		first.setUpdateTime(1000);
		first.setLocalWatch(1);
		dao.saveEntity(first);
		HisVideo second = new HisVideo(video("w2", "Two"));
		second.setUpdateTime(2000);
		second.bodanId = "b1";
		dao.saveEntity(second);

		HisVideo read = dao.load("w1");
		assertNotNull(read);
		assertEquals("One", read.title);
		assertEquals(15000, read.msec);
		assertEquals(1, read.localWatch);
		assertEquals(120, read.duration);
		assertEquals(1000, read.getUpdateTime());
		assertTrue(context.getDatabasePath("dao_test.db").exists());

		List<HisVideo> recent = dao.queryRecent(10);
		assertEquals(2, recent.size());
		assertEquals("w2", recent.get(0).wid);
		assertEquals(1, dao.queryByBodanId("b1").size());

		read.msec = -1;
		dao.saveEntity(read);
		assertEquals(2, dao.loadAll().size());
		assertEquals(-1, dao.load("w1").msec);

		dao.deleteByKeyInTx(Arrays.asList("w1", "w2"));
		assertEquals(0, dao.count());
	}

	@Test
	public void keptVideosAndPlaylistsAreSavedAndQueried() {
		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		List<KeepVideo> kept = new ArrayList<KeepVideo>();
		for (int i = 0; i < 3; i++) {
			KeepVideo kv = new KeepVideo(video("k" + i, "Kept " + i));
			kv.favtime = 100 - i;
			kv.fileSize = 10;
			kv.downloadStatus = i == 0 ? 3 : 0;
			kv.bodanId = i < 2 ? "p1" : null;
			kept.add(kv);
		}
		dao.saveAll(kept, true);
		PlayList playList = new PlayList();
		playList.id = "p1";
		playList.name = "Songs";
		DaoManager.getDao(PlaylistDao.class).saveEntity(playList);

		assertEquals(Arrays.asList("p1", ""), dao.queryIds());
		assertEquals("Kept 1", dao.findFirstByField(KeepVideo.class, "wid", "k1").title);
		assertNull(dao.findFirstByField(KeepVideo.class, "wid", "none"));
		for (String wid : new String[]{"k0", "k1"}) {
			dao.delete(dao.load(wid));
		}
		assertEquals("Songs", DaoManager.getDao(PlaylistDao.class).load("p1").name);
		ZeromVideo z = new ZeromVideo("z1");
		z.title = "Zero";
		z.downloadStatus = 3;
		z.createDay = "2020";
		DaoManager.getDao(ZeromVideoDao.class).saveEntity(z);
		ZeromVideo zr = DaoManager.getDao(ZeromVideoDao.class).load("z1");
		assertEquals("Zero", zr.title);
		assertEquals(3, zr.downloadStatus);
		assertEquals("2020", zr.createDay);
		assertEquals(1, dao.count());
	}

	@Test
	public void searchesAndCategoriesAreSavedAndReadBack() {
		SearchHistoryDao historyDao = DaoManager.getDao(SearchHistoryDao.class);
		assertSame(historyDao, DaoManager.getDao(SearchHistoryDao.class));
		historyDao.saveSearchHistory("bear");
		historyDao.saveSearchHistory("song");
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
		Video v = video("w9", "Nine");
		eventDao.insert(new LdwEvent(v.wid, "c1", "ct", v.hashCode(), "phome"));
		eventDao.insert(new LdwEvent(v.wid, "c1", "ct", v.hashCode(), "phome"));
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
