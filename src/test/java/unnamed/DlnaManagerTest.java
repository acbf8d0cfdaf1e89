package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Casts to a small renderer served on 127.0.0.1 that answers the AVTransport actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DlnaManagerTest {

	private HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean refuseUrl;
	private String base;

	@Before
	public void startRenderer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/desc.xml", exchange -> reply(exchange, 200,
				"<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
						+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
						+ "<friendlyName>客厅电视</friendlyName><UDN>uuid:tv-1</UDN><serviceList>"
						+ "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>"
						+ "<controlURL>/rc</controlURL></service>"
						+ "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
						+ "<controlURL>/av/control</controlURL></service>"
						+ "</serviceList></device></root>"));
		server.createContext("/av/control", exchange -> {
			String action = exchange.getRequestHeaders().getFirst("SOAPACTION");
			String body = read(exchange.getRequestBody());
			requests.add(action + " " + body);
			String name = action.substring(action.indexOf('#') + 1, action.length() - 1);
			if (refuseUrl && name.equals("SetAVTransportURI")) {
				reply(exchange, 500, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<s:Fault><faultstring>UPnPError</faultstring></s:Fault></s:Body></s:Envelope>");
				return;
			}
			String out = name.equals("GetPositionInfo")
					? "<TrackDuration>0:03:20</TrackDuration><RelTime>0:01:05</RelTime>" : "";
			reply(exchange, 200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<u:" + name + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + out
					+ "</u:" + name + "Response></s:Body></s:Envelope>");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopRenderer() {
		DlnaManager.getInstance().release();
		DlnaManager.getInstance().currentDevice = null;
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] data = body.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static class Recorder implements DlnaManager.OnDlnaStateListener {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onProgress(int duration, int progress) {
			events.add("progress " + duration + " " + progress);
		}

		@Override
		public void onConnectFail() {
			events.add("connectFail");
		}

		@Override
		public void onConnectSuccess() {
			events.add("connected");
		}

		@Override
		public void onDisconnected() {
			events.add("disconnected");
		}

		@Override
		public void onPlayFail() {
			events.add("playFail");
		}

		@Override
		public void setUrlFail() {
			events.add("urlFail");
		}

		@Override
		public void setUrlSuc() {
			events.add("urlOk");
		}
	}

	private static void waitFor(Recorder recorder, String event) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!recorder.events.contains(event) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(recorder.events + " lacks " + event, recorder.events.contains(event));
	}

	private void waitForRequests(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (requests.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(requests.toString(), requests.size() >= count);
	}

	@Test
	public void deviceIsReadFromItsDescription() throws IOException {
		DmrDevice device = DmrDevice.load(base + "/desc.xml");
		assertNotNull(device);
		assertEquals("客厅电视", device.toString());
		assertEquals(device, DmrDevice.load(base + "/desc.xml"));
	}

	@Test
	public void castsPlaysReportsProgressAndStops() throws Exception {
		DlnaManager manager = DlnaManager.getInstance();
		Recorder recorder = new Recorder();
		manager.currentDevice = DmrDevice.load(base + "/desc.xml");
		manager.setListener(recorder);
		manager.playUrl = "http://cdn.example/v.mp4?a=1&b=2";
		manager.play();
		waitFor(recorder, "connected");
		assertTrue(DlnaManager.isCasting);
		assertTrue(requests.get(0), requests.get(0).contains("#SetAVTransportURI")
				&& requests.get(0).contains("<CurrentURI>http://cdn.example/v.mp4?a=1&amp;b=2</CurrentURI>"));
		assertTrue(requests.get(1).contains("#Play"));

		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		waitFor(recorder, "progress 200 65");

		manager.seekTo(90);
		manager.pauseCasting();
		int before = requests.size();
		waitForRequests(before + 1);
		manager.disconnect();
		assertFalse(DlnaManager.isCasting);
		assertTrue(recorder.events.contains("disconnected"));
		long end = System.currentTimeMillis() + 5000;
		boolean seek = false, pause = false, stop = false;
		while (!(seek && pause && stop) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			synchronized (requests) {
				for (String r : requests) {
					seek |= r.contains("#Seek") && r.contains("<Target>00:01:30</Target>");
					pause |= r.contains("#Pause");
					stop |= r.contains("#Stop");
				}
			}
		}
		assertTrue(requests.toString(), seek && pause && stop);
	}

	@Test
	public void refusedAddressIsReported() throws Exception {
		refuseUrl = true;
		DlnaManager manager = DlnaManager.getInstance();
		Recorder recorder = new Recorder();
		manager.currentDevice = DmrDevice.load(base + "/desc.xml");
		manager.setListener(recorder);
		manager.castUrl = "http://cdn.example/v.mp4";
		manager.startCasting();
		waitFor(recorder, "urlFail");
		assertFalse(DlnaManager.isCasting);
	}

	@Test
	public void noDeviceMeansConnectFail() {
		DlnaManager manager = DlnaManager.getInstance();
		Recorder recorder = new Recorder();
		manager.currentDevice = null;
		manager.setListener(recorder);
		manager.playUrl = "http://cdn.example/v.mp4";
		manager.play();
		assertEquals("[connectFail]", recorder.events.toString());
	}
}
