/* Working replacement for the sytadex net library's request (not the real library): url, listener and how to send it. */
package com.sytadex.utils.net.request;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.operator.IHttpOperator;

import java.util.HashMap;

public class THttpRequest {
    private final String mUrl;
    private final IConnectListener mListener;
    private HashMap<String, String> mParamMap;
    private int mProtocol;
    private int mTimeoutValue = 30 * 1000;
    private int mRequestPriority;
    private IHttpOperator mOperator;

    public THttpRequest(String url, IConnectListener listener) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public IConnectListener getListener() {
        return mListener;
    }

    public HashMap<String, String> getParamMap() {
        return mParamMap;
    }

    public void setParamMap(HashMap<String, String> paramMap) {
        mParamMap = paramMap;
    }

    public int getProtocol() {
        return mProtocol;
    }

    /** 0: GET, the parameters go in the query; 1: POST, they go in a form body. */
    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public int getTimeoutValue() {
        return mTimeoutValue;
    }

    /** Connect and read timeout, in milliseconds. */
    public void setTimeoutValue(int timeoutValue) {
        mTimeoutValue = timeoutValue;
    }

    public int getRequestPriority() {
        return mRequestPriority;
    }

    /** A higher priority leaves the adapter's queue first. */
    public void setRequestPriority(int requestPriority) {
        mRequestPriority = requestPriority;
    }

    public IHttpOperator getOperator() {
        return mOperator;
    }

    public void setOperator(IHttpOperator operator) {
        mOperator = operator;
    }
}
