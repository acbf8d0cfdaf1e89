/*
 * Shows a topic's recommended videos in a paged auto-play list, fetched from the server in pages
 * of five. Each request runs in a RequestDataTask: the URL is built from the topic cid and the
 * previous response's last_post, the JSON is parsed into mVideosContent, and the videos are
 * appended to the shared adapter. A first load also drives the status view and, when the
 * recommendation tab is selected, signals the host activity. Playback is tied to page visibility
 * through onPageShown and onPageHidden.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.VideosContent;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import com.belvilor.android.general_child.ui.adapters.TopicVideoListBigModelAdapter;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class TopicRecomBigModelFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {
    /**
     * A first load shows loading, empty or no-network states in the status view; a more load only
     * ends the list's load-more state.
     */
    private static final int REQUEST_FIRST = 0;
    private static final int REQUEST_MORE = 1;
    /**
     * The adapter is built once and kept across view re-creation, so a new view reuses the loaded
     * items without another first request.
     */
    private TopicVideoListBigModelAdapter mAdapter;

    public AutoPlayListView mListView;
    private LoadStatusView mStatusView;
    private Topic mTopic;
    /**
     * The host must be a TopicVideosActivity, or the cast in onAttach throws; its selected tab and
     * handler are read after a first load.
     */
    private TopicVideosActivity mContext;
    /**
     * Replaced by each response; its last_post is the paging cursor sent as start on the next
     * request.
     */
    public VideosContent mVideosContent;

    public static TopicRecomBigModelFragment getInstance(Topic topic) {
        TopicRecomBigModelFragment f = new TopicRecomBigModelFragment();
        Bundle b = new Bundle();
        // The topic travels in the arguments so onCreate can read it back when the fragment is
        // re-created.
        b.putSerializable("topic", topic);
        f.setArguments(b);
        return f;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (TopicVideosActivity) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mTopic = ((Topic) getArguments().getSerializable("topic"));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layer_topic_recom_big_model, null);
        this.mListView = ((AutoPlayListView) rootView.findViewById(R.id.apl_list));
        this.mStatusView = ((LoadStatusView) rootView.findViewById(R.id.v_status));
        if (this.mAdapter == null) {
            this.mAdapter = new TopicVideoListBigModelAdapter(this.mContext, "ptr", this.mTopic);
            this.mAdapter.setListView(this.mListView);
            requestData(REQUEST_FIRST);
        }
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnPullDownListener(this);
        this.mStatusView.setLoadErrorListener(this);
        return rootView;
    }

    public void onPageShown() {
        Analytics.getInstance().onPageStart("ptr");
        if (this.mListView != null) {
            this.mListView.playCurrentVideo();
        }
    }

    public void onPageHidden() {
        Analytics.getInstance().onPageEnd("ptr");
        if (this.mListView != null) {
            this.mListView.stopPlayVideo();
        }
    }

    /**
     * Pull-down refresh sends no request; new items arrive only through onMore.
     */
    public void onRefresh() {
    }

    public void onMore() {
        requestData(REQUEST_MORE);
    }

    public void onEmptyClick() {
        onRetry();
    }

    public void onRetry() {
        requestData(REQUEST_FIRST);
    }

    public void destroy() {
        mListView.stopPlayVideo();
    }

    public void onRefreshData() {
        if (this.mAdapter != null)
            this.mAdapter.notifyDataSetChanged();
    }

    private void requestData(int loadType) {
        new RequestDataTask(loadType).execute();
    }

    private class RequestDataTask extends AsyncTask<Void, Void, String> {
        private int mLoadType;

        public RequestDataTask(int type) {
            this.mLoadType = type;
        }

        /**
         * Returns null for an empty input; otherwise it copies the videos into an Object list so
         * the adapter can also hold the recommended-topic entry.
         */
        private List<Object> toObjectList(List<ScanVideo> vList) {
            List<Object> temp = null;
            if (ToastUtils.isEmpty(vList)) {
                return temp;
            }
            temp = new ArrayList<Object>();
            for (Object tFeed : vList) {
                temp.add(tFeed);
            }
            return temp;
        }

        /**
         * With no previous response only size=5 is sent; after one, start carries its last_post. A
         * null topic puts an empty cid into the path.
         */
        private String getRequestUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 5);
            if (TopicRecomBigModelFragment.this.mVideosContent != null) {
                builder.append("start", TopicRecomBigModelFragment.this.mVideosContent.last_post);
            }
            return WaquAPI.parseGetUrl(builder.getParamList(), String.format(WaquAPI.host("url_old_api", "http://video.example/v2.1/m/and/c/%s/%s.json"),
                    PrefUtils.getProfile(), TopicRecomBigModelFragment.this.mTopic == null ? "" : TopicRecomBigModelFragment.this.mTopic.cid));
        }

        protected void onPreExecute() {
            if (this.mLoadType == TopicRecomBigModelFragment.REQUEST_FIRST)
                TopicRecomBigModelFragment.this.mStatusView.setStatus(LoadStatusView.Status.LOADING, null);
        }

        /**
         * Runs off the main thread because getSync blocks until the response arrives.
         */
        protected String doInBackground(Void... params) {
            return ServiceManager.getNetworkService().getSync(getRequestUrl());
        }

        protected void onPostExecute(String result) {
            // The loading state is cleared before parsing so the empty or no-network state below
            // can replace it.
            if (this.mLoadType == TopicRecomBigModelFragment.REQUEST_FIRST)
                TopicRecomBigModelFragment.this.mStatusView.setStatus(LoadStatusView.Status.NONE, null);
            else if (this.mLoadType == TopicRecomBigModelFragment.REQUEST_MORE) {
                TopicRecomBigModelFragment.this.mListView.loadMoreComplete();
            }

            TopicRecomBigModelFragment.this.mVideosContent = JsonUtils.fromJson(result, VideosContent.class);
            // A null parse or an empty page ends paging by hiding the footer; only a first load
            // also shows EMPTY or NO_NET, chosen by connectivity.
            if ((TopicRecomBigModelFragment.this.mVideosContent == null) || (ToastUtils.isEmpty(TopicRecomBigModelFragment.this.mVideosContent.datas))) {
                if (this.mLoadType == TopicRecomBigModelFragment.REQUEST_FIRST) {
                    TopicRecomBigModelFragment.this.mStatusView.setStatus(NetworkUtils.isConnected(TopicRecomBigModelFragment.this.mContext) ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NO_NET, null);
                }
                TopicRecomBigModelFragment.this.mListView.setHideFooter();
                return;
            }
            // For wids a and b this saves "a~b~", with a trailing separator.
            StringBuilder sb = new StringBuilder();
            for (Object v : mVideosContent.datas) {
                Video video = (Video) v;
                sb.append(video.wid).append("~");
            }
            PrefUtils.saveStringPrefs("flag_latest_recom_wids", sb.toString());

            List<Object> feedList = toObjectList(TopicRecomBigModelFragment.this.mVideosContent.datas);
            // Index 1 is valid because datas is non-empty here, so the topic list sits as one item
            // after the first video.
            if (!ToastUtils.isEmpty(TopicRecomBigModelFragment.this.mVideosContent.getRecomTopics())) {
                feedList.add(1, TopicRecomBigModelFragment.this.mVideosContent.getRecomTopics());
            }
            // Items are appended, so each more load extends the list rather than replacing it.
            TopicRecomBigModelFragment.this.mAdapter.addAll(feedList);
            TopicRecomBigModelFragment.this.mAdapter.notifyDataSetChanged();

            TopicRecomBigModelFragment.this.mListView.setShowFooter();

            // Only a first load made while the recommendation tab is selected sends message 1 to
            // the activity's handler after 100 ms.
            if ((this.mLoadType == TopicRecomBigModelFragment.REQUEST_FIRST) && (TopicRecomBigModelFragment.this.mContext.getSelectTab() == TopicVideosActivity.TAB_REC))
                TopicRecomBigModelFragment.this.mContext.mHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }
}
