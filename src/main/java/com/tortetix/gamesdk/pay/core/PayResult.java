/*
 * Pairs a billing response code with a readable message; code 0 alone counts as success.
 */
package com.tortetix.gamesdk.pay.core;

public class PayResult {
  private int code;
  private String message;

  public PayResult(int code, String message) {
    this.code = code;
    if (message == null || message.trim().length() == 0) {
      message = BillingHelper.getResponseDesc(code);
    } else {
      // A caller message is kept with the code's description appended, e.g. "timeout (response:
      // <desc>)"; a null or blank message uses the description alone.
      message += " (response: " + BillingHelper.getResponseDesc(code) + ")";
    }
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return code == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    return "PayResult: " + getMessage();
  }
}
