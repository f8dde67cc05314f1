// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each request on a thread of its own with HttpURLConnection and delivers the outcome on the
 * main looper. No cache, retries or priorities.
 */
public class RequestQueue {
    /**
     * A fixed ten-second connect and read timeout with no retry, unlike Volley, whose per-request
     * retry policy by default waits 2.5 seconds and retries once.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Handler _delivery = new Handler(Looper.getMainLooper());
    private final AtomicInteger _inFlight = new AtomicInteger();

    /**
     * Starts a new daemon thread for each request at once, where Volley queues it for a cache
     * thread and a fixed pool of network threads.
     */
    public <T> Request<T> add(final Request<T> request) {
        _inFlight.incrementAndGet();
        Thread worker = new Thread() {
            @Override
            public void run() {
                deliver(request, perform(request));
            }
        };
        worker.setDaemon(true);
        worker.start();
        return request;
    }

    /** Requests added and not yet finished; a request finishes once its delivery has returned. */
    public int getQueueSize() {
        return _inFlight.get();
    }

    private <T> Response<T> perform(Request<T> request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status > 299) {
                    return Response.error(new VolleyError("Unexpected response code " + status + " for " + request.getUrl()));
                }
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    if (field.getKey() != null && !field.getValue().isEmpty()) {
                        headers.put(field.getKey(), field.getValue().get(0));
                    }
                }
                byte[] body = readAll(connection.getInputStream());
                return request.parseNetworkResponse(new NetworkResponse(body, headers));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return Response.error(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
        }
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        _delivery.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                } finally {
                    _inFlight.decrementAndGet();
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
