/*
 * Horizontal card feed for one home category: it fetches pages of 20 cards from the home child
 * video URL and shows them through HomeRecAdapter, with a LoadStatusView for the status between
 * loads. A first load runs once the page is both visible and has a view, and a reload runs on
 * pull-down, retry, empty click or a category change; reaching the end pages in more using the
 * last_pos cursor. CardLoadTask runs one request: onPreExecute sets the shared loading flag and
 * may reset the list, and handleCards or handleLoadFailure clear it and rebuild the kept, spine
 * and topic header cards.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppBootstrap;
import unnamed.ActionCallback;
import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.ProgressCallback;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.TopicSaver;
import unnamed.ToastUtils;

public class HomeRecomFragment extends BaseFragment implements View.OnClickListener, ActionCallback, ProgressCallback, LoadStatusView.OnLoadErrorListener {

	/**
	 * Set in onAttach by a cast, so hosting this fragment in any activity other than MainActivity
	 * throws ClassCastException.
	 */
	private MainActivity mainActivity;
	/**
	 * Built once and kept across view recreation; onCreateView reuses it instead of inflating
	 * again.
	 */
	public View rootView;

	private WqRecyclerView recyclerView;
	private LoadStatusView loadStatusView;
	private HomeRecAdapter adapter;

	/**
	 * Filled from the arguments in onCreate and overwritten by reportPageView; info becomes the
	 * refer tag when there is no category.
	 */
	public long rseq;
	public String info;
	public Category category;

	/**
	 * The back-to-top button shows once the last completely visible position passes 4, e.g. at
	 * position 5.
	 */
	public static final int TOP_BUTTON_THRESHOLD = 4;
	private TopButtonListener topListener;
	/**
	 * Last successful response; its last_pos is the start of the next page and decides whether
	 * load-more stays on.
	 */
	private CardContent cardContent;

	/**
	 * Created lazily by addVisibilityListener; while null, the scroll listener skips the
	 * visible-range work.
	 */
	private List<ItemVisibilityListener> visibilityListeners;

	/**
	 * currentCid is sent as the refer parameter; a difference from previousCid tells onPreExecute
	 * the category changed and the list must be cleared.
	 */
	private String currentCid;
	private String previousCid;
	/**
	 * True from onPreExecute until success or failure; pull refresh and load-more are skipped
	 * while it is set.
	 */
	public boolean loading = false;

	/**
	 * rseq and category go into the arguments so they survive recreation; topListener is held only
	 * in a field, so a recreated instance has none until setTopListener is called again.
	 */
	public static HomeRecomFragment newInstance(long rseq, Category category,
	                                            TopButtonListener topListener) {
		HomeRecomFragment f = new HomeRecomFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("rseq", rseq);
		bundle.putSerializable("category", category);
		f.setArguments(bundle);
		f.setTopListener(topListener);

		return f;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by newInstance; without them getArguments() returns null and
		// this throws.
		rseq = getArguments().getLong("rseq");
		category = (Category) getArguments().getSerializable("category");
		updateCid();
	}

	/**
	 * Does nothing without a category, so currentCid stays null and requests carry no refer
	 * parameter.
	 */
	public void updateCid() {
		if (category != null) {
			previousCid = currentCid;
			currentCid = category.cid;
		}
	}

	public String getCurrentCid() {
		return currentCid;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layer_home, null);
			initViews();
		}

		// A view can have only one parent, so the kept rootView is detached from the old container
		// before being returned to the new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Covers a visibility hint that arrived before the view existed; dataLoaded stops
		// setUserVisibleHint from loading a second time.
		if(userVisible && !dataLoaded) {
			loadCards(1);
			dataLoaded = true;
		}

		return rootView;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view is attached, so an early hint only records
		// userVisible and onCreateView does the load.
		if(!dataLoaded && isVisibleToUser && isVisible()) {
			loadCards(1);
			dataLoaded = true;
		}
		userVisible = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Stores rseq and info, logs one event, then notifies the visibility listeners. Example: with
	 * a category whose cid is "5", the refer tag is "refer:phome_5".
	 */
	public void reportPageView(String fromPage, String info, long rseq) {
		this.rseq = rseq;
		this.info = info;
		Analytics.getInstance().event(
				new String[] { "refer:" + getReferTag(true),
						"info:" + info, "ptype:" + fromPage, "rseq:" + rseq });
		onPageShown();
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		if (!ToastUtils.isEmpty(visibilityListeners)) {
			for (ItemVisibilityListener listener : visibilityListeners) {
				if (listener != null) {
					listener.onShown();
				}
			}
		}
	}

	@Override
	public void onPageHidden() {
		super.onPageHidden();
		if (!ToastUtils.isEmpty(visibilityListeners)) {
			for (ItemVisibilityListener listener : visibilityListeners) {
				if (listener != null) {
					listener.onHidden();
				}
			}
		}
	}

	private void initViews() {
		loadStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_context);

		recyclerView = (WqRecyclerView) rootView.findViewById(R.id.home_list_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
		adapter = new HomeRecAdapter(mainActivity, getReferTag(false), this);
		// Clicks reported by the adapter open the guide popup on MainActivity.
		adapter.setClickListener(v -> mainActivity.showGuidePopup());
		// An empty refer cid is used when there is no category.
		adapter.setReferCid(category == null ? "" : category.cid);
		recyclerView.setAdapter(adapter);
		recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(AppBootstrap.dipToPx(mainActivity, 8.0F), true, adapter));
		recyclerView.setRefreshScrollListener(this);

		loadStatusView.setLoadErrorListener(this);
		// Status 0 until the first load finishes; setLoadStatus also disables pull refresh for it.
		setLoadStatus(0, mainActivity.getPageRefer());

		// Fragment.onStart is the lifecycle call, so the pull-down goes through this adapter.
		recyclerView.setOnPullDownListener(new ActionCallback() {
			public void onStart() { onPullRefresh(); }
			// The pull-down finish callback goes to the fragment's onFinish, which loads the next
			// page (type 2), not a reload.
			public void onFinish() { HomeRecomFragment.this.onFinish(); }
		});

		recyclerView.addOnScrollListener(scrollListener);

	}

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView rv, int dx, int dy) {
			super.onScrolled(rv, dx, dy);
			RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();

			if (layoutManager instanceof  LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				// Runs on every scroll event, so show or hide may be sent repeatedly for the same
				// state.
				int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
				if (lastVisibleItemPosition > TOP_BUTTON_THRESHOLD) {
					if (topListener != null) {
						topListener.showBackTop();
					}
				} else {
					if (topListener != null) {
						topListener.hideBackTop();
					}
				}

				// Back-to-top handling is done first; the visible range is only computed when
				// there are listeners.
				if (ToastUtils.isEmpty(visibilityListeners)) {
					return;
				}
				// These include partly visible items, unlike the completely visible position used
				// for the button.
				int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
				int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				for (ItemVisibilityListener listener : visibilityListeners) {
					if (listener != null) {
						listener.onVisibleRange(firstVisibleItem, lastVisibleItem);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
	};

	/**
	 * Updates the toy count on the kept topic view, then refreshes the header badge.
	 */
	public void updateToyNum(int toyNum) {
		if(adapter != null) {
			if(adapter.getKeptTopicView() != null) {
				adapter.getKeptTopicView().setToyNum(toyNum);
			}
			refreshHeader();
		}
	}

	/**
	 * The adapter is used without a null check, so this must only be called after initViews has
	 * run.
	 */
	public void refreshHeader() {
		if(adapter.getSpineView() != null) {
			adapter.getSpineView().refreshImNewMsgBadge();
		}
	}

	/**
	 * Ignores empty or unchanged ids. Otherwise previousCid keeps the old id, so onPreExecute of
	 * the reload it starts sees the change and clears a list of more than two items.
	 */
	public void setCid(String cid) {
		if (StringUtils.isNotEmpty(cid)
				&& !cid.equals(currentCid)) {
			previousCid = currentCid;
			currentCid = cid;
			loadCards(1);
		}
	}

	public void setTopListener(TopButtonListener topListener) {
		// A null argument keeps the current listener.
		if (topListener != null) {
			this.topListener = topListener;
		}
	}

	/**
	 * Passes the spine view's screen position to MainActivity. Example: width 200 at (40, 300)
	 * gives (140, 300); a location of (0, 0) gives (-200, 0).
	 */
	public void scrollToHeader() {
		if(adapter.getSpineView() != null) {
			int[] location = new int[2];
			adapter.getSpineView().getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			if (x == 0 && y == 0) {
				mainActivity.setXiaowaPosition(-adapter.getSpineView().getWidth(), y);
			} else {
				mainActivity.setXiaowaPosition(x + adapter.getSpineView().getWidth() / 2, y);
			}
		}
	}

	/**
	 * onVisibleRange gets the first and last visible positions on each scroll; onShown and
	 * onHidden follow onPageShown and onPageHidden.
	 */
	public static interface ItemVisibilityListener {
		public void onVisibleRange(int firstVisibleItem, int lastVisibleItem);

		public void onShown();

		public void onHidden();
	}

	public static interface TopButtonListener {
		public void showBackTop();

		public void hideBackTop();
	}

	/**
	 * Null listeners are ignored; the same listener added twice is called twice.
	 */
	public void addVisibilityListener(ItemVisibilityListener listener) {
		if (listener != null) {
			if (visibilityListeners == null) {
				visibilityListeners = new ArrayList<>();
			}
			visibilityListeners.add(listener);
		}
	}

	/**
	 * @param loadType 1 reloads the list, 2 loads the next page
	 */
	public void loadCards(int loadType) {
		// onSuccess casts the result to CardContent, matching the class passed to start here.
		new CardLoadTask(loadType).start(CardContent.class);
	}

	public boolean isViewCreated() {
		return rootView != null;
	}

	@Override
	public void onRetry() {
		loadCards(1);
	}

	@Override
	public void onEmptyClick() {
		loadCards(1);
	}

	public void onPullRefresh() {
		if (rootView != null && !loading) {
			loadCards(1);
		}
	}

	/**
	 * Loads the next page; skipped while a load runs or before the view exists.
	 */
	@Override
	public void onFinish() {
		if (rootView != null && !loading) {
			loadCards(2);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * A positive duration makes the header position follow the movement for that many
	 * milliseconds; otherwise it is set once right away.
	 */
	@Override
	public void onProgress(int dx, int dy, int duration) {
		LogUtils.debug("HOMERECOM   onScrolledOnRefresh dx = " + dx + " , dy = " + dy + " , duration = " + duration);
		if(duration > 0) {
			animateScroll(duration);
		}else {
			scrollToHeader();
		}
	}

	@Override
	public void onStateChanged(int duration) {
		LogUtils.debug("HOMERECOM   onResetLocation duration = " + duration);
		if(duration > 0) {
			animateScroll(duration);
		}else {
			scrollToHeader();
		}
	}

	/**
	 * The animated value 0 to 100 is never read; the animator only ticks each frame so
	 * scrollToHeader is called throughout the duration.
	 */
	private void animateScroll(int duration) {
		ValueAnimator va = ValueAnimator.ofInt(0, 100);
		va.setDuration(duration);
		va.addUpdateListener(valueAnimator -> scrollToHeader());
		va.start();
	}

	/**
	 * Example: no category and empty info gives "phome"; info "abc" gives "phome_abc"; a category
	 * with cid "7" gives "phome_7".
	 */
	private String getReferTag(boolean forAnalyst) {
		if (category == null) {
			return StringUtils.isEmpty(info) ? "phome" : buildRefer(forAnalyst, info);
		} else {
			return buildRefer(forAnalyst, category.cid);
		}
	}

	private String buildRefer(boolean forAnalyst, String cid) {
		return "phome_" + cid;
	}

	/**
	 * Also stops any refresh indicator. Pull refresh stays enabled only for status 3; every other
	 * status turns it off.
	 */
	public void setLoadStatus(int status, String msg) {
		loadStatusView.setStatus(status, msg);
		recyclerView.stopRefreshing();
		recyclerView.setNoPullRefresh(status != 3);
	}

	/**
	 * Does nothing until the view has been built.
	 */
	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * One task per load; loadType 1 reloads the list and 2 appends the next page.
	 */
	class CardLoadTask extends BaseApiTask {

		private int loadType;

		private CardLoadTask(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected String generalUrl() {
			RequestParams params = new RequestParams();
			params.addParam("size", 20);
			// Only a type 2 load with an earlier response sends a start position; a reload sends
			// none.
			if(cardContent != null && 2 == loadType) {
				params.addParam("start", cardContent.last_pos);
			}
			if (StringUtils.isNotEmpty(currentCid)) {
				params.addParam("refer",
						currentCid);
			}
			params.addParam("withOp", "1");
			return AppUrls.getInstance().buildRequestUrl(
					params.getParams(), AppUrls.getInstance().homeChildVideoUrl);
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			// On a reload, when the list is empty or holds only header cards (kept or topic,
			// optionally followed by spine), status 0 is shown because no feed cards are present.
			if (loadType == 1 && adapter != null) {
				if (adapter.getDataCount() == 0) {
					setLoadStatus(0, mainActivity.getPageRefer());
				} else if (adapter.getDataCount() == 1) {
					CardContent.Card card = adapter.getItem(0);
					if ((card != null && "kept".equals(card.ct))
							|| "topic".equals(card.ct)) {
						setLoadStatus(0, mainActivity.getPageRefer());
					}
				} else if (adapter.getDataCount() == 2) {
					CardContent.Card card = adapter.getItem(0);
					CardContent.Card spine = adapter.getItem(1);
					if ((card != null
							&& ("kept"
							.equals(card.ct) || "topic"
							.equals(card.ct)))
							&& (spine != null && "spine".equals(spine.ct))) {
						setLoadStatus(0, mainActivity.getPageRefer());
					}
				} else if (StringUtils.isNotEmpty(currentCid) && StringUtils.isNotEmpty(previousCid)
						&& !currentCid.equals(previousCid)) {
					previousCid = currentCid;
					CardContent.Card oldCard = null;
					if (!currentCid.equals(category.cid)
							&& !ToastUtils.isEmpty(adapter.getItems())) {
						CardContent.Card topicCard = adapter.getItem(0);
						if ("topic".equals(topicCard.ct)) {
							oldCard = topicCard;
						}
					}
					adapter.clearItems();
					if (oldCard != null) {
						adapter.insertItem(0, oldCard);
					}
					adapter.notifyAllChanged();
					setLoadStatus(0, mainActivity.getPageRefer());
				}
			}
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			handleLoadFailure();
		}

		@Override
		protected void onSuccess(Object result) {
			handleCards((CardContent) result);
		}

		@Override
		protected void onError(int errorCode, ApiError error) {
			handleLoadFailure();
		}

		protected void handleCards(CardContent content) {
			loading = false;
			recyclerView.stopRefreshing();
			cardContent = content;
			// Status 3 enables pull refresh; showLoadStatus may replace it below when no cards
			// arrived.
			setLoadStatus(3, mainActivity.getPageRefer());
			// A reload rebuilds the header: the kept card goes to index 0, the spine card is
			// appended, and a topic card kept from the old list is put back in front of both.
			if (loadType == 1) {
				CardContent.Card oldCard = null;
				if (!currentCid.equals(category.cid)
						&& !ToastUtils.isEmpty(adapter.getItems())) {
					CardContent.Card topicCard = adapter.getItems().get(0);
					if ("topic".equals(topicCard.ct)) {
						oldCard = topicCard;
					}
				}
				adapter.clearItems();
				addKeptCard();
				addSpineCard();
				if (oldCard != null) {
					adapter.insertItem(0, oldCard);
				}
				adapter.notifyAllChanged();
			}

			// Topics are saved first; a topic card is only added when the loaded id is the
			// category's own and the list is still empty after the header rebuild.
			if (cardContent != null && !ToastUtils.isEmpty(cardContent.topics)) {
				TopicSaver.saveTopics(cardContent.topics, true);
				if (category != null && category.cid.equals(currentCid)
						&& ToastUtils.isEmpty(adapter.getItems())) {
					addTopicCard(cardContent.topics);
					addSpineCard();
				}
			}

			if(cardContent != null
					&& !ToastUtils.isEmpty(cardContent.cards)) {
				// Counting before the append makes the notified range exactly the new cards, e.g.
				// 3 items plus 20 cards notifies 20 inserted from position 3.
				int startPos = adapter.getDataCount();
				adapter.addItems(cardContent.cards);
				adapter.notifyDataRangeInserted(startPos, cardContent.cards.size());
			}else {
				showLoadStatus();
			}

			updateLoadMore();
		}

		/**
		 * 增加topicCard
		 */
		private void addTopicCard(List<Topic> topics) {
			// Skipped for a negative tab index or cid "2". The "all" entry is inserted into the
			// caller's list itself, after TopicSaver.saveTopics has run on that list.
			if (category.indexOfCategoryTab >= 0 && !"2".equals(category.cid) && !ToastUtils.isEmpty(topics)) {
				Topic topicAll = new Topic();
				topicAll.cid = category.cid;
				topicAll.name = mainActivity.getString(R.string.topic_all);
				topics.add(0, topicAll);
				CardContent.Card card = new CardContent.Card();
				card.ct = "topic";
				card.topics = topics;
				adapter.insertItem(0, card);
				adapter.notifyDataInserted(0);
			}
		}

		/**
		 * 显示加载信息
		 */
		private void showLoadStatus() {
			// A reload with nothing or only header cards gets status 1; any other reload and any
			// next-page load get 3.
			if (loadType == 1 && adapter != null) {
				if (adapter.getDataCount() == 0) {
					setLoadStatus(1, mainActivity.getPageRefer());
				} else if (adapter.getDataCount() == 1) {
					CardContent.Card card = adapter.getItem(0);
					if ("kept".equals(card.ct)
							|| "topic".equals(card.ct)) {
						setLoadStatus(1, mainActivity.getPageRefer());
					} else {
						setLoadStatus(3, mainActivity.getPageRefer());
					}
				} else if (adapter.getDataCount() == 2) {
					CardContent.Card card = adapter.getItem(0);
					CardContent.Card spine = adapter.getItem(1);
					if ((card != null
							&& ("kept".equals(card.ct) || "topic"
							.equals(card.ct)))
							&& (spine != null && "spine"
							.equals(spine.ct))) {
						setLoadStatus(1, mainActivity.getPageRefer());
					} else {
						setLoadStatus(3, mainActivity.getPageRefer());
					}
				} else {
					setLoadStatus(3, mainActivity.getPageRefer());
				}
			} else {
				setLoadStatus(3, mainActivity.getPageRefer());
			}
		}

		/**
		 * 更新加载更多
		 */
		private void updateLoadMore() {
			if(cardContent != null) {
				// A last_pos of -1 turns load-more off. Any other value turns it back on.
				recyclerView.setNoLoadMore(cardContent.last_pos == -1);
			}
		}

		/**
		 * The network check picks status 4 when a network is available and 2 when not. On a reload
		 * of an empty list, the kept and spine cards are added first, so the header shows even
		 * after a failure. A failed next-page load keeps status 3 and the current items.
		 */
		private void handleLoadFailure() {
			loading = false;
			recyclerView.stopRefreshing();
			setLoadStatus(3, mainActivity.getPageRefer());
			if (loadType == 1 && adapter != null) {
				if (adapter.getDataCount() == 0) {
					addKeptCard();
					addSpineCard();
					setLoadStatus(NetworkUtils.isNetworkAvailable(mainActivity) ? 4 : 2, mainActivity.getPageRefer());
				} else if (adapter.getDataCount() == 1) {
					CardContent.Card card = adapter.getItem(0);
					if ("kept".equals(card.ct)
							|| "topic".equals(card.ct)) {
						setLoadStatus(NetworkUtils.isNetworkAvailable(mainActivity) ? 4 : 2, mainActivity.getPageRefer());
					}
				} else if (adapter.getDataCount() == 2) {
					CardContent.Card card = adapter.getItem(0);
					CardContent.Card spine = adapter.getItem(1);
					if ((card != null
							&& ("kept".equals(card.ct) || "topic"
							.equals(card.ct)))
							&& (spine != null && "spine"
							.equals(spine.ct))) {
						setLoadStatus(NetworkUtils.isNetworkAvailable(mainActivity) ? 4 : 2, mainActivity.getPageRefer());
					}
				}
			}
		}

	}

	/**
	 * 加入收集的视频
	 */
	private void addKeptCard() {
		// Only the first tab with cid "2" gets the kept card, always at index 0; the category must
		// be non-null here.
		if (category.indexOfCategoryTab == 0 && "2".equals(category.cid)) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "kept";
			adapter.insertItem(0, card);
			adapter.notifyDataInserted(0);
		}
	}

	/**
	 * 加入脊椎卡片
	 */
	private void addSpineCard() {
		// Also requires xiaowaEnabled. The card is appended to the item list directly, and the
		// notification reports index 1, where it lands after a single kept card.
		if(mainActivity.xiaowaEnabled
				&& category.indexOfCategoryTab == 0 && "2".equals(category.cid)) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "spine";
			adapter.getItems().add(card);
			adapter.notifyDataInserted(1);
		}
	}

	/**
	 * Both pull-refresh hooks do nothing until the adapter exists and has a spine view.
	 */
	public void startPullRefresh() {
		if (adapter != null && adapter.getSpineView() != null) {
			adapter.getSpineView().restoreGameState();
		}
	}

	public void stopPullRefresh() {
		if (adapter != null && adapter.getSpineView() != null) {
			adapter.getSpineView().refreshGameIcons();
		}
	}



}
