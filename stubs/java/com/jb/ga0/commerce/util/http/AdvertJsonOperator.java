/* Working replacement for the maker's JSON answer operator: turns an HTTP answer body into a JSONObject (the
 * IResponse the request's listener gets). Optionally the body is gzip data, or Base64 text of the JSON. */
package com.jb.ga0.commerce.util.http;

import android.util.Base64;

import com.sytadex.utils.net.operator.IHttpOperator;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class AdvertJsonOperator implements IHttpOperator {
    private final boolean mZipped;
    private final boolean mEncoded;

    public AdvertJsonOperator() {
        this(false, false);
    }

    /**
     * @param zipped  the body is gzip-compressed (used only when it starts with the gzip magic bytes)
     * @param encoded the body may be Base64 text of the JSON (used only when it is not already a JSON object)
     */
    public AdvertJsonOperator(boolean zipped, boolean encoded) {
        mZipped = zipped;
        mEncoded = encoded;
    }

    @Override
    public IResponse operateHttpResponse(THttpRequest request, byte[] body) throws Exception {
        byte[] data = body != null ? body : new byte[0];
        if (mZipped && data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            data = gunzip(data);
        }
        String text = new String(data, StandardCharsets.UTF_8).trim();
        if (mEncoded && !text.startsWith("{")) {
            text = new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8).trim();
        }
        final JSONObject json = new JSONObject(text);
        return new IResponse() {
            @Override
            public Object getResponse() {
                return json;
            }
        };
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
