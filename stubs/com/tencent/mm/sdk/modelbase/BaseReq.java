// Stand-in for the WeChat SDK, which no registry serves under this package: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
