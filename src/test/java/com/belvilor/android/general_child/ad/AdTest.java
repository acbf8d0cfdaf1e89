package com.belvilor.android.general_child.ad;

import static com.belvilor.android.general_child.ui.HomeScreen.started;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;
import com.belvilor.android.general_child.ad.service.ApkDownloadService;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import androidx.test.platform.app.InstrumentationRegistry;
import unnamed.AdDialog;
import unnamed.AdUtils;
import unnamed.ApkInstaller;

/**
 * Ads from the app's own server: the home notice that makes the user install a promoted app, and
 * what a click on an ad does by the state of its app (downloading, downloaded, installed) or its
 * action (a page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class AdTest {

	private static final String APP = "com.example.songs";

	private HomeScreen app;

	@Before
	public void setUp() throws Exception {
		app = HomeScreen.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aForcedAppNoticeStaysUntilItsAppIsDownloadedAndInstalled() throws IOException {
		// the server's next home notice makes the user install the promoted app
		JsonObject ads = app.backend.catalog().object("homeAds");
		JsonArray notices = new JsonArray();
		notices.add(JsonParser.parseString("{\"adid\":\"notice-app\",\"title\":\"儿歌点点\",\"imagePath\":\"img/ad/app-songs.png\","
				+ "\"urlPath\":\"static/child/ad/notice-1.html\",\"action\":2,\"forceApp\":\"app-songs\"}"));
		notices.addAll(ads.getAsJsonArray("notices"));
		ads.add("notices", notices);
		app.open();
		app.open();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing());
		AdDialog notice = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.forceMode);
		MainActivity main = (MainActivity) notice.adLoader.activity;
		TextView install = (TextView) notice.findViewById(R.id.tv_action);
		assertEquals("立即升级", install.getText().toString());
		notice.findViewById(R.id.root_view).performClick();
		assertTrue(notice.isShowing());

		install.performClick();
		assertTrue(ShadowToast.showedToast("升级后就能正常使用啦"));
		Application context = RuntimeEnvironment.getApplication();
		assertEquals(ApkDownloadService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		install.performClick();
		assertTrue(ShadowToast.showedToast("正在下载..."));

		File apk = new File(ApkInstaller.getDownloadPath() + APP + "_12.apk");
		waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		try (InputStream in = context.getContentResolver().openInputStream(installer.getData())) {
			assertEquals(apk.length(), IOUtils.toByteArray(in).length);
		}
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(apk.length() > 0);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// the system installs it; back on the main screen the notice is gone
		installApp();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertFalse(notice.isShowing());
	}

	/** A downloaded app is installed without downloading it again, an installed one is run, a page ad opens its page. */
	@Test
	public void anAdClickFollowsTheStateOfItsApp() throws IOException {
		MainActivity main = app.open();
		Application context = RuntimeEnvironment.getApplication();
		WaquAdvertisement ad = new WaquAdvertisement();
		ad.adid = "app-songs";
		ad.packageName = APP;
		ad.versionCode = "12";
		ad.action = WaquAdvertisement.TYPE_ACTION_DOWNLOAD;
		ad.url = app.backend.baseUrl() + "adv4/apk/" + APP + "_12.apk";
		File apk = new File(ApkInstaller.getDownloadPath() + APP + "_12.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[]{'P', 'K'});
		}

		AdUtils.handleAdClick(main, ad, "phome_waqu_insert");
		assertEquals(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
				shadowOf(context).getNextStartedActivity().getData());
		assertTrue(app.sent("/adv4/apk/" + APP + "_12.apk").isEmpty());

		installApp();
		AdUtils.handleAdClick(main, ad, "phome_waqu_insert");
		Intent run = shadowOf(context).getNextStartedActivity();
		assertEquals(APP, run.getComponent().getPackageName());
		assertTrue(app.sent("/adv4/apk/" + APP + "_12.apk").isEmpty());

		WaquAdvertisement page = new WaquAdvertisement();
		page.adid = "notice-1";
		page.title = "护眼小提示";
		page.action = WaquAdvertisement.TYPE_ACTION_WAP;
		page.url = app.backend.baseUrl() + "static/child/ad/notice-1.html";
		AdUtils.handleAdClick(main, page, "phome_waqu_insert");
		Message message = (Message) started(main, CommonWebviewActivity.class).getSerializableExtra("extra_message");
		assertEquals(page.url, message.url);
		assertEquals("pgamedetail", message.refer);
	}

	/** The system installs the promoted app, with its launcher screen. */
	private static void installApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = APP;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = APP;
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = APP;
		launcher.activityInfo.name = APP + ".MainActivity";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(APP), launcher);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
