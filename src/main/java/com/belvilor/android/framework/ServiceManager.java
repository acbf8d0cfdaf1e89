package com.belvilor.android.framework;

import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.HttpRequester;

import unnamed.BaseApiTask;
import unnamed.HttpEngine;

/**
 * Gives the services of the older code; the network one runs on the same engine as the API tasks.
 */
public class ServiceManager {

	private static final NetworkService networkService = new NetworkService();

	public static NetworkService getNetworkService() {
		return networkService;
	}

	public static class NetworkService {

		private static final int TIMEOUT_MS = 10000;
		private static final int RETRIES = 1;

		/**
		 * The body of a successful GET, or null.
		 */
		public String getSync(String url) {
			HttpEngine.Response response = HttpEngine.execute(HttpEngine.GET, url, null, null, TIMEOUT_MS, RETRIES);
			return response.isSuccess() ? response.body : null;
		}

		public void get(final String url, final RequestListener listener) {
			HttpEngine.submit(BaseApiTask.Priority.NORMAL.ordinal(), new Runnable() {
				@Override
				public void run() {
					final HttpEngine.Response response = HttpEngine.execute(HttpEngine.GET, url, null, null, TIMEOUT_MS, RETRIES);
					if (listener != null) {
						HttpEngine.postToMain(new Runnable() {
							@Override
							public void run() {
								listener.onComplete(response.status, response.body);
							}
						});
					}
				}
			});
		}

		/**
		 * The body of a successful POST of the requester's form, or null.
		 */
		public String post(String url, HttpRequester requester) {
			HttpEngine.Response response = HttpEngine.execute(HttpEngine.POST, url,
					requester == null ? null : requester.getParams(), null, TIMEOUT_MS, RETRIES);
			return response.isSuccess() ? response.body : null;
		}

		/**
		 * The HTTP status of a POST of the requester's form, 0 when no answer came.
		 */
		public int postSync(String url, HttpRequester requester) {
			return HttpEngine.execute(HttpEngine.POST, url,
					requester == null ? null : requester.getParams(), null, TIMEOUT_MS, RETRIES).status;
		}
	}
}
