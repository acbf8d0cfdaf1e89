/*
 * Shows the user's favourited cards as a paged list and deletes the cards the user selects.
 * loadPage starts a LoadTask only when no load is running. The loading flag is cleared again in
 * every LoadTask result path. Each page asks for 30 items and continues from the last_pos of the
 * previous reply, unless refreshType is 1, which starts again at 0 and clears the list. DeleteTask
 * posts the selected ids joined by commas, updates the adapter, and then reloads the first page.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.content.ResultInfoContent;

import unnamed.BaseApiTask;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.RequestParams;
import unnamed.CommonParams;
import unnamed.AppUrls;
import unnamed.ProgressDialogUtils;
import unnamed.ApiError;

public class FavoriteActivity extends BaseKeptActivity {
    
    private CardContent cardContent;

    /**
     * Guards against overlapping loads. LoadTask clears it in onLoadResult, onError and
     * onAuthFailure, so a later loadPage can run.
     */
    public boolean loading = false;
    
    public static void start(Activity activity, String sourceRefer) {
        Intent intent = new Intent(activity, FavoriteActivity.class);
        intent.putExtra("sourceRefer", sourceRefer);
        activity.startActivity(intent);
    }
    
    @Override
    public String getPageName() {
        return "pcollect";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(1);
        initSourceRefer();

        loadPage(1);
    }
    
    protected void initSourceRefer() {
        // Only the edit action is visible at first. The select-all and delete actions start
        // hidden.
        titleBar3.titleText.setText(R.string.favorite);
        titleBar3.action1Text.setText(R.string.all_select);
        titleBar3.action2Text.setText(R.string.delete);
        titleBar3.action3Text.setText(R.string.edit);
        titleBar3.action1Text.setVisibility(View.GONE);
        titleBar3.action2Text.setVisibility(View.GONE);
        titleBar3.action3Text.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onLeftButtonClick() {
        
    }
    
    @Override
    protected void onRightButtonClick() {}
    
    @Override
    protected void loadPage(int refreshType) {
        // A call made while a load is running is dropped, not queued. This includes the reload
        // that follows a delete.
        if (!loading) {
            loading = true;
            new LoadTask(refreshType).start(CardContent.class);
        }
    }

    @Override
    protected void deleteSelected() {
        // 获取所有已选中卡片的id
        final String wids = getSelectedWids();
        if (StringUtils.isNotEmpty(wids)) {
            new DeleteTask(wids).start(1, ResultInfoContent.class);
        } else {
            ToastUtils.show(getString(R.string.select_null));
        }
    }
    
    /**
     * 获取所有已选中卡片的id，以逗号分隔
     */
    private String getSelectedWids() {
        // Builds the id list from the selected cards. "bodan" cards give their playlist id, "v"
        // cards give their video wid, and other types are skipped. The trailing comma is then
        // removed: a playlist 12 and a video a9 give "12,a9". With no selection the result is "",
        // and deleteSelected shows a toast instead.
        StringBuffer buffer = new StringBuffer("");
        if (selectedCards != null && selectedCards.size() > 0) {
            for (CardContent.Card c : selectedCards) {
                if ("bodan".equals(c.ct)) {
                    buffer.append(c.playlist.id).append(",");
                } else if ("v".equals(c.ct)) {
                    buffer.append(c.video.wid).append(",");
                }
            }
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length()-1);
            }
        }
        return buffer.toString();
    }


    @Override
    protected void setLoadStatus(int status, String message) {
        loadStatusView.setStatus(status, message);
        recyclerView.stopRefreshing();
        // Pull-to-refresh stays enabled only while the status is 3. Every other status turns it
        // off.
        recyclerView.setNoRefresh(status != 3);
    }

    /**
     * 视频加载
     */
    final class LoadTask extends BaseApiTask {
        
        private int refreshType;
        
        public LoadTask(int refreshType) {
            this.refreshType = refreshType;
        }
        
        @Override
        protected void onPreExecute() {
            // The loading status is shown only for a first-page load when the list has no items
            // yet. Loading more keeps the current items visible.
            if (refreshType == 1 && adapter != null && adapter.getDataCount() == 0) {
                setLoadStatus(0, getPageName());
            }
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            params.addParam("size", 30);
            // Paging continues from the server's last_pos of the previous reply. For example, if
            // the last reply had last_pos 30, the next request sends start=30, size=30. A refresh
            // or the very first load sends start=0.
            if (cardContent != null && refreshType != 1) {
                params.addParam("start", cardContent.last_pos);
            } else {
                params.addParam("start", 0);
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().collectUrl);
        }
        
        @Override
        protected void onSuccess(Object result) {
            onLoadResult((CardContent)result);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            loading = false;
            recyclerView.stopRefreshing();
            if (refreshType == 1 && adapter.getDataCount() == 0) {
                // Status 2 is passed when the device has no network and 1 otherwise. It is only
                // shown when the list is still empty, so a failed "load more" leaves the items in
                // place.
                setLoadStatus(!NetworkUtils.isNetworkAvailable(activity) ? 2 : 1, getPageName());
            }
        }
        
        @Override
        protected void onError(int errorCode, ApiError error) {
            loading = false;
            recyclerView.stopRefreshing();
            if (refreshType == 1 && adapter.getDataCount() == 0) {
                setLoadStatus(!NetworkUtils.isNetworkAvailable(activity) ? 2 : 1, getPageName());
            }
        }

        protected void onLoadResult(CardContent cardContent) {
            loading  = false;
            recyclerView.stopRefreshing();
            if (cardContent != null && cardContent.success) {
                FavoriteActivity.this.cardContent = cardContent;
                // 新的信息，清空原来的信息
                if (refreshType == 1) {
                    // A first-page result replaces everything already shown before the new cards
                    // are appended.
                    adapter.clearItems();
                    adapter.notifyAllChanged();
                    setLoadStatus(3, getPageName());
                }
                if (!ToastUtils.isEmpty(FavoriteActivity.this.cardContent.cards)) {
                    // The item count before adding is the start of the inserted range. For
                    // example, 30 existing cards plus 30 new ones notify positions 30 to 59.
                    int pos = adapter.getDataCount();
                    adapter.addItems(FavoriteActivity.this.cardContent.cards);
                    adapter.notifyDataRangeInserted(pos, FavoriteActivity.this.cardContent.cards.size());
                } else {
                    showEmptyOrError();
                }
                updateSelectAllButton();
                updateNoRefresh();
            } else if (refreshType == 1 && adapter.getDataCount() == 0) {
                setLoadStatus(!NetworkUtils.isNetworkAvailable(activity) ? 2 : 1, getPageName());
            }
        }

        private void showEmptyOrError() {
            if (refreshType == 1 && adapter != null && adapter.getDataCount() == 0) {
                // An empty first page with no existing items shows status 1 with "phome". An empty
                // later page keeps status 3.
                setLoadStatus(1, "phome");
            } else {
                setLoadStatus(3, getPageName());
            }
        }

        private void updateNoRefresh() {
            // A last_pos of -1 means the server has no more items. Refresh is then turned off so
            // no further pages are requested.
            if (cardContent.last_pos == -1) {
                recyclerView.setNoRefresh(true);
            }
        }
    }
    
    /**
     * 删除
     */
    final class DeleteTask extends BaseApiTask {

        ProgressDialog progressDialog = null;
        
        String wid;

        public DeleteTask(String wid) {
            this.wid = wid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created before the request runs. The failure and result paths dismiss
            // it only while the activity is not finishing.
            progressDialog = ProgressDialogUtils.showProgress(activity, R.string.video_cancel_favor_loading);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.load_refresh_progress_big);
            progressDialog.setIndeterminateDrawable(drawable);
        }
        
        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().delMakeQudanVideoUrl;
        }
        
        @Override
        protected void onSuccess(Object result) {
            onDeleteResult((ResultInfoContent) result);
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = CommonParams.createCommonParams();
            // The comma-joined ids from getSelectedWids are sent in the single "wid" form field,
            // together with the common parameters.
            params.put("wid", wid);
            return params;
        }
        
        @Override
        protected void onAuthFailure(int errorCode) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
        
        @Override
        protected void onError(int errorCode, ApiError error) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                ToastUtils.show(activity.getString(R.string.del_favor_fail));
            }
        }

        protected void onDeleteResult(ResultInfoContent result) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
            if (result != null && result.success) {
                // When everything was selected, the list and the stored paging state are cleared.
                // Otherwise only the selected cards are removed from the adapter's list. In both
                // cases the first page is then requested again, which is skipped if a load is
                // already running.
                if (isAllSelected()) {
                    adapter.clearItems();
                    cardContent = null;
                } else {
                    adapter.getItems().removeAll(selectedCards);
                }
                // 清除选择状态
                clearSelection();
                updateSelectAllButton();
                loadPage(1);
                ToastUtils.show(activity.getString(R.string.del_favor_success));
            } else {
                ToastUtils.show(activity.getString(R.string.del_favor_fail));
            }
        }
    }

}
