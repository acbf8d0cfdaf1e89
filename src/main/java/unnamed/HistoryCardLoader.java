/*
 * Builds the history card list by putting locally stored, not-yet-synced watch history ahead of
 * the cards returned by the server. Subclasses receive the result through onCardsLoaded, or
 * onEmpty when a request fails and there is no local history. Auth failures and errors fall back
 * to the local history alone. A SessionException on any path is only logged, so neither subclass
 * hook runs.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.content.CardContent;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryCardLoader extends BaseApiTask {

	@Override
	protected void onSuccess(Object data) {
		CardContent content = (CardContent) data;
		mergeHistoryCards(content);
	}
	
	/**
	 * Falls back to local history; onEmpty gets the auth failure reason.
	 */
	@Override
	protected void onAuthFailure(int reason) {
		try {
			ArrayList<HisVideo> historyVideos = loadLocalHistory(Session.getInstance().getUserInfo());
			if (ToastUtils.isEmpty(historyVideos)) {
				onEmpty(reason);
			} else {
				CardContent content = new CardContent();
				content.cards = toCards(historyVideos);
				onCardsLoaded(content);
			}
		} catch (SessionException e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected void onError(int errorCode, ApiError err) {
		try {
			ArrayList<HisVideo> historyVideos = loadLocalHistory(Session.getInstance().getUserInfo());
			if (ToastUtils.isEmpty(historyVideos)) {
				onEmpty(errorCode);
			} else {
				CardContent content = new CardContent();
				content.cards = toCards(historyVideos);
				onCardsLoaded(content);
			}
		} catch (SessionException e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Local history cards are inserted at index 0, ahead of the server cards. With no local
	 * history, the server content is passed on unchanged.
	 */
	protected void mergeHistoryCards(CardContent cardContent) {
		try {
			ArrayList<HisVideo> historyVideos = loadLocalHistory(Session.getInstance().getUserInfo());
			if (!ToastUtils.isEmpty(historyVideos)) {
				if (cardContent == null) {
					cardContent = new CardContent();
				}
				if (ToastUtils.isEmpty(cardContent.cards)) {
					cardContent.cards = new ArrayList<CardContent.Card>();
				}
				ArrayList<CardContent.Card> cards = toCards(historyVideos);
				if (!ToastUtils.isEmpty(cards)) {
					cardContent.cards.addAll(0, cards);
				}
			}
		   onCardsLoaded(cardContent);
		} catch (SessionException e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Returns null for empty input. Each history entry becomes a card of type "v" that wraps a
	 * ScanVideo.
	 */
	private ArrayList<CardContent.Card> toCards(List<HisVideo> historyVideos) {
		ArrayList<CardContent.Card> cardList = null;
		if (!ToastUtils.isEmpty(historyVideos)) {
			cardList = new ArrayList<CardContent.Card>();
			for (HisVideo hv : historyVideos) {
				CardContent.Card card = new CardContent.Card();
				card.ct = "v";
				card.video = new ScanVideo(hv);
				cardList.add(card);
			}
		}
		return cardList;
	}

	protected abstract void onEmpty(int errorCode);

	protected abstract void onCardsLoaded(CardContent cardContent);

	/**
	 * Reads history only for non-sid users whose history is not yet marked as synced; it parses
	 * the JSON saved in preferences. A parse exception leaves the empty list.
	 */
	public ArrayList<HisVideo> loadLocalHistory(UserInfo userInfo) {
		ArrayList<HisVideo> historyVideos = new ArrayList<HisVideo>();
		if (!userInfo.isSidUser() && !PrefUtils.getBoolean("flag_sync_history_data_status", false)) {
			try {
				String json = PrefUtils.getString("flag_uid_unsync_his_data", "");
				LogUtils.debug("-----> sp his video json " + json);
				historyVideos = JsonUtils.fromJson(json, new TypeToken<List<HisVideo>>() {}.getType());
				logHistory(historyVideos);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		return historyVideos;
	}
	
	/**
	 * Logs titles only in debug builds.
	 */
	public void logHistory(List<HisVideo> newHistoryVideos) {
		if (AppConfig.isDebug && !ToastUtils.isEmpty(newHistoryVideos)) {
			for (HisVideo hv : newHistoryVideos) {
				LogUtils.debug("-----> his video title : " + hv.title);
			}
		}
	}
}
