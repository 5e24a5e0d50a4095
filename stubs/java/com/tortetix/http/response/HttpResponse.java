/* Working replacement for the tortetix HTTP library's response (not the real library): status, message, body text, server tag. */
package com.tortetix.http.response;

public class HttpResponse {
    private final int mCode;
    private final String mMessage;
    private final String mBody;
    private final String mServerTag;

    public HttpResponse(int code, String message, String body, String serverTag) {
        mCode = code;
        mMessage = message;
        mBody = body;
        mServerTag = serverTag;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getBody() {
        return mBody;
    }

    /** The X-Server-Tag header of the answer, or null without one. */
    public String getServerTag() {
        return mServerTag;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }
}
