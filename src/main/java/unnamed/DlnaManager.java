package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Casting to a DLNA renderer: searches for renderers (SSDP, sent where searchAddress says), lets
 * the user pick one in a dialog, then drives its AVTransport service and reports the play position
 * every second.
 * Device traffic runs on one worker thread; the listener is called on the main thread.
 */
public class DlnaManager {

	private static final String SSDP_HOST = "239.255.255.250";
	private static final int SSDP_PORT = 1900;
	private static final String RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	private static final int SEARCH_MS = 4000;
	private static final int POLL_MS = 1000;

	/** True from a successful start on the device until casting is stopped. */
	public static boolean isCasting;

	private static DlnaManager instance;

	public DmrDevice currentDevice;
	/** Address to cast, set by the cast panel before play(). */
	public String playUrl;
	/** Address resolved anew while casting, sent by startCasting(). */
	public String castUrl;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<DmrDevice> devices = new ArrayList<DmrDevice>();
	private OnDlnaStateListener listener;
	private Dialog dialog;
	private TextView searchStatusText;
	private DeviceListAdapter adapter;
	private volatile int searchId;
	private volatile boolean pollPending;
	/** Bumped on the main thread by each cast and stop; older cast results are ignored. */
	private int castId;
	/** The cast being run on the worker thread. */
	private int reportCastId;

	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			final DmrDevice device = currentDevice;
			if (!isCasting || device == null) {
				return;
			}
			if (pollPending) {
				handler.postDelayed(this, POLL_MS);
				return;
			}
			pollPending = true;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> info = device.invoke("GetPositionInfo", null);
						final int duration = toSeconds(info.get("TrackDuration"));
						final int progress = toSeconds(info.get("RelTime"));
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isCasting && listener != null) {
									listener.onProgress(duration, progress);
								}
							}
						});
					} catch (IOException e) {
						LogUtils.log("-----> dlna position: " + e);
					} finally {
						pollPending = false;
					}
				}
			});
			handler.postDelayed(this, POLL_MS);
		}
	};

	private DlnaManager() {
	}

	public static synchronized DlnaManager getInstance() {
		if (instance == null) {
			instance = new DlnaManager();
		}
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	/** The device picker, or null before the first connect. */
	public Dialog getDialog() {
		return dialog;
	}

	public void setListener(OnDlnaStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the device picker and searches the network. Picking a device makes it the current one
	 * and runs onChosen, which is expected to set up the cast panel and start playing.
	 */
	public void connect(Activity activity, String url, final Runnable onChosen) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (StringUtils.isNotEmpty(url)) {
			playUrl = url;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View view = View.inflate(activity, R.layout.cling_device_activity, null);
		searchStatusText = (TextView) view.findViewById(R.id.tv_device_search_status);
		ListView listView = (ListView) view.findViewById(R.id.device_listview);
		adapter = new DeviceListAdapter(activity, R.layout.dmr_item, devices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DmrDevice device = adapter.getDevice(position);
				if (isCasting && currentDevice != null && !currentDevice.equals(device)) {
					stopCasting();
				}
				currentDevice = device;
				adapter.notifyDataSetChanged();
				if (onChosen != null) {
					onChosen.run();
				}
			}
		});
		dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.dlna_select_device)
				.setView(view)
				.setNegativeButton(R.string.app_cancel, null)
				.create();
		dialog.show();
		search();
	}

	/** The cast panel is up: the picker goes away and the search stops. */
	public void showCastView() {
		searchId++;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void play() {
		cast(playUrl);
	}

	public void startCasting() {
		cast(castUrl);
	}

	public void pauseCasting() {
		send("Pause", null, false);
	}

	public void resumeCasting() {
		send("Play", speed(), false);
	}

	/** position in seconds, as reported by onProgress. */
	public void seekTo(int position) {
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put("Unit", "REL_TIME");
		args.put("Target", formatTime(position));
		send("Seek", args, false);
	}

	public void stopCasting() {
		castId++;
		handler.removeCallbacks(pollTask);
		if (isCasting) {
			send("Stop", null, true);
		}
		isCasting = false;
	}

	public void disconnect() {
		stopCasting();
		if (listener != null) {
			listener.onDisconnected();
		}
	}

	/** The play screen is closing: the device is stopped and nothing more is reported. */
	public void release() {
		searchId++;
		stopCasting();
		handler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		adapter = null;
		searchStatusText = null;
		listener = null;
	}

	private void cast(final String url) {
		final DmrDevice device = currentDevice;
		handler.removeCallbacks(pollTask);
		final int id = ++castId;
		if (device == null || StringUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onConnectFail();
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				reportCastId = id;
				Map<String, String> args = new LinkedHashMap<String, String>();
				args.put("CurrentURI", url);
				args.put("CurrentURIMetaData", "");
				try {
					device.invoke("SetAVTransportURI", args);
				} catch (DmrDevice.ActionException e) {
					LogUtils.log("-----> dlna set url: " + e);
					report(STATE_URL_FAIL);
					return;
				} catch (IOException e) {
					LogUtils.log("-----> dlna connect: " + e);
					report(STATE_CONNECT_FAIL);
					return;
				}
				report(STATE_URL_SUC);
				try {
					device.invoke("Play", speed());
				} catch (IOException e) {
					LogUtils.log("-----> dlna play: " + e);
					report(STATE_PLAY_FAIL);
					return;
				}
				report(STATE_CONNECTED);
			}
		});
	}

	private static final int STATE_CONNECT_FAIL = 0;
	private static final int STATE_URL_FAIL = 1;
	private static final int STATE_URL_SUC = 2;
	private static final int STATE_PLAY_FAIL = 3;
	private static final int STATE_CONNECTED = 4;

	private void report(final int state) {
		final int id = reportCastId;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id != castId) {
					return;
				}
				if (state == STATE_CONNECTED) {
					isCasting = true;
					handler.removeCallbacks(pollTask);
					handler.postDelayed(pollTask, POLL_MS);
				}
				if (listener == null) {
					return;
				}
				switch (state) {
					case STATE_CONNECT_FAIL:
						listener.onConnectFail();
						break;
					case STATE_URL_FAIL:
						listener.setUrlFail();
						break;
					case STATE_URL_SUC:
						listener.setUrlSuc();
						break;
					case STATE_PLAY_FAIL:
						listener.onPlayFail();
						break;
					default:
						listener.onConnectSuccess();
						break;
				}
			}
		});
	}

	private void send(final String action, final Map<String, String> args, boolean evenIfIdle) {
		final DmrDevice device = currentDevice;
		if (device == null || !(isCasting || evenIfIdle)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					device.invoke(action, args);
				} catch (IOException e) {
					LogUtils.log("-----> dlna " + action + ": " + e);
				}
			}
		});
	}

	private static Map<String, String> speed() {
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put("Speed", "1");
		return args;
	}

	/**
	 * Sends an SSDP search for renderers and adds each one that answers to the picker. A newer
	 * search, or closing the picker, ends this one.
	 */
	private void search() {
		final int id = ++searchId;
		devices.clear();
		if (currentDevice != null) {
			devices.add(currentDevice);
		}
		adapter.notifyDataSetChanged();
		searchStatusText.setVisibility(View.VISIBLE);
		searchStatusText.setText(R.string.dlna_searching);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Set<String> locations = new HashSet<String>();
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setSoTimeout(500);
					InetSocketAddress target = searchAddress();
					byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
							+ "HOST: " + target.getHostString() + ":" + target.getPort() + "\r\n"
							+ "MAN: \"ssdp:discover\"\r\n"
							+ "MX: 3\r\n"
							+ "ST: " + RENDERER_TYPE + "\r\n\r\n").getBytes("US-ASCII");
					socket.send(new DatagramPacket(request, request.length, target));
					long end = System.currentTimeMillis() + SEARCH_MS;
					byte[] buf = new byte[2048];
					while (id == searchId && System.currentTimeMillis() < end) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						try {
							socket.receive(packet);
						} catch (SocketTimeoutException e) {
							continue;
						}
						String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
						if (StringUtils.isNotEmpty(location) && locations.add(location)) {
							addDevice(id, location);
						}
					}
				} catch (IOException e) {
					LogUtils.log("-----> dlna search: " + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (id == searchId && searchStatusText != null) {
							if (devices.isEmpty()) {
								searchStatusText.setText(R.string.dlna_no_device);
							} else {
								searchStatusText.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}, "dlna-search").start();
	}

	/** Where the search goes: the setting url_ssdp_search (host:port), else the SSDP multicast group. */
	private static InetSocketAddress searchAddress() {
		String target = PrefUtils.getString("url_ssdp_search", SSDP_HOST + ":" + SSDP_PORT);
		int colon = target.lastIndexOf(':');
		try {
			return new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
		} catch (RuntimeException e) {
			return new InetSocketAddress(target, SSDP_PORT);
		}
	}

	private void addDevice(final int id, String location) {
		final DmrDevice device;
		try {
			device = DmrDevice.load(location);
		} catch (IOException e) {
			LogUtils.log("-----> dlna description " + location + ": " + e);
			return;
		}
		if (device == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id == searchId && !devices.contains(device)) {
					devices.add(device);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (searchStatusText != null) {
						searchStatusText.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private static String header(String response, String name) {
		for (String line : response.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** "H:MM:SS" (fractions allowed) to seconds; anything else, such as NOT_IMPLEMENTED, is 0. */
	static int toSeconds(String time) {
		if (StringUtils.isEmpty(time)) {
			return 0;
		}
		String[] parts = time.trim().split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
					+ (int) Double.parseDouble(parts[2]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String formatTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Cast events, on the main thread. Times are in seconds.
	 */
	public interface OnDlnaStateListener {
		void onProgress(int duration, int progress);

		void onConnectFail();

		void onConnectSuccess();

		void onDisconnected();

		void onPlayFail();

		void setUrlFail();

		void setUrlSuc();
	}
}
