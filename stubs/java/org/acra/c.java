/* Working replacement for the cloud-sync client the backup and restore pages call, under the name they call it by
 * (org.acra.c); not the original client. It keeps the pet's saved game on the stand-in server
 * (standin.SyncEndpoints at sync.example, through standin.StandinServer.route), one copy per user:
 *   a(items, TaskCallback)                   uploads the items ({name, type, content, extra, version}) as the saved
 *                                            game of the signed-in Facebook user (com.facebook.AccessToken)
 *   a(accessToken, "name,name", JsonCallback) downloads the saved items of the user the game token was issued to,
 *                                            as {name: {type, content, extra, version}}
 * The request runs on its own thread; the callback is called on the main thread. */
package org.acra;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.sytadex.go.dynamicscreen.egg.callback.JsonCallback;
import com.sytadex.go.dynamicscreen.egg.callback.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandinServer;

public class c {
    private static final String SERVER = "http://sync.example/cloudsync";
    private static final int TIMEOUT = 30000;

    public static void a(final JSONArray items, final TaskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (token == null) {
                        throw new IOException("no Facebook user signed in");
                    }
                    JSONObject body = new JSONObject().put("facebook_id", token.getUserId()).put("items", items);
                    request(SERVER + "/upload", body.toString());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }, "cloud-sync-upload").start();
    }

    public static void a(final String accessToken, final String types, final JsonCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject saved = request(SERVER + "/download?access_token="
                            + URLEncoder.encode(accessToken, "UTF-8") + "&types=" + URLEncoder.encode(types, "UTF-8"), null);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(saved);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "cloud-sync-download").start();
    }

    /** GET, or POST of a JSON body; the answer's JSON, or an IOException with the server's error. */
    private static JSONObject request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandinServer.route(url)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            JSONObject answer = new JSONObject(text.toString("UTF-8"));
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("cloud sync failed (" + code + "): " + answer.optString("error"));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
