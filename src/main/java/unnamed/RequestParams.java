/*
 * Collects request parameters as an ordered list of name-value pairs. The constructor starts it
 * with common fields: platform, app name, sid, uid for a logged-in non-sid user, partner, app
 * version, brand, model, isWifi and SDK level. The addParam overloads append a pair, converting
 * numbers with String.valueOf, so a repeated name yields two pairs rather than a replacement.
 * getParams returns the internal list itself, so later addParam or clear calls show through it.
 */
package unnamed;

import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	// 分页默认参数
	public static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * DEFAULT_PAGE_SIZE and PAGE_SIZE_SMALL are both 20.
	 */
	public static final int PAGE_SIZE_SMALL = 20;
	public static final int PAGE_SIZE_MEDIUM = 30;
	public static final int PAGE_SIZE_LARGE = 50;

	public static final String PARAM_SIZE = "size";
	public static final String PARAM_START = "start";
	public static final String PARAM_OFFSET = "offset";


	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public RequestParams() {
		params.add(new BasicNameValuePair("platform", AppConfig.platform));
		params.add(new BasicNameValuePair("appName", AppConfig.appName));
		params.add(new BasicNameValuePair("sid", DeviceHelper.getSid()));
		UserInfo user = null;
		try {
			user = Session.getInstance().getUserInfo();
		} catch (SessionException e) {
		}
		if (user != null && !user.isSidUser()) {
			params.add(new BasicNameValuePair("uid", user.uid));
		}
		params.add(new BasicNameValuePair("partner", AppConfig.PARTNER));
		params.add(new BasicNameValuePair("appVersion", Application.getInstance().getVersionName()));
		params.add(new BasicNameValuePair("brand", Build.BRAND));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("isWifi", NetworkUtils.isWifi() ? "true" : "false"));
		params.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.SDK_INT)));
	}


	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addParam(String name, long value) {
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
	}


	public void addParam(String name, int value) {
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
	}

	/**
	 * String.valueOf(double) always includes a fraction, so 3 is sent as "3.0".
	 */
	public void addParam(String name, double value) {
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	/**
	 * Also removes the common fields the constructor added.
	 */
	public void clear() {
		params.clear();
	}

}
