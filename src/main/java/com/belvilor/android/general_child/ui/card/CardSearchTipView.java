/*
 * Shows one search-history keyword as a row of search tips. setContent stores the history and row
 * position, then sets the keyword text.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.extendviews.BaseLayout;

public class CardSearchTipView extends BaseLayout {

	TextView keywordView;
	
	SearchHistory history;
	
	/**
	 * Public so callers can read which row this view was last bound to.
	 */
	public int position;

	public CardSearchTipView(Context context, String pageName) {
		super(context, pageName);
		initView();
	}

	private void initView() {
		LayoutInflater.from(activity).inflate(R.layout.list_item_search_tips, this);
		keywordView = (TextView) findViewById(R.id.tv_tips_keyword);
	}
	
	public void setContent(SearchHistory history, int position) {
		// A null history is ignored, so the row keeps its previous keyword and position.
		if (history != null) {
			this.history = history;
			this.position = position;
			
			showKeyword();
		}
	}

	private void showKeyword() {
		keywordView.setText(history.keyword);
	}

}
