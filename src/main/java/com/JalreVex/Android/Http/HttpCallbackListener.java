/*
 * Callback pair for an HTTP request: the response text on success, the exception on failure.
 */
package com.JalreVex.Android.Http;

public interface HttpCallbackListener {
	void onFinish(String response);
	void onError(Exception e);
}
