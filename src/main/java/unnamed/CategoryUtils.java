/*
 * Builds the category lists for the tab and market screens from the database, from fixed category
 * types and from a JSON list saved in preferences.
 */
package unnamed;

import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_child.content.CategoryContent;

import java.util.ArrayList;
import java.util.List;

public class CategoryUtils {
	/**
	 * 获取频道tabs
	 * @return
	 */
	public static List<Category> getCategoryTabs() {
		CategoryDao categoryDao = DaoManager.getDao(CategoryDao.class);
		List<Category> tabs = categoryDao.loadAll();
		for (int i=0;i<tabs.size();i++) {
			// Indices follow database order and are stamped before the type "2" category is
			// prepended. Rows [A, B] therefore give A=0 and B=1 in the returned list [T, A, B].
			tabs.get(i).indexOfCategoryTab = i;
		}
		
		Category category = CategoryContent.getCategoryByType("2");
		tabs.add(0, category);
		return tabs;
	}
	
	public static List<Category> getMarketCategories() {
		List<Category> categories = new ArrayList<Category>();
		categories.add(CategoryContent.getCategoryByType("hot"));
		categories.add(CategoryContent.getCategoryByType("baby_like"));
		
		String fcJson = PrefUtils.getString("flag_market_category", "");
		CategoryContent content = JsonUtils.fromJson(fcJson, CategoryContent.class);
		// User categories follow the two fixed ones. When the parsed content is null or its list
		// is empty, only the fixed two are returned.
		if (content != null && !ToastUtils.isEmpty(content.userCateList)) {
			categories.addAll(content.userCateList);
		}
		return categories;
	}
}
