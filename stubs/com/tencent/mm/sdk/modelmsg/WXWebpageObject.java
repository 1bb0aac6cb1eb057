// Stand-in for the WeChat SDK, which no registry serves under this package: a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
