/*
 * Collects a child's name, gender and birthday, then posts them to the server as a new baby
 * profile. onCreate reads the caller's sourceRefer, finds the views, builds the date picker,
 * selects boy as the default and binds clicks, which onClick then routes. submit validates the
 * input and starts SetBabyInfoTask. The task's callbacks share the submitting flag with submit. On
 * success the Baby is saved as JSON in preferences and the screen finishes, opening MainActivity
 * first unless the caller was "parents_control".
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.belvilor.android.general_child.R;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.content.CommonContent;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

import java.util.Calendar;
import java.util.Date;

import unnamed.ApiError;
import unnamed.BaseApiTask;
import unnamed.ToastUtils;
import unnamed.DateUtils;
import unnamed.AvatarLoader;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.CommonParams;
import unnamed.AppUrls;

public class UploadChildInfoActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    CircleImageView avatarView;

    EditText nameInput;
    TextView ageView;
    View maleView;
    View femaleView;
    TextView commitButton;

    private TimePickerView timePicker;

    /**
     * Blocks a second submit while a request is running. onPreExecute sets it, and every task
     * callback clears it.
     */
    private boolean submitting = false;
    private boolean male = true;
    /**
     * Birthday in epoch seconds. Zero means no date has been picked yet, and submit rejects that.
     */
    private long birthdaySeconds = 0;

    /**
     * When this equals "parents_control", the back button is shown and the success path skips
     * MainActivity. Null or any other value does the opposite.
     */
    String sourceRefer;

    @Override
    public String getPageName() {
        return "pupload_child_info";
    }

    public static void launch(Activity activity, String sourceRefer) {
        Intent it = new Intent(activity, UploadChildInfoActivity.class);
        it.putExtra("sourceRefer", sourceRefer);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_upload_child_info);

        // Order matters: initViews reads sourceRefer to decide the back button's visibility, and
        // bindClickListeners needs the views that initViews finds.
        readSourceRefer();
        initViews();
        bindClickListeners();
    }

    private void readSourceRefer() {
        Intent intent = getIntent();
        sourceRefer = intent.getStringExtra("sourceRefer");
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);

        ageView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        avatarView = (CircleImageView) findViewById(R.id.civ_user_manger);
        nameInput = (EditText) findViewById(R.id.et_name);
        ageView = (TextView) findViewById(R.id.tv_age);
        maleView = findViewById(R.id.tv_male);
        femaleView = findViewById(R.id.tv_female);
        commitButton = (TextView) findViewById(R.id.tv_commit);

        if (StringUtils.isNotEmpty(sourceRefer) && "parents_control".equals(sourceRefer)) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        initTimePicker();

        // Makes boy the initial choice, matching the field default, and loads the boy avatar.
        selectBoy();
    }

    /**
     * The picker opens on startDate and allows dates from endDate up to the current moment held in
     * selectedDate. Calendar months are zero-based, so set(2016, 0, 1) means January 1st. The
     * time-of-day fields keep the current time.
     */
    private void initTimePicker() {
        //时间选择器
        //控制时间范围
        Calendar startDate = Calendar.getInstance();
        startDate.set(2016, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2000, 0, 1);
        Calendar selectedDate = Calendar.getInstance();
        //时间选择器
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                setBirthday(date);
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(16)
                .setTitleSize(16)
                .isCyclic(false)
                .isDialog(false)
                .setOutSideCancelable(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLUE)
                .setDate(startDate)
                .setRangDate(endDate, selectedDate)
                .setLabel("年", "月", "日", "", "", "")
                .gravity(Gravity.CENTER)
                .build();
    }

    /**
     * selectBoy and selectGirl each update the flag, both backgrounds and the avatar together, so
     * exactly one gender always looks selected.
     */
    private void selectBoy() {
        male = true;
        maleView.setBackgroundResource(R.drawable.bg_boy_select);
        femaleView.setBackgroundResource(R.drawable.bg_girl_unselect);

        AvatarLoader.loadResource(R.drawable.ic_babyinfo_boy_avatar, avatarView);
    }

    private void selectGirl() {
        male = false;
        maleView.setBackgroundResource(R.drawable.bg_boy_unselect);
        femaleView.setBackgroundResource(R.drawable.bg_girl_select);

        AvatarLoader.loadResource(R.drawable.ic_babyinfo_girl_avatar, avatarView);
    }

    private void showTimePicker() {
        timePicker.show();
    }

    private void setBirthday(final Date date) {
        // Integer division truncates the milliseconds; for example, 1,500,000,000,123 ms becomes
        // 1,500,000,000 s.
        birthdaySeconds = date.getTime() / 1000;
        // The yyyy-MM-dd text is for display only; the server receives birthdaySeconds.
        String birthday = DateUtils.format(date, "yyyy-MM-dd");
        ageView.setText(birthday);
    }

    /**
     * While a request runs, only a wait toast is shown. Otherwise the name is checked before the
     * birthday, and the trim makes a whitespace-only name count as empty.
     */
    private void submit() {
        if (submitting) {
            showToast(getString(R.string.wait));
        } else {
            String babyName = nameInput.getText().toString().trim();
            if (StringUtils.isEmpty(babyName)) {
                showToast(getString(R.string.input_baby_name));
                return;
            }

            if (birthdaySeconds == 0) {
                showToast(getString(R.string.input_baby_age));
                return;
            }

            Baby babyInfo = new Baby();
            // The avatar is always sent as an empty string. Gender goes out as "boy" or "girl",
            // and the birthday as decimal seconds.
            babyInfo.avatar = "";
            babyInfo.nickname = babyName;
            babyInfo.gender = male ? "boy" : "girl";
            babyInfo.birthday = String.valueOf(birthdaySeconds);
            // The response is parsed as CommonContent, which is the type onSuccess casts to.
            new SetBabyInfoTask(babyInfo).start(1, CommonContent.class);
        }
    }

    private void showToast(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            ToastUtils.showMessage(msg);
        }
    }

    /**
     * Views are matched by identity. The back button's listener is bound even while the button is
     * hidden.
     */
    @Override
    public void onClick(View v) {
        if (v == ageView) {
            showTimePicker();
        } else if (v == maleView) {
            selectBoy();
        } else if (v == femaleView) {
            selectGirl();
        } else if (v == commitButton) {
            submit();
        } else if (v == backButton) {
            finish();
        }
    }

    /**
     * An inner class, so its callbacks change the activity's submitting flag and finish the
     * activity directly.
     */
    class SetBabyInfoTask extends BaseApiTask {
        Baby babyInfo;

        private SetBabyInfoTask(Baby babyInfo) {
            this.babyInfo = babyInfo;
        }

        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().setBabyInfoUrl;
        }

        @Override
        protected void onPreExecute() {
            submitting = true;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> postParams = CommonParams.createCommonParams();
            postParams.put("nickName", babyInfo.nickname);
            postParams.put("gender", babyInfo.gender);
            postParams.put("birthday", babyInfo.birthday);
            postParams.put("avatar", babyInfo.avatar);
            return postParams;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            submitting = false;
            showToast(getString(R.string.set_baby_failed));
        }

        /**
         * Both failure callbacks clear the flag, so the user can retry, and show the same generic
         * failure message.
         */
        @Override
        protected void onError(int errorCode, ApiError error) {
            submitting = false;
            showToast(getString(R.string.set_baby_failed));
        }

        @Override
        protected void onSuccess(Object o) {
            handleResponse((CommonContent) o);
        }

        /**
         * submitting is cleared before any branch, so every outcome allows another attempt.
         */
        protected void handleResponse(CommonContent content) {
            submitting = false;
            if (content != null && content.success) {
                showToast(getString(R.string.set_baby_success));

                PrefUtils.putString("flag_baby_info", JsonUtils.toJson(babyInfo));

                // This is true unless sourceRefer is exactly "parents_control", so a null, empty
                // or other value opens MainActivity before this screen finishes.
                if (!StringUtils.isNotEmpty(sourceRefer) || !"parents_control".equals(sourceRefer)) {
                    MainActivity.start(UploadChildInfoActivity.this);
                }

                UploadChildInfoActivity.this.finish();
            } else if (content == null) {
                showToast(getString(R.string.set_baby_failed));
            } else {
                if (StringUtils.isEmpty(content.msg)) {
                    content.msg = getString(R.string.set_baby_failed);
                }

                showToast(content.msg);
            }
        }
    }
}
