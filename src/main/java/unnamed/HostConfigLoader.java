/*
 * Fetches a JSON host map from a list of candidate URLs, stores each known key as a URL
 * preference, then rebuilds the AppUrls singleton so it picks up the new values. The built-in
 * candidate list is shuffled once per loader, or replaced by a single URL saved in preferences. On
 * failure the next candidate is tried until the list runs out. In release builds the offline host
 * is requested instead while the common-host preference is "offline".
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 从后台获取 域名
 */
public class HostConfigLoader {

	/**
	 * Index of the candidate being requested; it only ever increases, so one loader tries each URL
	 * at most once.
	 */
	private int hostIndex = 0;
	private ArrayList<String> hostUrls = new ArrayList<>();

	public HostConfigLoader() {
		hostUrls.add("http://203.0.113.1/hosts.json");
		hostUrls.add("http://203.0.113.2/hosts.json");
		hostUrls.add("http://203.0.113.3/hosts.json");
		hostUrls.add("http://203.0.113.4/hosts.json");
		hostUrls.add("http://203.0.113.5/hosts.json");
		// The order is random per instance, so the first server requested varies between loaders.
		Collections.shuffle(hostUrls);
		// A setting can point the host list at another server.
		String configured = PrefUtils.getString("url_hosts_config", "");
		if (!StringUtils.isEmpty(configured)) {
			hostUrls.clear();
			hostUrls.add(configured);
		}
	}

	public void fetchHostConfig() {
		new BaseApiTask() {

			@Override
			protected void onSuccess(Object obj) {
				applyHostConfig((JSONObject) obj);
			}

			@Override
			protected String generalUrl() {
				RequestParams params = new RequestParams();
				String url;
				if (AppConfig.isDebug) {
					System.out.println("-----> get host url :" + hostUrls.get(hostIndex));
					url = AppUrls.getInstance().buildRequestUrl(params.getParams(), hostUrls.get(hostIndex));
				} else {
					// Defaults to "offline" when unset, so without that preference the offline
					// host is asked.
					String host = PrefUtils.getString( "app_common_host", "offline");
					if("offline".equals(host)){
						url = AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().offlineHost + "/hosts.json");
					}else{
						url = AppUrls.getInstance().buildRequestUrl(params.getParams(), hostUrls.get(hostIndex));
					}
				}
				return url;
			}

			@Override
			protected Priority setPriority() {
				return Priority.IMMEDIATE;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Each retry builds a new task whose URL is read at the new index; with five
				// candidates, the failure at index 4 raises it to 5 and the chain stops.
				hostIndex++;
				if (hostUrls.size() > hostIndex) {
					fetchHostConfig();
				}
			}

			@Override
			protected void onError(int statusCode, ApiError error) {
				hostIndex++;
				if (hostUrls.size() > hostIndex) {
					fetchHostConfig();
				}
			}
			
			protected void applyHostConfig(JSONObject json) {
				if (json != null) {
					if (json.has("api")) {
						PrefUtils.putString( "url_waqu_api", json.optString("api"));
					}
					if (json.has("feedback")) {
						PrefUtils.putString( "url_feedback_api", json.optString("feedback"));
					}
					if (json.has("picstat")) {
						PrefUtils.putString( "url_picstat_api", json.optString("picstat"));
					}
					if (json.has("stat")) {
						PrefUtils.putString( "url_stat_api", json.optString("stat"));
					}
					if (json.has("appupdate")) {
						PrefUtils.putString( "url_app_update_api", json.optString("appupdate"));
					}
					if (json.has("op")) {
						PrefUtils.putString( "url_op_api", json.optString("op"));
					}
					if (json.has("img")) {
						PrefUtils.putString( "url_img_api", json.optString("img"));
					}
					if (json.has("static")) {
						PrefUtils.putString( "url_static_api", json.optString("static"));
					}
					if (json.has("m")) {
						PrefUtils.putString( "url_m_api", json.optString("m"));
					}

					//每次获取到Host之后，重新初始化URL。
					AppUrls.instance = null;
					AppUrls.getInstance();
				}
			}
		}.start(0, JSONObject.class);
	}
}
