/*
 * Downloads files over HTTP on a shared five-thread pool, where queued downloads run in priority
 * order, and saves each one under a name derived from its URL. Each entry point builds the target
 * with buildFile and wraps a GifDownloadTask in a GifDownloadFuture. The task streams the body to
 * a .tmp sibling and renames it into place. The future's done() then passes the File to the
 * DownloadCallback, or deletes the .tmp file and calls onFailed.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class GifDownloader {
    private static GifDownloader instance;
    private final ExecutorService executor = PriorityThreadPool.createPool(5);
    private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private GifDownloader() {
    }

    public static GifDownloader getInstance() {
        if (instance == null) {
            instance = new GifDownloader();
        }
        return instance;
    }

    /**
     * Creates the directory if it is missing and always queues a download at the given priority.
     * Whether an existing file is reused is decided inside GifDownloadTask, which compares the
     * file's length with Content-Length.
     */
    public void downloadGif(int priority,
            String url, String dir, DownloadCallback callback) {
        File saveDir = new File(dir);
        if (!saveDir.exists() && !saveDir.isDirectory()) {
            saveDir.mkdir();
        }
        File file = buildFile(false,url ,dir);
        executor.submit(new GifDownloadFuture(priority, url, file, callback));
    }

    public void download(String url, String dir, DownloadCallback callback) {
        File saveDir = new File(dir);
        if (!saveDir.exists() && !saveDir.isDirectory()) {
            saveDir.mkdir();
        }
        File file = buildFile(true, url ,dir);

        // A file already present under the zip-style name counts as done: the callback fires
        // synchronously on the caller's thread and nothing is queued.
        if (file.exists()) {
            if (callback != null) {
                callback.onDownloaded(file);
            }
        } else {
            // Downloads queued here use priority 1; with the reversed compareWith below, any
            // queued task with a larger priority runs before them.
            executor.submit(new GifDownloadFuture(1, url, file, callback));
        }
    }

    /**
     * Zip-style names drop a trailing .zip and hash the rest with the MD5 generator, so .../a.zip
     * and .../a map to the same file. Otherwise, a URL containing .zip keeps its last path segment
     * as the name. Any other URL uses the hashCode of that segment without its extension, e.g.
     * .../cat.gif gives "cat".hashCode() = 98262. This branch expects a dot after the last slash.
     */
    public File buildFile( boolean isZip,String url, String dir) {
        String fileName;
        if (isZip) {
            if (url.endsWith(".zip")) {
                fileName = url.substring(0, url.length() - 4);
            } else {
                fileName = url;
            }
            //根据URL生成MD5文件名
            fileName = fileNameGenerator.generate(fileName);
        } else {
            if (!url.contains(".zip")) {
                fileName = String.valueOf(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")).hashCode());
            } else {
                //生成文件名称，以图片的URL尾部
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            }
        }
        File file = new File(dir, fileName);
        return file;
    }

    //在当前线程同步下载
    public void downloadSync(String url, String dir, DownloadCallback callback) {
        File saveDir = new File(dir);
        if (!saveDir.exists() && !saveDir.isDirectory()) {
            saveDir.mkdir();
        }
        File file = buildFile(true, url ,dir);
        // Unlike download(), an existing file produces no callback at all.
        if (!file.exists()) {
            GifDownloadFuture future = new GifDownloadFuture(1, url, file, callback);
            // run() executes the task on this thread, so done() and the callback also fire here
            // before the method returns.
            future.run();
        }
    }

    public interface DownloadCallback {
        void onDownloaded(File file);

        void onFailed(String s);
    }

    class GifDownloadTask implements Callable {
        String url;
        File file;

        @Override
        public Object call() throws Exception {
            return download();
        }

        private GifDownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public File download() throws Exception {
            LogUtils.log("Gif Download url ="+url);
            URL u = new URL(url);
            URLConnection connection = u.openConnection();
            // The 8 s limit applies to connecting. A missing Content-Length (-1) fails the
            // download with an IOException, which done() reports through onFailed.
            connection.setConnectTimeout(8000);
            connection.connect();
            int total = connection.getContentLength();
            if (total < 0) {
                throw new IOException("Content-Length not present");
            }
            // An existing file at least as long as the reported length is returned without reading
            // the body; a shorter one is treated as partial and deleted.
            if (file.exists()) {
                if (file.length() >= total) {
                    return file;
                } else {
                    file.delete();
                }
            }
            // Bytes go to name.tmp first, the same path GifDownloadFuture deletes on failure, so
            // the final name is written only by the rename below.
            File target = new File(file.getParent(), file.getName() + ".tmp");
            InputStream is = connection.getInputStream();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            } finally {
                try {
                    is.close();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            target.renameTo(file);
            return file;
        }
    }

    /**
     * Runnable wrapper that carries the priority and callback. submit() wraps it again in a
     * PriorityFutureTask, whose compareWith reaches this class's compareTo because the wrapped
     * task is Comparable.
     */
    class GifDownloadFuture extends PriorityFutureTask {
        private DownloadCallback callback;
        private File tempFile;

        @Override
        public int compareTo(Object o) {
            return compareWith((PriorityFutureTask) o);
        }

        private GifDownloadFuture(int priority, String url, File file, DownloadCallback callback) {
            super(new GifDownloadTask(url, file));
            // Derived the same way as the task's .tmp target, so done() can remove a partial
            // download.
            this.tempFile = new File(file.getParent(), file.getName() + ".tmp");
            this.priority = priority;
            this.callback = callback;
        }

        @Override
        protected void done() {
            try {
                if (callback != null) {
                    callback.onDownloaded((File)get());
                }
            } catch (InterruptedException e) {
                LogUtils.logError(e);
                //下载异常，删除临时文件
                if (tempFile != null) {
                    LogUtils.log("Gif Download 下载失败, 删除file = "+tempFile.getAbsolutePath());
                    ApkInstaller.deleteFile(tempFile.getAbsolutePath());
                }
                if (callback != null) {
                    callback.onFailed(null);
                }
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                //下载异常，删除临时文件
                LogUtils.logError(e);
                if (tempFile != null) {
                    LogUtils.log("Gif Download 下载失败, 删除file = "+tempFile.getAbsolutePath());
                    ApkInstaller.deleteFile(tempFile.getAbsolutePath());
                }
                if (callback != null) {
                    callback.onFailed(e.getMessage());
                }
            }
        }

        @Override
        public int compareWith(PriorityFutureTask other) {
            LogUtils.log("星星顺序  this "+priority+"that  "+other.priority+"  value "+priority.compareTo(other.priority));
            // PriorityBlockingQueue hands out the smallest element, and the operands here are
            // swapped. For this=5 and other=1, the result is 1.compareTo(5) = -1, so priority 5
            // runs before 1.
            return other.priority.compareTo(priority);
        }

    }
}
