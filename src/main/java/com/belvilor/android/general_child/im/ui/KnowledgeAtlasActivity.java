/*
 * Fetches a list of knowledge categories from the album-types endpoint and shows each one as a
 * tappable item placed over a full-screen background image. loadData runs the request.
 * renderContent waits for the optional background image to settle before renderAlbums builds the
 * items, and layoutItem places each item by scaling its fractional position fields against the
 * screen size. Tapping an online item's image opens the photos screen. Tapping its status icon
 * sends a like or unlike request through saveLikeState, and the cached liked flag and icon change
 * only after the server reports success. The status view's retry and empty-click callbacks rerun
 * the whole load.
 */
package com.belvilor.android.general_child.im.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.content.KnowledgeContent;
import com.belvilor.android.general_child.im.model.Knowledge;
import com.belvilor.android.general_child.travel.TravelPhotosActivity;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

import unnamed.Analytics;
import unnamed.AppUrls;
import unnamed.ApiError;
import unnamed.AvatarLoader;
import unnamed.BaseApiTask;
import unnamed.CommonParams;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.ProgressDialogUtils;
import unnamed.RequestParams;
import unnamed.ScreenUtils;
import unnamed.AppBootstrap;
import unnamed.StringUtils;

/**
 * 知识图谱
 */
public class KnowledgeAtlasActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

    /**
     * Invoked by saveLikeState only on a successful response, so callers change local state only
     * once the server has accepted it.
     */
    public interface OnLikeSavedListener {
        void onSaved();
    }

    private ImageView backgroundView;
    private RelativeLayout contentView;
    private LoadStatusView loadStatusView;

    /**
     * Puts the caller's source string under the "source_refer" extra before starting the activity.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, KnowledgeAtlasActivity.class);
        intent.putExtra("source_refer", source);
        context.startActivity(intent);
    }

    @Override
    public String getReferName() {
        return "catalog";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow(false);
        setContentView(R.layout.layer_knowledge_atlas_view);
        // Views must be bound before loadData runs, because the request's onPreExecute writes to
        // loadStatusView straight away.
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the photos screen logs another page view;
        // sourceRefer and getRseq come from the base activity.
        Analytics.getInstance().logPageView(new String[]{"refer:" + getReferName(),
                "source:" + sourceRefer, "rseq:" + getRseq()});
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        contentView = (RelativeLayout) findViewById(R.id.rl_content_view);
        loadStatusView = (LoadStatusView) findViewById(R.id.load_status_view);
        titleBar.setTitle(getString(R.string.knowledge_atlas));
        // With a transparent title bar the background image shows behind it.
        titleBar.setBgResouce(R.color.transparent);
        // Registers this activity so the status view's onRetry and onEmptyClick reach it and
        // reload the data.
        loadStatusView.setLoadErrorListener(this);
    }

    private void loadData() {
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object object) {
                KnowledgeContent content = (KnowledgeContent) object;
                handleContent(content);
            }

            @Override
            protected void onPreExecute() {
                // Sets status 0 before each request, including retries, so the status view is
                // reset every time loadData runs.
                loadStatusView.setStatus(0, getReferName());
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                // The URL is built from an empty RequestParams plus albumTypesUrl, so the request
                // carries no extra parameters.
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().albumTypesUrl);
            }

            @Override
            protected void onAuthFailure(int code) {
                showErrorStatus();
            }

            @Override
            protected void onError(int code, ApiError err) {
                showErrorStatus();
            }

            protected void handleContent(final KnowledgeContent content) {
                // A null body and a body with success false both go down the same path as a
                // transport error.
                if (content != null && content.success) {
                    renderContent(content);
                } else {
                    showErrorStatus();
                }
            }

            private void showErrorStatus() {
                // Passes 4 when the device reports a connection and 2 otherwise, so the status
                // view can tell a failed response apart from being offline.
                loadStatusView.setStatus(NetworkUtils.isNetworkConnected(activity)
                        ? 4
                        : 2, getReferName());
            }
        }.start(KnowledgeContent.class);
    }

    private void renderContent(KnowledgeContent content) {
        // With no background URL the items render at once. Otherwise they render after the image
        // loader finishes, and the failure and cancel callbacks render too, so the items still
        // appear when the image cannot load.
        if (StringUtils.isEmpty(content.backGroundImg)) {
            renderAlbums(content);
        } else {
            AvatarLoader.loadImage(content.backGroundImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    renderAlbums(content);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    renderAlbums(content);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    renderAlbums(content);
                }
            });
        }
    }

    /**
     * Status 1 is used for an empty or missing album list; otherwise status 3 is set and the items
     * are rebuilt from scratch.
     */
    private synchronized void renderAlbums(KnowledgeContent content) {
        if (ToastUtils.isEmpty(content.albumTypes)) {
            loadStatusView.setStatus(1, getReferName());
        } else {
            loadStatusView.setStatus(3, getReferName());
            // Uses bg_knowledge_atlas as the placeholder, which is also what shows when
            // backGroundImg is empty.
            AvatarLoader.display(content.backGroundImg, backgroundView, R.drawable.bg_knowledge_atlas);
            // Clears the old items first, so a retry or reload does not stack duplicates.
            contentView.removeAllViews();
            int maxSide = ScreenUtils.getMaxSide(activity);
            int statusBarHeight = AppBootstrap.getStatusBarHeight((Context) activity);
            // A negative status bar height is clamped to 0, so minSide is never larger than the
            // screen's short side.
            if (statusBarHeight < 0) {
                statusBarHeight = 0;
            }
            // Horizontal positions scale against the long side, and vertical positions scale
            // against the short side minus the status bar.
            int minSide = ScreenUtils.getMinSide(activity) - statusBarHeight;
            for (Knowledge knowledge : content.albumTypes) {
                View itemView = createItemView(knowledge);
                if (itemView != null) {
                    contentView.addView(itemView);
                    // The item is added before layoutItem runs because it was inflated without a
                    // parent; addView supplies RelativeLayout's default params, which layoutItem
                    // then casts to MarginLayoutParams.
                    layoutItem(itemView, knowledge, maxSide, minSide);
                }
            }
        }
    }

    private void layoutItem(View itemView, Knowledge knowledge, int maxSide, int minSide) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Example: long side 1920 and posLeft 0.25 give a left margin of 480; short side 1080
        // minus a 60 status bar gives 1020, and posTop 0.5 gives a top margin of 510.
        int leftMargin = Math.round(maxSide * knowledge.posLeft);
        int topMargin = Math.round(minSide * knowledge.posTop);
        // The offsets are added to any margins already present rather than replacing them; right
        // and bottom margins are left unchanged.
        layoutParams.setMargins(layoutParams.leftMargin + leftMargin,
                layoutParams.topMargin + topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
    }

    /**
     * Returns null for a null entry, and renderAlbums skips adding it.
     */
    private View createItemView(Knowledge knowledge) {
        View itemView = null;
        if (knowledge != null) {
            // Inflated with a null root, so the item layout's own root params are dropped and the
            // container's defaults apply.
            itemView = LayoutInflater.from(this).inflate(R.layout.item_knowledge_classify_view, null);
            ImageView knowledgeImageView = (ImageView) itemView.findViewById(R.id.iv_knowledge_image);
            ImageView knowledgeStatus = (ImageView) itemView.findViewById(R.id.iv_knowledge_status);
            AvatarLoader.display(knowledge.picAddress, knowledgeImageView, R.drawable.ic_atlas_history);
            // An offline item always shows the wait icon whatever its liked flag; only online
            // items show like or dislike.
            if (!knowledge.online) {
                knowledgeStatus.setImageResource(R.drawable.ic_atlas_wait);
            } else if (knowledge.liked) {
                knowledgeStatus.setImageResource(R.drawable.ic_atlas_like);
            } else {
                knowledgeStatus.setImageResource(R.drawable.ic_atlas_dislike);
            }
            // Taps on offline items do nothing, for both the image and the status icon.
            knowledgeImageView.setOnClickListener(v -> {
                if (knowledge.online) {
                    TravelPhotosActivity.start(activity, getReferName(), knowledge);
                }
            });
            knowledgeStatus.setOnClickListener(v -> {
                if (knowledge.online) {
                    // The target state is computed here, but it is written into knowledge.liked
                    // only in the success callback, so a failed save leaves both the flag and the
                    // icon as they were.
                    boolean like = !knowledge.liked;
                    saveLikeState(knowledge, like, () -> {
                        knowledge.liked = like;
                        if (knowledge.liked) {
                            knowledgeStatus.setImageResource(R.drawable.ic_atlas_like);
                        } else {
                            knowledgeStatus.setImageResource(R.drawable.ic_atlas_dislike);
                        }
                    });
                }
            });
        }
        return itemView;
    }

    @Override
    public void onRetry() {
        // Retry and empty-click both rerun the full load, which rebuilds every item.
        loadData();
    }

    @Override
    public void onEmptyClick() {
        loadData();
    }

    private void saveLikeState(Knowledge knowledge, boolean like, OnLikeSavedListener listener) {
        // An entry with no tid is ignored silently: no dialog is shown and no request is sent.
        if (knowledge != null && !StringUtils.isEmpty(knowledge.tid)) {
            // The dialog is dismissed on both the success path and the failure path below.
            ProgressDialog progressDialog = ProgressDialogUtils.showProgress(this, "正在进行设置...");
            new BaseApiTask() {
                @Override
                protected void onSuccess(Object object) {
                    KnowledgeContent content = (KnowledgeContent) object;
                    handleSaveResult(content);
                }

                @Override
                protected String generalUrl() {
                    // The like flag chooses between the like and unlike endpoints; both receive
                    // the same POST body.
                    return like ? AppUrls.getInstance().likeAlbumTypeUrl : AppUrls.getInstance().unLikeAlbumTypeUrl;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    // Common parameters plus the item's tid make up the body.
                    ArrayMap<String, String> postParams = CommonParams.createCommonParams();
                    postParams.put("tid", knowledge.tid);
                    return postParams;
                }

                @Override
                protected void onAuthFailure(int code) {
                    showSaveFailure();
                }

                @Override
                protected void onError(int code, ApiError err) {
                    showSaveFailure();
                }

                protected void handleSaveResult(KnowledgeContent content) {
                    // The dialog is dismissed only while the activity is not finishing.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // 请求失败
                    if (content == null || !content.success) {
                        showSaveFailure();
                    } else {
                        ToastUtils.showToast("保存成功");
                        if (listener != null) {
                            listener.onSaved();
                        }
                        // Logs "lct" or "ulct" with the tid, the refer name and the ctag returned
                        // by the server.
                        Analytics.getInstance().logEvent(like ? "lct" : "ulct",
                                new String[]{"ctid:" + knowledge.tid, "refer:" + getReferName(), "ctag:" + content.ctag});
                    }
                }

                private void showSaveFailure() {
                    // The failure toast is shown even when the activity is finishing; only the
                    // dismiss is guarded.
                    ToastUtils.showToast("保存失败");
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }.start(1, KnowledgeContent.class);
        }
    }
}
