/*
 * Draws the favorite, keep, share and comment buttons under a video's description on the play
 * screen. setCurVideo stores the video and redraws the icons from its saved flag and the
 * activity's play position. setVideoDesc must be called to lay the row out horizontally and attach
 * the click listeners. Favorite taps go through FavoriteHelper, which reports back through
 * onFavorSuccess and onCancel to switch the icon.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.FavoriteHelper;

public class VideoDescActionBar extends LinearLayout implements View.OnClickListener, FavoriteHelper.FavorCallback {
    private PlayActivity activity;
    private Video video;

    private ImageButton favorButton, keepButton, shareButton, commentButton;
    private RelativeLayout commentLayout;
    private TextView commentCountText;
    private LinearLayout descLayout;

    public VideoDescActionBar(Context context) {
        super(context);
        initView(context);
    }

    public VideoDescActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The context must be a PlayActivity, since the play position and source refer are read from
     * it later.
     */
    private void initView(Context context) {
        activity = (PlayActivity) context;
        LayoutInflater.from(context).inflate(R.layout.include_video_desc_actionbar, this);
        favorButton = (ImageButton) findViewById(R.id.btn_favor);
        keepButton = (ImageButton) findViewById(R.id.btn_keep);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        commentButton = (ImageButton) findViewById(R.id.btn_comment);
        commentLayout = (RelativeLayout) findViewById(R.id.rlayout_comment);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        descLayout = (LinearLayout) findViewById(R.id.ll_video_desc);
    }

    public void setVideoDesc() {
        descLayout.setOrientation(HORIZONTAL);
        favorButton.setOnClickListener(this);
        keepButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
    }

    public void setCurVideo(Video video) {
        this.video = video;
        updateActionButtons();
    }

    public void refreshVideo() {
        setCurVideo(this.video);
    }

    /**
     * Play position 1 uses the gray icon set and shows the comment area; any other position uses
     * white icons and hides it. A saved video shows the favorited icon in both cases. The comment
     * badge appears only for a positive count and caps at "99+": 42 comments show 42, 150 show
     * 99+.
     */
    private void updateActionButtons() {
        if (video == null) {
            return;
        }
        int position = activity.getPlayPosition();
        if (video.saved) {
            favorButton.setImageResource(R.drawable.ic_favorited);
        }
        if (position == 1) {
            if (!video.saved) {
                favorButton.setImageResource(R.drawable.ic_favorite_gray);
            }
            keepButton.setImageResource(R.drawable.ic_save_gray);
            shareButton.setImageResource(R.drawable.ic_share_gray);
            commentLayout.setVisibility(VISIBLE);
            commentCountText.setVisibility(GONE);
            if (video.commentCount > 0) {
                String txt = String.valueOf(video.commentCount);
                if (video.commentCount > 99) {
                    txt = "99+";
                }
                commentCountText.setVisibility(VISIBLE);
                commentCountText.setText(txt);
            }
        } else {
            if (!video.saved) {
                favorButton.setImageResource(R.drawable.ic_favorite_white);
            }
            keepButton.setImageResource(R.drawable.ic_save_white);
            shareButton.setImageResource(R.drawable.ic_share_white);
            commentLayout.setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == shareButton) {

        } else if (view == keepButton) {
            // Tapping keep redraws the buttons from the current video's state.
            setCurVideo(video);
        } else if (view == favorButton) {
            // Picks cancel or favorite from the stored saved flag; this bar is passed as the
            // callback, so the icon changes only after the helper reports success.
            if (video.saved) {
                FavoriteHelper.cancelFavorVideo(activity, video, activity.getSourceRefer(), true, this);
            } else {
                FavoriteHelper.favorVideo(activity, video, activity.getSourceRefer(), true, this);
            }
        } else if (view == commentButton) {
        }
    }

    /**
     * 收藏成功
     */
    @Override
    public void onFavorSuccess() {
        favorButton.setImageResource(R.drawable.ic_favorited);

    }

    /**
     * 取消收藏成功
     */
    @Override
    public void onCancel() {
        // The unfavorited icon must match the icon set of the current play position, as in
        // updateActionButtons.
        if (activity.getPlayPosition() == 1) {
            favorButton.setImageResource(R.drawable.ic_favorite_gray);
        } else {
            favorButton.setImageResource(R.drawable.ic_favorite_white);
        }
    }
}
