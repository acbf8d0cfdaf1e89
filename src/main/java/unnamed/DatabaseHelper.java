package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the app database. Its version is the app's versionCode, so every update of the app runs
 * the registered callbacks. Tables are created by DaoManager when a DAO is first used.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = AppBuildConfig.VERSION_CODE;

	private static final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();

	public interface Callback {
		void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	public static void addCallback(Callback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Callback callback : callbacks) {
			callback.onDatabaseUpgrade(db, oldVersion, newVersion);
		}
	}
}
