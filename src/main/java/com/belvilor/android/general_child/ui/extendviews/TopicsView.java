/*
 * Shows a list of topics through TopicsAdapter, with an optional bottom bar holding a search
 * button and a feedback button. setListData replaces the adapter's items and redraws the list.
 * showBottom reveals the bar and binds both buttons to the given keyword. It also hides the
 * feedback button when a listed topic name overlaps the keyword. Because that check reads the
 * adapter at call time, setListData should run before showBottom.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.feedback.Feedback;
import com.belvilor.android.general_child.feedback.FeedbackDao;
import com.belvilor.android.general_child.feedback.FeedbackTask;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.BaseSearchActivity;
import com.belvilor.android.general_child.ui.SearchResultActivity;
import com.belvilor.android.general_child.ui.adapters.TopicsAdapter;

import java.util.List;

public class TopicsView extends RelativeLayout {
	public TopicsAdapter mAdapter;
	public ListView mListView;

	private Button mGoSearchBtn;
	private Button mFeedbackBtn;
	private LinearLayout mBottomBtns;

	public TopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopicsView(Context context) {
		super(context);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this. It inflates the layout into this view, so calling it again
	 * would add a second copy of the children.
	 */
	public void init() {
		setBackgroundColor(getResources().getColor(R.color.bg_main));

		LayoutInflater.from(getContext()).inflate(R.layout.include_topics, this);
		mGoSearchBtn = (Button) findViewById(R.id.btn_go_search);

		mFeedbackBtn = (Button) findViewById(R.id.btn_new_topic);

		mBottomBtns = (LinearLayout) findViewById(R.id.ll_bottom_btn);

		mListView = (ListView) findViewById(R.id.topis_list);
		mAdapter = new TopicsAdapter(getContext());
		mListView.setAdapter(mAdapter);
	}

	public void setListData(List<Topic> topics) {
		mAdapter.setItems(topics);
		mAdapter.notifyDataSetChanged();
	}
	
	public void hiddenBottom() {
		mBottomBtns.setVisibility(View.GONE);
	}
	
	public void showBottom(final String keyword) {
		mBottomBtns.setVisibility(View.VISIBLE);
		// Each call replaces the earlier listener, so the search always uses the keyword from the
		// most recent showBottom.
		mGoSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity ba = (BaseActivity) getContext();
				SearchResultActivity.start(ba, ba.getRefer(), keyword, BaseSearchActivity.SEARCH_TYPE_INPUT);
			}
		});

		// hide the feedback button when a listed topic already matches the keyword
		List<Topic> topics = mAdapter.getItems();
		boolean haveIt = false;
		for (Topic topic : topics) {
			// The match works in both directions: for keyword "ab", a topic named "abc" matches,
			// and so does a topic named "b".
			if (topic.name.contains(keyword) || keyword.contains(topic.name)) {
				haveIt = true;
				break;
			}
		}

		mFeedbackBtn.setVisibility(haveIt ? View.GONE : View.VISIBLE);
		mFeedbackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap saves a new Feedback record, type 1, holding the keyword, then runs
				// the shared FeedbackTask; repeated taps are not merged here.
				Feedback feedback = new Feedback();
				feedback.info = keyword;
				feedback.feedbackType = 1;
				FeedbackDao.getInstance().save(feedback);
				FeedbackTask.getInstance().execute();
				ToastUtils.showToast(getContext(), "多谢您的反馈!", Toast.LENGTH_SHORT);
			}
		});
	}
}
