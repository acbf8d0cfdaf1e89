package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.upload.model.UploadData;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A file goes to the storage the credentials name, and the storage's answer comes back as 102.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

	@Test
	public void uploadsAndReportsTheAddress() throws Exception {
		final String[] received = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/store", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			received[0] = body.toString("UTF-8");
			byte[] answer = "{\"success\":true,\"url\":\"http://127.0.0.1/a/avatar.jpg\"}".getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			File file = new File(WaquApplication.getInstance().getCacheDir(), "avatar.jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write("JPEGDATA".getBytes("UTF-8"));
			out.close();

			STSData sts = new STSData();
			sts.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/store";
			sts.objectKey = "a/avatar.jpg";
			sts.securityToken = "tok";
			UploadData data = new UploadData();
			data.type = UploadData.UPLOAD_CHILD_AVATAR;
			data.path = file.getAbsolutePath();

			final List<Message> messages = new ArrayList<>();
			UploadTask task = new UploadTask(new UploadClient(WaquApplication.getInstance(), sts), sts);
			task.setUploadData(data);
			task.setHandler(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					messages.add(Message.obtain(msg));
				}
			});
			task.upload();
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, messages.size());
			assertEquals(102, messages.get(0).what);
			UploadData back = (UploadData) messages.get(0).getData().getSerializable("upload_path");
			assertEquals("http://127.0.0.1/a/avatar.jpg", back.bigUrl);
			assertTrue(back.success);
			assertTrue(received[0].contains("JPEGDATA"));
			assertTrue(received[0].contains("a/avatar.jpg"));
			assertTrue(received[0].contains("tok"));
		} finally {
			server.stop(0);
		}
	}
}
