/*
 * Singleton that keeps a billing bundle id and, on createPay, passes it with the order to
 * BillingService.pay, then hands billing's answer string straight back to the game.
 */
package com.JalreVex.Android;

import android.util.Log;

import billing.BillingService;
import layaair.game.browser.ExportJavaFunction;

/** 支付：把订单交给计费服务，结果回传给游戏 */
public class Fiap {

	private static Fiap instance = null;
	private String billingBundleId = "";

	public static Fiap getInstance() {
		if (instance == null) {
			instance = new Fiap();
		}
		return instance;
	}

	public void setBillingBundleId(String appId) {
		billingBundleId = appId;
	}

	public void createPay(String productId, float price, int playerId) {
		Log.i("Fiap", "createPay " + productId + " " + price + " " + playerId);
		String result = BillingService.pay(billingBundleId, productId, price, playerId);
		// Sent under Device, not Fiap, so the game sees it as a Device "purchase" reply.
		ExportJavaFunction.CallBackToJS(Device.class, "purchase", result);
	}
}
