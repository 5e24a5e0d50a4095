/*
 * Receives coin events as variadic payloads and integer result codes.
 */
package com.evrotia.commerce.tokencoin;

/**
 * <br>功能简述:积分回调接口
 */
public interface CoinCallback {
    void onEvent(Object... objs);

    void onCode(int code);
}
