/*
 * Working replacement for the tortetix HTTP library's request (not the real library): built with Builder, sent by
 * execute() with HttpURLConnection through standin.StandinServer.route.
 */
package com.tortetix.http.request;

import com.tortetix.http.HttpLog;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    private static final int TIMEOUT = 15 * 1000;
    /** The answer header read by HttpResponse.getServerTag(). */
    private static final String HEADER_SERVER_TAG = "X-Server-Tag";

    private final HttpMethod mMethod;
    private final String mUrl;
    private final String mTag;
    private final Map<String, String> mHeaders;
    private final List<String> mSecretHeaders;
    private final String mBody;

    private HttpRequest(Builder builder) {
        mMethod = builder.mMethod;
        mTag = builder.mTag;
        mHeaders = new LinkedHashMap<String, String>(builder.mHeaders);
        mSecretHeaders = new ArrayList<String>(builder.mSecretHeaders);
        mBody = builder.mBody;
        StringBuilder url = new StringBuilder(builder.mBaseUrl).append(builder.mPath);
        String sep = url.indexOf("?") < 0 ? "?" : "&";
        try {
            for (Map.Entry<String, String> param : builder.mParams.entrySet()) {
                url.append(sep).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                sep = "&";
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mUrl = url.toString();
    }

    /** Sends the request on the calling thread; any HTTP status is answered as an HttpResponse. */
    public HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(standin.StandinServer.route(mUrl)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(mMethod.name());
            StringBuilder log = new StringBuilder();
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
                log.append(' ').append(header.getKey()).append('=')
                        .append(mSecretHeaders.contains(header.getKey()) ? "***" : header.getValue());
            }
            HttpLog.d("[" + mTag + "] " + mMethod + " " + mUrl + log);
            if (mMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write((mBody == null ? "" : mBody).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = read(in);
            HttpLog.d("[" + mTag + "] " + code + " " + body);
            return new HttpResponse(code, connection.getResponseMessage(), body,
                    connection.getHeaderField(HEADER_SERVER_TAG));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static class Builder {
        private HttpMethod mMethod = HttpMethod.GET;
        private String mBaseUrl = "";
        private String mPath = "";
        private String mTag = "";
        private String mBody;
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();
        private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
        private final List<String> mSecretHeaders = new ArrayList<String>();

        public Builder method(HttpMethod method) {
            mMethod = method;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder path(String path) {
            mPath = path;
            return this;
        }

        /** A name for the request in the log. */
        public Builder tag(String tag) {
            mTag = tag;
            return this;
        }

        /** A query parameter (for GET and POST alike). */
        public Builder addParam(String name, String value) {
            mParams.put(name, value);
            return this;
        }

        public Builder addHeader(String name, String value) {
            return addHeader(false, name, value);
        }

        /** A header; a secret one's value is not written to the log. */
        public Builder addHeader(boolean secret, String name, String value) {
            mHeaders.put(name, value);
            if (secret) {
                mSecretHeaders.add(name);
            }
            return this;
        }

        /** The POST body, sent as UTF-8 text. */
        public Builder body(String body) {
            mBody = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
