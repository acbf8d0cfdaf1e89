package com.belvilor.android.general_child.feedback;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.general_child.config.Constants;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.google.gson.annotations.Expose;

import unnamed.JsonUtils;
import unnamed.PrefUtils;

/**
 * Asks the feedback server how many new replies wait for this device. The count is kept in the
 * preferences, and the listener hears it when there is at least one.
 */
public class FetchFeedbackInfoTask extends AsyncTask<Void, Void, Integer> {

	public interface OnFetchedFeedbackInfoListener {
		void onFetchedInfo(int count);
	}

	private OnFetchedFeedbackInfoListener mListener;

	public void setFetchedListener(OnFetchedFeedbackInfoListener listener) {
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String url = WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.host("url_old_feedback_api", WaquAPI.FETCH_FEEDBACK_INFO));
		CountContent content = JsonUtils.fromJson(ServiceManager.getNetworkService().getSync(url), CountContent.class);
		return content == null ? 0 : content.count;
	}

	@Override
	protected void onPostExecute(Integer count) {
		PrefUtils.saveStringPrefs(Constants.FLAG_FETCH_FEEDBACK_INFO, String.valueOf(count));
		if (count > 0 && mListener != null) {
			mListener.onFetchedInfo(count);
		}
	}

	private static class CountContent {
		@Expose
		int count;
	}
}
