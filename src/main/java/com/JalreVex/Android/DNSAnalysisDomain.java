/*
 * Resolves one host name to all of its IP address strings on a background thread. The constructor
 * starts the task at once, and getDNS blocks until it finishes. If the lookup fails or the wait
 * throws, the result is the empty array set at construction.
 */
package com.JalreVex.Android;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;

class DNSAnalysisDomain extends AsyncTask<String, Integer, String[]> {
	private String[] mAddressesStr = new String[0];
	private String mUrl;

	public DNSAnalysisDomain(String url) {
		mUrl = url;
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// These properties are process-wide: successful lookups are cached forever (-1) and failed
		// ones are never cached (0).
		Security.setProperty("networkaddress.cache.ttl", String.valueOf(-1));
		Security.setProperty("networkaddress.cache.negative.ttl",
				String.valueOf(0));
	}

	@Override
	protected String[] doInBackground(String... params) {
		try {
			InetAddress[] addresses = InetAddress.getAllByName(mUrl);
			mAddressesStr = new String[addresses.length];
			for (int i = 0; i < addresses.length; ++i) {
				mAddressesStr[i] = addresses[i].getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return mAddressesStr;
	}

	public String[] getDNS() {
		try {
			return this.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAddressesStr;
	}
}
