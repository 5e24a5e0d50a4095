package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.core.PayResult;

/**
 * Purchase outcome; the failure also carries the billing PayResult.
 */
public interface PurchaseListener {
  void onPreorderSuccess(OrderInfo orderInfo);

  void onPayFailure(OrderInfo orderInfo, PayResult payResult);

  void onPaySuccess(OrderInfo orderInfo);
}
