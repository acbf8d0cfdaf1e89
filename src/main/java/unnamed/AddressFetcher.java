/*
 * Loads the user's default address from the server and hands it to an AddressSelectListener while
 * a progress dialog blocks the screen. The request adds no parameters of its own to
 * buildRequestUrl. Success and error both close the dialog and report to the listener, where null
 * stands for no address or a failed request.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.belvilor.android.general_child.content.AddressContent;
import com.belvilor.android.general_child.market.model.Address;

public class AddressFetcher {

    public void fetchAddress(final Activity activity, final AddressSelectListener listener) {
        final ProgressDialog dialog = ProgressDialogUtils.showProgress(activity, "正在获取收获地址...");
        // Neither the back key nor a touch outside can close the dialog, so it stays until one of
        // the callbacks below dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        BaseApiTask addressTask = new BaseApiTask() {
            @Override
            protected void onSuccess(Object result) {
                AddressContent content = (AddressContent) result;
                handleAddress(content);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                String url = AppUrls.getInstance().buildRequestUrl(params.getParams(),
                        AppUrls.getInstance().getDefaultAddressUrl);
                return url;
            }

            @Override
            protected void onAuthFailure(int reason) {
                // Auth failure only closes the dialog; the listener is not called in this case.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onError(int errorCode, ApiError error) {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                // A request error reaches the listener as a null address, the same value used for
                // an empty response.
                if (listener != null) {
                    listener.onAddressSelected(null);
                }
            }

            protected void handleAddress(AddressContent content) {
                // The dialog is left alone once the Activity is finishing.
                if (!activity.isFinishing())
                    dialog.dismiss();
                // A missing response and a response without an address are both reported as null.
                if (content == null || content.address == null) {
                    if (listener != null) {
                        listener.onAddressSelected(null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAddressSelected(content.address);
                }
            }
        };
        addressTask.start(AddressContent.class);
    }

    public interface AddressSelectListener {
        void onAddressSelected(Address address);
    }
}
