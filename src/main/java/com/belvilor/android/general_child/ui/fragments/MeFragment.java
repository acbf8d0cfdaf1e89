/*
 * Builds the personal menu page, with rows for history, settings, feedback, favorites, offline
 * videos and sharing plus a version label, and opens the matching activity when a row is tapped,
 * passing pme as the source. The view is inflated fresh on each onCreateView and the public row
 * fields are overwritten each time, so onClick compares against the latest rows. Page show and
 * hide only report analytics for pme.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.Application;
import unnamed.Analytics;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BlutoothShareActivity;
import com.belvilor.android.general_child.ui.DownloadActivity;
import com.belvilor.android.general_child.ui.FavoriteActivity;
import com.belvilor.android.general_child.ui.FeedbackActivity;
import com.belvilor.android.general_child.ui.HistoryActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.ManageActivity;

public class MeFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Cast in onAttach, so the host must be a MainActivity.
	 */
	private MainActivity mContext;

	public ViewGroup mViewHistory;
	public ViewGroup mViewSettings;
	public ViewGroup mViewFeedback;
	public ViewGroup mViewKeeped;
	public ViewGroup mViewOffline;
	public ViewGroup mViewShare;
	
	public static MeFragment getInstance(){
		return new MeFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (MainActivity) activity;
	}

	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pme");
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pme");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Unlike the other tabs, no root is cached here, so each call builds new rows and rebinds
		// the listeners.
		View rootView = inflater.inflate(R.layout.include_popup_menu, null);
		mViewHistory = (ViewGroup)rootView.findViewById(R.id.v_history);
		mViewSettings = (ViewGroup)rootView.findViewById(R.id.v_settings);
		mViewFeedback = (ViewGroup)rootView.findViewById(R.id.v_feedback);
		mViewKeeped = (ViewGroup)rootView.findViewById(R.id.v_keeped);
		mViewOffline = (ViewGroup)rootView.findViewById(R.id.v_offline);
		mViewShare = (ViewGroup)rootView.findViewById(R.id.v_share);

		((TextView)rootView.findViewById(R.id.tv_version)).setText("V" + Application.getInstance().getVersionName());
		mViewHistory.setOnClickListener(this);
		mViewSettings.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewKeeped.setOnClickListener(this);
		mViewOffline.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		 // Matches by reference against the fields rather than by id, so a click from a row of an
		 // older inflated view matches nothing.
		 if (v == mViewHistory) {
				HistoryActivity.start(mContext, "pme");
		} else if (v == mViewSettings) {
			ManageActivity.launch(mContext, "pme");
		} else if (v == mViewFeedback) {
			FeedbackActivity.start(mContext, null, "pme");
		} else if (v == mViewKeeped) {
			FavoriteActivity.start(mContext, "pme");
		} else if (v == mViewOffline) {
			DownloadActivity.startFromSource(mContext, "pme");
		} else if (v == mViewShare) {
			BlutoothShareActivity.start(mContext, "pme");
		}
	}
}
