/*
 * Shows two blocks of topics on one scrolling page: the user's liked topics and a page of server
 * recommendations. Each list is loaded on a background thread that stores the result in a field
 * and then messages mHandler, which updates the views on the main thread. Message 0 follows a
 * liked-topics load, message 1 a recommendation load and carries a scroll flag, and message 2
 * reloads liked topics from the local store. Liking a recommended topic swaps it for a new one in
 * place. Showing the page compares both lists with the local store and reloads whichever has
 * changed.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Config;
import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.ui.HeadlineActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import com.belvilor.android.general_child.ui.TopicsActivity;
import com.belvilor.android.general_child.ui.TopicsEditActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.extendviews.TopicBlockView;

import java.util.ArrayList;
import java.util.List;

public class TopicsFragment extends BaseFragment implements View.OnClickListener, LoadStatusView.OnLoadErrorListener, TopicBlockView.OnTopicItemClickListener {
    private View mAddMoreView;
    private MainActivity mContext;
    /**
     * Handling every list update here keeps view changes on the main thread, while the worker
     * threads only write mLikedTopics and mRecomTopics and then post a message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // loaded() also updates the status view. The headline entry is added whatever
                    // it returns.
                    loaded();
                    addHeadlineTopic();
                    TopicsFragment.this.mLikeTopicView.setTopics(TopicsFragment.this.mLikedTopics);
                    break;
                case 1:
                    // The cursor skips the shown page plus one; with six topics a cursor of 0
                    // becomes 7. It advances whenever either list is non-empty.
                    if (loaded()) {
                       TopicsFragment.this. mRecomTopicLastPost += TopicsFragment.this.mRecomTopics.size() + 1;
                    }
                    TopicsFragment.this.mRecomTopicView.setTopics(TopicsFragment.this.mRecomTopics);
                    // The flag is true after the switch button or a like, and scrolling by both
                    // blocks' heights brings the end of the recommendations into view.
                    if ((Boolean) msg.obj) {
                       TopicsFragment.this.  scrollTo(TopicsFragment.this.mLikeTopicView.getMeasuredHeight() + TopicsFragment.this.mRecomTopicView.getMeasuredHeight());
                    }
                    break;
                case 2:
                   TopicsFragment.this. showLikedTopics();
                    break;
            }
        }
    };
    private TopicBlockView mLikeTopicView;
    private List<Topic> mLikedTopics;
    private LoadStatusView mLoadStatusView;
    /**
     * Paging cursor for recommendations, passed to both the batch fetch and the single-replacement
     * fetch.
     */
    private int mRecomTopicLastPost;
    private TextView mRecomTopicSwitch;
    private TopicBlockView mRecomTopicView;
    private List<Topic> mRecomTopics;
    private View mRootView;
    private View mScrollView;
    private TextView mTopicEditTv;

    public static TopicsFragment getInstance() {
        return new TopicsFragment();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = ((MainActivity) activity);
    }

    public void onPageShown() {
        Analytics.getInstance().onPageStart("ptopic");
        // Hiding the activity's floating window needs both the activity and its window to be
        // present.
        if ((this.mContext != null) && (this.mContext.mFloatingWin != null)) {
            this.mContext.mFloatingWin.setVisibility(View.GONE);
        }
        refreshRecomTopics();
        refreshLikedTopics();
    }

    public void onPageHidden() {
        Analytics.getInstance().onPageEnd("ptopic");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and its listeners are built once, so initView and its first requestData
        // run only for the first view.
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(R.layout.include_popup_like_list, null);
            initView();
        }
        // A view can have only one parent, so the kept root is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) this.mRootView.getParent();
        if (parent != null) {
            parent.removeView(this.mRootView);
        }
        return this.mRootView;
    }

    private void initView() {
        this.mAddMoreView = this.mRootView.findViewById(R.id.v_more);
        this.mScrollView = this.mRootView.findViewById(R.id.lv_topics);
        this.mTopicEditTv = ((TextView) this.mRootView.findViewById(R.id.tv_topic_edit));
        this.mRecomTopicSwitch = ((TextView) this.mRootView.findViewById(R.id.tv_recom_switch));
        this.mLoadStatusView = ((LoadStatusView) this.mRootView.findViewById(R.id.lsv_context));
        this.mLikeTopicView = ((TopicBlockView) this.mRootView.findViewById(R.id.v_like_topic));
        this.mLikeTopicView.setRefer("ptopic_my");
        this.mRecomTopicView = ((TopicBlockView) this.mRootView.findViewById(R.id.v_recom_topic));
        this.mRecomTopicView.setRecomTopics();
        this.mRecomTopicView.setRefer("ptopic_recom");
        requestData();
        this.mAddMoreView.setOnClickListener(this);
        this.mTopicEditTv.setOnClickListener(this);
        this.mRecomTopicSwitch.setOnClickListener(this);
        this.mLikeTopicView.setOnTopicItemClickListener(this);
        this.mRecomTopicView.setOnTopicItemClickListener(this);
        this.mLoadStatusView.setLoadErrorListener(this);
    }

    private void requestData() {
        loadLikedTopics();
        loadRecomTopics();
    }

    /**
     * For the two listed client tags a headline entry with cid "0" goes at the front of the liked
     * list, creating the list if it is empty. topicItemClick routes that cid to HeadlineActivity,
     * and refreshLikedTopics strips the entry before comparing.
     */
    private void addHeadlineTopic() {
        Topic tp = new Topic();
        tp.cid = "0";
        tp.name = "头条";
        if ((Config.CLIENT_TAG.equals("general_video")) || (Config.CLIENT_TAG.equals("general_aged"))) {
            if (ToastUtils.isEmpty(this.mLikedTopics)) {
                this.mLikedTopics = new ArrayList<Topic>();
            }
            this.mLikedTopics.add(0, tp);
        }
    }

    public void onClick(View v) {
        if (v == this.mAddMoreView) {
            TopicsActivity.invoke(this.mContext);
        } else if (v == this.mRecomTopicSwitch) {
            // The liked block is re-read from the local store first, then a new recommendation
            // batch is fetched at the advanced cursor and scrolled into view.
            showLikedTopics();
            loadRecomTopics(true);
        } else if ((v == this.mTopicEditTv) && (!ToastUtils.isEmpty(this.mLikedTopics))) {
            TopicsEditActivity.invoke(this.mContext);
        }
    }

    public void onEmptyClick() {
        onRetry();
    }

    public void onRetry() {
        requestData();
    }

    public void topicItemClick(View parentView, View convertView, final Topic tp) {
        if (tp.cid.equals("0")) {
            HeadlineActivity.invoke(this.mContext, tp);
        } else {
           // The last argument tells the topic screen whether the click came from the recommended
           // block.
           TopicVideosActivity.invoke(this.mContext, tp, "ptopic_recom", parentView == this.mRecomTopicView);
        }
    }

    public void topicLikedAction(View parentView, final Topic tp, final int position) {
        if (parentView == this.mRecomTopicView) {
            ToastUtils.showToast(WaquApplication.getInstance(), "喜欢成功,将推荐更多相关视频", Toast.LENGTH_SHORT);
            // The like and the replacement fetch run off the main thread; the swap itself is
            // posted to mHandler.
            new Thread(new Runnable() {
                public void run() {
                    TopicLike.doLike(tp, false, "ptopic_recom");
                    List<Topic> siglenTopics = TopicLike.getSiglenRecomTopic(mRecomTopicLastPost, tp);
                    if (!ToastUtils.isEmpty(siglenTopics)) {
                        final Topic next = siglenTopics.get(0);
                        mHandler.post(new Runnable() {
                            public void run() {
                                // The swap is skipped if the list was reloaded or changed
                                // meanwhile, checked by the identity of the item at that position.
                                if (mRecomTopics == null || position >= mRecomTopics.size() || mRecomTopics.get(position) != tp) {
                                    return;
                                }
                                mRecomTopics.remove(position);
                                mRecomTopics.add(position, next);
                                // Message 1 redraws and scrolls the recommendations, and also
                                // advances the cursor. Message 2 reloads the liked block, which
                                // now includes the liked topic.
                                mHandler.sendMessage(mHandler.obtainMessage(1, true));
                                mHandler.sendEmptyMessage(2);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void scrollTo(final int y) {
        // Posting defers the scroll until the view's queued work, including the new layout, has
        // run.
        this.mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, y);
            }
        });
    }

    private void loading() {
        this.mLoadStatusView.setStatus(LoadStatusView.Status.LOADING, null);
    }

    /**
     * Returns false only when both lists are empty; the list is then hidden and EMPTY or NO_NET is
     * shown, chosen by connectivity.
     */
    private boolean loaded() {
        this.mLoadStatusView.setStatus(LoadStatusView.Status.NONE, null);
        if ((ToastUtils.isEmpty(this.mLikedTopics)) && (ToastUtils.isEmpty(this.mRecomTopics))) {
            this.mScrollView.setVisibility(View.GONE);
            this.mLoadStatusView.setStatus(NetworkUtils.isConnected(this.mContext) ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NO_NET, null);
            return false;
        }
        this.mScrollView.setVisibility(View.VISIBLE);
        return true;
    }

    public void showLikedTopics() {
        this.mLikedTopics = DaoManager.getDao(TopicDao.class).getLikedTopics();
        addHeadlineTopic();
        this.mLikeTopicView.setTopics(this.mLikedTopics);
    }

    private void showLikedTopics(List<Topic> likedTopics) {
        this.mLikedTopics = likedTopics;
        addHeadlineTopic();
        this.mLikeTopicView.setTopics(this.mLikedTopics);
    }

    private void loadLikedTopics() {
        // Both loads set LOADING, and whichever result message arrives first clears it through
        // loaded().
        loading();
        new Thread(new Runnable() {
            public void run() {
                mLikedTopics = TopicLike.getOnlineLikedTopics();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void loadRecomTopics() {
        loadRecomTopics(false);
    }

    private void loadRecomTopics(final boolean scrollToBottom) {
        loading();
        new Thread(new Runnable() {
            public void run() {
                mRecomTopics = TopicLike.getOnlineRecomTopics(mRecomTopicLastPost);
                mHandler.sendMessage(mHandler.obtainMessage(1, scrollToBottom));
            }
        }).start();
    }

    private void refreshLikedTopics() {
        // Runs only after a load has filled the list. The copy lets the headline entry be removed
        // without changing the shown list.
        if (ToastUtils.isEmpty(this.mLikedTopics)) {
            return;
        }
        List<Topic> topicList = DaoManager.getDao(TopicDao.class).getLikedTopics();
        List<Topic> preTopics = new ArrayList<Topic>(this.mLikedTopics.size());
        preTopics.addAll(this.mLikedTopics);
        if ((Config.CLIENT_TAG.equals("general_video")) || (Config.CLIENT_TAG.equals("general_aged"))) {
            preTopics.remove(0);
        }
        // A change is assumed when either list is empty, the first cids differ or the sizes
        // differ. For example, a store of [A,B,C] against shown [headline,A,B] gives [A,B], and
        // the sizes 3 and 2 trigger a reload and a scroll to the top.
        if ((ToastUtils.isEmpty(topicList)) || (ToastUtils.isEmpty(preTopics))
                || (!topicList.get(0).cid.equals(preTopics.get(0).cid)) || (preTopics.size() != topicList.size())) {
            showLikedTopics(topicList);
            preTopics.clear();
            scrollTo(0);
        }
    }

    /**
     * A new batch is fetched, at the current cursor, as soon as any shown recommendation has since
     * been liked in the local store.
     */
    private void refreshRecomTopics() {
        if (!ToastUtils.isEmpty(this.mRecomTopics)) {
            boolean needRefresh = false;
            for (Topic tp : this.mRecomTopics) {
                if (!DaoManager.getDao(TopicDao.class).liked(tp.cid)) {
                    continue;
                }
                needRefresh = true;
                break;
            }
            if (needRefresh)
                loadRecomTopics();
        }
    }
}
