/*
 * Single-method callback that receives a result code string from an Alipay payment.
 */
package com.bj.soft.hreader.bookstore;

public interface QReaderAliPayCallback {
    /**
     * 支付宝支付回调
     */
    public void callback(String code);
}
