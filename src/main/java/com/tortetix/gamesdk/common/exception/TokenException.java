package com.tortetix.gamesdk.common.exception;

/**
 * A token that cannot be used for a request.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
