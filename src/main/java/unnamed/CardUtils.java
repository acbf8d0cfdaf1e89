package unnamed;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.content.CardContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the history and download cards from the local store, and turns cards back into the
 * records behind them.
 */
public class CardUtils {

	/**
	 * The watch records behind the cards: the video of a "v" card, the videos of a "bodan" card.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Video> UniqueArrayList<T> toHisVideos(Collection<CardContent.Card> cards) {
		UniqueArrayList<T> videos = new UniqueArrayList<T>();
		if (ToastUtils.isEmpty(cards)) {
			return videos;
		}
		for (CardContent.Card card : cards) {
			if (card == null) {
				continue;
			}
			String bodanId = isBodanCard(card) ? card.playlist.id : null;
			if (bodanId != null && !ToastUtils.isEmpty(card.videos)) {
				for (ScanVideo video : card.videos) {
					videos.add((T) toHisVideo(video, bodanId));
				}
			} else if (card.video != null) {
				videos.add((T) toHisVideo(card.video, bodanId));
			}
		}
		return videos;
	}

	private static HisVideo toHisVideo(Video video, String bodanId) {
		HisVideo hisVideo;
		if (video instanceof HisVideo) {
			hisVideo = (HisVideo) video;
		} else {
			hisVideo = new HisVideo(video);
			hisVideo.setUpdateTime(video.getUpdateTime());
		}
		if (bodanId != null) {
			hisVideo.bodanId = bodanId;
		}
		return hisVideo;
	}

	/**
	 * The playlists of the "bodan" cards.
	 */
	public static UniqueArrayList<PlayList> toPlayLists(Collection<CardContent.Card> cards) {
		UniqueArrayList<PlayList> playLists = new UniqueArrayList<PlayList>();
		if (!ToastUtils.isEmpty(cards)) {
			for (CardContent.Card card : cards) {
				if (card != null && isBodanCard(card)) {
					playLists.add(card.playlist);
				}
			}
		}
		return playLists;
	}

	/**
	 * The kept videos behind download cards: the video of a "v" card, all kept videos of a
	 * "bodan" card.
	 */
	public static List<Video> toKeepVideos(Collection<CardContent.Card> cards) {
		UniqueArrayList<Video> videos = new UniqueArrayList<Video>();
		if (ToastUtils.isEmpty(cards)) {
			return videos;
		}
		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		for (CardContent.Card card : cards) {
			if (card == null) {
				continue;
			}
			if (isBodanCard(card)) {
				videos.addAll(queryKeepVideos(card.playlist.id));
			} else if (card.keepvideo != null) {
				videos.add(card.keepvideo);
			} else if (card.video != null) {
				KeepVideo keepVideo = dao.load(card.video.wid);
				if (keepVideo != null) {
					videos.add(keepVideo);
				}
			}
		}
		return videos;
	}

	/**
	 * History cards, newest first. The videos of a stored playlist are shown as one "bodan" card
	 * in the place of the newest of them; the other videos as "v" cards.
	 */
	public static List<CardContent.Card> loadHistoryCards() {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		List<HisVideo> hisVideos = DaoManager.getDao(HisVideoDao.class).queryRecent(Integer.MAX_VALUE);
		PlaylistDao playlistDao = DaoManager.getDao(PlaylistDao.class);
		Map<String, CardContent.Card> bodanCards = new HashMap<String, CardContent.Card>();
		for (HisVideo hisVideo : hisVideos) {
			CardContent.Card bodanCard = null;
			if (StringUtils.isNotEmpty(hisVideo.bodanId)) {
				bodanCard = bodanCards.get(hisVideo.bodanId);
				if (bodanCard == null) {
					PlayList playList = playlistDao.load(hisVideo.bodanId);
					if (playList != null) {
						bodanCard = new CardContent.Card();
						bodanCard.ct = CardContent.CARD_TYPE_BODAN;
						bodanCard.playlist = playList;
						bodanCard.video = hisVideo;
						bodanCard.videos = new ArrayList<ScanVideo>();
						bodanCards.put(hisVideo.bodanId, bodanCard);
						cards.add(bodanCard);
					}
				}
			}
			if (bodanCard != null) {
				bodanCard.videos.add(hisVideo);
			} else {
				cards.add(toVideoCard(hisVideo));
			}
		}
		return cards;
	}

	/**
	 * "bodan" cards of the stored playlists among pids.
	 */
	public static List<CardContent.Card> loadPlaylistCards(List<String> pids) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		if (ToastUtils.isEmpty(pids)) {
			return cards;
		}
		for (PlayList playList : DaoManager.getDao(PlaylistDao.class).queryPlaylistsByIds(pids)) {
			CardContent.Card card = new CardContent.Card();
			card.ct = CardContent.CARD_TYPE_BODAN;
			card.playlist = playList;
			cards.add(card);
		}
		return cards;
	}

	/**
	 * "v" cards of the kept videos that belong to no playlist or to one of bodanIds.
	 */
	public static List<CardContent.Card> loadKeepCardsByIds(List<String> bodanIds) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (KeepVideo keepVideo : queryKeepVideos(null)) {
			if (StringUtils.isEmpty(keepVideo.bodanId)
					|| (bodanIds != null && bodanIds.contains(keepVideo.bodanId))) {
				cards.add(toKeepCard(keepVideo));
			}
		}
		return cards;
	}

	/**
	 * "v" cards of the kept videos of one playlist; an empty bodanId gives the kept videos that
	 * belong to none.
	 */
	public static List<CardContent.Card> loadKeepVideoCards(String bodanId) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (KeepVideo keepVideo : queryKeepVideos(StringUtils.isEmpty(bodanId) ? "" : bodanId)) {
			cards.add(toKeepCard(keepVideo));
		}
		return cards;
	}

	/**
	 * 已缓存的集数
	 */
	public static int countKeepVideos(PlayList playList) {
		if (playList == null || StringUtils.isEmpty(playList.id)) {
			return 0;
		}
		return queryKeepVideos(playList.id).size();
	}

	/**
	 * Bytes taken by the finished downloads.
	 */
	public static long getCacheSize() {
		long size = 0;
		for (KeepVideo keepVideo : DaoManager.getDao(KeepVideoDao.class).loadAll()) {
			if (keepVideo.downloadStatus == 3) {
				size += keepVideo.fileSize;
			}
		}
		return size;
	}

	/**
	 * Size in bytes of the storage holding the app's files.
	 */
	public static long getTotalStorage() {
		File root = new File(Session.getInstance().getRootPath());
		while (root != null && !root.exists()) {
			root = root.getParentFile();
		}
		return root == null ? 0 : root.getTotalSpace();
	}

	private static boolean isBodanCard(CardContent.Card card) {
		return (CardContent.CARD_TYPE_BODAN.equals(card.ct) || CardContent.CARD_TYPE_QUDAN.equals(card.ct))
				&& card.playlist != null && StringUtils.isNotEmpty(card.playlist.id);
	}

	private static CardContent.Card toVideoCard(ScanVideo video) {
		CardContent.Card card = new CardContent.Card();
		card.ct = CardContent.CARD_TYPE_VIDEO;
		card.video = video;
		return card;
	}

	private static CardContent.Card toKeepCard(KeepVideo keepVideo) {
		CardContent.Card card = toVideoCard(keepVideo);
		card.keepvideo = keepVideo;
		return card;
	}

	/**
	 * Kept videos, newest first: all of them for a null bodanId, those without a playlist for "",
	 * else those of the playlist.
	 */
	private static List<KeepVideo> queryKeepVideos(String bodanId) {
		List<KeepVideo> result = new ArrayList<KeepVideo>();
		try {
			de.greenrobot.dao.query.QueryBuilder<KeepVideo> qb = DaoManager.getDao(KeepVideoDao.class).queryBuilder();
			if ("".equals(bodanId)) {
				qb.whereOr(KeepVideoDao.Properties.bodanId.isNull(), KeepVideoDao.Properties.bodanId.eq(""));
			} else if (bodanId != null) {
				qb.where(KeepVideoDao.Properties.bodanId.eq(bodanId));
			}
			result = qb.orderDesc(KeepVideoDao.Properties.favtime).list();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return result;
	}
}
