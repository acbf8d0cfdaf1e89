/*
 * Lets the user edit a child's avatar, nickname, gender and age, and save the result back to the
 * caller. onCreate first fills the views from the session's cached Baby, then asks BabyInfoHelper
 * for fresh data. That helper answers through onSuccess/onFailure with the "get_baby_info" or
 * "set_baby_info" action. Picking an avatar runs a three-step chain: the image picker returns to
 * onActivityResult, uploadAvatar starts the upload, and UploadHandler shows progress and applies
 * the uploaded URL. Picked image paths collect in avatarPaths and are deleted after an upload
 * finishes and again in onDestroy.
 */
package com.belvilor.android.general_child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.BabyInfoContent;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.ui.widget.CircleImageView;
import com.belvilor.android.general_child.upload.model.UploadData;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.ApkInstaller;
import unnamed.AvatarLoader;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ProgressDialogUtils;
import unnamed.ImagePicker;
import unnamed.ImagePickerConfig;
import unnamed.BabyInfoHelper;
import unnamed.UploadManager;
import unnamed.UploadServiceController;
import unnamed.ScreenUtils;
import unnamed.SensitiveWordFilter;
import unnamed.TextFormatter;

/**
 * 编辑宝宝头像昵称等信息
 */
public class EditBabyInfoActivity extends BaseActivity implements
		View.OnClickListener, BabyInfoHelper.BabyInfoCallback {
	public static final String VOICE_NONE = "none";
	public static final String VOICE_EDIT = "edit";
	public static final String VOICE_IM = "im";
	private final static int REQUEST_PICK_AVATAR = 0;
	
	private CircleImageView avatarView;
	private EditText nicknameInput;
	private TextView birthdayView;
	private ImageView princeView;
	private ImageView princessView;
	private RelativeLayout ageLayout;
	private ListView ageListView;
	
	private EditBabyInfoActivity.AgeAdapter ageAdapter;
	
	private Baby baby;
	private ProgressDialog progressDialog;
	private List<String> avatarPaths;
	
	private UploadHandler uploadHandler;
	private TtsSpeecher ttsSpeecher;
	/**
	 * Holds one of the three VOICE_ constants. readVoiceType maps any other value to VOICE_NONE,
	 * so playGuideVoice only sees these three.
	 */
	private String playVoiceType = VOICE_NONE;

	@Override
	public String getPageName() {
		return "baby_info";
	}

	public static void start(Activity activity, String sourceRefer) {
		startWithVoiceType(activity, sourceRefer, VOICE_NONE);
	}
	
	public static void startWithVoiceType(Activity activity, String sourceRefer, String voiceType) {
		Intent intent = new Intent(activity, EditBabyInfoActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		intent.putExtra("playVoiceType", voiceType);
		// Request code 150 lets the caller tell this screen's result apart; onSuccess sets
		// RESULT_OK after a successful save.
		activity.startActivityForResult(intent, 150);
	}

	/**
	 * 外部进入需要播放的语音模式
	 */
	private void readVoiceType() {
		if (getIntent() == null) {
			this.playVoiceType = VOICE_NONE;
		} else {
			this.playVoiceType = getIntent().getStringExtra("playVoiceType");
			// An unrecognised extra value is not kept: the default branch resets it to VOICE_NONE,
			// so no guide voice plays.
			switch (playVoiceType) {
			case VOICE_EDIT:
			case VOICE_IM:
			case VOICE_NONE:
				break;
			default:
				this.playVoiceType = VOICE_NONE;
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow(false);
		setContentView(R.layout.layer_edit_baby);
		readVoiceType();
		initViews();
		loadBabyInfo();
		bindBabyInfo();
		playGuideVoice();
		// The helper replies later through onSuccess/onFailure. Until then the screen shows the
		// session copy bound on the lines above.
		new BabyInfoHelper().loadBabyInfo(this, "get_baby_info", true, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onEvent("chipps",
				new String[] { "refer:" + getPageName(), "rseq:" + getReferSeq(),
						"source:" + sourceRefer });
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(ttsSpeecher != null) {
			ttsSpeecher.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ttsSpeecher != null) {
			ttsSpeecher.stop();
		}
		deleteTempFiles(avatarPaths);
		if (uploadHandler != null) {
			uploadHandler.dismissProgress();
		}
	}
	
	private void initViews() {
		ViewGroup contentView = (ViewGroup) findViewById(R.id.content_view);
		avatarView = (CircleImageView) findViewById(R.id.iv_baby_avatar);
		nicknameInput = (EditText) findViewById(R.id.et_baby_nickname);
		birthdayView = (TextView) findViewById(R.id.tv_baby_birthday);
		princeView = (ImageView) findViewById(R.id.iv_prince);
		princessView = (ImageView) findViewById(R.id.iv_princess);
		ageLayout = (RelativeLayout) findViewById(R.id.layout_sel_age);
		ageListView = (ListView) findViewById(R.id.lv_age);
		
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (params != null) {
			// The card takes 4/5 of the longer screen side and keeps a 1088:620 shape. For a max
			// side of 1920, width = 1536 and height = 1536*620/1088 = 875 with integer division.
			// The params object is edited in place.
			int width = ScreenUtils.getMaxSide(activity) * 4 / 5;
			int height = width * 620 / 1088;
			params.width = width;
			params.height = height;
		}
		
		// The 150 ms delay lets the birthday view be laid out before its screen position is read.
		// Before layout the position and height would be zero. The list is then placed at the
		// view's x and half its height below its top.
		ageListView.postDelayed(() -> {
			int[] location = new int[2];
            birthdayView.getLocationOnScreen(location);
			LogUtils.debug("---edit_baby---" + location[0] + "---" + location[1]);
			ViewHelper.setX(ageListView, location[0]);
			ViewHelper.setY(ageListView, location[1] + birthdayView.getHeight()/2);
		}, 150);
		
		ageAdapter = new EditBabyInfoActivity.AgeAdapter(activity);
        ageListView.setAdapter(ageAdapter);
        ageListView.setOnItemClickListener(((parent, view, position, id) -> {
        	// Picking a row stores the exact string shown in the list as the age. It then closes
        	// the overlay, just as tapping the dimmed layout does.
        	baby.age = ageAdapter.getAgeAt(position);
        	birthdayView.setText(baby.age);
        	ageLayout.setVisibility(View.INVISIBLE);
		}));
		
		avatarView.setOnClickListener(this);
		princeView.setOnClickListener(this);
		princessView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		contentView.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.root_view).setOnClickListener(this);
	}

	/**
	 * 加载用户小孩信息
	 */
	private void loadBabyInfo() {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// A new Baby is built each time. When the "get_baby_info" reply calls this again, any
		// gender or uploaded avatar chosen before the reply is replaced. Null fields become "boy"
		// or "", so later code never sees null.
		baby = new Baby();
		if (userInfo == null || userInfo.getBabyInfo() == null) {
			baby.gender = "boy";
			baby.nickname = "";
			baby.avatar = "";
			baby.babySetAge = "";
			baby.age = "";
		} else {
			Baby babyInfo = userInfo.getBabyInfo();
			baby.gender = babyInfo.gender != null ? babyInfo.gender : "boy";
			baby.nickname = babyInfo.nickname != null ? babyInfo.nickname : "";
			baby.avatar = babyInfo.avatar != null ? babyInfo.avatar : "";
			baby.babySetAge = babyInfo.babySetAge != null ? babyInfo.babySetAge : "";
			baby.age = babyInfo.age != null ? babyInfo.age : "";
		}
	}

	private void bindBabyInfo() {
		// Clearing and then appending leaves the cursor at the end of the nickname instead of the
		// start.
		nicknameInput.setText("");
		nicknameInput.append(StringUtils.isNotEmpty(baby.nickname) ? baby.nickname : "");
		// An age picked in the list wins. Otherwise a previously submitted age is shown with a
		// prefix, and otherwise the field is blank.
		if (StringUtils.isNotEmpty(baby.age)) {
			birthdayView.setText(baby.age);
		} else if(StringUtils.isNotEmpty(baby.babySetAge)) {
			birthdayView.setText("宝宝已提交：" + baby.babySetAge);
		} else {
			birthdayView.setText("");
		}
		updateGenderAndAvatar();
	}

	/**
	 * 播放引导语音
	 */
	private void playGuideVoice() {
		String voiceFileName = null;
		switch (playVoiceType) {
			case VOICE_EDIT:
				voiceFileName = "tts_edit_baby_info.mp3";
				break;
			case VOICE_IM:
				voiceFileName = "tts_im_edit_baby_info.mp3";
				break;
			case VOICE_NONE:
			default:
				// VOICE_NONE returns before a TtsSpeecher is created, so ttsSpeecher stays null
				// and onPause/onDestroy skip stopping it.
				return;
		}
		if (StringUtils.isNotEmpty(voiceFileName)) {
			ttsSpeecher = new TtsSpeecher(this);
			ttsSpeecher.play(0, voiceFileName);
		}
	}

	/**
	 * 刷新性别和头像
	 */
	private void updateGenderAndAvatar() {
		// Any gender value other than "boy" is treated as a girl, both for the selected icon and
		// for the default avatar.
		boolean isBoy = "boy".equals(baby.gender);
		if (isBoy) {
			princeView.setImageResource(R.drawable.ic_prince_sel);
			princessView.setImageResource(R.drawable.ic_princess);
		} else {
			princeView.setImageResource(R.drawable.ic_prince);
			princessView.setImageResource(R.drawable.ic_princess_sel);
		}
		
		// A stored avatar URL takes priority. Without one, the default picture follows the
		// selected gender.
		if (StringUtils.isNotEmpty(baby.avatar)) {
			AvatarLoader.display(baby.avatar, avatarView);
		} else {
			if (isBoy) {
				avatarView.setImageResource(R.drawable.ic_baby_man_avatar);
			} else {
				avatarView.setImageResource(R.drawable.ic_baby_lady_avatar);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_baby_avatar:
			pickAvatar();
			break;
		case R.id.iv_prince:
			baby.gender = "boy";
			updateGenderAndAvatar();
			break;
		case R.id.iv_princess:
			baby.gender = "girl";
			updateGenderAndAvatar();
			break;
		case R.id.tv_baby_birthday:
			if(ageLayout.getVisibility() != View.VISIBLE) {
				ageLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.layout_sel_age:
			if(ageLayout.getVisibility() == View.VISIBLE) {
				ageLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.tv_submit:
			submitBabyInfo();
			break;
		// Clicks on the card itself are swallowed here. Without this case they would reach the
		// default branch and close the screen.
		case R.id.content_view:
			break;
		default:
			// Every other registered view ends up here, including the close icon and the root view
			// outside the card. This branch logs an exit event and closes the screen without
			// saving.
			Analytics.getInstance().onEvent("chipps_off",
					new String[] { "refer:" + getPageName(), "rseq:" + getReferSeq() });
			finish();
			break;
		}
	}

	/**
	 * 选择头像
	 */
	private void pickAvatar() {
		ImagePicker.getInstance().setImageLoader((context, path, imageView) ->
				AvatarLoader.display(path , imageView));
		// Requests a single image, cropped to a 1:1 square of 200x200 and compressed. The picker
		// returns under request code 151, which onActivityResult matches.
		ImagePickerConfig config = new ImagePickerConfig.Builder()
				.multiSelect(false)
				.btnText("确认")
				.btnTextColor(Color.WHITE)
				.toolbarBgColor(Color.parseColor("#3F51B5"))
				.backResId(R.drawable.ic_imgsel_back)
				.title("照片")
				.titleBgColor(Color.WHITE)
				.titleColor(Color.parseColor("#3F51B5"))
				.allImagesText("所有照片")
				.needCrop(true)
				.cropSize(1, 1, 200, 200)
				.needCompress(true)
				.maxSize(9)
				.build();
		ImagePicker.getInstance().open(this, config, 151);
	}

	/**
	 * 删除指定路径的文件
	 */
	private void deleteTempFiles(List<String> paths) {
		// Null or empty lists do nothing. Blank entries are skipped. The list itself is not
		// cleared, so onDestroy may go over the same paths again.
		if (ToastUtils.isEmpty(paths)) {
			return;
		}
		for (String path : paths) {
			if (StringUtils.isNotEmpty(path)) {
				ApkInstaller.deleteFile(path);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 151: {
				if (resultCode == RESULT_OK && data != null) {
					// Only the first returned path is used, because the picker was opened for
					// single selection. The path is kept for cleanup before the upload starts.
					String path = data.getStringArrayListExtra("result").get(0);
					if (StringUtils.isEmpty(path)) {
						return;
					}
					if (avatarPaths == null) {
						avatarPaths = new ArrayList<>();
					}
					avatarPaths.add(path);
					uploadAvatar(path);
				}
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		if (uploadHandler == null) {
			uploadHandler = new UploadHandler();
		}
		// Message 0 makes UploadHandler show the progress dialog. It is sent before the upload so
		// the dialog appears at once.
		uploadHandler.sendEmptyMessage(0);

		// The background upload service is stopped during the avatar upload. UploadHandler
		// restarts it on both the failure (101) and success (102) messages.
		UploadServiceController.getInstance().stopUploadService(0);
		UploadManager.getInstance().uploadAvatar(path, uploadHandler);
	}

	/**
	 * 向服务器提交信息
	 */
	private void submitBabyInfo() {
		// The trimmed nickname then has newline and space substrings removed through
		// TextFormatter. What validateNickname checks and what gets saved is this cleaned value,
		// not the raw input.
		String nickname = TextFormatter.removeSubstring(
				TextFormatter.removeSubstring(nicknameInput.getText().toString()
						.trim(), "\n"), " ");
		if (!validateNickname(nickname)) {
			return;
		}
		// If the user never picked an age, the previously submitted age is reused. Submission
		// stops only when both are empty.
		if (StringUtils.isEmpty(baby.age)) {
			baby.age = baby.babySetAge;
		}
		if (StringUtils.isEmpty(baby.age)) {
			ToastUtils.show(this, "请选择宝宝年龄", Toast.LENGTH_SHORT);
			return;
		}

		baby.nickname = nickname;
		// The age field stays disabled while the save is in flight. onSuccess and onFailure for
		// "set_baby_info" re-enable it.
		birthdayView.setEnabled(false);
		new BabyInfoHelper().saveBabyInfo(activity, "set_baby_info", baby, this);
	}

	private boolean validateNickname(String nickname) {
		// Connectivity is checked first, so offline users see the network error even when the
		// nickname is also empty or invalid.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			return false;
		}
		if(StringUtils.isEmpty(nickname)) {
			ToastUtils.show(this, "请输入宝宝昵称", Toast.LENGTH_SHORT);
			return false;
		}
		if(SensitiveWordFilter.getInstance().containsNicknameWord(nickname) ||
                SensitiveWordFilter.getInstance().containsForbiddenWord(nickname)) {
			ToastUtils.show(this, "昵称含有敏感词，请重新输入", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	@Override
	public void onSuccess(String action, BabyInfoContent result) {
		if ("set_baby_info".equals(action)) {
			birthdayView.setEnabled(true);
			setResult(RESULT_OK);
			finish();
		} else if ("get_baby_info".equals(action)) {
			loadBabyInfo();
			bindBabyInfo();
			// The age list is replaced only when the reply carries a non-empty range list.
			// Otherwise the adapter keeps what it had, which starts as an empty list.
			if(result != null && !ToastUtils.isEmpty(result.ageRanges)) {
				ageAdapter.setAges(result.ageRanges);
			}
		}
	}

	@Override
	public void onFailure(String action) {
		if ("set_baby_info".equals(action)) {
			birthdayView.setEnabled(true);
		} else if ("get_baby_info".equals(action)) {
			// Without the fresh baby info the screen cannot go on, so a failed load closes it
			// after the toast.
			ToastUtils.show("数据请求失败，请稍后再试！");
			finish();
		}
	}

	/**
	 * 上传完成后获取上传路径信息
	 */
	@SuppressLint("HandlerLeak")
	class UploadHandler extends Handler {
		private UploadHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A dialog is only shown while the activity is not finishing. An earlier dialog is
				// dismissed first, so repeated uploads never stack dialogs.
				if (!isFinishing()) {
					if (progressDialog != null) {
						dismissProgress();
					}
					progressDialog = ProgressDialogUtils.showProgress(activity, "正在上传头像...");
				}
				break;
			case 101:// 上传失败
				dismissProgress();
				ToastUtils.show("头像上传失败");
				UploadServiceController.getInstance().startUploadService();
				deleteTempFiles(avatarPaths);
				break;
			case 102:// 上传成功
				dismissProgress();
				UploadServiceController.getInstance().startUploadService();

				// The uploaded location arrives as a serialized UploadData under "upload_path".
				// bigUrl becomes the avatar that submitBabyInfo will save.
				UploadData uploadData = (UploadData) msg.getData().getSerializable("upload_path");
				if (uploadData != null && avatarView != null && baby != null) {
					String avatarUrl = uploadData.bigUrl;
					if (StringUtils.isNotEmpty(avatarUrl)) {
						baby.avatar = avatarUrl;
						AvatarLoader.display(baby.avatar, avatarView);
					}
					// Temp files are removed only when the success message carries data and the
					// views still exist. Any that remain are removed in onDestroy.
					deleteTempFiles(avatarPaths);
				}
				break;
			default:
				break;
			}
		}

		private void dismissProgress() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}
	
	final class AgeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<String> ages;

        public AgeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            ages = new ArrayList<>();
        }

        /**
         * The given list is stored by reference, not copied. notifyDataSetChanged makes the
         * ListView redraw with the new rows.
         */
        public void setAges(List<String> ages) {
            this.ages = ages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ages.size();
        }

        @Override
        public Object getItem(int position) {
            return getAgeAt(position);
        }


        public String getAgeAt(int position) {
            return ages.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AgeViewHolder holder;
            // Rows are recycled: a new row is inflated only when there is none to reuse. Reused
            // rows get their TextView back from the holder stored in the tag.
            if (convertView == null) {
                holder = new AgeViewHolder();
                convertView = inflater
                        .inflate(R.layout.list_item_baby_age_view, null);
                holder.ageOptionText = (TextView) convertView.findViewById(R.id.tv_age_option);

                convertView.setTag(holder);
            } else {
                holder = (AgeViewHolder) convertView.getTag();
            }
            holder.ageOptionText.setText(getAgeAt(position));
            return convertView;
        }
    }

    final class AgeViewHolder {
    	public TextView ageOptionText;

    	private AgeViewHolder() {
    	}
    }
}
