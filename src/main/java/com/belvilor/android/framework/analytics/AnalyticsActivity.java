package com.belvilor.android.framework.analytics;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import unnamed.Analytics;

/**
 * Base activity that names the page for statistics. A page names itself by overriding any one
 * of getPageName, getPageRefer, getRefer, getReferName, getPageId or getSourceRefer; the others
 * then give the same code. The page sequence is the time the activity was made and marks all
 * events of this page view. Unless a page turns it off, the time spent on each page is recorded
 * from resume to pause.
 */
public abstract class AnalyticsActivity extends FragmentActivity {

	private final long pageSeq = System.currentTimeMillis();

	private boolean resolvingPageCode;

	private boolean autoTrackEnabled = true;

	private String resolvePageCode() {
		if (resolvingPageCode) {
			return null;
		}
		resolvingPageCode = true;
		try {
			String code = getPageName();
			if (code == null) {
				code = getPageRefer();
			}
			if (code == null) {
				code = getRefer();
			}
			if (code == null) {
				code = getReferName();
			}
			if (code == null) {
				code = getPageId();
			}
			if (code == null) {
				code = getSourceRefer();
			}
			return code;
		} finally {
			resolvingPageCode = false;
		}
	}

	public String getPageName() {
		return resolvePageCode();
	}

	public String getPageRefer() {
		return resolvePageCode();
	}

	public String getRefer() {
		return resolvePageCode();
	}

	public String getReferName() {
		return resolvePageCode();
	}

	public String getPageId() {
		return resolvePageCode();
	}

	public String getSourceRefer() {
		return resolvePageCode();
	}

	/**
	 * Off for pages that report their own page view.
	 */
	public void setAutoTrackEnabled(boolean enabled) {
		autoTrackEnabled = enabled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String page = getPageName();
		if (autoTrackEnabled && !TextUtils.isEmpty(page)) {
			Analytics.getInstance().onPageStart(page);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String page = getPageName();
		if (autoTrackEnabled && !TextUtils.isEmpty(page)) {
			Analytics.getInstance().onPageEnd(page);
		}
	}

	public long getPageSeq() {
		return pageSeq;
	}

	public long getRseq() {
		return pageSeq;
	}

	public long getReferSeq() {
		return pageSeq;
	}
}
