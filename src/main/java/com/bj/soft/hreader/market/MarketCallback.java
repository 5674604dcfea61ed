/*
 * Three listener hooks: something shown, its hidden state changed, or dismissed.
 */
package com.bj.soft.hreader.market;

public interface MarketCallback {

    void onShow();

    void onShowChanged(boolean hidden);

    void onDismiss();
}
