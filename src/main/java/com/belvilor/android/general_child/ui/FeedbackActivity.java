/*
 * Collects a feedback text, an optional contact and an optional picked image, plus any video the
 * caller passed in, and posts them with app, device and network details to the feedback send URL.
 * onCreate reads the refer and video extras, binds the views and may start a once-per-day info
 * sync. The send button runs submit, which validates both inputs, builds a parameter map and a
 * file map, and starts an anonymous BaseApiTask. On success the temporary JPEG is deleted and
 * RESULT_OK is set; on error or auth failure the feedback is stored locally through FeedbackDao.
 * Both outcomes end in onSubmitFinished, which clears the sending flag and closes the screen.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;

import java.io.File;
import java.util.Map;

import unnamed.ApiError;
import unnamed.ApkInstaller;
import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.AppUrls;
import unnamed.BitmapUtils;
import unnamed.DaoManager;
import unnamed.DateUtils;
import unnamed.DeviceHelper;
import unnamed.FeedbackInfoSyncTask;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.SessionException;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.BaseApiTask;

/**
 * 反馈信息
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView, screenshotView;
    private EditText contactInput, contentInput;
    private TextView sendView;
    /**
     * Bitmap decoded from the image the user picked; submit writes it to a JPEG to attach, and
     * onDestroy recycles it.
     */
    private Bitmap screenshot;
    private Video video;
    /**
     * True from the moment submit starts a request until onSubmitFinished; onClick ignores the
     * send button while it is set, so one feedback is not posted twice.
     */
    private boolean sending;
    /**
     * Millisecond timestamp taken when the screenshot is saved. The success path builds the JPEG
     * path to delete from this value, and the error path passes it to renameToFeedback. It is only
     * set when a screenshot exists.
     */
    private long screenTime;
    /**
     * Sent as pageSource; when the starter gave none, getPageRefer's value is sent instead.
     */
    private String refer;

    @Override
    public String getPageRefer() {
        return "pfb";
    }

    public static void start(Activity activity, Video video, String refer) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("refer", refer);
        if (video != null)
            intent.putExtra("video", video);
        activity.startActivity(intent);
    }

    /**
     * Callers using this entry point get RESULT_OK under request code 102 only when the upload
     * succeeds; the local-save path sets no result here.
     */
    public static void startForResult(Activity activity, String refer) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("refer", refer);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback);
        refer = getIntent().getStringExtra("refer");
        // Null when the starter passed no video; every use of its fields below is guarded on that.
        video = (Video) getIntent().getSerializableExtra("video");
        bindViews();
        bindListeners();
        syncFeedbackInfo();
    }

    private void bindViews() {
        backView = (ImageView) findViewById(R.id.iv_title_back);
        sendView = (TextView) findViewById(R.id.tv_send);

        contactInput = (EditText) findViewById(R.id.et_fb_contact);
        contentInput = (EditText) findViewById(R.id.et_fb_content);
        screenshotView = (ImageView) findViewById(R.id.iv_feed_back);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        screenshotView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Frees the picked bitmap's pixel memory; the isRecycled check avoids recycling it twice.
        if (screenshot != null && !screenshot.isRecycled()) {
            screenshot.recycle();
            screenshot = null;
        }
        super.onDestroy();
    }

    /**
     * 同步反馈信息。
     */
    private void syncFeedbackInfo() {
        String time = PrefUtils.getString("fb_info_synch_time", "");
        String today = DateUtils.getToday();
        // Starts the sync when no date is stored or the stored date differs from today; e.g. a
        // stored date from yesterday triggers it. This method never writes the date itself.
        if (StringUtils.isEmpty(time) || !time.equals(today)) {
            new FeedbackInfoSyncTask().start();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            finish();
        } else if (view == sendView) {
            if (!sending) {
                submit();
            }
        } else if (view == screenshotView) {
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Opens any app that can supply an image. If starting it throws, for example
                // because no picker is installed, the error is only logged and the screen stays as
                // it was.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the image picker started from onClick.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // A null decode leaves screenshot null, so submit attaches no file.
                screenshot = BitmapUtils.decodeUri(this.getContentResolver(), data.getData());
                if (screenshot != null) {
                    screenshotView.setImageBitmap(screenshot);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty contact returns true because it is optional. A non-empty one must be at most 25
     * characters and pass one of the email, mobile or QQ checks; e.g. 26 characters is rejected
     * before any format check. An accepted contact is stored under flag_feedback_contact right
     * away, even if the send later fails.
     */
    private boolean validateContact(String contact) {
        if (!StringUtils.isEmpty(contact)) {
            if (contact.length() > 25) {
                contactInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                ToastUtils.showToast(this, "联系方式过长", Toast.LENGTH_SHORT);
                return false;
            } else if (!(ToastUtils.isEmail(contact) || ToastUtils.isMobile(contact) || ToastUtils.isQq(contact))) {
                contactInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                ToastUtils.showToastRes(this, R.string.contact_bad_format, Toast.LENGTH_SHORT);
                return false;
            } else {
                PrefUtils.putString("flag_feedback_contact", contact);
            }
        }
        return true;
    }

    /**
     * Only the upper bound is checked: 500 characters pass, while 501 shake the field and fail.
     * Empty content passes here and is rejected by submit instead.
     */
    private boolean validateContent(String content) {
        if (!StringUtils.isEmpty(content)) {
            if (content.length() > 500) {
                contentInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                ToastUtils.showToast(this, "内容过长", Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    private void submit() {
        final String contact = contactInput.getText().toString();
        final String content = contentInput.getText().toString();
        // Content is checked first, and && short-circuits, so with over-long content the contact
        // is neither checked nor stored.
        if (validateContent(content) && validateContact(contact)) {
            if (StringUtils.isEmpty(content)) {
                ToastUtils.showToast(this, "请填写反馈信息", Toast.LENGTH_SHORT);
            } else {
                sending = true;
                ToastUtils.showToast(this, "发送中...", Toast.LENGTH_SHORT);
                final ArrayMap<String, String> map = new ArrayMap<>();
                map.put("info", content);
                map.put("contact", contact);
                // An empty refer falls back to getPageRefer, so "pfb" is sent.
                map.put("pageSource", StringUtils.isEmpty(this.refer) ? getPageRefer() : this.refer);
                if (video != null) {
                    map.put("wid", video.wid);
                    map.put("videoTitle", video.title);
                    map.put("videoUrl", video.url);
                }
                map.put("platform", AppConfig.platform);
                map.put("appName", AppConfig.appName);
                map.put("version", Application.getInstance().getVersionName());
                map.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
                map.put("sysInfo", Build.VERSION.RELEASE);
                map.put("net", NetworkUtils.getNetworkType());
                map.put("sid", DeviceHelper.getSid());
                // A SessionException is only logged, and the feedback is still sent without uid.
                // Sid users are also sent without uid and carry only the sid above.
                try {
                    UserInfo user = Session.getInstance().getUserInfo();
                    if (user != null && !user.isSidUser()) {
                        map.put("uid", user.uid);
                    }
                } catch (SessionException e) {
                    LogUtils.logError(e);
                }
                final Map<String, File> files = new ArrayMap<>();
                if (screenshot != null) {
                    screenTime = System.currentTimeMillis();
                    // If saving fails the file map stays empty, and the feedback goes out without
                    // an image.
                    File file = BitmapUtils.saveJpeg(screenshot, screenTime);
                    if (file != null) {
                        files.put("screen", file);
                    }
                }
                Analytics.getInstance().onEvent("fsc", "refer:" + getPageRefer(), "wid:" + (video == null ? "" : video.wid));
                // The callbacks read the final content, contact, map and files captured here, plus
                // the screenTime field set just above.
                new BaseApiTask() {

                    @Override
                    protected void onSuccess(Object e) {
                        onUploadSuccess((String) e);
                    }

                    @Override
                    protected void onAuthFailure(int errorCode) {
                        // Auth failure is handled like any other error, so the feedback is kept
                        // locally instead.
                        onError(errorCode, null);
                    }

                    @Override
                    protected void onError(int errorCode, ApiError e) {
                        // On failure the text, contact and video details are persisted through
                        // FeedbackDao. screenTime and the stored record's id are then handed to
                        // renameToFeedback, and the screen closes just as it does on success.
                        Feedback feedback = new Feedback();
                        feedback.info = content;
                        feedback.contact = contact;
                        if (video != null) {
                            feedback.videoWid = video.wid;
                            feedback.videoTitle = video.title;
                            feedback.videoUrl = video.url;
                        }
                        DaoManager.getDao(FeedbackDao.class).saveEntity(feedback);
                        BitmapUtils.renameToFeedback(screenTime, feedback.id);
                        onSubmitFinished();
                    }

                    @Override
                    public Map<String, File> getFileUploads() {
                        return files;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        return map;
                    }

                    @Override
                    protected String generalUrl() {
                        return AppUrls.getInstance().sendUrl;
                    }

                    protected void onUploadSuccess(String result) {
                        // Deletes the JPEG whose path is built from the temp directory and
                        // screenTime. setResult then makes the success visible to startForResult
                        // callers.
                        ApkInstaller.deleteFile(ApkInstaller.getTempDir() + String.valueOf(screenTime) + ".jpg");
                        setResult(RESULT_OK);
                        onSubmitFinished();
                    }
                }.start(1);
            }
        }
    }

    /**
     * Shared end of both outcomes: the user sees the same thanks toast whether the upload
     * succeeded or the feedback was stored locally. The keyboard is hidden through the content
     * field's window token, and only if the service is available.
     */
    private void onSubmitFinished() {
        sending = false;
        ToastUtils.showToast(this, "谢谢您的反馈", Toast.LENGTH_SHORT);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        }
        finish();
    }

}
