/*
 * Two-outcome callback: onSuccess on completion, onFailure with the causing exception.
 */
package com.tortetix.gamesdk.pay.callback;

public interface Callback {
  public void onSuccess();

  public void onFailure(Exception e);
}
