/*
 * Enum that pairs each HMAC constant with its algorithm name, which toString returns instead of
 * the constant name.
 */
package com.tortetix.gamesdk.common.security;

public enum HmacAlgorithms {

    HMAC_SHA_256("HmacSHA256");

    private final String algorithmName;

    HmacAlgorithms(final String algorithmName) {
        this.algorithmName = algorithmName;
    }

    @Override
    public String toString() {
        return this.algorithmName;
    }
}
