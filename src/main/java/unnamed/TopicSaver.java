/*
 * Saves a non-empty Topic list through TopicDao's saveAll, passing a copy so the later clear
 * leaves the caller's list intact; failures are logged, not thrown.
 */
package unnamed;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicSaver {
	
	public static void saveTopics(List<Topic> topics, boolean append) {
		if (!ToastUtils.isEmpty(topics)) {
			try {
				List<Topic> topicSave = new ArrayList<Topic>(topics.size());
				topicSave.addAll(topics);
				DaoManager.getDao(TopicDao.class).saveAll(topicSave, false);
				topicSave.clear();
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}
}
