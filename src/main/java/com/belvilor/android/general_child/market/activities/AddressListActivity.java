/*
 * Lists the user's saved addresses fetched by an API request and lets the user pick, edit or add
 * one. onCreate reads the caller's source tag, wires the title action, list and status view, then
 * loads. AddressListRequest fills the shared adapter and sets the status view, and refreshStatus
 * chooses between the network-error, empty and normal states. The list reloads after returning
 * from the editor, after a delete while items remain, and on retry. Depending on the source tag,
 * picking an item either returns it to the caller as "extra_address" or opens it in the editor.
 */
package com.belvilor.android.general_child.market.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.AddressContent;
import com.belvilor.android.general_child.market.extendviews.AddressItemView;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

import java.io.Serializable;

import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.AddressAdapter;
import unnamed.BaseApiTask;
import unnamed.RequestParams;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class AddressListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AddressItemView.OnAddressDeleteListener, LoadStatusView.OnLoadErrorListener{

    private LoadStatusView statusView;

    private AddressAdapter adapter;
    private String sourceRefer;

    /**
     * Started for a result with request code 148. sourceRefer decides what a tap on an item does.
     */
    public static void start(Activity activity, String  sourceRefer){
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("source_refer",sourceRefer);
        activity.startActivityForResult(intent, 148);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_address_list_view);
        // Order matters: the adapter and status view must exist before the request, because its
        // callbacks use both.
        readSourceRefer();
        initViews();
        loadAddressList();
    }

    private void readSourceRefer(){
        sourceRefer = getIntent().getStringExtra("source_refer");
    }

    private void initViews(){
        titleBar.titleText.setText("收货地址");
        titleBar.actionText.setVisibility(View.VISIBLE);
        titleBar.actionButton.setVisibility(View.GONE);
        titleBar.actionText.setText("增加地址");
        titleBar.actionText.setTextColor(getResources().getColor(R.color.white));
        // The title action opens the editor with no address, for adding a new one.
        titleBar.actionText.setOnClickListener(this);
        ScrollOverListView listView = (ScrollOverListView) findViewById(R.id.lsv_address);
        listView.setFooterDividersEnabled(false);
        statusView = (LoadStatusView) findViewById(R.id.lsv_status);
        // 0: loading
        statusView.setStatus(0, getPageName());

        adapter = new AddressAdapter(activity, this, getPageName());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        statusView.setLoadErrorListener(this);
    }

    private void loadAddressList() {
        new AddressListRequest().start(AddressContent.class);
    }

    @Override
    public String getPageName() {
        return "address_list";
    }

    @Override
    public void onClick(View view) {
    	if(view == titleBar.actionText){
    		EditAddressActivity.start(activity, null);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request or result code, so returning from the editor refreshes even when
        // nothing was saved.
        loadAddressList();
    }

    @Override
    public void onDeleted(Address address) {
        // Reloads only when ToastUtils.isEmpty reports that the adapter still holds items.
        if(!ToastUtils.isEmpty(adapter.getItems())){
            loadAddressList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come after the list's header views.
        int index = position - ((ListView) parent).getHeaderViewsCount();
        // With one header, position 3 maps to index 2. Header taps give a negative index and are
        // ignored, as are indexes past the last item.
        if(adapter != null && !ToastUtils.isEmpty(adapter.getItems()) && index >= 0 && adapter.getItems().size() > index){
            // A null source also takes this branch, returning the chosen address to the caller and
            // closing. Only "p_user_shopping" opens the address for editing instead.
            if( !"p_user_shopping".equals(sourceRefer)){
                Intent intent = new Intent();
                intent.putExtra("extra_address", (Serializable) adapter.getItems().get(index));
                setResult(RESULT_OK ,intent);
                finish();
            }else{
                EditAddressActivity.start(activity, adapter.getItems().get(index));
            }
        }
    }

    @Override
    public void onRetry() {
        loadAddressList();
    }

    @Override
    public void onEmptyClick() {

    }

    // Status codes: 1 empty, 2 network error, 3 normal
    private void refreshStatus() {
        // Connectivity is checked first, so the network-error state shows while offline even when
        // rows are present.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            /** 断网 **/
            statusView.setStatus(2, getPageName());
        } else {
            if(adapter ==  null || ToastUtils.isEmpty(adapter.getItems())){
                statusView.setStatus(1, getPageName());
            }else{
                statusView.setStatus(3, getPageName());
            }
        }
    }

    public class AddressListRequest extends BaseApiTask {

        @Override
        protected void onSuccess(Object result) {
            bindAddresses((AddressContent) result);
        }

        @Override
        protected String generalUrl() {
            // The URL is built from default RequestParams and the address-list endpoint.
            return AppUrls.getInstance().buildRequestUrl(new RequestParams().getParams(), AppUrls.getInstance().getAddressUrl);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            refreshStatus();
        }

        @Override
        protected void onError(int errorCode, ApiError error) {
            refreshStatus();
        }

        protected void bindAddresses(AddressContent result) {
            // The status is set to normal first. On a null or empty result, refreshStatus
            // overrides it; an empty list (the last address deleted) clears the rows.
            statusView.setStatus(3, getPageName());
            if (result != null && !ToastUtils.isEmpty(result.addresses)) {
                adapter.setItems(result.addresses);
                adapter.notifyDataSetChanged();
            }else{
                // Rows are cleared only for a successful response. A null or unsuccessful one
                // keeps any rows already shown while refreshStatus picks the state.
                if (result != null && result.success) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                refreshStatus();
            }
        }
    }
}
