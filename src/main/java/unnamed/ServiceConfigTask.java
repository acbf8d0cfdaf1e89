/*
 * Requests the server configuration, but only when the session has user info, and copies the
 * fields into preferences. Counts, the share URL, playback settings and the baby-info number are
 * written on every success. The pull hour and the root-topic id list are written only when the
 * stored per-user date token differs from the current one. Errors and auth failures are ignored.
 */
package unnamed;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.content.ServiceConfigContent;

/**
 * 请求服务器配置信息任务
 */
public class ServiceConfigTask extends BaseApiTask {

	/**
	 * Set from DateUtils.getCurrentDate each time start runs, and compared with the per-user
	 * stored token to gate the token-guarded fields.
	 */
	private String cacheToken;

	@Override
	public void start(Class responseType) {
		cacheToken = DateUtils.getCurrentDate();
		try {
			// A SessionException or missing user info means no request is made.
			if(Session.getInstance().getUserInfo() != null) {
				super.start(responseType);
			}
		} catch (SessionException e) {
		}
	}

	@Override
	protected String generalUrl() {
		RequestParams params = new RequestParams();
		// isfirst is "true" only when the launch count is 1 or unset.
		params.addParam("isfirst", String.valueOf(PrefUtils.getInt( "flag_app_launch_count", 1) == 1));
		return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().appConfigUrl);
	}

	@Override
	protected void onSuccess(Object obj) {
		ServiceConfigContent content = (ServiceConfigContent) obj;
		applyServiceConfig(content);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
	}

	@Override
	protected void onError(int statusCode, ApiError error) {
	}
	
	/**
	 * 应用服务配置
	 */
	protected void applyServiceConfig(ServiceConfigContent content) {
		if (content != null) {
			UserInfo ui = null;
			try {
				ui = Session.getInstance().getUserInfo();
			} catch (SessionException e) {
				LogUtils.log(e);
			}

			if (content.cnts != null) {
				PrefUtils.putInt("topic_count", content.cnts.likeTopicCnt);
				PrefUtils.putInt("playlist_count", content.cnts.likedQudanCnt);
			}
			PrefUtils.putString("flag_base_share_url", content.share_url);

			if (!PrefUtils.getString(ui, "sp_s_c_s_t", "").equals(cacheToken)) {
				PrefUtils.putString(ui, "sp_s_c_s_t", cacheToken);
				PrefUtils.putInt("sp_p_h_o_d", content.pull_hour);

				//topic root ids
				if (content.rootTopics != null) {
					StringBuilder sb = new StringBuilder("");
					// Every id is followed by a comma, so ids 3 and 7 are stored as "3,7,".
					for (String id : content.rootTopics) {
						sb.append(id);
						sb.append(",");
					}
					PrefUtils.putString("app_root_topic_ids", sb.toString());
				}
			}
			PrefUtils.putString("local_play_first", content.local_play_first);
			PrefUtils.putLong("sp_play_probesize", content.play_probesize);
			PrefUtils.putInt("force_baby_info_num", content.force_baby_info_num);
		}
	}
}
