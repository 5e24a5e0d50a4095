/* Stand-in for the A/B test centre SDK (not the real SDK): thrown when a query is made with missing parameters. */
package com.tortetix.abtestcenter.exception;

public class ParamException extends Exception {
    private final String mErrorMessage;

    public ParamException(String errorMessage) {
        super(errorMessage);
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
