/*
 * List adapter for PlayList rows showing a name, a cover image and a video count. When the refer
 * passed in equals "pkeepedpl", each row also shows an action icon that opens one shared
 * PlaylistMenuPopupWindow, marked with that row's position. The popup is created once in the
 * constructor with the same refer and is returned by getMenuPopupWindow.
 */
package com.belvilor.android.general_child.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import unnamed.AvatarLoader;
import unnamed.AppBootstrap;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.popwindow.PlaylistMenuPopupWindow;
import unnamed.ItemAdapter;

public class RelatePlaylistAdapter extends ItemAdapter<PlayList> {

	private String mRefer;
	private PlaylistMenuPopupWindow mMenuPopupWindow;

	public RelatePlaylistAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
		this.mMenuPopupWindow = new PlaylistMenuPopupWindow(context, refer);
	}

	public PlaylistMenuPopupWindow getMenuPopupWindow() {
		return mMenuPopupWindow;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PlayList pl = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_relate_playlist, null);
			holder = new ViewHolder();
			
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.totalTv = (TextView) convertView.findViewById(R.id.tv_total);
			holder.playlistIv = (ImageView) convertView.findViewById(R.id.iv_play_list);
			holder.actionIv = (ImageView) convertView.findViewById(R.id.img_item_action);
			
			// 图片高度按屏幕宽度计算
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Integer arithmetic from the screen width: for 1080, (1080 - 60) / 2 = 510, 510 * 7 =
			// 3570, and 3570 / 16 = 223. The height is set only when a row is inflated; recycled
			// rows keep it.
			params.height = (AppBootstrap.getScreenWidth(context) - 60)/2 * 7 /16;
			holder.playlistIv.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleTv.setText(pl.name);
		AvatarLoader.loadImage(pl.image, holder.playlistIv);
		holder.totalTv.setText(context.getString(R.string.playlist_total_video, pl.total));
		
		// The listener is set again on each bind because it captures the final position, so a
		// recycled row must point at its current item.
		if(mRefer.equals("pkeepedpl")){
			holder.actionIv.setVisibility(View.VISIBLE);
			holder.actionIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is set before show so the popup acts on the row that was
					// tapped.
					mMenuPopupWindow.setClickPos(position);
					mMenuPopupWindow.show();
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView playlistIv, actionIv;
		TextView titleTv, totalTv;
	}
}
