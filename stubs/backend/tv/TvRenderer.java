// Stands in for a TV on the local network: a DLNA media renderer (a UPnP MediaRenderer device with
// an AVTransport service) served on 127.0.0.1. It takes the address to play, reads its length from
// the media's MP4 header, and plays, pauses, seeks and stops on the wall clock. Nothing is shown.
// It answers an SSDP search sent to it directly (unicast) on searchAddress().
package tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvRenderer {

	private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

	private final HttpServer server;
	private final DatagramSocket ssdp;
	private final String name;
	private String uri;
	private long durationMs;
	private long positionMs;
	private long playingSince = -1;
	private String state = "NO_MEDIA_PRESENT";

	private TvRenderer(String name) throws IOException {
		this.name = name;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/description.xml", this::description);
		server.createContext("/AVTransport/control", this::control);
		ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	/** A TV with the given name, up on a free port of 127.0.0.1. */
	public static TvRenderer start(String name) throws IOException {
		TvRenderer tv = new TvRenderer(name);
		tv.server.start();
		Thread answer = new Thread(tv::answerSearches, "tv-ssdp");
		answer.setDaemon(true);
		answer.start();
		return tv;
	}

	public void stop() {
		ssdp.close();
		server.stop(0);
	}

	/** host:port where it takes an SSDP M-SEARCH. */
	public String searchAddress() {
		return "127.0.0.1:" + ssdp.getLocalPort();
	}

	/** Where its UPnP device description is, as an SSDP answer gives it. */
	public String descriptionUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/description.xml";
	}

	public synchronized String uri() {
		return uri;
	}

	/** PLAYING, PAUSED_PLAYBACK, STOPPED or NO_MEDIA_PRESENT. */
	public synchronized String state() {
		return state;
	}

	public synchronized long positionMs() {
		long position = playingSince < 0 ? positionMs : positionMs + System.currentTimeMillis() - playingSince;
		return Math.min(position, durationMs);
	}

	private void answerSearches() {
		byte[] buf = new byte[2048];
		while (!ssdp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				ssdp.receive(packet);
				String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(request);
				if (!request.startsWith("M-SEARCH * ") || !request.contains("\"ssdp:discover\"") || !st.find()
						|| !Pattern.matches("ssdp:all|upnp:rootdevice|" + Pattern.quote(RENDERER), st.group(1))) {
					continue;
				}
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + descriptionUrl()
						+ "\r\nSERVER: Linux/1 UPnP/1.0 TvRenderer/1\r\nST: " + st.group(1) + "\r\nUSN: uuid:tv-"
						+ server.getAddress().getPort() + "::" + st.group(1) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
				ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void description(HttpExchange exchange) throws IOException {
		reply(exchange, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>" + RENDERER + "</deviceType>"
				+ "<friendlyName>" + escape(name) + "</friendlyName><UDN>uuid:tv-" + server.getAddress().getPort() + "</UDN>"
				+ "<serviceList><service><serviceType>" + AV_TRANSPORT + "</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
				+ "<controlURL>/AVTransport/control</controlURL></service></serviceList></device></root>");
	}

	private void control(HttpExchange exchange) throws IOException {
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String action = soapAction == null ? "" : soapAction.replace("\"", "");
		action = action.substring(action.indexOf('#') + 1);
		String out;
		try {
			out = act(action, body);
		} catch (ActionError e) {
			reply(exchange, 500, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
					+ "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
					+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.code + "</errorCode>"
					+ "<errorDescription>" + escape(e.getMessage()) + "</errorDescription></UPnPError>"
					+ "</detail></s:Fault></s:Body></s:Envelope>");
			return;
		}
		reply(exchange, 200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\">" + out + "</u:" + action + "Response>"
				+ "</s:Body></s:Envelope>");
	}

	private String act(String action, String body) throws ActionError {
		switch (action) {
			case "SetAVTransportURI": {
				String target = arg(body, "CurrentURI");
				long length = probe(target);
				synchronized (this) {
					uri = target;
					durationMs = length;
					positionMs = 0;
					playingSince = -1;
					state = "STOPPED";
				}
				return "";
			}
			case "Play":
				synchronized (this) {
					if (uri == null) {
						throw new ActionError(701, "no media");
					}
					if (playingSince < 0) {
						if (positionMs >= durationMs) {
							positionMs = 0;
						}
						playingSince = System.currentTimeMillis();
					}
					state = "PLAYING";
				}
				return "";
			case "Pause":
				synchronized (this) {
					positionMs = positionMs();
					playingSince = -1;
					state = "PAUSED_PLAYBACK";
				}
				return "";
			case "Stop":
				synchronized (this) {
					positionMs = 0;
					playingSince = -1;
					state = uri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
				}
				return "";
			case "Seek": {
				long target = seconds(arg(body, "Target")) * 1000;
				synchronized (this) {
					if (uri == null || target < 0 || target > durationMs) {
						throw new ActionError(711, "illegal seek target");
					}
					positionMs = target;
					if (playingSince >= 0) {
						playingSince = System.currentTimeMillis();
					}
				}
				return "";
			}
			case "GetPositionInfo":
				synchronized (this) {
					return "<Track>" + (uri == null ? 0 : 1) + "</Track><TrackDuration>" + time(durationMs)
							+ "</TrackDuration><TrackURI>" + escape(uri == null ? "" : uri) + "</TrackURI><RelTime>"
							+ time(positionMs()) + "</RelTime>";
				}
			case "GetTransportInfo":
				synchronized (this) {
					if (playingSince >= 0 && positionMs() >= durationMs) {
						positionMs = durationMs;
						playingSince = -1;
						state = "STOPPED";
					}
					return "<CurrentTransportState>" + state + "</CurrentTransportState>"
							+ "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
				}
			default:
				throw new ActionError(401, "invalid action " + action);
		}
	}

	/** The media's length from the mvhd box at the head of the MP4 behind url. */
	private static long probe(String url) throws ActionError {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try {
				if (conn.getResponseCode() / 100 != 2) {
					throw new ActionError(716, "resource not found");
				}
				DataInputStream in = new DataInputStream(conn.getInputStream());
				while (true) {
					long size = in.readInt() & 0xffffffffL;
					byte[] type = new byte[4];
					in.readFully(type);
					String box = new String(type, StandardCharsets.US_ASCII);
					if (box.equals("moov")) {
						continue;
					}
					if (box.equals("mvhd")) {
						in.readInt();
						in.readInt();
						in.readInt();
						long timescale = in.readInt() & 0xffffffffL;
						long duration = in.readInt() & 0xffffffffL;
						return timescale == 0 ? 0 : duration * 1000 / timescale;
					}
					if (size < 8) {
						throw new ActionError(714, "illegal MIME-type");
					}
					in.skipNBytes(size - 8);
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new ActionError(714, "unreadable media: " + e.getMessage());
		}
	}

	private static String arg(String body, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&") : "";
	}

	private static long seconds(String time) {
		String[] parts = time.trim().split(":");
		if (parts.length != 3) {
			return -1;
		}
		try {
			return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + (long) Double.parseDouble(parts[2]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String time(long ms) {
		long s = ms / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static final class ActionError extends Exception {
		final int code;

		ActionError(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
