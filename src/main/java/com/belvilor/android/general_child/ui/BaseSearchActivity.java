/*
 * Runs a search screen that subclasses finish by supplying initData, initOther and loadContent.
 * onCreate binds the views, runs the subclass setup, wires the listeners, then fetches hot
 * keywords whose cached JSON sets the keyword box hint. Each non-empty edit of the box starts
 * SuggestTask, whose response is merged into the HistoryAdapter rows shown in the tips list.
 * Pressing search, tapping a tip row and a speech result all go through doSearch, which saves the
 * keyword to history, stores keyword and searchType, and calls loadContent. skipNextSuggest lets
 * fillKeyword set the text without starting a suggestion request.
 */
package com.belvilor.android.general_child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.HotSearchContent;
import com.belvilor.android.general_child.semantic.SpeechAssistant;
import com.belvilor.android.general_child.ui.card.CardSearchTipView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiRequest;
import unnamed.DaoManager;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.RequestParams;
import unnamed.AppUrls;
import unnamed.ItemAdapter;
import unnamed.DeviceUiHelper;
import unnamed.ApiError;

/**
 * 搜索页面基类
 */
public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener, SpeechAssistant.OnSpeechListener {

	private ImageView backButton;
	private TextView searchButton;
	public ImageView recordButton;
	private ImageButton clearButton;

	/**
	 * doSearch stores these codes in searchType so loadContent can tell how the search began;
	 * within this class it passes INPUT, TIP and VOICE.
	 */
	public static final int SEARCH_TYPE_HISTORY = 8;
	/**输入框搜索*/
	public static final int SEARCH_TYPE_INPUT = 0;
	public static final int SEARCH_TYPE_HOT = 1;
	/**提示列表点击*/
	public static final int SEARCH_TYPE_TIP = 2;
	/**语音识别*/
	public static final int SEARCH_TYPE_VOICE = 4;
	public static final int SEARCH_TYPE_GUESS = 5;

	private EditText keywordEdit;
	private ListView tipsListView;
	protected RelativeLayout contentLayout;
	private LinearLayout editPageLayout;

	private HistoryAdapter historyAdapter;
	private SuggestTask suggestTask;

	protected String keyword = "";
	/**
	 * When true, the next non-empty edit requests suggestions. fillKeyword sets it false, and the
	 * watcher sets it back to true on the next non-empty edit, which it then skips. If fillKeyword
	 * gets empty text, the flag stays false and the user's next keystroke is the edit that gets
	 * skipped.
	 */
	private boolean skipNextSuggest = true;
	/**
	 * Read by the delayed runnable in initViews, 500 ms after onCreate; setting it through
	 * initSearchBar in initData or initOther takes effect before then.
	 */
	private boolean focusKeywordOnOpen = true;
	protected int searchType = SEARCH_TYPE_INPUT;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.layer_search);

		// Views are bound before initData and initListeners because both use them; the hot-keyword
		// request starts last.
		checkIntent();

		initViews();
		
		initData();
		
		initListeners();
		
		initOther();
		
		onFinish();
	}

	private void checkIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
	
	}

	private void initViews() {
		editPageLayout = (LinearLayout) findViewById(R.id.ll_search_edit_page);
		backButton = (ImageView) findViewById(R.id.iv_back);
		searchButton = (TextView) findViewById(R.id.tv_search);

		clearButton = (ImageButton) findViewById(R.id.img_clear);
		recordButton = (ImageView) findViewById(R.id.iv_record);

		tipsListView = (ListView) findViewById(R.id.lv_search_tips);
		keywordEdit = (EditText) findViewById(R.id.et_search_keyword);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

		historyAdapter = new HistoryAdapter(activity);
		tipsListView.setAdapter(historyAdapter);

		// 自动弹出键盘
		keywordEdit.postDelayed(new Runnable() {
			public void run() {
				if (!focusKeywordOnOpen) {
					return;
				}
				keywordEdit.requestFocus();
				keywordEdit.setCursorVisible(true);

			}
		}, 500);

		// 显示提示词
		this.showHotKeyHint();
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		editPageLayout.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		keywordEdit.addTextChangedListener(textWatcher);
		tipsListView.setOnItemClickListener(onItemClickListener);

	}

	private void onFinish() {
		new HotKeyTask().start();
	}

	/**
	 * Whether the keyword box takes the focus when the page opens; off where the keyword is
	 * given, e.g. by voice.
	 */
	protected void initSearchBar(boolean focusKeyword) {
		focusKeywordOnOpen = focusKeyword;
	}

	/**
	 * Called after a keyword is saved to the search history; pages that list the history
	 * refresh it here.
	 */
	protected void onSearchHistoryChanged() {
	}

	/**
	 * 显示搜索词的提示
	 */
	private void showHotKeyHint() {
		// Reads the JSON that HotKeyTask.saveHotKeys caches. Until a request has succeeded the
		// string is empty and the hint keeps its layout value; after a success this method runs
		// again from saveHotKeys.
		String hotKeys = PrefUtils.getString("flag_hot_keys", "");
		if (StringUtils.isNotEmpty(hotKeys)) {
			HotSearchContent hots = JsonUtils.fromJson(hotKeys, HotSearchContent.class);
			if (hots != null && keywordEdit != null) {
				this.keywordEdit.setHint(hots.tip);
			}
		}
	}

	@Override
	public void onSpeechSuccess(String text) {
		// Empty recognition results start no search.
		if (StringUtils.isNotEmpty(text)) {
			doSearch(text, SEARCH_TYPE_VOICE, 1);
		}
	}

	@Override
	public void onSpeechError(int errorCode) {

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			closeSearch();
		} else if (v == editPageLayout) {
			// Tapping the page outside the box hides the tips list and the keyboard.
			tipsListView.setVisibility(View.GONE);
			DeviceUiHelper.hideSoftInput(activity, keywordEdit);
		} else if (v == clearButton) {
			clearAndFocus();
		} else if (v == searchButton) {
			doSearch(getKeyword(), SEARCH_TYPE_INPUT, 1);
		} else if (v == recordButton) {
			startSpeech(2, recordButton, this);
		}
	}


	/**
	 * 清空搜索文本，并获取焦点
	 */
	private void clearAndFocus() {
		// Clearing fires the watcher with empty text, which hides the tips list and the clear
		// button; the box then takes focus and shows the keyboard 100 ms later.
		clearSearchText();
		keywordEdit.postDelayed(new Runnable() {
			public void run() {
				keywordEdit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				inputManager.showSoftInput(keywordEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	/**
	 * 清空搜索文本
	 */
	public void clearSearchText() {
		if (keywordEdit != null) {
			keywordEdit.setText("");
		}

	}

	/**
	 * 关闭搜索页面
	 */
	private void closeSearch() {
		DeviceUiHelper.hideSoftInput(activity, keywordEdit);
		finish();

	}

	/**
	 * 搜索
	 * 
	 * @param keyword
	 */
	protected void doSearch(String keyword, int searchType, int loadType) {
		// An empty keyword falls back to the hint, the cached hot tip. For example, pressing
		// search with an empty box and the hint "news" searches "news".
		if (StringUtils.isEmpty(keyword)) {
			CharSequence hint = keywordEdit.getHint();
			keyword = hint != null ? String.valueOf(hint) : "";
		}
		
		// With no text and no hint, only a toast is shown: nothing is saved and loadContent is not
		// called.
		if (StringUtils.isEmpty(keyword)) {
			ToastUtils.showToast(this, R.string.search_search_tips, Toast.LENGTH_SHORT);
			return;
		}
	
		// History is saved, and onSearchHistoryChanged notified, before the fields change and
		// before loadContent runs.
		DaoManager.getDao(SearchHistoryDao.class).saveSearchHistory(keyword);
		onSearchHistoryChanged();
		
		this.keyword = keyword;
		this.searchType = searchType;
		tipsListView.setVisibility(View.GONE);
		DeviceUiHelper.hideSoftInput(activity, keywordEdit);
		loadContent(loadType);
	}

	/**
	 * 补充关键词
	 * 
	 * @param text
	 */
	protected void fillKeyword(String text) {
		skipNextSuggest = false;
		// Clearing first fires the watcher with empty text, which leaves the flag alone; the
		// append is the non-empty edit that the false flag skips.
		keywordEdit.setText("");
		if (StringUtils.isNotEmpty(text))
			keywordEdit.append(text);
	}

	protected String getKeyword() {
		// Trimmed, so a box holding only spaces counts as empty and doSearch falls back to the
		// hint.
		return keywordEdit != null ? keywordEdit.getText().toString().trim() : "";
	}

	/**
	 * 文本改变
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Every non-empty edit shows the clear button. Only an empty box hides the tips list
			// here; otherwise its visibility is set when suggestions arrive.
			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				if (skipNextSuggest) {
					requestSuggestions(s.toString());
				} else {
					skipNextSuggest = true;
				}
			} else {
				tipsListView.setVisibility(View.GONE);
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Returns null when the adapter is empty, and then no search starts.
			SearchHistory searchHistory = historyAdapter.getHistory(position);

			if (searchHistory != null) {
				doSearch(searchHistory.keyword, SEARCH_TYPE_TIP, 1);
			}
		}
	};


	private void requestSuggestions(String keywords) {
		// The adapter rows are cleared before each request, so the response is merged into
		// whatever rows the adapter holds when it arrives.
		if (TextUtils.isEmpty(keywords)) {
			historyAdapter.clear();
			historyAdapter.notifyDataSetChanged();
			tipsListView.setVisibility(View.GONE);
		} else {
			historyAdapter.clear();
			historyAdapter.notifyDataSetChanged();
		}
		if (StringUtils.isEmpty(keywords)) {
			tipsListView.setVisibility(View.GONE);
		} else {
			// A single SuggestTask is created lazily and reused; each call replaces its keyword
			// before start.
			if (suggestTask == null) {
				suggestTask= new SuggestTask();
			}
			 suggestTask.setKeyword(keywords);
			 suggestTask.start();
		}
	}

	/**
	 * Builds a suggestion URL from the keyword, capped at 10 results, and turns the string
	 * response into tip rows; on error it hides the tips list.
	 */
	class SuggestTask extends ApiRequest {

		private String keyword;

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onSuccess(Object response) {
			onSuggestionsLoaded((String) response);
		}

		/**
		 * A null list gives null, which mergeSuggestions then ignores.
		 */
		private List<SearchHistory> toHistoryList(List<String> suggestions) {
			List<SearchHistory> list = null;
			if (suggestions != null) {
				list = new ArrayList<SearchHistory>();
				for (String sugg : suggestions) {
					list.add(new SearchHistory(sugg));
				}
			}
			return list;
		}

		/**
		 * For each existing row, the first suggestion with an equal keyword is dropped; the
		 * remaining suggestions are then appended to histories. For example, histories [a, b] and
		 * suggestions [b, c] give [a, b, c]. Only one match is dropped per row, so histories [b]
		 * with suggestions [b, b] give [b, b].
		 */
		private void mergeSuggestions(List<SearchHistory> histories, List<SearchHistory> suggestions) {
			if (histories != null && suggestions != null) {
				for (int i = 0; i < histories.size(); i++) {
					SearchHistory h = histories.get(i);
					for (int j = 0; j < suggestions.size(); j++) {
						SearchHistory s = suggestions.get(j);
						if (s.keyword.equals(h.keyword)) {
							suggestions.remove(j);
							break;
						}
					}
				}
				histories.addAll(suggestions);
			}
		}

		@Override
		protected String generalUrl() {
			String url = "";

			// An empty keyword yields an empty URL string.
			if (!TextUtils.isEmpty(keyword)) {
				RequestParams params = new RequestParams();
				params.addParam("q", keyword);
				params.addParam("size", 10);
				url = AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().searchSscUrl);
			}
			return url;
		}

		@Override
		protected void onAuthFailure(int errno) {

		}

		@Override
		protected void onError(int errno, ApiError error) {
			tipsListView.setVisibility(View.GONE);
		}

		protected void onSuggestionsLoaded(String json) {
			// Expects a JSON object whose values are string lists, and reads the list under
			// "suggestion".
			Type type = new TypeToken<Map<String, List<String>>>() {
			}.getType();
			Map<String, List<String>> suggestionMap = (Map<String, List<String>>) JsonUtils.fromJson(json, type);
			if (suggestionMap != null) {
				List<SearchHistory> suggestions = toHistoryList(suggestionMap.get("suggestion"));
				mergeSuggestions(historyAdapter.getItems(), suggestions);
				historyAdapter.notifyDataSetChanged();
			}

			// Visibility follows the adapter's rows even when parsing returned null.
			if (ToastUtils.isEmpty(historyAdapter.getItems())) {
				tipsListView.setVisibility(View.GONE);
			} else {
				tipsListView.setVisibility(View.VISIBLE);
			}
		}
	}

	class HistoryAdapter extends ItemAdapter<SearchHistory> {

		public HistoryAdapter(Context context) {
			super(context);

		}

		public SearchHistory getHistory(int index) {
			// Null when there are no items; otherwise the row at index.
			return ToastUtils.isEmpty(items) ? null : items.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getHistory(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			View view = null;

			// A new CardSearchTipView is built only when no recycled view is passed in.
			if (convertView == null) {
				view = new CardSearchTipView(context, getSourceRefer());
			} else {
				view = convertView;
			}

			if (o instanceof SearchHistory) {
				SearchHistory history = (SearchHistory) o;
				CardSearchTipView blockView = (CardSearchTipView) view;
				blockView.setContent(history, position);
			}
			return view;
		}
	}

	/**
	 * 热门搜索
	 * 
	 */
	class HotKeyTask extends ApiRequest {

		@Override
		protected void onAuthFailure(int errno) {

		}

		@Override
		protected void onError(int errno, ApiError error) {

		}

		@Override
		protected void onSuccess(Object response) {
			saveHotKeys((String) response);
		}

		@Override
		protected String generalUrl() {
			// Asks for hot keywords and guesses from the start: up to 10 hot and 5 guess entries.
			RequestParams params = new RequestParams();
			params.addParam("hot_start", 0);
			params.addParam("guess_start", 0);
			params.addParam("guess_size", "5");
			params.addParam("hot_size", "10");
			return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().hotQueryUrl);
		}

		/**
		 * An empty response is ignored, so the previous cache and hint stay. A new response is
		 * cached under the key that showHotKeyHint reads, and then the hint is refreshed.
		 */
		protected void saveHotKeys(String json) {
			if (StringUtils.isNotEmpty(json)) {
				PrefUtils.putString("flag_hot_keys", json);
				showHotKeyHint();
			}
		}
	}

	/**
	 * Called by doSearch after keyword and searchType are set; every call in this class passes
	 * loadType 1.
	 */
	public abstract void loadContent(int loadType);

	/**
	 * 初始化页面数据
	 */
	public abstract void initData();

	/**
	 * 初始化其他数据
	 */
	public abstract void initOther();

}
