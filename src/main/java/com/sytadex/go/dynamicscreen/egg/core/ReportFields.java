/*
 * Holds the string fields of a statistics report, with getters and setters and no other logic. The
 * status, result and error codes start with fixed defaults; every other field starts null.
 */
package com.sytadex.go.dynamicscreen.egg.core;

/**
 * 统计上报字段的容器.
 */
public class ReportFields {

    /**
     * These fields stay null until their setter runs.
     */
    private String deviceId;
    private String appId;
    private String appVersion;
    private String osVersion;
    private String channelCode;
    private String networkType;
    private String localeCode;
    private String countryCode;
    private String sessionId;
    /** 默认为"5". */
    private String statusCode = "5";
    /** 默认为"0". */
    private String resultCode = "0";
    /** 默认为"-1". */
    private String errorCode = "-1";

    /**
     * Takes no arguments; every field beyond the defaults is filled only through setters.
     */
    public ReportFields() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The setters store the value as given, with no checks, so null or "" replaces a default.
     */
    public void setErrorCode(String errcode) {
        errorCode = errcode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statuscode) {
        statusCode = statuscode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultcode) {
        resultCode = resultcode;
    }

    public void setAppId(String appid) {
        appId = appid;
    }
    public void setChannelCode(String channelcode) {
        channelCode = channelcode;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public void setDeviceId(String deviceid) {
        deviceId = deviceid;
    }

    public void setLocaleCode(String locale) {
        localeCode = locale;
    }

    public void setCountryCode(String cc) {
        countryCode = cc;
    }

    public void setOsVersion(String osversion) {
        osVersion = osversion;
    }

    public void setNetworkType(String nettype) {
        networkType = nettype;
    }

    /**
     * There is no default here; the value is null until setSessionId is called.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionid) {
        sessionId = sessionid;
    }

    public String getAppId() {
        return appId;
    }
    public String getChannelCode() {
        return channelCode;
    }
    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getNetworkType() {
        return networkType;
    }
}
