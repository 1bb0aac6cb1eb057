/*
 * Drives WeChat login and sharing through the WeChat SDK and, as an activity, receives the SDK's
 * replies. initialize must run first, because share, login and the intent handling all use the
 * static api it creates. A successful login reply starts two chained HTTP requests. The code is
 * exchanged for an access token and open id, which then fetch the user info, and that raw JSON is
 * passed to JavaScript under the name login. Every handled auth or share reply ends by finishing
 * the activity.
 */
package com.syvalin.kod.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.JalreVex.Android.ApplicationContext;
import com.JalreVex.Android.Http.HttpCallbackListener;
import com.JalreVex.Android.Http.HttpUtil;
import com.syvalin.kod.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import demo.Util;

import java.net.URLEncoder;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * 32 * 1024 = 32768 bytes: the limit passed along when building the share thumbnail data.
	 */
	private static final int MAX_THUMB_DATA_IMAGE_SIZE = 32*1024;
	
	public static final String WECHAT_LOG_TAG = "WEICHAT";

	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	
	public static IWXAPI api;
	
	/**
	 * getCodeRequestURL substitutes the uppercase APPID, SECRET and CODE tokens literally.
	 */
	private static String m_codeRequestURLTemplate = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	private String m_newGetCodeRequestURL = "";
	private String m_Access_token = "";
	private String m_OpenId = "";
	public static String m_GetUnionIDRequest = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	private String m_newGetUnionIDRequestURL = "";
	
	/**
	 * login sets it and the first successful auth reply clears it, so a successful auth reply with
	 * no pending login only finishes the activity.
	 */
	public static boolean reqLock = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Passes the SDK data carried in the launching intent to onReq or onResp on this instance.
	    api.handleIntent(getIntent(), this);
	}
	
	public static void initialize(Context applicationContext) {
		Log.e(WECHAT_LOG_TAG, "initialize : " + applicationContext);
		api = WXAPIFactory.createWXAPI(applicationContext, WXEntryActivity.WECHAT_APP_ID, false);
	    // 将该app注册到微信
	    api.registerApp(WXEntryActivity.WECHAT_APP_ID);
	}
	
	/**
	 * channelID 1 sends to a chat session and every other value posts to the timeline; the
	 * thumbnail is the launcher icon.
	 */
	public static void share(int channelID, String url, String title, String introduction) {
		Log.i(WECHAT_LOG_TAG, "share request received!");
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
	    // The current time in milliseconds serves as this request's transaction id.
	    req.transaction = String.valueOf(System.currentTimeMillis());

	    if(channelID == 1){
	        req.scene = SendMessageToWX.Req.WXSceneSession;
	    }else{
	    	req.scene = SendMessageToWX.Req.WXSceneTimeline;
	    }
	    
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = url;

	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    msg.title = title;
	    msg.description = introduction;
	    Bitmap thumb = BitmapFactory.decodeResource(ApplicationContext.getEntryActivity().getResources(), R.drawable.ic_launcher);
	    msg.thumbData = Util.bmpToByteArray(thumb, true, MAX_THUMB_DATA_IMAGE_SIZE);
	    
	    req.message = msg;
	    api.sendReq(req);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	public static void login() {
		Log.i(WECHAT_LOG_TAG, "----------login gets called---------");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
		
		reqLock = true;
	}
	
	@Override
	public void onResp(BaseResp resp) {
		
		// Reply types other than 1 and 2 match neither branch, so the activity stays open.
		int responseType = resp.getType();
		
		// 1: auth response
		if (responseType == 1) {
			
			// Every code except ERR_OK reaches the finish() after the switch. ERR_OK returns early
			// because the login chain finishes the activity itself from its HTTP callbacks.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				finish();
				break;
				
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
				
			case BaseResp.ErrCode.ERR_OK:
				
				Log.i(WECHAT_LOG_TAG, "----------OnResp:  COMMAND_SENDAUTH---------");
				// handle login resp
				if (reqLock) {
					handleLoginOkResp(resp);
					
					reqLock = false;
				} else {
					finish();
				}				
				
				return;
				
			default:
				break;
			}
			finish();
		// 2: share response
		} else if (responseType == 2) {
			finish();
		}
	}
	
	private void handleLoginOkResp(BaseResp resp) {
		// The cast holds because onResp calls this only for type 1 auth replies.
		SendAuth.Resp respLogin = (SendAuth.Resp)resp;
		String code = respLogin.code;
		m_newGetCodeRequestURL = getCodeRequestURL(code);
		HttpUtil.sendHttpRequest(m_newGetCodeRequestURL, new HttpCallbackListener() {
			
			@Override
			public void onFinish(final String response) {
			     Log.i(WECHAT_LOG_TAG, "-------------http request for token response:-------------");
				 parseAccessTokenJSON(response);
				 // An empty token means the token JSON had no access_token or did not parse at
				 // all, so the chain stops here.
				 if (m_Access_token.isEmpty()) {
					 finish();
					 return;
				 }
				 
				 m_newGetUnionIDRequestURL = getUnionID(m_Access_token, m_OpenId);
				 Log.i(WECHAT_LOG_TAG, "------------------http request for union id request:----------");
				 
				 HttpUtil.sendHttpRequest(m_newGetUnionIDRequestURL, new HttpCallbackListener() {
						
						@Override
						public void onFinish(String response) {
							Log.i(WECHAT_LOG_TAG, "------------------http request for union id response:----------\n" + response);
							
							parseUnionIdJson(response);
							
							// JavaScript receives the whole user-info JSON as returned;
							// parseUnionIdJson only logs from it.
							ExportJavaFunction.CallBackToJS(WXEntryActivity.class,"login", response);
							finish();
						}
						
						@Override
						public void onError(Exception e) {
							finish();
						}
					});
				 
			}
			
			@Override
			public void onError(Exception e) {
				finish();
			}
		});
	}
	
	/**
	 * For a code abc, the result ends in code=abc&grant_type=authorization_code, with the app id
	 * and secret URL-encoded in their places.
	 */
	private static String getCodeRequestURL(String code) {
		// url encode all parameters
		String url = m_codeRequestURLTemplate.replace("APPID", urlEncodeUTF8(WECHAT_APP_ID));
		url = url.replace("SECRET", urlEncodeUTF8(WECHAT_APP_SECRET));
		url = url.replace("CODE", urlEncodeUTF8(code));
		return url;
	}
	
	/**
	 * getString throws on the first missing key. Fields read before that key keep their new
	 * values, and later ones keep their previous values, which start as empty strings.
	 */
	private void parseAccessTokenJSON(String response) {
		try {
			Log.i(WECHAT_LOG_TAG, "----------parse access token---------");
			JSONObject jsonObject = new JSONObject(response);
			m_Access_token = jsonObject.getString("access_token");
			String exp_in = jsonObject.getString("expires_in");
			String refresh_token = jsonObject.getString("refresh_token");
			m_OpenId = jsonObject.getString("openid");
			String scope = jsonObject.getString("scope");
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(WECHAT_LOG_TAG, e.toString());
		} finally {
			Log.e(WECHAT_LOG_TAG, "----------- parseAccessTokenJSON ----------------------");
		}
	}
	
	public static String getUnionID(String access_token, String open_id) {
		String url = m_GetUnionIDRequest.replace("ACCESS_TOKEN", urlEncodeUTF8(access_token));
		url = url.replace("OPENID", urlEncodeUTF8(open_id));
		return url;
	}
	
	/**
	 * Returns the response unchanged whether or not it parses. If any of the eight keys is
	 * missing, all of the logging is skipped.
	 */
	private String parseUnionIdJson(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String openid = jsonObject.getString("openid");
			String nickname = jsonObject.getString("nickname");
			String sex = jsonObject.getString("sex");
			String province = jsonObject.getString("province");
			String city = jsonObject.getString("city");
			String country = jsonObject.getString("country");
			String imgUrl = jsonObject.getString("headimgurl");
			String unionid = jsonObject.getString("unionid");
			
			Log.i(WECHAT_LOG_TAG, "nickname:" + nickname);
			Log.i(WECHAT_LOG_TAG, "imgUrl:" + imgUrl);
			Log.i(WECHAT_LOG_TAG, "sex:" + sex);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return response;
	}
	
	/**
	 * URLEncoder turns spaces into + and reserved characters into %XX. If encoding throws, the
	 * input is returned unchanged.
	 */
	private static String urlEncodeUTF8(String str){
		String result = str;
		try {
			result = URLEncoder.encode(str,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.e(WECHAT_LOG_TAG, "onNewIntent : " + intent);
		super.onNewIntent(intent);
		setIntent(intent);
	    api.handleIntent(intent, this);		
	}
}
