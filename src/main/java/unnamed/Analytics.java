package unnamed;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the app's statistics events. An event is its name and "key:value" fields; the info
 * provider's device, channel and user fields, the common fields and the time are added to it.
 * Events wait in a queue until flush, which logs them and sends them to the stat host.
 */
public class Analytics {

    // The queue is flushed by itself once it holds this many events.
    private static final int MAX_PENDING = 200;

    private static Analytics instance;

    private final List<String> pending = new ArrayList<>();
    private final Map<String, Long> pageStartTimes = new HashMap<>();
    private BaseChannel infoProvider;
    private String[] commonParams = new String[0];

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static Analytics getAnaly() {
        return getInstance();
    }

    public synchronized BaseChannel getInfoProvider() {
        return infoProvider;
    }

    public synchronized void setInfoProvider(BaseChannel provider) {
        infoProvider = provider;
    }

    public BaseChannel getEventTracker() {
        return getInfoProvider();
    }

    public void setEventTracker(BaseChannel provider) {
        setInfoProvider(provider);
    }

    /**
     * Fields added to every later event, e.g. the current page's refer and rseq.
     */
    public synchronized void setCommonParams(String[] params) {
        commonParams = params == null ? new String[0] : params.clone();
    }

    public void event(String name, String... params) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        StringBuilder sb = new StringBuilder("ev:").append(name);
        synchronized (this) {
            if (infoProvider != null) {
                sb.append("|uid:").append(infoProvider.getUid());
                sb.append("|ch:").append(infoProvider.getChannel());
                sb.append("|userid:").append(infoProvider.getUserId());
                sb.append("|sk:").append(infoProvider.getStatsKey());
            }
            for (String param : commonParams) {
                sb.append('|').append(param);
            }
            if (params != null) {
                for (String param : params) {
                    sb.append('|').append(param);
                }
            }
            sb.append("|ts:").append(System.currentTimeMillis());
            pending.add(sb.toString());
            if (pending.size() >= MAX_PENDING) {
                flush();
            }
        }
    }

    public void onEvent(String name, String... params) {
        event(name, params);
    }

    public void trackEvent(String name, String... params) {
        event(name, params);
    }

    public void logEvent(String name, String... params) {
        event(name, params);
    }

    public void track(String name, String... params) {
        event(name, params);
    }

    public void sendEvent(String name, String... params) {
        event(name, params);
    }

    public void record(String name, String... params) {
        event(name, params);
    }

    public void report(String name, String... params) {
        event(name, params);
    }

    public void log(String name, String... params) {
        event(name, params);
    }

    /**
     * A page view is the event named by the page's code, which is the "refer:" field.
     */
    public void event(String[] params) {
        String page = null;
        if (params != null) {
            for (String param : params) {
                if (param != null && param.startsWith("refer:")) {
                    page = param.substring("refer:".length());
                    break;
                }
            }
        }
        event(page, params);
    }

    public void track(String[] params) {
        event(params);
    }

    public void logEvent(String[] params) {
        event(params);
    }

    public void onPageView(String[] params) {
        event(params);
    }

    public void logPageView(String[] params) {
        event(params);
    }

    public void sendPageView(String[] params) {
        event(params);
    }

    public void trackPage(String[] params) {
        event(params);
    }

    public void trackPageView(String[] params) {
        event(params);
    }

    public synchronized void onPageStart(String page) {
        pageStartTimes.put(page, System.currentTimeMillis());
    }

    /**
     * Records the page view with the time spent on it since onPageStart.
     */
    public void onPageEnd(String page) {
        Long start;
        synchronized (this) {
            start = pageStartTimes.remove(page);
        }
        long duration = start == null ? 0 : System.currentTimeMillis() - start;
        event(page, "refer:" + page, "dur:" + duration);
    }

    /**
     * Sends the queued events to the stat host in the background; a batch that fails to go is put
     * back for the next flush.
     */
    public synchronized void flush() {
        for (String line : pending) {
            LogUtils.info(line);
        }
        if (!pending.isEmpty()) {
            new UploadTask(new ArrayList<>(pending)).start(BaseApiTask.POST);
        }
        pending.clear();
    }

    /**
     * Puts a batch back before the newer events, keeping at most half a queue so that an
     * unreachable host is not tried again on every event.
     */
    private synchronized void restore(List<String> events) {
        pending.addAll(0, events);
        while (pending.size() > MAX_PENDING / 2) {
            pending.remove(0);
        }
    }

    /**
     * POSTs one batch to the stat host as "events", one event a line.
     */
    private static final class UploadTask extends ApiRequest {

        private final List<String> events;

        UploadTask(List<String> events) {
            this.events = events;
        }

        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().getStatHost();
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("events", TextUtils.join("\n", events));
            return params;
        }

        @Override
        protected boolean needRetry() {
            return false;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            getInstance().restore(events);
        }

        @Override
        protected void onError(int statusCode, ApiError error) {
            getInstance().restore(events);
        }
    }
}
