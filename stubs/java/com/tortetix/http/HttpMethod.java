/* Working replacement for the tortetix HTTP library's methods (not the real library). */
package com.tortetix.http;

public enum HttpMethod {
    GET,
    POST
}
