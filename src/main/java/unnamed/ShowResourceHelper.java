/*
 * Fetches the show resource list from the server and downloads the listed files, unzipping each
 * finished archive. loadShow starts a ShowRequest, whose onContent applies a server-supplied
 * status interval and passes the content list to downloadContents. That method queues the files in
 * a DownloadQueue at one shared priority and unpacks each downloaded archive on its own background
 * thread.
 */
package unnamed;

import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.DownloadContent;
import com.belvilor.android.general_child.content.WaquShowContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShowResourceHelper {
    public static void loadShow() {
        new ShowRequest().start(WaquShowContent.class);
    }

    /**
     * Overwrites every item's priority with order before queueing the whole list in a new
     * DownloadQueue.
     */
    private static void downloadContents(int order, List<DownloadContent> contents) {
        for (DownloadContent content : contents) {
            content.priority = order;
        }
        DownloadQueue queue = new DownloadQueue();
        queue.enqueue(contents);
        queue.download(new DownloadQueue.DownloadCallback() {
            @Override
            public void onFileDownloaded(String url, String key) {
                // The archive is expected at key/url. A non-empty key means it is unpacked into
                // that directory on a new thread and then deleted; errors are only logged.
                if (StringUtils.isNotEmpty(key)) {
                    new Thread(() -> {
                        try {
                            File file = new File(key + "/" + url);
                            if (file.exists()) {
                                ZipUtils.unzip(file, key + "/");
                                LogUtils.log("下载蛙趣秀 删除压缩包状态 = " + ApkInstaller.deleteFile(key + "/" + url));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.logError(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }

            @Override
            public void onFileFailed(String url, String key) {
                LogUtils.log("下载蛙趣秀 ： 下载失败 URL= " + key);
            }

            @Override
            public void onAllFinished() {

            }
        });
    }

    static class ShowRequest extends BaseApiTask {
        private ShowRequest() {
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().allActionResourcesUrl);

        }

        @Override
        protected void onAuthFailure(int code) {

        }

        @Override
        protected void onSuccess(Object data) {
            onContent((WaquShowContent) data);
        }

        @Override
        protected void onError(int code, ApiError error) {
        }

        protected void onContent(WaquShowContent content) {
            if (content == null) return;
            if (!content.success) return;
            // Intervals of 10 s or less are ignored. A larger one is stored and handler message 5
            // is rescheduled after it, e.g. 30 → 30 * 1000 = 30000 ms.
            if (content.changeIntervalSec > 10) {
                PrefUtils.putInt("flag_change_xiaowa_status", content.changeIntervalSec);
                if (WaquApplication.getInstance().getHandler() != null) {
                    WaquApplication.getInstance().getHandler().removeMessages(5);
                    WaquApplication.getInstance().getHandler().sendEmptyMessageDelayed(5, PrefUtils.getInt("flag_change_xiaowa_status", 60) * 1000);
                }
            }

            downloadContents(0, content.generalDataContent());
        }
    }

    public interface ShowLoadListener {
        void onStart();

        void onCancel();
    }

    /**
     * True when the URL is empty or ActionConfigReader already marks it complete under "action".
     */
    private static boolean shouldSkipUrl(String url) {
        return !StringUtils.isNotEmpty(url) ||
                ActionConfigReader.isActionComplete("action", url);
    }

    /**
     * Reads the file one byte at a time and turns each byte into one char of value 0–255, so
     * multi-byte encodings are not decoded. Any exception is printed and the text read so far is
     * returned, which is an empty string if the file cannot be opened.
     */
    public static String readFileText(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            File file = new File(path);
            try (InputStream in = new FileInputStream(file)) {
                //建立一个输入流对象in
                int curByte = in.read();//read()方法，返回ASCII字节值，范围在0~255
                // 之间，到达文件末尾时返回-1
                while (curByte != -1)
                    //判断返回的字节值是否为-1
                {
                    stringBuilder.append((char) curByte);
                    curByte = in.read();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
