/*
 * Shows the downloaded-videos list on top of BaseKeptActivity's list, title bar and edit-mode
 * selection. A playlist id in the launch intent selects mode 4, the downloads of that one
 * playlist; otherwise mode 3 lists every download, with playlists grouped as cards. The list is
 * rebuilt from the database on each resume, while the adapter listener is registered and then
 * unregistered on pause. Title-bar actions pause all, start all (after a mobile-data check) and
 * toggle edit mode, where deleteSelected removes the chosen videos and reloads.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;

import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadManager;
import unnamed.DaoManager;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.ProgressDialogUtils;
import unnamed.KeepVideoHelper;
import unnamed.ConfirmDialog;
import unnamed.CardUtils;

public class DownloadActivity extends BaseKeptActivity{

	private ProgressDialog progressDialog;
	String bodanId;

	@Override
	public String getSourceRefer() {
		// mode is set in bindListeners, so before that this returns whatever the default mode
		// gives.
		return mode == 4 ? "pbodanlist" : "pmym_f";
	}

	public static void startFromSource(Activity activity, String sourceRefer) {
		Intent intent = new Intent(activity, DownloadActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
        activity.startActivity(intent);
	}

	/**
	 * The playlist id is added only when the card has a playlist with a non-empty id; otherwise
	 * the page opens in all-downloads mode.
	 */
	public static void startFromCard(Activity activity, String sourceRefer, CardContent.Card card) {
		Intent intent = new Intent(activity, DownloadActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
		if (card != null && card.playlist != null && StringUtils.isNotEmpty(card.playlist.id)) {
			intent.putExtra("bodanId", card.playlist.id);
		}
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initSourceRefer, because the title and source refer depend on mode and
		// bodanId.
		bindListeners();
		initSourceRefer();
	}

	private void bindListeners() {
		Intent intent = getIntent();
		if (intent != null) {
			String id = intent.getStringExtra("bodanId");
			if (StringUtils.isNotEmpty(id)) {
				bodanId = id;
				// 播单内的下载
				setMode(4);
			} else {
				// 全部下载
				setMode(3);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt from the database on every resume, then the adapter listener is
		// registered until onPause.
		loadPage(1);
		if (adapter != null) {
			adapter.registerListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.unregisterListener();
		}
	}

	protected void initSourceRefer() {
		recyclerView.setNoRefresh(true);
		titleBar3.titleText.setText(R.string.download);
		if (mode == 4) {
			// The playlist's name replaces the download title when the playlist is found;
			// otherwise the title stays.
			PlayList playList = DaoManager.getDao(PlaylistDao.class).load(bodanId);
			if (playList != null)
				titleBar3.titleText.setText(playList.name);
		}
		titleBar3.action1Text.setText(R.string.all_pause);
		titleBar3.action2Text.setText(R.string.all_start);
		titleBar3.action3Text.setText(R.string.edit);
		titleBar3.action1Text.setVisibility(View.VISIBLE);
		titleBar3.action2Text.setVisibility(View.VISIBLE);
		titleBar3.action3Text.setVisibility(View.VISIBLE);
		setLoadStatus(0, getSourceRefer());
	}

	@Override
	protected void deleteSelected() {
        if(selectedCards != null && selectedCards.size() != 0) {
			// Captured before the selection is cleared. If every card was selected, edit mode is
			// left after the reload.
			final boolean allSelected = isAllSelected();
			if (progressDialog == null)
				progressDialog = ProgressDialogUtils.showProgress(this, "正在删除下载的视频");
			else
				progressDialog.show();
			List<Video> lists = CardUtils.toKeepVideos(selectedCards);

			// Both branches finish the same way: dismiss the dialog, clear the selection, reload
			// page 1.
			if (!ToastUtils.isEmpty(lists)) {
				KeepVideoHelper.deleteVideos(activity, lists, getSourceRefer(), new KeepVideoHelper.DoneCallback() {
					@Override
					public void onDone() {
						if (progressDialog != null && !isFinishing()) {
							progressDialog.dismiss();
						}
						selectedCards.clear();
						loadPage(1);
						if (allSelected) {
							toggleEditMode();
						}
					}
				});
			} else {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
				selectedCards.clear();
				loadPage(1);
				if (allSelected) {
					toggleEditMode();
				}
			}
        } else{
            ToastUtils.showToast(this, "请选择视频", Toast.LENGTH_SHORT);
        }
	}


	@Override
	protected void onLeftButtonClick() {
		List<KeepVideo> keepVideos = DaoManager.getDao(KeepVideoDao.class).loadAll();
		// Runs only when the list shows items. It then marks every stored KeepVideo with status 2,
		// even in playlist mode where only some are shown, before pausing all downloads.
		if (!ToastUtils.isEmpty(adapter.getItems())) {
			for(KeepVideo video : keepVideos) {
				// 暂停
				video.downloadStatus = 2;
				DaoManager.getDao(KeepVideoDao.class).update(video);
			}
			loadPage(1);
			DownloadManager.getInstance().pauseAll();
		}
	}

	@Override
	protected void onRightButtonClick() {
		initViews();
	}

	public void initViews() {
		// On mobile data with the preference off, the user is asked first. Confirming saves the
		// preference and starts everything, cancelling does nothing; on any other network
		// downloads start at once.
		if (NetworkUtils.isMobileNetwork() && !PrefUtils.getBoolean("flag_switch_mobile_down_load", false)) {
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
			builder.setTitle("网络提示");
			builder.setMessage("开启“允许移动流量下载”选项？(将产生移动资费，在设置中可设置)");
			builder.setCancelable(true);
			builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrefUtils.putBoolean("flag_switch_mobile_down_load", true);
					startAll();
				}
			});
			builder.setNegativeButton(getString(R.string.app_cancel), null);
			builder.create().show();
		} else {
			startAll();
		}
	}

	private void startAll() {
		List<KeepVideo> keepVideos = DaoManager.getDao(KeepVideoDao.class).loadAll();
		// Like pausing, this sets status 0 on every stored KeepVideo, but only when the list is
		// non-empty.
		if (!ToastUtils.isEmpty(adapter.getItems())) {
			for(KeepVideo video : keepVideos) {
				// 下载中
				video.downloadStatus = 0;
				DaoManager.getDao(KeepVideoDao.class).update(video);
			}
			loadPage(1);
			DownloadManager.getInstance().startAll();
		}
	}

	@Override
	protected void loadPage(int page) {
		// The page argument is not read; each call empties the adapter and rebuilds the whole
		// list.
		adapter.clearItems();
		if (mode == 3) {
			List<String> section = DaoManager.getDao(KeepVideoDao.class).queryIds();
			if (!ToastUtils.isEmpty(section)) {
				List<String> queryIds = new ArrayList<String>();
				// 筛出sid为空的ids
				for (String id : section) {
					if (StringUtils.isNotEmpty(id)) {
						queryIds.add(id);
					}
				}

				// Ids that match a playlist become playlist cards, added first.
				List<CardContent.Card> playlistCards = CardUtils.loadPlaylistCards(queryIds);
				if (!ToastUtils.isEmpty(playlistCards)) {
					adapter.addItems(playlistCards);
				}
				// 筛出sid不为空，但找不到对应的播单的ids
				if (playlistCards != null && playlistCards.size() < queryIds.size()) {
					List<String> deleteIds = new ArrayList<String>();
					for (CardContent.Card card : playlistCards) {
						if (card != null && card.playlist != null && StringUtils.isNotEmpty(card.playlist.id)) {
							deleteIds.add(card.playlist.id);
						}
					}
					queryIds.removeAll(deleteIds);
					section = queryIds;
				} else {
					section = new ArrayList<String>();
				}
			}
			List<CardContent.Card> cards = CardUtils.loadKeepCardsByIds(section);
			if (!ToastUtils.isEmpty(cards)) {
				adapter.addItems(cards);
			}

		} else if (mode == 4) {
			List<CardContent.Card> cards = CardUtils.loadKeepVideoCards(bodanId);
			if (!ToastUtils.isEmpty(cards)) {
				adapter.addItems(cards);
			}
		}
		// Status 3 is set first and replaced by status 1 when the rebuilt list is empty.
		setLoadStatus(3, getSourceRefer());

		if (ToastUtils.isEmpty(adapter.getItems())) {
			setLoadStatus(1, getSourceRefer());
		}
		adapter.notifyAllChanged();
	}
}
