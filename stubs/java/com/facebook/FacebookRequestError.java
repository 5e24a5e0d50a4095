/* Stand-in for the Facebook SDK (not the real SDK): the error the in-memory graph puts in a GraphResponse when it
 * cannot answer a request (no access token, unknown id, unsupported path). */
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        OTHER
    }

    private final int mErrorCode;
    private final String mErrorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public Category getCategory() {
        return Category.OTHER;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorCode: " + mErrorCode + ", errorMessage: " + mErrorMessage + "}";
    }
}
