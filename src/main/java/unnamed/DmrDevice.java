package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A DLNA media renderer (a TV or a box) found on the local network, read from its UPnP device
 * description. Actions go to its AVTransport service as SOAP requests.
 */
public class DmrDevice {

	private static final int TIMEOUT_MS = 5000;

	public final String udn;
	public final String name;
	public final String location;
	private final String avTransportType;
	private final String avTransportControlUrl;

	private DmrDevice(String udn, String name, String location, String avTransportType, String avTransportControlUrl) {
		this.udn = udn;
		this.name = name;
		this.location = location;
		this.avTransportType = avTransportType;
		this.avTransportControlUrl = avTransportControlUrl;
	}

	/**
	 * Reads the description at location. Returns null for a device that has no AVTransport
	 * service, so it cannot be cast to.
	 */
	public static DmrDevice load(String location) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + location);
			}
			Document doc = parse(readAll(conn.getInputStream()));
			Element device = firstElement(doc.getDocumentElement(), "device");
			if (device == null) {
				return null;
			}
			String base = childText(doc.getDocumentElement(), "URLBase");
			NodeList services = doc.getElementsByTagName("service");
			for (int i = 0; i < services.getLength(); i++) {
				Element service = (Element) services.item(i);
				String type = childText(service, "serviceType");
				String control = childText(service, "controlURL");
				if (type != null && type.contains(":service:AVTransport:") && StringUtils.isNotEmpty(control)) {
					String controlUrl = new URL(new URL(StringUtils.isEmpty(base) ? location : base), control).toString();
					String name = childText(device, "friendlyName");
					String udn = childText(device, "UDN");
					return new DmrDevice(StringUtils.isEmpty(udn) ? location : udn,
							StringUtils.isEmpty(name) ? location : name, location, type, controlUrl);
				}
			}
			return null;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Sends one AVTransport action (instance 0) and returns the arguments of its response.
	 */
	public Map<String, String> invoke(String action, Map<String, String> args) throws IOException {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
				.append("<u:").append(action).append(" xmlns:u=\"").append(avTransportType).append("\">")
				.append("<InstanceID>0</InstanceID>");
		if (args != null) {
			for (Map.Entry<String, String> arg : args.entrySet()) {
				body.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
						.append("</").append(arg.getKey()).append('>');
			}
		}
		body.append("</u:").append(action).append("></s:Body></s:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(avTransportControlUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		conn.setRequestProperty("SOAPACTION", "\"" + avTransportType + "#" + action + "\"");
		try {
			byte[] data = body.toString().getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new ActionException(action + " failed with HTTP " + code);
			}
			Element response = firstElement(parse(readAll(conn.getInputStream())).getDocumentElement(), action + "Response");
			Map<String, String> result = new LinkedHashMap<String, String>();
			if (response != null) {
				for (Node child = response.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						result.put(localName(child.getNodeName()), child.getTextContent());
					}
				}
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The renderer answered, but refused the action.
	 */
	public static class ActionException extends IOException {
		public ActionException(String message) {
			super(message);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Document parse(byte[] xml) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IOException("bad xml: " + e.getMessage());
		}
	}

	private static String localName(String name) {
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	/** The first element below root, at any depth, whose name without prefix is name. */
	private static Element firstElement(Element root, String name) {
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (localName(child.getNodeName()).equals(name)) {
				return (Element) child;
			}
			Element found = firstElement((Element) child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && localName(child.getNodeName()).equals(name)) {
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof DmrDevice && udn.equals(((DmrDevice) o).udn);
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
