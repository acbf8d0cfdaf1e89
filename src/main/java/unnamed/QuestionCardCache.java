/*
 * Holds the list of playable question cards in memory and mirrors it as JSON under
 * "questions_card_cache" in preferences. Cards whose audio is not cached go to pendingCards.
 * processPendingCards walks that queue, moves cached cards into the list and starts one audio
 * download at a time through AudioDownloadCallback. The callback resumes the walk on success or
 * failure, so downloads run one after another. Every public method that touches cards,
 * pendingCards or downloading does so under lock. When the class is constructed, data saved under
 * the older "questions_cache" key is turned into cards.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.general_child.content.QuestionCardContent.Card;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 题目卡片缓存管理器
 * 核心功能：提供线程安全的题目卡片 + 内存缓存，异步缓存音频，自动持久化到SP
 */
public class QuestionCardCache {
    private static QuestionCardCache instance;
    private final Object lock = new Object(); // 线程同步锁，保证多线程操作cards安全
    private ArrayList<Card> cards; // 题目卡片列表（可修改，适配添加/取出操作）
    private ArrayList<Card> pendingCards = new ArrayList<>(); // 待缓存音频的题目卡片
    /**
     * Set to true when a processing chain starts and set back to false only when
     * processPendingCards finds the queue empty, so enqueuePendingCards never starts a second
     * chain.
     */
    private boolean downloading; // 音频下载状态标记（避免重复下载）

    /**
     * 获取单例实例（懒加载）
     */
    public static QuestionCardCache getInstance() {
        if (instance == null) {
            instance = new QuestionCardCache();
        }
        return instance;
    }

    /**
     * 私有构造方法，加载缓存
     */
    private QuestionCardCache() {
        // Read before loadQuestionsCache runs, because that method deletes the old key.
        boolean hadLegacyQuestions = StringUtils.isNotEmpty(PrefUtils.getString("questions_cache", ""));
        loadQuestionsCache();
        loadCardCache();
        if (hadLegacyQuestions && cards != null) {
            // The migrated questions and the existing cards are written back under the new key, so
            // data from the deleted old key is kept.
            PrefUtils.putString("questions_card_cache", JsonUtils.toJson(this.cards));
        }
    }

    private void loadQuestionsCache() {
        String questionsSp = PrefUtils.getString("questions_cache", "");
        if (StringUtils.isNotEmpty(questionsSp)) {
            // The old key is removed before parsing, so the migration happens only once.
            PrefUtils.remove("questions_cache");
            List<XiaowaQuestion> list = JsonUtils.fromJson(questionsSp, new TypeToken<ArrayList<XiaowaQuestion>>() {}.getType());
            if (cards == null){
                cards = new ArrayList<>();
            }
            if (list != null){
                for (XiaowaQuestion question : list) {
                    // Each old question is wrapped as a card with ct "question" so it can sit in
                    // the same list as newer cards.
                    Card card = new Card();
                    card.ct = "question";
                    card.question = question;
                    cards.add(card);
                    LogUtils.d("-----11111111 小蛙问答题目 SP缓存数据" + question.qid);
                }
                if (!ToastUtils.isEmpty(cards)){
                    JsonUtils.toJson(cards);
                }
            }
        }
    }

    /**
     * 从SharedPreferences加载缓存的题目卡片并追加到列表
     */
    private void loadCardCache() {
        // 从存储中获取JSON字符串，适配Gson反序列化为ArrayList类型
        String cacheJson = PrefUtils.getString("questions_card_cache", "");
        if (StringUtils.isNotEmpty(cacheJson)) {
            // Saved cards are appended after any migrated questions, so migrated questions come
            // first in the list.
            List<Card> cachedCards = JsonUtils.fromJson(cacheJson, new TypeToken<ArrayList<Card>>() {}.getType());
            if (cards == null) {
                cards = new ArrayList<>();
            }
            cards.addAll(cachedCards);
        }
    }

    /**
     * 处理未就绪缓存的卡片：
     * - 将音频未缓存的卡片从列表移出，加入待缓存列表
     * - 启动异步缓存流程
     */
    public void queueUncachedCards() {
        // Example: cards [A cached, B not, C not] leaves cards as [A] and hands [B, C] to
        // enqueuePendingCards.
        synchronized (lock) {
        if (!ToastUtils.isEmpty(cards)) {
            List<Card> uncachedCards = new ArrayList<>();
            Iterator<Card> iterator = cards.iterator();

            // 分离已缓存与未缓存的卡片
            while (iterator.hasNext()) {
                Card card = iterator.next();
                if (!card.isAudioCached()) {
                    iterator.remove();
                    uncachedCards.add(card);
                }
            }

            // 将未缓存的卡片加入待缓存列表
            if (!ToastUtils.isEmpty(uncachedCards)) {
                // The enqueue thread waits on the same lock, so it starts only after this method
                // has released it.
                enqueuePendingCards(uncachedCards);
            }
        }
        }
    }

    /**
     * 线程安全的卡片提取方法，提取后立即持久化（同步SharedPreferences）
     * @return 待播放的题目卡片（无数据则返回null）
     */
    public Card pollCard() {
        synchronized (lock) {
            // The head card is removed, and the remaining list is saved right away, so a polled
            // card does not come back after a restart.
            if (ToastUtils.isEmpty(cards)) return null;

            // 提取第一个卡片
            Card pollCard = cards.remove(0);

            // 提取后立即同步到SP
            PrefUtils.putString("questions_card_cache",JsonUtils.toJson(this.cards));

            return pollCard;
        }
    }

    /**
     * 获取内存中的卡片列表（兜底从SP加载）
     */
    public List<Card> getCards() {
        synchronized (lock) {
            // 内存无数据时，再次从SP加载
            if (ToastUtils.isEmpty(cards)) {
                String cacheJson = PrefUtils.getString("questions_card_cache", "");
                cards = JsonUtils.fromJson(cacheJson, new TypeToken<ArrayList<Card>>() {}.getType());
            }
            if (cards == null) cards = new ArrayList<>();
            return cards;
        }
    }



    /**
     * Bound to one card, and it drives the next step of the download chain.
     */
    public class AudioDownloadCallback implements GifDownloader.DownloadCallback {
        private Card card;
        private AudioDownloadCallback(Card card) {
            this.card = card;
        }

        @Override
        public void onDownloaded(File file) {
            synchronized (lock) {
                LogUtils.d("-----11111111 小蛙问答题目, cache file : " + file.getName() + ", thread id : " + Thread.currentThread());
                // 若已不在待缓存列表，直接返回
                if (!pendingCards.contains(card)){
                    LogUtils.d("-----11111111 小蛙问答题目, 已不在待下载缓存中，return") ;
                    return;
                }
                // 检查音频是否已缓存
                if (card.isAudioCached()){
                    pendingCards.remove(card);
                    // 加入待播放列表
                    addCardIfAbsent(card);
                    LogUtils.d("-----11111111 小蛙问答题目 下载完成, 待下载缓存队列size = " + pendingCards.size()) ;
                    processPendingCards();
                }
            }
        }

        @Override
        public void onFailed(String errorMessage) {
            LogUtils.d("-----11111111 小蛙问答题目, 下载失败 : " + errorMessage);
            // A failed card is dropped completely. It does not go back into cards, and the chain
            // moves on to the next pending card.
            synchronized (lock) {
                // 从待缓存列表移除失败项
                pendingCards.remove(card);
                // 继续处理下一个待缓存卡片
                processPendingCards();
            }
        }
    }

    /**
     * 将卡片加入待缓存列表（线程安全）
     */
    public void enqueuePendingCards(List<Card> newCards) {
        // The work runs on a new thread so that the caller never waits for lock. Duplicate cards
        // may be queued; addCardIfAbsent filters them out later.
        new Thread(() -> {
            synchronized (lock) {
                pendingCards.addAll(newCards);
                LogUtils.d("-----11111111 小蛙问答题目 存放到待缓存队列, isdownload : " + downloading + ", pre cache size = " + pendingCards.size()) ;
                // 未在下载中时，启动缓存流程
                if (!downloading) {
                    downloading = true;
                    processPendingCards();
                }
            }
        }).start();
    }

    /**
     * 处理待缓存列表：已缓存的卡片加入列表，遇到第一个未缓存的卡片开始下载音频
     */
    private void processPendingCards() {
        // The caller must hold lock. Example: pending [A cached, B not, C] moves A into cards,
        // starts B's download and returns, and B's callback calls this method again for C.
        LogUtils.d("-----11111111 小蛙问答题目 开始遍历待缓存队列, pre cache size = " + pendingCards.size()) ;
        // 遍历待缓存列表，直到找到未缓存的卡片
        Iterator<Card> iterator = pendingCards.iterator();
        while (iterator.hasNext()) {
            Card card = iterator.next();

            // 已缓存的卡片：加入待播放列表，继续下一个
            if (card.isAudioCached()) {
                addCardIfAbsent(card);
                iterator.remove();
                LogUtils.d("-----11111111 小蛙问答题目 该题目已缓存，继续轮询下一个 qid = " + card.ct) ;
                continue;
            }

            // 找到未缓存的卡片：开始下载音频，退出遍历
            card.cacheAudio(new AudioDownloadCallback(card));
            return;
        }

        // 标记下载结束
        downloading = false;
        // 持久化最新的卡片列表到SP
        PrefUtils.putString("questions_card_cache",JsonUtils.toJson(this.cards));
        LogUtils.d("-----11111111 小蛙问答题目 待缓存列表已无数据了了了！") ;
    }

    /**
     * 若卡片不存在则添加到待播放列表
     */
    private void addCardIfAbsent(Card card) {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        // 按类型和isSameCard判断是否已存在相同卡片
        boolean exists = false;
        // A linear scan that treats cards as equal when ct matches and isSameCard returns true.
        for (Card item : cards) {
            if (item.ct.equals(card.ct) && item.isSameCard(card)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            cards.add(card);
        }
    }

    /**
     * 异步清理无用缓存（线程安全）
     */
    public void saveCards() {
        // Despite its name, this deletes audio and gif cache files for cards no longer in the
        // list. It holds lock so the list does not change during cleanup.
        new Thread(() -> {
            synchronized (lock) {
                // 清理不在列表中的音频缓存
                CacheCleaner.clearExtraAudioCache(cards);
                // 清理不在列表中的图片缓存
                CacheCleaner.clearExtraGifCache(cards);
            }
        }).start();
    }
}
