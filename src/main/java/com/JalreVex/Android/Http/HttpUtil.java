/*
 * Runs a GET on a new thread for each call and gives the listener, on that thread, either the
 * whole body or the failure.
 */
package com.JalreVex.Android.Http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/** 在子线程中发送GET请求，结果通过listener回调 */
	public static void sendHttpRequest(final String address, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				HttpURLConnection connection = null;
				try {
					// Anything that fails here goes to onError and skips onFinish: an 8-second
					// connect or read timeout, or an error status that makes getInputStream throw.
					connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					// readLine strips line breaks, so the lines come back joined with nothing
					// between them.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					response = builder.toString();
				} catch (Exception e) {
					listener.onError(e);
					return;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// This call sits outside the try, so an exception thrown by onFinish is not passed
				// to onError.
				listener.onFinish(response);
			}
		}).start();
	}
}
