package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DAO per class, on the database named by PrefUtils.getDatabaseName(). A DAO's
 * table is created the first time the DAO is asked for.
 */
public class DaoManager {

	private static final Map<Class<?>, Object> daos = new HashMap<Class<?>, Object>();
	private static DatabaseHelper helper;
	private static BaseDaoSession session;
	private static String openName;
	private static Context openContext;

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static synchronized <T> T getDao(Class<T> daoClass) {
		SQLiteDatabase db = openDatabase();
		Object dao = daos.get(daoClass);
		if (dao == null) {
			try {
				createTable(daoClass, db);
				DaoConfig config = new DaoConfig(db, (Class) daoClass);
				dao = daoClass.getConstructor(DaoConfig.class, BaseDaoSession.class).newInstance(config, session);
			} catch (Exception e) {
				throw new DaoException("Could not create " + daoClass.getName(), e);
			}
			daos.put(daoClass, dao);
		}
		return (T) dao;
	}

	/**
	 * Opens the database again when its name or the application has changed.
	 */
	private static SQLiteDatabase openDatabase() {
		String name = PrefUtils.getDatabaseName();
		Context context = Application.getContext();
		if (helper == null || !TextUtils.equals(name, openName) || context != openContext) {
			if (helper != null) {
				helper.close();
			}
			daos.clear();
			helper = new DatabaseHelper(context, name);
			openName = name;
			openContext = context;
			session = new BaseDaoSession(helper.getWritableDatabase());
		}
		return session.getDatabase();
	}

	/**
	 * Runs the DAO's static create method, named createTable or create...Table, with IF NOT EXISTS.
	 */
	private static void createTable(Class<?> daoClass, SQLiteDatabase db) throws Exception {
		for (Method method : daoClass.getDeclaredMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && method.getName().startsWith("create")
					&& method.getName().endsWith("Table") && params.length == 2
					&& params[0] == SQLiteDatabase.class && params[1] == boolean.class) {
				method.invoke(null, db, true);
				return;
			}
		}
		throw new DaoException(daoClass.getName() + " has no create table method");
	}
}
