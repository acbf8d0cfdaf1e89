package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The HTTP engine under the request tasks: HttpURLConnection calls on a small pool of background
 * threads, higher priorities first, with form or multipart bodies, a timeout and retries.
 */
public final class HttpEngine {

	public static final int GET = 0;
	public static final int POST = 1;

	private static final int THREADS = 4;
	private static final AtomicLong sequence = new AtomicLong();
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS,
			30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "http");
				t.setDaemon(true);
				return t;
			});
	private static Handler mainHandler;

	static {
		executor.allowCoreThreadTimeOut(true);
	}

	public static class Response {
		/** The HTTP status, or 0 when no answer came. */
		public final int status;
		public final String body;
		public final IOException error;

		Response(int status, String body, IOException error) {
			this.status = status;
			this.body = body;
			this.error = error;
		}

		public boolean isSuccess() {
			return status >= 200 && status < 300;
		}
	}

	private static final class Job implements Runnable, Comparable<Job> {
		final int priority;
		final long seq = sequence.incrementAndGet();
		final Runnable work;

		Job(int priority, Runnable work) {
			this.priority = priority;
			this.work = work;
		}

		@Override
		public void run() {
			work.run();
		}

		@Override
		public int compareTo(Job o) {
			if (priority != o.priority) {
				return priority > o.priority ? -1 : 1;
			}
			return Long.compare(seq, o.seq);
		}
	}

	/**
	 * Runs work on a background thread; a larger priority runs earlier.
	 */
	public static void submit(int priority, Runnable work) {
		executor.execute(new Job(priority, work));
	}

	public static synchronized void postToMain(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}

	/**
	 * Calls url on the current thread. An answer with any status is returned as it is; a failed
	 * connection is tried again up to retries times.
	 */
	public static Response execute(int method, String url, Map<String, String> params,
			Map<String, File> files, int timeoutMs, int retries) {
		IOException last = null;
		for (int attempt = 0; attempt <= retries; attempt++) {
			try {
				return executeOnce(method, url, params, files, timeoutMs);
			} catch (IOException e) {
				last = e;
				LogUtils.d("request failed (" + (attempt + 1) + "): " + url + " " + e);
			}
		}
		return new Response(0, null, last);
	}

	private static Response executeOnce(int method, String url, Map<String, String> params,
			Map<String, File> files, int timeoutMs) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			if (method == POST) {
				byte[] body;
				if (files != null && !files.isEmpty()) {
					String boundary = "----request" + System.nanoTime();
					body = multipartBody(boundary, params, files);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				} else {
					body = formBody(params).getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new Response(status, read(in, charsetOf(conn.getContentType())), null);
		} finally {
			conn.disconnect();
		}
	}

	public static String formBody(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] multipartBody(String boundary, Map<String, String> params,
			Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Charset utf8 = Charset.forName("UTF-8");
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(utf8));
				out.write((e.getValue() == null ? "" : e.getValue()).getBytes(utf8));
				out.write("\r\n".getBytes(utf8));
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File file = e.getValue();
			if (e.getKey() == null || file == null || !file.isFile()) {
				continue;
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(utf8));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(utf8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(utf8));
		return out.toByteArray();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			try {
				return new String(out.toByteArray(), charset);
			} catch (UnsupportedEncodingException e) {
				return new String(out.toByteArray(), "UTF-8");
			}
		} finally {
			in.close();
		}
	}
}
