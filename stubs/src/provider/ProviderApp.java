// Stand-in for a sign-in provider's own app on the device (QQ, Weibo, WeChat), to which the stand-in
// SDKs (com.tencent.tauth, com.sina.weibo.sdk, com.tencent.mm.sdk) hand a sign-in. The app is there
// when its package is installed. It is signed in to the provider with this device's account: a name
// made once and kept in the app's own preferences. A grant asks the provider's host (its setting,
// read as WaquAPI.host reads the older hosts, the literal host the default) for a token or code of
// that account for the asking app, off the main thread, and gives the JSON answer on the main
// thread, or null when the host gave none.
package provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.general_child.config.WaquAPI;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class ProviderApp {

	public interface Answer {
		void on(JSONObject answer);
	}

	private final Context context;
	private final String packageName;

	public ProviderApp(Context context, String packageName) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.packageName = packageName;
	}

	public boolean installed() {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private String account() {
		SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		String account = prefs.getString("account", null);
		if (account == null) {
			account = UUID.randomUUID().toString();
			prefs.edit().putString("account", account).apply();
		}
		return account;
	}

	/** Asks hostKey's host (url's the default) for query plus this device's account. */
	public void grant(String hostKey, String url, String query, final Answer answer) {
		final String address = WaquAPI.host(hostKey, url) + "?" + query + "&account=" + Uri.encode(account());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
					json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					json = null;
				}
				final JSONObject result = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						answer.on(result);
					}
				});
			}
		}, "provider-app").start();
	}
}
