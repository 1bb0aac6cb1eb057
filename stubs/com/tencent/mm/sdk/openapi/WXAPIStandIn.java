// Stand-in for the WeChat SDK and app, which can't be had here. No WeChat app takes the requests:
// sendReq keeps them in `sent`, where a run can read them. WeChat's answer comes back as an intent
// that starts the app's WXEntryActivity, with the extras named below; handleIntent turns it into
// the matching answer and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIStandIn implements IWXAPI {
	public static final String EXTRA_TYPE = "wx_resp_type";
	public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	public static final String EXTRA_CODE = "wx_resp_code";

	public final List<BaseReq> sent = new ArrayList<BaseReq>();
	private final String appId;

	WXAPIStandIn(String appId) {
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		return appId != null && appId.equals(this.appId);
	}

	@Override
	public boolean sendReq(BaseReq req) {
		sent.add(req);
		// Always true and never checks the request, unlike the WeChat SDK, which returns false
		// when the request fails its argument check.
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		BaseResp resp;
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		if (type == 1) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			resp = auth;
		} else if (type == 2) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		handler.onResp(resp);
		return true;
	}
}
