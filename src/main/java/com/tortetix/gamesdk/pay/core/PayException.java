/*
 * Checked exception carrying a PayResult; every constructor funnels into the PayResult-and-cause
 * one, so the exception message is always the PayResult's composed message.
 */
package com.tortetix.gamesdk.pay.core;

public class PayException extends Exception {
  PayResult result;

  public PayException(PayResult result) {
    this(result, (Exception) null);
  }

  public PayException(int response, String message) {
    this(new PayResult(response, message));
  }

  public PayException(PayResult r, Exception cause) {
    super(r.getMessage(), cause);
    result = r;
  }

  public PayException(int response, String message, Exception cause) {
    this(new PayResult(response, message), cause);
  }

  public PayResult getResult() {
    return result;
  }
}
