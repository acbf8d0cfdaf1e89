/*
 * Main-screen header that combines a voice button, a search button and a horizontal topic strip.
 * It needs a MainActivity context, which it uses to start speech, open search and switch tabs.
 * setTopics fills the strip through a TopicAdapter and highlights the first topic. Tapping another
 * topic moves the highlight, remembers that topic's id and asks the activity to select the tab
 * with the same index. Recognized speech is handed to the voice search screen.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.SpeechAssistant;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.SearchActivity;
import com.belvilor.android.general_child.ui.VoiceSearchActivity;

import java.util.List;

import unnamed.ToastUtils;
import unnamed.TopicAdapter;

public class BaseMainTitleView extends LinearLayout implements View.OnClickListener, SpeechAssistant.OnSpeechListener,
        HListView.OnItemClickListener {

    private ImageView recordImage;

    private MainActivity mainActivity;

    private TopicAdapter topicAdapter;
    private String currentTopicId;
    private HListView topicListView;

    public BaseMainTitleView(Context context) {
        super(context);
        initView();
    }

    public BaseMainTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public BaseMainTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // The cast runs before inflation, so creating this view with any other kind of context
        // throws ClassCastException.
        mainActivity = (MainActivity) getContext();
        LayoutInflater.from(mainActivity).inflate(R.layout.layer_main_title, this);
        bindViews();
        bindListeners();
    }

    private void bindViews(){
        recordImage = (ImageView) findViewById(R.id.iv_record);

        topicListView = (HListView) findViewById(R.id.topic_list_view);

        // The adapter is created once here and refilled by every setTopics call. Titles are
        // switched on before any items are added.
        topicAdapter = new TopicAdapter(mainActivity);
        topicAdapter.setShowTitle(true);
    }

    private void bindListeners(){
        recordImage.setOnClickListener(this);
        topicListView.setOnItemClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
    }

    public void setTopics(List<Topic> items){
        // When ToastUtils.isEmpty reports the list as empty, the strip keeps its previous topics,
        // selection and current topic id.
        if(ToastUtils.isEmpty(items)){
            return;
        }
        topicAdapter.setItems(items);
        // setAdapter rebuilds the strip and resets HListView's tap filter to position 0, which
        // matches the highlight on item 0 below. As a result, a tap on the first topic is not
        // forwarded until another topic has been chosen.
        topicListView.setAdapter(topicAdapter);
        currentTopicId = items.get(0).cid;
        topicListView.updateSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_record:
                if (mainActivity != null){
                    mainActivity.hideAssistantGuide();
                    // The guide is hidden first, and this view is passed as the speech listener,
                    // so the result comes back to onSpeechSuccess or onSpeechError.
                    mainActivity.startSpeech(0, recordImage, this);
                }
                break;
            case R.id.iv_search:
                SearchActivity.start(mainActivity, mainActivity.getPageRefer());
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions past the adapter's current list are ignored. Otherwise the tab with the same
        // index is selected even when the topic entry is null, so the tabs must follow the topic
        // order.
        if(position < topicAdapter.getItems().size()){
            topicListView.updateSelection(position);
            Topic topic = topicAdapter.getItems().get(position);
            if(topic != null){
                currentTopicId = topic.cid;

                topicListView.setSelectedPosition(position);
            }
            mainActivity.selectTab(position);
        }
    }

    @Override
    public void onSpeechSuccess(String speechString) {
        // The recognized text is passed to the voice search screen unchanged, together with the
        // activity's page refer value.
        VoiceSearchActivity.start(mainActivity, mainActivity.getPageRefer(), speechString);
    }

    @Override
    public void onSpeechError(int errCode) {
    }
}
