package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.model.OrderInfo;

/**
 * 兑换码使用回调接口
 */
public interface PatchCodeListener {
  /**
   * 兑换码使用成功
   * @param codeType 兑换码类型
   * @param orderInfo 订单信息
   */
  void onSuccess(String codeType, OrderInfo orderInfo);

  /**
   * 兑换码使用出错
   * @param errorCode 错误码
   * @param e 异常
   */
  void onFailure(String errorCode, Exception e);
}
