package com.belvilor.android.framework.store.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.LogUtils;

/**
 * Base of the ORMLite DAOs. They share one database; a table is created the first time its DAO
 * is asked for, and the database is opened again when the application changes.
 */
public abstract class AbstractDao<T> {

	protected final Helper helper = new Helper();
	private final Class<T> clazz;

	public AbstractDao(Class<T> clazz) {
		this.clazz = clazz;
	}

	public List<T> getAll(Class<T> clazz) {
		try {
			Dao<T, String> dao = helper.getDao(clazz);
			return dao.queryForAll();
		} catch (SQLException e) {
			LogUtils.e(e);
			return new ArrayList<T>();
		}
	}

	public void save(T entity) {
		try {
			Dao<T, String> dao = helper.getDao(clazz);
			dao.create(entity);
		} catch (SQLException e) {
			LogUtils.e(e);
		}
	}

	public void delete(T entity) {
		try {
			Dao<T, String> dao = helper.getDao(clazz);
			dao.delete(entity);
		} catch (SQLException e) {
			LogUtils.e(e);
		}
	}

	public static class Helper {

		private static final String DATABASE_NAME = "waqu_orm.db";
		private static OpenHelper openHelper;
		private static Context openContext;
		private static final Set<Class<?>> tables = new HashSet<Class<?>>();

		public <D extends Dao<E, ?>, E> D getDao(Class<E> clazz) throws SQLException {
			synchronized (Helper.class) {
				Context context = Application.getContext();
				if (openHelper == null || openContext != context) {
					if (openHelper != null) {
						openHelper.close();
					}
					openHelper = new OpenHelper(context);
					openContext = context;
					tables.clear();
				}
				if (!tables.contains(clazz)) {
					TableUtils.createTableIfNotExists(openHelper.getConnectionSource(), clazz);
					tables.add(clazz);
				}
				return openHelper.getDao(clazz);
			}
		}
	}

	private static class OpenHelper extends OrmLiteSqliteOpenHelper {

		OpenHelper(Context context) {
			super(context, Helper.DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		}
	}
}
