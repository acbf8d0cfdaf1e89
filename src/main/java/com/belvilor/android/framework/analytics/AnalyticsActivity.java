package com.belvilor.android.framework.analytics;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity that names the page for statistics. A page names itself by overriding any one
 * of getPageName, getPageRefer, getRefer, getReferName or getPageId; the others then give the
 * same code. The page sequence is the time the activity was made and marks all events of this
 * page view.
 */
public abstract class AnalyticsActivity extends FragmentActivity {

	private final long pageSeq = System.currentTimeMillis();

	private boolean resolvingPageCode;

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

	/**
	 * The page that opened this one, as put in the intent by the caller.
	 */
	public String getSourceRefer() {
		Intent intent = getIntent();
		if (intent == null) {
			return null;
		}
		String source = intent.getStringExtra("source_refer");
		return source != null ? source : intent.getStringExtra("sourceRefer");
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
