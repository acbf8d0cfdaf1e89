/*
 * List adapter for ScanVideo rows showing title and duration, in either normal or edit mode. In
 * normal mode only the row at the play position shows a play icon, unless icons are hidden. In
 * edit mode every row shows a checkbox, but rows whose wid is in the kept set loaded from
 * KeepVideoDao are drawn as already saved and can't be checked. Checked videos are held in two
 * parallel lists, the objects and their wid strings, and addCheckedVideo toggles entries in both.
 * getView reads the id list to draw the selection.
 */
package com.belvilor.android.general_child.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.general_child.R;
import unnamed.ItemAdapter;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 播放列表
 *
 */
public class PlaylistAdapter extends ItemAdapter<ScanVideo> {
	//播放位置
	private int mPos;
	//编辑状态
	private boolean isEditMode;
	//隐藏播放图标
	private boolean isHidePlayIcon;
	//已选中视频
	private ArrayList<ScanVideo> checkedVideoList = new ArrayList<ScanVideo>();
	/**
	 * Holds the same wids as checkedVideoList, in the same order, for quick contains checks by id.
	 */
	private ArrayList<String> checkedVideoIdList = new ArrayList<String>();
	
	/**
	 * Wids of kept videos; a HashSet, so duplicate rows from the DAO collapse into one entry.
	 */
	private HashSet<String> mKeepedSet = new HashSet<String>();

	public PlaylistAdapter(Context context) {
		super(context);
		initKeepedVideo();
	}
	
	public void initKeepedVideo(){
		// Loads every kept row on each call, but it only adds to the set, so a video that is no
		// longer kept stays marked until a new adapter is built.
		List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).loadAll();
		for(KeepVideo v : videoList){
			mKeepedSet.add(v.wid);
		}
	}

	public void setPlayPos(int pos){
		mPos = pos;
	}
	
	public int getPlayPos(){
		return this.mPos;
	}

	public void setMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public void setHidePlayIcon(boolean isHidePlayIcon) {
		this.isHidePlayIcon = isHidePlayIcon;
	}

	public void addCheckedVideo(ScanVideo scanVideo){
		// Recreates both lists together so they stay parallel.
		if(checkedVideoList == null || checkedVideoIdList == null){
			checkedVideoList = new ArrayList<ScanVideo>();
			checkedVideoIdList = new ArrayList<String>();
		}
		
		// Toggles: the first call with wid "a" adds it to both lists, and a second call with "a"
		// removes it from both. A kept video is never added.
		if(checkedVideoIdList.contains(scanVideo.wid)){
			checkedVideoIdList.remove(scanVideo.wid);
			removeCheckedScanVideo(scanVideo);
		}else{
			if(isExist(scanVideo)){
				return;
			}

			checkedVideoIdList.add(scanVideo.wid);
			checkedVideoList.add(scanVideo);
		}
	}
	
	private void removeCheckedScanVideo(ScanVideo sc){
		// Matches by wid rather than by reference, so another ScanVideo instance with the same wid
		// still unchecks the entry, and every copy is removed.
		for(Iterator<ScanVideo> iterator = checkedVideoList.iterator(); iterator.hasNext();){
			ScanVideo scanVideo = iterator.next();
			if(sc.wid.equals(scanVideo.wid)){
				iterator.remove();
			}
		}
	}
	
	/**
	 * Returns the live list itself, so any change a caller makes is not mirrored in
	 * checkedVideoIdList.
	 */
	public ArrayList<ScanVideo> getCheckedVideoList(){
		return checkedVideoList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ScanVideo sv = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_playlist, null);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_video_selected);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_playlist_title);
			holder.durationTv = (TextView) convertView.findViewById(R.id.tv_playlist_duration);
			holder.playIv = (ImageView) convertView.findViewById(R.id.iv_playlist_play);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleTv.setText(sv.title);
		// Duration is multiplied by 1000 as a long before formatting, so 90 becomes 90000 and
		// large values don't overflow int.
		holder.durationTv.setText(StringUtils.generateTime(sv.duration * 1000L));
		// The color is reset on every bind because a recycled row may still carry the purple of a
		// saved row.
		holder.durationTv.setTextColor(context.getResources().getColor(R.color.text_color_gray));
		
		holder.checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		if(isEditMode){
			holder.playIv.setVisibility(View.GONE);
			
			// Saved rows show the disabled check drawable and the saved label in place of the
			// duration.
			if(isExist(sv)){
				holder.checkBox.setBackgroundResource(R.drawable.ic_circle_check_dis);
				holder.durationTv.setText("已保存");
				holder.durationTv.setTextColor(context.getResources().getColor(R.color.purple));
			}else{
				holder.checkBox.setBackgroundResource(R.drawable.ic_circle_checkbox);
				holder.checkBox.setSelected(checkedVideoIdList.contains(sv.wid));
			}
		}else{
			if(isHidePlayIcon){
				holder.playIv.setVisibility(View.GONE);
			}else{
				// mPos starts at 0, so the first row shows the icon until setPlayPos is called.
				holder.playIv.setVisibility(position == mPos ? View.VISIBLE: View.GONE);
			}
		}

		return convertView;
	}
	
	private boolean isExist(ScanVideo scanVideo){
		return mKeepedSet.contains(scanVideo.wid);
	}

	class ViewHolder {
		ImageView checkBox, playIv;
		TextView titleTv, durationTv;
	}
}
