package com.belvilor.android.general_child.web.bridge;

/**
 * Calls a product page makes to buy a product or add it to the cart, each passing product JSON.
 */
public interface BuyBridge {

  /**
   * 购买，数据为product json字符串
   */
  void doBuy(String data);

  /**
   * 加入购物车，数据为product json字符串
   */
  void addShopcart(String data);

}
