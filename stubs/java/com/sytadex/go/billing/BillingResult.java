/* Stand-in for the maker's Play billing helper (not the real library): the outcome of a billing call, a Play
 * billing response code (0 is OK) and its message. */
package com.sytadex.go.billing;

public class BillingResult {
    private final int mResponse;
    private final String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isFailure() {
        return mResponse != 0;
    }

    @Override
    public String toString() {
        return "BillingResult: " + mMessage + " (response " + mResponse + ")";
    }
}
