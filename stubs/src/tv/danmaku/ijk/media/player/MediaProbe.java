// Part of the ijkplayer stand-in (tv.danmaku.ijk): opens a media source and reads its duration,
// in place of the native demuxer. MP4 (the mvhd box) and HLS playlists (the #EXTINF entries) are
// understood; anything else counts as unsupported.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

final class MediaProbe {

	static final class UnsupportedMediaException extends IOException {
		UnsupportedMediaException(String message) {
			super(message);
		}
	}

	private static final int MAX_PLAYLIST_DEPTH = 3;
	private static final List<String> MP4_TOP_BOXES = Arrays.asList(
			"ftyp", "styp", "moov", "mdat", "free", "skip", "wide", "pdin", "uuid", "sidx", "moof");

	private MediaProbe() {
	}

	/** Returns the duration in ms. Throws IOException when the source can't be read. */
	static long probeDuration(Context context, String path, int timeoutMs) throws IOException {
		return probe(context, path, timeoutMs, 0);
	}

	private static long probe(Context context, String path, int timeoutMs, int depth) throws IOException {
		InputStream in = new BufferedInputStream(open(context, path, timeoutMs), 8192);
		try {
			in.mark(16);
			byte[] head = new byte[8];
			int n = readFully(in, head);
			in.reset();
			if (n >= 7 && new String(head, 0, 7, "US-ASCII").equals("#EXTM3U")) {
				return playlistDuration(context, path, in, timeoutMs, depth);
			}
			if (n == 8 && MP4_TOP_BOXES.contains(new String(head, 4, 4, "US-ASCII"))) {
				return mp4Duration(new DataInputStream(in));
			}
			throw new UnsupportedMediaException("unsupported format: " + path);
		} finally {
			in.close();
		}
	}

	private static InputStream open(Context context, String path, int timeoutMs) throws IOException {
		Uri uri = Uri.parse(path);
		String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				conn.disconnect();
				throw new IOException("HTTP " + code + " for " + path);
			}
			return conn.getInputStream();
		}
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return new FileInputStream(new File(scheme == null ? path : uri.getPath()));
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + path);
		}
		return in;
	}

	private static int readFully(InputStream in, byte[] buf) throws IOException {
		int total = 0;
		while (total < buf.length) {
			int r = in.read(buf, total, buf.length - total);
			if (r < 0) {
				break;
			}
			total += r;
		}
		return total;
	}

	private static boolean isBoxType(byte[] b, int off) {
		for (int i = off; i < off + 4; i++) {
			if (b[i] < 0x20 || b[i] > 0x7e) {
				return false;
			}
		}
		return true;
	}

	/** Walks the top-level boxes to moov, then reads mvhd's timescale and duration. */
	private static long mp4Duration(DataInputStream in) throws IOException {
		long limit = Long.MAX_VALUE;
		boolean inMoov = false;
		while (true) {
			long size;
			byte[] type = new byte[4];
			try {
				size = in.readInt() & 0xffffffffL;
				in.readFully(type);
			} catch (EOFException e) {
				throw new UnsupportedMediaException("no mvhd box");
			}
			long header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			}
			if (!isBoxType(type, 0) || (size != 0 && size < header)) {
				throw new UnsupportedMediaException("not an MP4 stream");
			}
			String name = new String(type, "US-ASCII");
			if (!inMoov && name.equals("moov")) {
				inMoov = true;
				limit = size == 0 ? Long.MAX_VALUE : size - header;
				continue;
			}
			if (inMoov && name.equals("mvhd")) {
				int version = in.readUnsignedByte();
				in.skipBytes(3);
				long timescale;
				long duration;
				if (version == 1) {
					skip(in, 16);
					timescale = in.readInt() & 0xffffffffL;
					duration = in.readLong();
				} else {
					skip(in, 8);
					timescale = in.readInt() & 0xffffffffL;
					duration = in.readInt() & 0xffffffffL;
				}
				if (timescale == 0) {
					throw new UnsupportedMediaException("mvhd without timescale");
				}
				return duration * 1000 / timescale;
			}
			if (size == 0) {
				throw new UnsupportedMediaException("no mvhd box");
			}
			if (inMoov) {
				limit -= size;
				if (limit < 0) {
					throw new UnsupportedMediaException("no mvhd box");
				}
			}
			skip(in, size - header);
		}
	}

	private static void skip(InputStream in, long count) throws IOException {
		while (count > 0) {
			long s = in.skip(count);
			if (s <= 0) {
				if (in.read() < 0) {
					throw new UnsupportedMediaException("truncated MP4 stream");
				}
				s = 1;
			}
			count -= s;
		}
	}

	/** Sums the #EXTINF durations; a master playlist is followed to its first variant. */
	private static long playlistDuration(Context context, String path, InputStream in, int timeoutMs, int depth) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		double seconds = 0;
		boolean segments = false;
		boolean variantNext = false;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				int end = line.indexOf(',');
				String value = line.substring(8, end < 0 ? line.length() : end);
				try {
					seconds += Double.parseDouble(value.trim());
				} catch (NumberFormatException e) {
					throw new UnsupportedMediaException("bad #EXTINF in " + path);
				}
				segments = true;
			} else if (line.startsWith("#EXT-X-STREAM-INF")) {
				variantNext = true;
			} else if (variantNext && line.length() > 0 && !line.startsWith("#")) {
				if (depth >= MAX_PLAYLIST_DEPTH) {
					throw new UnsupportedMediaException("playlists nested too deep: " + path);
				}
				String variant = Uri.parse(line).isAbsolute() ? line : resolve(path, line);
				return probe(context, variant, timeoutMs, depth + 1);
			}
		}
		if (!segments) {
			throw new UnsupportedMediaException("empty playlist: " + path);
		}
		return Math.round(seconds * 1000);
	}

	private static String resolve(String base, String relative) {
		try {
			return new URL(new URL(base), relative).toString();
		} catch (IOException e) {
			int slash = base.lastIndexOf('/');
			return base.substring(0, slash + 1) + relative;
		}
	}
}
