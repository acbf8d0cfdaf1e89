/*
 * Extends the kept bodan card with download status, speed and progress views for the download
 * screen. The overridden setViewInfo shows the playlist image, name and cached-episode count. It
 * also sets the select icon according to the activity's edit mode. A click either toggles
 * selection or opens the download page for the card.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.DownloadActivity;

import unnamed.AvatarLoader;
import unnamed.CardUtils;
import unnamed.PrefUtils;

public class CardDownloadBodanView extends CardKeptBodanView {
    public TextView statusView, speedView;
    public ProgressBar progressBar;

    private DownloadActivity activity3;
    private String resolution;

    public CardDownloadBodanView(Context context, String refer) {
        super(context, refer);
        // The context must be a DownloadActivity because it is cast directly.
        activity3 = (DownloadActivity) context;
        initViews();
    }

    private void initViews() {
        statusView = (TextView) findViewById(R.id.tv_download_status);
        speedView = (TextView) findViewById(R.id.tv_download_speed);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Download resolution is read from preferences and falls back to "normal".
        resolution = PrefUtils.getString("flag_download_resolu",
                "normal");
    }

    @Override
    public void setViewInfo() {
        sizeView.setVisibility(View.VISIBLE);
        selectStatusView.setVisibility(View.GONE);
        AvatarLoader.load(card.playlist.image, thumbnailView);
        titleView.setText(card.playlist.name);
        // The count comes from CardUtils.countKeepVideos for the card's playlist.
        sizeView.setText("已缓存" + CardUtils.countKeepVideos(card.playlist) + "集");
        // In edit mode the select icon is highlighted when the card is in selectedCards. Otherwise
        // the add icon is shown unhighlighted.
        if (activity3.editMode) {
            AvatarLoader.loadResource(R.drawable.ic_select, selectStatusView);
            setSelectViewBg(activity3.selectedCards.contains(card));
        } else {
            AvatarLoader.loadResource(R.drawable.ic_playlist_add, selectStatusView);
            setSelectViewBg(false);
            selectStatusView.setVisibility(View.VISIBLE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is checked when the click happens rather than at bind time, so
                // toggling the mode changes tap behaviour without rebinding.
                if (activity3.editMode) {
                    toggleSelect();
                } else {
                    DownloadActivity.startFromCard(activity3, activity3.getSourceRefer(), card);
                }
            }
        });
    }
}
