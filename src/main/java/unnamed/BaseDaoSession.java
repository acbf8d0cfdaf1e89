package unnamed;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * The greenDAO session shared by the DAOs of one database.
 */
public class BaseDaoSession extends AbstractDaoSession {

	public BaseDaoSession(SQLiteDatabase db) {
		super(db);
	}
}
