/* Stand-in for the Facebook SDK (not the real SDK): the HTTP verbs a GraphRequest can carry to the in-memory graph. */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
