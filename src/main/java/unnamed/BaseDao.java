package unnamed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * greenDAO base of the app's DAOs, with the saving and lookup helpers the app calls.
 */
public abstract class BaseDao<T, K> extends AbstractDao<T, K> {

	public BaseDao(DaoConfig config) {
		super(config);
	}

	public BaseDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Inserts the entity, or replaces the row with the same key. Failures are logged.
	 */
	public void saveEntity(T entity) {
		try {
			insertOrReplace(entity);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	public void saveAll(List<T> entities) {
		saveAll(entities, true);
	}

	/**
	 * Inserts or replaces all entities in one transaction. Failures are logged.
	 */
	public void saveAll(List<T> entities, boolean setPrimaryKey) {
		if (ToastUtils.isEmpty(entities)) {
			return;
		}
		try {
			insertOrReplaceInTx(entities, setPrimaryKey);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * The first row whose property named field equals value, or null.
	 */
	public T findFirstByField(Class<T> entityClass, String field, Object value) {
		try {
			for (Property property : getProperties()) {
				if (property.name.equals(field)) {
					List<T> list = queryBuilder().where(property.eq(value)).limit(1).list();
					return list.isEmpty() ? null : list.get(0);
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return null;
	}
}
