package unnamed;

import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_child.upload.model.CallbackServerReturn;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a file to the storage the upload credentials name, as a multipart POST of the key, the
 * token, the caller's data and the file. The storage answers with the file's addresses.
 */
public class UploadClient {

	private static final int TIMEOUT_MS = 60 * 1000;

	private final STSData stsData;

	public UploadClient(STSData stsData) {
		this.stsData = stsData;
	}

	/**
	 * Blocks; null when the credentials are missing or expired, or the storage can't be reached
	 * or answers no JSON.
	 */
	public CallbackServerReturn putObject(File file, String data) {
		if (stsData == null || StringUtils.isEmpty(stsData.uploadUrl) || file == null || !file.isFile()) {
			return null;
		}
		if (stsData.expiration > 0 && stsData.expiration < System.currentTimeMillis()) {
			LogUtils.log("-----upload credential expired");
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", StringUtils.isEmpty(stsData.objectKey) ? file.getName() : stsData.objectKey);
		if (StringUtils.isNotEmpty(stsData.securityToken)) {
			params.put("token", stsData.securityToken);
		}
		if (StringUtils.isNotEmpty(data)) {
			params.put("data", data);
		}
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		HttpEngine.Response response = HttpEngine.execute(HttpEngine.POST, stsData.uploadUrl, params, files, TIMEOUT_MS, 1);
		if (!response.isSuccess() || StringUtils.isEmpty(response.body)) {
			LogUtils.log("-----upload failed: " + response.status);
			return null;
		}
		return JsonUtils.fromJson(response.body, CallbackServerReturn.class);
	}
}
