package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.general_child.R;

import unnamed.ApkInstaller;
import unnamed.AvatarLoader;
import unnamed.DaoManager;
import unnamed.DownloadManager;
import unnamed.ItemAdapter;

/**
 * Rows of kept videos with their download state. While it lives, the list hears the download
 * queue: the running video shows its progress, and a change of state redraws the rows.
 */
public class KeepedListAdapter extends ItemAdapter<KeepVideo> {

	private String mRunningWid;
	private int mRunningPercent;

	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof KeepVideo)) {
				return;
			}
			String wid = ((KeepVideo) msg.obj).wid;
			if (msg.what == DownloadManager.MSG_START) {
				mRunningWid = wid;
				mRunningPercent = 0;
			} else if (msg.what == DownloadManager.MSG_PROGRESS) {
				mRunningWid = wid;
				// arg1 is the KB done, arg2 the KB in all.
				mRunningPercent = msg.arg2 > 0 ? (int) (msg.arg1 * 100L / msg.arg2) : 0;
			} else if (wid.equals(mRunningWid)) {
				mRunningWid = null;
			}
			notifyDataSetChanged();
		}
	};

	public KeepedListAdapter(Context context) {
		super(context);
		DownloadManager.getInstance().setProgressHandler(mProgressHandler);
	}

	/**
	 * Stops hearing the download queue; called when the list goes away.
	 */
	public void releaseHandler() {
		DownloadManager.getInstance().setProgressHandler(null);
		mProgressHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_keeped_video, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_keeped_thumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.tv_keeped_title);
			holder.status = (TextView) convertView.findViewById(R.id.tv_keeped_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KeepVideo video = items.get(position);
		AvatarLoader.loadImage(video.imgUrl, holder.thumbnail);
		holder.title.setText(video.title);
		holder.status.setText(getStatusText(video));
		return convertView;
	}

	// downloadStatus: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed. The stored row is
	// read, as the rows' copies grow old while the queue runs.
	private String getStatusText(KeepVideo row) {
		KeepVideo stored = DaoManager.getDao(KeepVideoDao.class).load(row.wid);
		KeepVideo video = stored == null ? row : stored;
		if (ApkInstaller.isDownloaded(video.wid) || video.downloadStatus == 3) {
			return context.getString(R.string.video_downloaded, ApkInstaller.formatFileSize(ApkInstaller.getVideoLength(video.wid)));
		}
		if (video.wid.equals(mRunningWid) || video.downloadStatus == 1) {
			String text = context.getString(R.string.download_status_downloading);
			return video.wid.equals(mRunningWid) ? text + " " + mRunningPercent + "%" : text;
		}
		if (video.downloadStatus == 2) {
			return context.getString(R.string.download_status_pause);
		}
		if (video.downloadStatus == 4) {
			return context.getString(R.string.download_status_retry);
		}
		return context.getString(R.string.download_status_wait);
	}

	private static class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView status;
	}
}
