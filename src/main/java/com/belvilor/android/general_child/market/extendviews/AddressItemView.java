/*
 * A row for one shipping address that shows the recipient and phone, the province joined with the
 * address, and a default marker, with edit and delete actions. setData binds the address. Edit
 * opens EditAddressActivity with that address. Delete shows a confirmation dialog whose confirm
 * button posts the address id through DeleteAddressTask. A successful reply hands the address to
 * OnAddressDeleteListener, and failures show a toast. Only the three-argument constructor assigns
 * a listener, so rows built through the attribute constructors report nothing on success.
 */
package com.belvilor.android.general_child.market.extendviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.ResultInfoContent;
import com.belvilor.android.general_child.market.activities.EditAddressActivity;
import com.belvilor.android.general_child.market.model.Address;

import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.CommonDialog;
import unnamed.CommonParams;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class AddressItemView extends RelativeLayout implements View.OnClickListener {

    private TextView namePhoneText;//姓名+电话
    private TextView addressText;//地址
    private TextView editText;//编辑
    private TextView deleteText;//删除
    private TextView defaultText;//默认地址
    private Address address;
    private OnAddressDeleteListener listener;
    /**
     * Built on the first delete tap and reused for every later tap.
     */
    private CommonDialog dialog;
    private String source;

    /**
     * The layout is inflated and its views are found before the listener is assigned. The listener
     * is read only when a reply arrives.
     */
    public AddressItemView(Context context, OnAddressDeleteListener listener, String source) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.address_item_view, this);
        initView();
        this.source = source;
        this.listener = listener;
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.address_item_view, this);
        initView();
    }

    public AddressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.address_item_view, this);
        initView();
    }

    private void initView() {
        namePhoneText = (TextView) findViewById(R.id.tv_name_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        editText = (TextView) findViewById(R.id.tv_edit_address);
        deleteText = (TextView) findViewById(R.id.tv_delete_address);
        defaultText = (TextView) findViewById(R.id.tv_default_address);
        editText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    /**
     * A null address replaces the stored one but leaves the previous text on screen.
     */
    public void setData(Address address) {
        this.address = address;
        if (this.address != null) {
            namePhoneText.setText(this.address.recipient + "  " + this.address.tel);
            // Province and address are joined with no separator.
            addressText.setText(this.address.province + this.address.address);
            if (this.address.isDefault) {
                defaultText.setVisibility(VISIBLE);
            } else {
                defaultText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == editText) {
            // The context must be an Activity, because it is cast here and in the dialog checks.
            EditAddressActivity.start((Activity) getContext(), this.address);
        } else if (v == deleteText) {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        // The dialog is created once, lazily, and its buttons close over the dialog field.
        if (dialog == null) {
            dialog = new CommonDialog.CommonDialogBuilder(getContext()).setLeftButton(
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (getContext() != null && !((Activity) getContext()).isFinishing()
                                    && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }).setRightButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The request starts before the dialog is dismissed, and its outcome arrives
                    // later through DeleteAddressTask.
                    deleteAddress();
                    if (getContext() != null && !((Activity) getContext()).isFinishing()
                            && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }).setTitle("确认要删除该地址？").create();
        }
        // The dialog is shown only while the activity is alive and the dialog is not already up,
        // so repeated taps do not stack dialogs.
        if (getContext() != null && !((Activity) getContext()).isFinishing() && !dialog
                .isShowing()) {
            dialog.show();
        }
    }

    private void deleteAddress() {
        DeleteAddressTask task = new DeleteAddressTask();
        task.start(1, ResultInfoContent.class);
    }

    /**
     * An inner task that reads the row's current address and listener when it builds parameters
     * and when it handles the reply.
     */
    class DeleteAddressTask extends BaseApiTask {

        @Override
        protected void onSuccess(Object result) {
            handleResult((ResultInfoContent) result);
        }

        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().deleteAddressUrl;
        }

        @Override
        protected void onAuthFailure(int code) {
            ToastUtils.show("删除失败，请稍后重试");
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = CommonParams.createCommonParams();
            // Without an address or a non-empty id, the request still goes out with only the
            // common parameters.
            if (address != null && StringUtils.isNotEmpty(address.id)) {
                params.put("addressId", address.id);
            }
            return params;
        }

        @Override
        protected void onError(int code,ApiError error) {
            ToastUtils.show("删除失败，请稍后重试");
        }

        protected void handleResult(ResultInfoContent result) {
            // When success is false, the server's msg is shown if it is present, and the generic
            // failure text otherwise.
            if (result.success) {
                // The listener receives the address held by the row when the reply arrives.
                if (listener != null && address != null) {
                    listener.onDeleted(address);
                }
            } else {
                if (StringUtils.isNotEmpty(result.msg)) {
                    ToastUtils.show(result.msg);
                } else {
                    ToastUtils.show("删除失败，请稍后重试");
                }
            }
        }
    }

    public interface OnAddressDeleteListener {
        void onDeleted(Address address);
    }
}
