/*
 * Callback that WxPayObserver invokes with a payment result code on every registered object.
 */
package com.dallevio.travelbank.listener;

public interface WxPayEvent {

	public void onReceived(int code);
}
