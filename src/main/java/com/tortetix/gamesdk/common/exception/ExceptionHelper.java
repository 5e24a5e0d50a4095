package com.tortetix.gamesdk.common.exception;

/**
 * Stops a call made with arguments it cannot work with.
 */
public class ExceptionHelper {

    public static void raise(String message) {
        throw new IllegalArgumentException(message);
    }
}
