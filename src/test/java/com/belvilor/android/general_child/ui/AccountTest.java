package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static com.belvilor.android.general_child.ui.ParentSettings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.card.CardSpineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.Request;
import unnamed.DaoManager;
import unnamed.ImagePickerActivity;
import unnamed.PrefUtils;

/**
 * Sign-in, sign-out and baby info from the parent settings, with the backend stand-in, which is
 * the providers' hosts too; the providers' apps are stand-ins that answer for this device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		Session.getInstance().release();
		backend = Backend.startForApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void signInWithQqAndOutAgainFromTheParentSettings() {
		ManageActivity settings = ParentSettings.open();
		HisVideo watched = new HisVideo();
		watched.wid = "w9";
		DaoManager.getDao(HisVideoDao.class).saveEntity(watched);
		PrefUtils.putBoolean("push_identifier_binded", true);
		ParentSettings.install("com.tencent.mobileqq");
		tap(settings, R.id.tv_login);
		ShadowActivity.IntentForResult toLogin = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(119, toLogin.requestCode);
		LoginControllerActivity login = Robolectric.buildActivity(LoginControllerActivity.class, toLogin.intent).setup().get();

		// The QQ app signs in with this device's QQ account; its name and picture come from QQ's host.
		tap(login, R.id.tv_login_QQ);
		waitFor(login::isFinishing);
		Request sent = sent("/v4/user/login.json");
		assertEquals(sent("/user/get_simple_userinfo").param("openid"), sent.param("thirdPartyId"));
		assertEquals("01", sent.param("source"));
		UserInfo user = Session.getInstance().getCurUserInfo();
		assertTrue(Session.getInstance().isLogined());
		assertTrue(user.nickName, user.nickName.startsWith("QQ用户"));
		// What was watched before goes to the new account, and push is bound again.
		Request sync = sent("/v4/user/syncPlayHistory.json");
		assertEquals(user.uid, sync.param("uid"));
		assertTrue(sync.param("videoArray"), sync.param("videoArray").startsWith("w9:"));
		assertFalse(PrefUtils.getBoolean("push_identifier_binded", false));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(settings).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		assertEquals(settings.getString(R.string.logout), ((TextView) settings.findViewById(R.id.tv_login)).getText().toString());

		tap(settings, R.id.tv_login);
		ParentSettings.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确认").performClick();
		assertEquals(user.uid, sent("/v4/user/logout.json").param("uid"));
		assertFalse(Session.getInstance().isLogined());
		assertEquals("00", Session.getInstance().getCurUserInfo().source);
		assertTrue(DaoManager.getDao(HisVideoDao.class).loadAll().isEmpty());
		assertEquals(settings.getString(R.string.login), ((TextView) settings.findViewById(R.id.tv_login)).getText().toString());
	}

	@Test
	public void editBabyInfoFromTheParentSettings() throws Exception {
		ManageActivity settings = ParentSettings.open();
		tap(settings, R.id.iv_add_baby_info);
		ShadowActivity.IntentForResult toEdit = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(150, toEdit.requestCode);
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class, toEdit.intent).setup().get();
		ListView ages = (ListView) edit.findViewById(R.id.lv_age);
		waitFor(() -> ages.getAdapter().getCount() > 0);

		// The avatar: the picker asks the system for a picture, crops it, and the upload stores it.
		tap(edit, R.id.iv_baby_avatar);
		ShadowActivity.IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(151, toPicker.requestCode);
		Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
		ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
		shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		waitFor(picker::isFinishing);
		ParentSettings.returnResult(picker, edit, toPicker.intent);
		HomeScreen.runUploads();
		// The queue is done once the upload service is stopped again.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
		assertNotNull(find("/upload/store"));

		EditText nickname = (EditText) edit.findViewById(R.id.et_baby_nickname);
		nickname.setText(" 小 明\n");
		tap(edit, R.id.iv_princess);
		tap(edit, R.id.tv_baby_birthday);
		ages.performItemClick(null, 2, 2);
		tap(edit, R.id.tv_submit);

		waitFor(edit::isFinishing);
		Request saved = sent("/edu/child/setBabyInfo.json");
		assertEquals("小明", saved.param("nickName"));
		assertEquals("girl", saved.param("gender"));
		assertEquals(ages.getAdapter().getItem(2), saved.param("age"));
		assertTrue(saved.param("avatar"), saved.param("avatar").startsWith(backend.baseUrl() + "upload/files/image/"));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		ParentSettings.returnResult(edit, settings, toEdit.intent);
		assertEquals("小明", ((TextView) settings.findViewById(R.id.tv_baby_name)).getText().toString());
	}

	@Test
	public void theChildTellsItsNameAndAgeToTheCharacter() {
		MainActivity main = ParentSettings.startMain();
		waitFor(() -> ParentSettings.find(main.getWindow().getDecorView(), CardSpineView.class, null) != null);
		CardSpineView character = ParentSettings.find(main.getWindow().getDecorView(), CardSpineView.class, null);

		// What the speech recogniser heard, handed over as it hands it.
		character.onSuccess("sp_xw_robot_collect_nickname", "豆豆");
		character.onSuccess("sp_xw_robot_collect_age", "三岁");
		assertEquals("豆豆", sent("/v4/user/setBabyChildName.json").param("childName"));
		assertEquals("三岁", sent("/v4/user/setBabyChildAge.json").param("childAgeStr"));

		// The baby info screen then shows both, the age as the one the child gave.
		EditBabyInfoActivity.start(main, "pmain");
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView age = (TextView) edit.findViewById(R.id.tv_baby_birthday);
		waitFor(() -> age.getText().length() > 0);
		assertEquals("豆豆", ((EditText) edit.findViewById(R.id.et_baby_nickname)).getText().toString());
		assertEquals("宝宝已提交：三岁", age.getText().toString());
	}

	/** A picture in the phone's storage. */
	private static File photo() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.YELLOW);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private Request sent(String path) {
		waitFor(() -> find(path) != null);
		return find(path);
	}

	private Request find(String path) {
		Request found = null;
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				found = r;
			}
		}
		return found;
	}
}
