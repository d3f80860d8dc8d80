/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests over HttpURLConnection on a few worker threads and delivers each result on the
 * main thread. Cacheable GET answers are kept in memory and reused for the same URL.
 */
public class RequestQueue {

    private static final int THREADS = 4;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final Cache mCache = new Cache();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "volley-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Work starts as soon as add is called, and the call returns nothing. Volley's RequestQueue
     * returns the request and runs nothing until start() has been called.
     */
    public <T> void add(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private <T> void perform(final Request<T> request) {
        boolean cacheable = request.shouldCache() && request.getMethod() == Request.Method.GET;
        try {
            Cache.Entry cached = cacheable ? mCache.get(request.getUrl()) : null;
            NetworkResponse networkResponse = cached != null
                    ? new NetworkResponse(200, cached.data, cached.responseHeaders)
                    : execute(request);
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                if (networkResponse.statusCode == 401 || networkResponse.statusCode == 403) {
                    postError(request, new AuthFailureError(networkResponse));
                } else {
                    postError(request, new VolleyError(networkResponse));
                }
                return;
            }
            final Response<T> response = request.parseNetworkResponse(networkResponse);
            if (response.isSuccess() && cacheable && cached == null
                    && response.cacheEntry != null && response.cacheEntry.data != null) {
                // A stored answer is then reused for every later cacheable GET of that URL with no
                // expiry check. Volley refetches once the entry's TTL has passed.
                mCache.put(request.getUrl(), response.cacheEntry);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
            });
        } catch (VolleyError e) {
            postError(request, e);
        } catch (IOException | RuntimeException e) {
            postError(request, new VolleyError(e));
        }
    }

    private NetworkResponse execute(Request<?> request) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // A timeout or other IOException ends the request with a single error and no retry.
            // Volley retries according to the request's RetryPolicy.
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestMethod(methodName(request.getMethod()));
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, readAll(in), headers);
        } finally {
            connection.disconnect();
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.DELETE:
                return "DELETE";
            default:
                return "GET";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }

    private static void postError(final Request<?> request, final VolleyError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }
}
