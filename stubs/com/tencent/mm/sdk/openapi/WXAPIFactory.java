// Stand-in for the WeChat SDK, which no registry serves under this package: makes the link to
// WeChat, a WXAPIStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/**
	 * Ignores context and checkSignature, unlike the WeChat SDK, which uses them to reach WeChat
	 * and check its signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPIStandIn(appId);
	}
}
