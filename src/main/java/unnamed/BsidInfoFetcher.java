/*
 * Sends one POST request to the add-blacklist URL carrying the given bsid on top of the shared
 * common parameters, and passes a successful ResultInfoContent to onResult, whose body is empty.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.general_child.content.ResultInfoContent;

public class BsidInfoFetcher {

    public void fetchInfo(final String bsid) {
        new AbstractApiTask<ResultInfoContent>() {
            @Override
            protected void onSuccess(ResultInfoContent result) {
                onResult(result);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().addBlacklistUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The common parameters are built first, so "bsid" is put on top of them and
                // replaces any entry of the same name.
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                params.put("bsid", bsid);
                return params;
            }

            protected void onResult(ResultInfoContent result) {

            }
        }.start(1, ResultInfoContent.class);
    }
}
