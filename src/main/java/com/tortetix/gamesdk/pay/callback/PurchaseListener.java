package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.core.PayResult;

/**
 * Purchase outcome; the details variant also carries the billing PayResult.
 */
public interface PurchaseListener {
  void onSuccess(OrderInfo orderInfo);

  void onSuccessWithDetails(OrderInfo orderInfo, PayResult payResult);

  void onFailure(OrderInfo orderInfo);
}
