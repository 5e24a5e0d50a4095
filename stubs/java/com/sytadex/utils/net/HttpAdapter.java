/*
 * Working replacement for the sytadex net library's HttpAdapter (not the real library): a queue of THttpRequest
 * sent with HttpURLConnection (through standin.StandinServer.route) by at most N worker threads, highest priority first.
 */
package com.sytadex.utils.net;

import android.content.Context;

import com.sytadex.utils.net.operator.IHttpOperator;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpAdapter {
    /** onException reason: the request could not be sent or the answer not read. */
    private static final int REASON_NETWORK = 11;
    /** onException reason: the operator could not make a response of the body. */
    private static final int REASON_OPERATE = 12;

    private final List<THttpRequest> mQueue = new ArrayList<THttpRequest>();
    private final Set<THttpRequest> mRunning = new HashSet<THttpRequest>();
    private final Set<THttpRequest> mCancelled = new HashSet<THttpRequest>();
    private int mMaxConnectThreadNum = 1;
    private int mThreadCount;

    /** The context is not needed to send requests here. */
    public HttpAdapter(Context context) {
    }

    public synchronized void setMaxConnectThreadNum(int num) {
        mMaxConnectThreadNum = Math.max(1, num);
        startThreads();
    }

    public synchronized void addTask(THttpRequest request) {
        if (request == null) {
            return;
        }
        // Stays behind the queued requests of the same or a higher priority.
        int i = 0;
        while (i < mQueue.size() && mQueue.get(i).getRequestPriority() >= request.getRequestPriority()) {
            i++;
        }
        mQueue.add(i, request);
        startThreads();
    }

    /** Drops the queued requests whose url starts with the given url; running ones end without calling their listener. */
    public synchronized void cancelTask(String url) {
        if (url == null) {
            return;
        }
        for (Iterator<THttpRequest> it = mQueue.iterator(); it.hasNext(); ) {
            if (it.next().getUrl().startsWith(url)) {
                it.remove();
            }
        }
        for (THttpRequest request : mRunning) {
            if (request.getUrl().startsWith(url)) {
                mCancelled.add(request);
            }
        }
    }

    private void startThreads() {
        while (mThreadCount < mMaxConnectThreadNum && mThreadCount < mQueue.size()) {
            mThreadCount++;
            new Thread("HttpAdapter-" + mThreadCount) {
                @Override
                public void run() {
                    for (THttpRequest request; (request = next()) != null; ) {
                        connect(request);
                        synchronized (HttpAdapter.this) {
                            mRunning.remove(request);
                            mCancelled.remove(request);
                        }
                    }
                }
            }.start();
        }
    }

    /** The next request to send, or null when the thread should end (queue empty or too many threads). */
    private synchronized THttpRequest next() {
        if (mQueue.isEmpty() || mThreadCount > mMaxConnectThreadNum) {
            mThreadCount--;
            return null;
        }
        THttpRequest request = mQueue.remove(0);
        mRunning.add(request);
        return request;
    }

    private synchronized boolean isCancelled(THttpRequest request) {
        return mCancelled.contains(request);
    }

    private void connect(THttpRequest request) {
        IConnectListener listener = request.getListener();
        if (listener != null) {
            listener.onStart(request);
        }
        int code;
        String message;
        byte[] body;
        HttpURLConnection connection = null;
        try {
            String params = encode(request.getParamMap());
            boolean post = request.getProtocol() == 1;
            String url = request.getUrl();
            if (!post && params.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + params;
            }
            connection = (HttpURLConnection) new URL(standin.StandinServer.route(url)).openConnection();
            connection.setConnectTimeout(request.getTimeoutValue());
            connection.setReadTimeout(request.getTimeoutValue());
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = connection.getResponseCode();
            message = connection.getResponseMessage();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = read(in);
        } catch (IOException e) {
            if (listener != null && !isCancelled(request)) {
                listener.onException(request, REASON_NETWORK);
            }
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (listener == null || isCancelled(request)) {
            return;
        }
        if (code < 200 || code >= 300) {
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, message));
            response.setEntity(new ByteArrayEntity(body));
            listener.onException(request, response, code);
            return;
        }
        IResponse response;
        try {
            response = operate(request, body);
        } catch (Exception e) {
            listener.onException(request, REASON_OPERATE);
            return;
        }
        listener.onFinish(request, response);
    }

    private static IResponse operate(THttpRequest request, byte[] body) throws Exception {
        IHttpOperator operator = request.getOperator();
        if (operator != null) {
            return operator.operateHttpResponse(request, body);
        }
        final String text = new String(body, StandardCharsets.UTF_8);
        return new IResponse() {
            @Override
            public Object getResponse() {
                return text;
            }
        };
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
