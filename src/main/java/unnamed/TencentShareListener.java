/*
 * Default SDK listener that saves the openid, access token and token expiry from a completed
 * response into preferences, and only logs errors and cancels.
 */
package unnamed;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentShareListener implements IUiListener {
	
    @Override
    public void onComplete(Object response) {
		// A null response saves nothing.
		JSONObject obj = (JSONObject)response;
		if(obj!=null){
			LogUtils.debug("------------ onComplete");
			PrefUtils.putString("tencent_openid", obj.optString("openid"));
			PrefUtils.putString("tencent_access_token", obj.optString("access_token"));

			// expires_in is in seconds: "7200" stores now + 7,200,000 ms. When it is empty, the
			// expiry is now, so getExpiresInSeconds soon turns negative.
			long current = System.currentTimeMillis();
			long expired_time = current;
			if(!StringUtils.isEmpty(obj.optString("expires_in"))){
				expired_time = current + Long.parseLong(obj.optString("expires_in")) * 1000;
			}
			PrefUtils.putLong("tencent_expires_in", expired_time);
		}
    }
    
    @Override
    public void onError(UiError msg) {
    	LogUtils.debug("----onError----" + msg.errorCode + ", msg:" + msg.errorMessage + ", detail:" + msg.errorDetail);
    }
    
    @Override
    public void onCancel() {
    	LogUtils.debug("-----onCancel-----");
    }
}
