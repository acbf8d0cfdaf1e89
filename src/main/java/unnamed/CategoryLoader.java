/*
 * Fetches the user's interest categories from the profile-topics endpoint and replaces the locally
 * stored category list with them. loadCategories starts the request only when session user info
 * can be read. Success goes through saveCategories, and the callback hears either saved or failed.
 */
package unnamed;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.content.CategoryContent;

/**
 * 兴趣频道加载器
 */
public class CategoryLoader extends BaseApiTask {

	private final CategoryCallback callback;

	public interface CategoryCallback {
		void onCategoriesSaved();
		void onCategoriesFailed();
	}

	public CategoryLoader(CategoryCallback callback) {
		this.callback = callback;
	}

	/**
	 * When reading the session fails or yields no user, no request starts and the callback is not
	 * called.
	 */
	public void loadCategories() {
		UserInfo userInfo = null;
		try {
			userInfo = Session.getInstance().getUserInfo();
		} catch (SessionException e) {
			LogUtils.error(e);
		}
		if (userInfo != null) {
			start(CategoryContent.class);
		}
	}

	@Override
	protected String generalUrl() {
		RequestParams params = new RequestParams();
		return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().generalProfileTopicsUrl);
	}

	@Override
	protected void onSuccess(Object data) {
		CategoryContent content = (CategoryContent) data;
		saveCategories(content);
	}

	@Override
	protected void onAuthFailure(int reason) {
		if (callback!=null) {
			callback.onCategoriesFailed();
		}
	}
	@Override
	protected void onError(int errorCode, ApiError err) {
		if (callback!=null) {
			callback.onCategoriesFailed();
		}
	}

	/**
	 * The stored categories are replaced only when the fetched list is non-empty; an empty list
	 * still reports saved. Null content or an exception during the database work reports failed.
	 */
	protected void saveCategories(CategoryContent categoryContent) {
		try {
			if (categoryContent != null) {
				LogUtils.debug("-----> category sync category list size  = " + (ToastUtils.isEmpty(categoryContent.userCateList) ? 0 : categoryContent.userCateList.size()));
				if (!ToastUtils.isEmpty(categoryContent.userCateList)) {
					DaoManager.getDao(CategoryDao.class).deleteAll();
					DaoManager.getDao(CategoryDao.class).saveAll(categoryContent.userCateList, true);
				}

				if (callback!=null) {
					callback.onCategoriesSaved();
				}
			} else {
				if (callback!=null) {
					callback.onCategoriesFailed();
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			if (callback!=null) {
				callback.onCategoriesFailed();
			}
		}
	}
}
