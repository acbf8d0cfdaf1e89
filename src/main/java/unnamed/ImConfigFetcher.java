/*
 * Issues a request to the recommended-friends URL, built from an empty RequestParams, and passes a
 * successful ResultInfoContent to onResult, whose body is empty.
 */
package unnamed;

import com.belvilor.android.general_child.content.ResultInfoContent;

public class ImConfigFetcher {

    public void fetchImConfig() {
        new AbstractApiTask<ResultInfoContent>() {
            @Override
            protected void onSuccess(ResultInfoContent result) {
                onResult(result);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().friendsRecommUrl);
            }

            protected void onResult(ResultInfoContent result) {

            }
        }.start(ResultInfoContent.class);
    }
}
