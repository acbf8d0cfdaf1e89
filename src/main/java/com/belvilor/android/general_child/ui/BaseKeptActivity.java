/*
 * Base for two-column horizontal grid pages whose title bar has three action texts and an edit
 * mode for choosing cards. action3 toggles edit mode, and in edit mode action1 and action2 select
 * all and delete; outside it they go to the subclass's left and right handlers, or act as
 * pause-all and start-all in the pause and start modes. Subclasses supply the loading through
 * loadPage: action 1 starts over from the first page and action 2 is triggered from the list's
 * onFinish callback.
 */
package com.belvilor.android.general_child.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.adapters.KeptRecyclerAdapter;
import com.belvilor.android.general_child.ui.extendviews.BaseKeptTitleBar;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;

import java.util.HashSet;

import unnamed.ActionCallback;
import unnamed.Analytics;

/**
 * 带编辑模式的网格列表页基类
 */
public abstract class BaseKeptActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener{
	public static final int MODE_NORMAL = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_PAUSE = 3;
	public static final int MODE_START = 4;
	public boolean editMode;
	/**
	 * Cards ticked in edit mode; the set is emptied on leaving edit mode, and isAllSelected
	 * compares its size with the adapter's data count.
	 */
	public HashSet<CardContent.Card> selectedCards = new HashSet<>();
	protected BaseKeptTitleBar titleBar3;
	protected WqRecyclerView recyclerView;
	protected KeptRecyclerAdapter adapter;
	protected LoadStatusView loadStatusView;
	/**
	 * Starts at -1, which exitEditMode treats like MODE_NORMAL by hiding action1 and action2.
	 */
	protected int mode = -1;
	private String sourceRefer3;

	protected void setMode(int mode){
		this.mode = mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic page tracking is turned off because onResume sends its own page view with the
		// source refer.
		setAutoTrackEnabled(false);
		setContentView(R.layout.layer_kept);
		initSourceRefer();
		initViews();
		bindListeners();
	}

	/**
	 * 获取推荐入口
	 */
	private void initSourceRefer() {
		Intent intent = getIntent();
		if (intent != null) {
			// Reads the "sourceRefer" extra, a key different from the "source_refer" one that
			// BaseActivity stores in sourceRefer.
			sourceRefer3 = getIntent().getStringExtra("sourceRefer");
		}
	}

	@Override
	protected void onResume() {
		// The page view is sent before super.onResume, so it goes out ahead of the base class's
		// MobclickAgent.onResume.
		Analytics.getInstance().sendPageView(
				new String[] { "refer:"
						+ getPageRefer(), "source:" + sourceRefer3, "rseq:" + getReferSeq() });
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if(titleBar3!=null){
			// With a kept title bar, back is handed to the title bar, and super.onBackPressed is
			// not called from here.
			titleBar3.handleBack();
		}else{
			super.onBackPressed();
		}
	}

	private void initViews() {
		titleBar3 = (BaseKeptTitleBar) findViewById(R.id.kept_title_bar);
		recyclerView = (WqRecyclerView)findViewById(R.id.favorite_list);
		loadStatusView = (LoadStatusView)findViewById(R.id.lsv_load_status);
		recyclerView.setLayoutManager(new GridLayoutManager(activity,2, GridLayoutManager.HORIZONTAL,false));
		adapter = new KeptRecyclerAdapter(activity,getPageRefer());
		recyclerView.setAdapter(adapter);
		recyclerView.setAutoLoadMore();
		// Activity.onStart is the lifecycle call, so the pull-down goes through this adapter.
		recyclerView.setOnPullDownListener(new ActionCallback() {
			public void onStart() { onRefresh(); }
			public void onFinish() { BaseKeptActivity.this.onFinish(); }
		});
	}

	private void bindListeners() {
		loadStatusView.setLoadErrorListener(this);
		titleBar3.action1Text.setOnClickListener(this);
		titleBar3.action2Text.setOnClickListener(this);
		titleBar3.action3Text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == titleBar3.action1Text){
			// Clicks are ignored while the title bar is locked.
			if (titleBar3 == null || !titleBar3.locked) {
				onSelectAllClick();
			}
		}else if(v == titleBar3.action2Text){
			if (titleBar3 == null || !titleBar3.locked) {
				onActionClick();
			}
		}else if(v == titleBar3.action3Text){
			if (titleBar3 == null || !titleBar3.locked) {
				toggleEditMode();
			}
		}
	}
	
	protected void onSelectAllClick(){
		if(editMode){
			if(isAllSelected()){
				deselectAll();
			}else{
				selectAll();
			}
			updateSelectAllButton();
		}else{
			onLeftButtonClick();
		}
	}
	
	protected void onActionClick(){
		if (editMode) {
			deleteSelected();
		} else{
			onRightButtonClick();
		}
	}
	
	protected abstract void onLeftButtonClick();
	protected abstract void onRightButtonClick();
	
	protected abstract void deleteSelected();
	
	protected void toggleEditMode() {
		editMode = !editMode;
		// Leaving edit mode restores the labels first and then empties the selection, which
		// redraws every item.
		if (editMode) {
			enterEditMode();
		} else {
			exitEditMode();
			clearSelection();
		}
		// In pause mode the adapter is redrawn again after the toggle, including when entering
		// edit mode.
		if(MODE_PAUSE == mode){
			if(null != adapter) {
				adapter.notifyAllChanged();
			}
		}
	}

	protected boolean isAllSelected() {
		// True only when at least one card is chosen and the count equals the adapter's data
		// count: 0 of 0 gives false and 3 of 3 gives true.
		return (selectedCards.size() != 0 || adapter.getDataCount() != 0) && selectedCards.size() > 0 && selectedCards.size() == adapter.getDataCount();
	}

	public void updateSelectAllButton() {
		if (isAllSelected()) {
			titleBar3.action1Text.setText(R.string.all_no_select);
		} else {
			titleBar3.action1Text.setText(R.string.all_select);
		}
	}

	/**
	 * 进入编辑模式
	 */
	protected void enterEditMode() {
		titleBar3.action3Text.setText(R.string.cancel);
		titleBar3.action1Text.setText(R.string.all_select);
		titleBar3.action2Text.setText(R.string.delete);
		titleBar3.action1Text.setVisibility(View.VISIBLE);
		titleBar3.action2Text.setVisibility(View.VISIBLE);
		titleBar3.action3Text.setVisibility(View.VISIBLE);
	}

	/**
	 * 退出编辑模式
	 */
	protected void exitEditMode() {
		titleBar3.action3Text.setText(R.string.edit);
		switch (mode){
			case MODE_PAUSE:
			case MODE_START:
				// In pause and start modes action1 and action2 stay visible and turn back into
				// pause-all and start-all.
				titleBar3.action1Text.setText(R.string.all_pause);
				titleBar3.action2Text.setText(R.string.all_start);
				break;
			default:
				titleBar3.action1Text.setVisibility(View.GONE);
				titleBar3.action2Text.setVisibility(View.GONE);
				titleBar3.action3Text.setVisibility(View.VISIBLE);
				break;
		}
	}

	protected void selectAll() {
		// Clearing first means the selection ends up holding only the adapter's current items.
		clearSelection();
		selectedCards.addAll(adapter.getItems());
		adapter.notifyAllChanged();
	}

	protected void deselectAll() {
		clearSelection();
	}

	protected void clearSelection() {
		selectedCards.clear();
		adapter.notifyAllChanged();
	}
	
	protected void setLoadStatus(int status,String msg){
		loadStatusView.setStatus(status,msg);
	}
	
	@Override
	public void onRetry() {
		// Retry and the empty-view click both drop the current items before reloading the first
		// page, while a pull-down refresh calls loadPage(1) without clearing.
		adapter.clearItems();
		loadPage(1);
	}
	
	@Override
	public void onEmptyClick() {
		adapter.clearItems();
		loadPage(1);
	}
	
	public void onRefresh() {
		loadPage(1);
	}

	public void onFinish() {
		loadPage(2);
	}
	protected  abstract void loadPage(int action);
}
