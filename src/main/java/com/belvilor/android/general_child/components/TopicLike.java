/*
 * Records likes and unlikes of topics in the local topic store, reports them to the server, and
 * fetches recommended and synced topic lists. The doLike, doLikeList and doUnlike variants write
 * the Topic through TopicDao in an AsyncTask background step and may call doAction. On the main
 * thread they then refresh the home feed, show a tip, log an analytics event, call the listener
 * and, on Wi-Fi, restart a delayed handler message. Each local change raises ver, and
 * syncLikeTopics later sends all pending changes through generalSyncList and stores the server's
 * answer. The shorter doLike and doUnlike overloads only fill in defaults and delegate to the
 * six-argument versions.
 */
package com.belvilor.android.general_child.components;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.DeviceHelper;
import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.AppBootstrap;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.TopicContent;
import com.belvilor.android.general_child.content.TopicLikeContent;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.ui.extendviews.OnTopicLikedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicLike {

	public static final int ACTION_UNLIKE = 0;
	public static final int ACTION_LIKE = 1;

	/**
	 * 执行喜欢或取消喜欢服务器端接口
	 */
	public static String doAction(int action, String cid) {
		return doAction(action, cid, 0);
	}

	/**
	 * 执行喜欢或取消喜欢服务器端接口
	 */
	public static String doAction(int action, String cid, int size) {
		// Like parameters travel in the POST body through HttpRequester, while the ParamBuilder
		// base parameters built below go into the URL query string through parseGetUrl. A
		// comma-joined cid list, as doLikeList builds, goes in the same cid field.
		Map<String,String> pbMap=new HashMap<String,String>();
		pbMap.put("sid", DeviceHelper.getMacAddress());
		pbMap.put("cid", cid);
		pbMap.put("action", String.valueOf(action));
		pbMap.put("recommtopicsize", String.valueOf(size));
		HttpRequester pbRequest=new HttpRequester();
		pbRequest.setParams(pbMap);
		
		ParamBuilder pb = new ParamBuilder();
		String url = WaquAPI.parseGetUrl(pb.getParamList(),
				String.format(WaquAPI.host("url_old_api", "http://api.video.example/v2.1/m/and/%s/like.json"), PrefUtils.getProfile()));
		// Returns the network service's response body. doLike parses it as TopicLikeContent when a
		// listener is given; every other caller ignores it.
		return ServiceManager.getNetworkService().post(url,pbRequest);
	}

	/**
	 * 单个喜欢
	 */
	public static void doLike(final Topic topic, final boolean showTip,
			String refer) {
		doLike(topic, showTip, true, refer);
	}

	/**
	 * Same as the refer-only overload, but it also forwards referCid to the analytics event; sync
	 * stays true.
	 */
	public static void doLike(final Topic topic, final boolean showTip,
			String refer, String referCid) {
		doLike(topic, showTip, true, null, refer, referCid);
	}

	/**
	 * 单个喜欢
	 */
	public static void doLike(final Topic topic, final boolean showTip,
			final boolean sync, final String refer) {
		doLike(topic, showTip, sync, null, refer);
	}

	/**
	 * 单个喜欢
	 */
	public static void doLike(final Topic topic, final boolean showTip,
			final boolean sync, final OnTopicLikedListener feedback,
			final String refer) {
		doLike(topic, showTip, sync, feedback, refer, null);
	}

	/**
	 * 单个喜欢
	 */
	public static void doLike(final Topic topic, final boolean showTip,
			final boolean sync, final OnTopicLikedListener feedback,
			final String refer, final String referCid) {
		// doInBackground runs on a worker thread, which keeps the DAO writes and the network call
		// off the main thread. onPostExecute then runs on the main thread, where the toast, the
		// fragment refresh and the listener call can run.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				topic.liked = true;
				topic.status = 1;
				
				// 本地已有该频道则version加1
				Topic lastTopic = DaoManager.getDao(TopicDao.class).load(topic.cid);
				// Example: a stored copy with ver 4 gives 5, and a topic not yet stored starts at
				// 1.
				topic.ver =	lastTopic == null ? 1 : lastTopic.ver + 1;
				
				//排在最前的喜欢频道的seq减1
				List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics();
				// Example: a first liked topic with seq 3 gives this topic 2. With no liked topics
				// stored it gets 0.
				topic.seq = ToastUtils.isEmpty(topics) ? 0 : topics.get(0).seq - 1;

				// The topic is saved before the server call, so the local like stands even if the
				// request fails. The raised ver lets the next syncLikeTopics send it.
				DaoManager.getDao(TopicDao.class).insertOrReplace(topic);
				String topicsData = null;
				if (sync) {
					// Asks for 5 recommended topics only when a listener will use them. When sync
					// is false, result stays null and the listener receives null topics.
					topicsData = doAction(ACTION_LIKE, topic.cid, feedback != null ? 5 : 0);
				}
				return topicsData;
			}

			@Override
			protected void onPostExecute(String result) {

				notifyNextVideos();

				if (showTip) {
					ToastUtils.showToast(
							WaquApplication.getInstance(),
							"喜欢成功,将推荐更多相关视频", Toast.LENGTH_SHORT);
				}

				//喜欢推荐
				Analytics.getInstance().event("ltc",
							"tid:" + topic.cid,
							"refer:" + refer,
							"referCid:" + referCid);

				if (feedback != null) {
					TopicLikeContent topicLikeContent = JsonUtils.fromJson(
							result, TopicLikeContent.class);
					// Null or unparsable JSON gives the listener a null topic list; the callback
					// still runs.
					feedback.onTopicLiked(topic,
							topicLikeContent == null ? null
									: topicLikeContent.topics);
				}
				if(NetworkUtils.isWifiAvailable()){
					// Removing the message before sending it means repeated actions restart the
					// one-minute (60000 ms) delay instead of queuing several copies of message
					// 10000.
					WaquApplication.getInstance().mHandler.removeMessages(10000);					
					WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(10000, 1 * 60 *1000);
				}
			}
		}.execute();
	}

	// 推荐列表中的喜欢
	public static void doLikeList(final List<Topic> topics, final BaseAdapter adapter) {
		// The empty check makes sure the builder below gets at least one leading comma for
		// deleteCharAt(0) to remove.
		if (ToastUtils.isEmpty(topics))
			return;
			
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				StringBuilder sb = new StringBuilder();
				
				for (Topic topic : topics) {
					sb.append(",").append(topic.cid);
					topic.liked = true;
					topic.status = 1;
					
					// 本地已有该频道则version加1
					Topic lastTopic = DaoManager.getDao(TopicDao.class).load(topic.cid);
					topic.ver =	lastTopic == null ? 1 : lastTopic.ver + 1;
					
					DaoManager.getDao(TopicDao.class).insertOrReplace(topic);
					//喜欢推荐
					Analytics.getInstance().event("ltc",
							"tid:" + topic.cid);
				}
				// Each cid was added with a comma in front. For cids a and b the builder holds
				// ",a,b", which becomes "a,b" once the first character is removed.
				sb.deleteCharAt(0);
				
				// Unlike doLike, seq is left unchanged here and the response is ignored. The task
				// always returns true, so the post step always runs.
				TopicLike.doAction(ACTION_LIKE, sb.toString());
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					notifyNextVideos();
					
					if(null != adapter){
						// A null adapter only skips the list redraw.
						adapter.notifyDataSetInvalidated();
					}
					
					if(NetworkUtils.isWifiAvailable()){
						WaquApplication.getInstance().mHandler.removeMessages(10000);					
						WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(10000, 1 * 60 *1000);
					}					
				}
				
			}
			
		}.execute();
	}



	/**
	 * 单个取消喜欢
	 */
	public static void doUnlike(final Topic topic, final boolean showTip,
			String refer) {
		doUnlike(topic, showTip, true, null, refer);
	}

	public static void doUnlike(final Topic topic, final boolean showTip,
			String refer, String referCid) {
		doUnlike(topic, showTip, true, null, refer, referCid);
	}

	/**
	 * 单个取消喜欢
	 */
	public static void doUnlike(final Topic topic, final boolean showTip,
			final OnTopicLikedListener feedback, final String refer) {
		doUnlike(topic, showTip, true, feedback, refer);
	}

	/**
	 * 单个取消喜欢
	 */
	public static void doUnlike(final Topic topic, final boolean showTip,
			final boolean sync, final OnTopicLikedListener feedback, final String refer) {
		doUnlike(topic, showTip, sync, feedback, refer, null);
	}

	/**
	 * 单个取消喜欢
	 */
	public static void doUnlike(final Topic topic, final boolean showTip,
			final boolean sync, final OnTopicLikedListener feedback,
			final String refer, final String referCid) {
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// 至少保留一个喜欢的频道
				if (DaoManager.getDao(TopicDao.class).getLikedTopics().size() == 1) {
					return false;
				}
				topic.liked = false;
				// Status 2 marks a local unlike; generalSyncList sends it as 0.
				topic.status = 2;
				
				// 本地已有该频道则version加1
				Topic lastTopic = DaoManager.getDao(TopicDao.class).load(topic.cid);
				topic.ver =	lastTopic == null ? 1 : lastTopic.ver + 1;
				DaoManager.getDao(TopicDao.class).insertOrReplace(topic);
				if (sync) {
					// The response is ignored, and no recommended-topic count is sent.
					doAction(ACTION_UNLIKE, topic.cid);
				}
				
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				if (result) {
					notifyNextVideos();
					if (showTip) {
						ToastUtils.showToast(WaquApplication.getInstance(), "取消喜欢成功",
								Toast.LENGTH_SHORT);
						}

					Analytics.getInstance().event("ultc",
								"tid:" + topic.cid,
								"refer:" + refer,
								"referCid:" + referCid);

					if (feedback != null) {
						// Called only when the unlike went through; it receives no topics.
						feedback.onCancelLikeTopic();
					}
					if(NetworkUtils.isWifiAvailable()){
						WaquApplication.getInstance().mHandler.removeMessages(10000);					
						WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(10000, 1 * 60 *1000);
					}
				} else {
					ToastUtils.showToast(Application.getInstance(),
							"至少保留一个喜欢的频道",
							Toast.LENGTH_SHORT);
				}
			}
			
		}.execute();
	}


	/**
	 * 获取更多在线推荐频道数据
	 */
	private static List<Topic> getOnlineRecomTopics(int num, String topicCid) {
		ParamBuilder pb = new ParamBuilder();
		pb.append(ParamBuilder.START, num);
		int pageSize;
		// Page size follows screen height: 1280 gives 9, while 854 or less gives 6.
		int height = AppBootstrap.getScreenHeight(WaquApplication.getInstance().getBottomActivity());
		if (height > 854) {// 9个
			pageSize = 9;
		} else {//6个
			pageSize = 6;
		}
		pb.append(ParamBuilder.SIZE, pageSize);
		// A null or empty cid is left out, so the public overload asks for general
		// recommendations.
		if(!TextUtils.isEmpty(topicCid)){
			pb.append("cid", topicCid);
		}
		String url = WaquAPI.parseGetUrl(pb.getParamList(),
				String.format(WaquAPI.host("url_old_api", "http://api.video.example/v2.1/m/and/%s/recommTopics.json"), PrefUtils.getProfile()));
		// This is a blocking request on the caller's thread, so call this method off the main
		// thread.
		String data = ServiceManager.getNetworkService().getSync(url);
		List<Topic> topics;
		// An empty response, a null parse and an empty topic list all produce a new empty list, so
		// callers never get null.
		if (TextUtils.isEmpty(data)) {// 获取更多失败
			topics = new ArrayList<Topic>();
		} else {// 获取更多成功
			TopicContent topicContent = JsonUtils.fromJson(data, TopicContent.class);
			if (topicContent == null || ToastUtils.isEmpty(topicContent.topics)) {
				topics = new ArrayList<Topic>();
			} else {
				topics = topicContent.topics;
			}
		}
		return topics;
	}
	
	/**
	 * 获取更多在线推荐频道数据
	 */
	public static List<Topic> getOnlineRecomTopics(int num) {
		return getOnlineRecomTopics(num, "");
	}
	
	//单条喜欢获取推荐结果
	public static List<Topic> getSiglenRecomTopic(int num, Topic topic) {
		
		topic.liked = true;
		topic.status = 1;
		
		// 本地已有该频道则version加1
		Topic lastTopic = DaoManager.getDao(TopicDao.class).load(topic.cid);
		topic.ver =	lastTopic == null ? 1 : lastTopic.ver + 1;
		
		//排在最前的喜欢频道的seq减1
		List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics();
		topic.seq = ToastUtils.isEmpty(topics) ? 0 : topics.get(0).seq - 1;
		
		DaoManager.getDao(TopicDao.class).insertOrReplace(topic);
		
		return getOnlineRecomTopics(num, topic.cid);
	}


	/**
	 * 从云端获取喜欢频道数据同步到本地
	 */
	public static List<Topic> getOnlineLikedTopics() {
		// The sync result is ignored; if the sync fails, the current local liked list is returned.
		syncLikeTopics();
		return DaoManager.getDao(TopicDao.class).getLikedTopics();
	}
	
	// 批量同步喜欢和不喜欢频道
	public static boolean syncLikeTopics() {
		boolean hasLike = false;
		ParamBuilder pb = new ParamBuilder();
		String url = WaquAPI.parseGetUrl(pb.getParamList(),
				String.format(WaquAPI.host("url_old_api", "http://api.video.example/v2.1/m/and/%s/synclike.json"), PrefUtils.getProfile()));
		Map<String,String> pbMap=new HashMap<String,String>(1);
		// Sends all pending local changes in one list field. With no changes the field is an empty
		// string.
		pbMap.put("list", generalSyncList());
		HttpRequester pbRequest=new HttpRequester();
		pbRequest.setParams(pbMap);
		String likeStr = ServiceManager.getNetworkService().post(url,pbRequest);
		if(!TextUtils.isEmpty(likeStr)){
			TopicContent topicContent = JsonUtils.fromJson(likeStr, TopicContent.class);
			if(null != topicContent && !ToastUtils.isEmpty(topicContent.topics)){
				for(Topic topic : topicContent.topics){
					// Server status 0 is stored as 2, the reverse of generalSyncList's mapping, so
					// local unlikes keep status 2.
					if(0 == topic.status){
						topic.status = 2;
					}
					DaoManager.getDao(TopicDao.class).insertOrReplace(topic);
				}
				// True only when the server returned a non-empty topic list that was stored. An
				// empty or failed response returns false and changes nothing.
				hasLike = true;
			}
		}
		return hasLike;
	}
	
	/**
	 * 生成 cid:status:ver:seq; 格式的同步列表
	 */
	private static String generalSyncList(){
		List<Topic> actionList = DaoManager.getDao(TopicDao.class).getActionTopics();
		if (ToastUtils.isEmpty(actionList))
			return "";
		StringBuilder sb = new StringBuilder();
		for (Topic t : actionList) {
			sb.append(t.cid).append(":");
			// Example: cid a with status 2, ver 3 and seq -1 gives "a:0:3:-1;". Every entry ends
			// with a semicolon, including the last one.
			sb.append(t.status == 2 ? 0 : t.status).append(":");
			sb.append(t.ver).append(":");
			sb.append(t.seq).append(";");
		}
		
		return sb.toString();
	}
	
	/**
	 * Refreshes the home feed only when the bottom activity is MainActivity and its home fragment
	 * exists with a created view; otherwise it does nothing.
	 */
	private static void notifyNextVideos(){
		Activity activity = WaquApplication.getInstance().getBottomActivity();
		if (null != activity && activity instanceof MainActivity) {
			HomeRecomFragment home = ((MainActivity) activity).getHomeFragment();
			if (home != null && home.isViewCreated()) {
				home.onPullRefresh();
			}
		}
	}
}
