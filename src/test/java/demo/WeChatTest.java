/*
 * Robolectric tests of WXEntryActivity's login and share flows. The WeChat API object is a
 * WXAPIStandIn that records every request in its sent list, and each reply is delivered by
 * launching WXEntryActivity with an Intent carrying type, error code and code. After a successful
 * login reply, the activity trades the code for a token and openid at the token URL, then trades
 * those for user info at the user-info URL, both on a loopback HttpServer. It then hands the user
 * info to the game. This happens off the test thread, which is why the tests poll with waitUntil.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.JalreVex.Android.Http.HttpCallbackListener;
import com.JalreVex.Android.Http.HttpUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvalin.kod.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	private HttpServer weChatServer;
	private String base;

	@Before
	public void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// a loopback stand-in of WeChat's server: a token for the code, user info for the token and openid
		weChatServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		weChatServer.createContext("/sns/oauth2/access_token", exchange -> {
			Map<String, String> q = query(exchange);
			// Token and openid are derived from the code, so code c0de yields token-c0de and
			// open-c0de.
			answer(exchange, 200, "{\"access_token\":\"token-" + q.get("code") + "\",\"expires_in\":7200,"
					+ "\"refresh_token\":\"refresh\",\"openid\":\"open-" + q.get("code") + "\",\"scope\":\"snsapi_userinfo\"}");
		});
		weChatServer.createContext("/sns/userinfo", exchange -> {
			Map<String, String> q = query(exchange);
			// The nickname embeds the token, so "nick of token-c0de" proves the first step's token
			// reached the second request.
			answer(exchange, 200, "{\"openid\":\"" + q.get("openid") + "\",\"nickname\":\"nick of " + q.get("access_token")
					+ "\",\"sex\":1,\"province\":\"P\",\"city\":\"C\",\"country\":\"CN\",\"headimgurl\":\"\",\"unionid\":\"u1\"}");
		});
		// Every other path, such as /down or /sns/unknown, gets a 404.
		weChatServer.createContext("/", exchange -> answer(exchange, 404, "{}"));
		weChatServer.start();
		base = "http://127.0.0.1:" + weChatServer.getAddress().getPort();
	}

	@After
	public void stop() {
		weChatServer.stop(0);
	}

	/**
	 * Splits the raw query on & and then on the first =, with no URL decoding, so each request
	 * must carry a query and every pair must have an =.
	 */
	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv[1]);
		}
		return q;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact byte length sets Content-Length; closing the body ends the exchange.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static WXAPIStandIn weChat() {
		return (WXAPIStandIn) WXEntryActivity.api;
	}

	/** WeChat's answer, as it starts WXEntryActivity. */
	private static WXEntryActivity answerFromWeChat(int type, int errCode, String code) {
		Intent intent = new Intent().putExtra(WXAPIStandIn.EXTRA_TYPE, type).putExtra(WXAPIStandIn.EXTRA_ERR_CODE, errCode)
				.putExtra(WXAPIStandIn.EXTRA_CODE, code);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
	}

	private void weChatAt(String token, String userInfo) throws Exception {
		// The token URL template can't be reached directly, so reflection sets the static field.
		// WXEntryActivity fills the CODE, ACCESS_TOKEN and OPENID placeholders, as the server's
		// answers show.
		Field template = WXEntryActivity.class.getDeclaredField("m_codeRequestURLTemplate");
		template.setAccessible(true);
		template.set(null, base + token + "?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code");
		WXEntryActivity.m_GetUnionIDRequest = base + userInfo + "?access_token=ACCESS_TOKEN&openid=OPENID";
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 10 s and returns quietly on timeout, leaving the failure to
		// the asserts that follow.
		long until = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
	}

	@Test
	public void loginTradesTheCodeForUserInfoAndHandsItToTheGame() throws Exception {
		weChatAt("/sns/oauth2/access_token", "/sns/userinfo");

		WXEntryActivity.login();
		// The newest request sent must be the login request with the user-info scope.
		SendAuth.Req asked = (SendAuth.Req) weChat().sent.get(weChat().sent.size() - 1);
		assertEquals("snsapi_userinfo", asked.scope);

		WXEntryActivity entry = answerFromWeChat(1, BaseResp.ErrCode.ERR_OK, "c0de");
		waitUntil(() -> !Game.answers(WXEntryActivity.class, "login").isEmpty());
		List<String> answers = Game.answers(WXEntryActivity.class, "login");
		assertEquals(1, answers.size());
		JSONObject user = new JSONObject(answers.get(0));
		assertEquals("open-c0de", user.getString("openid"));
		assertEquals("nick of token-c0de", user.getString("nickname"));
		// The entry activity closes once the user info has been handed over.
		assertTrue(entry.isFinishing());
	}

	@Test
	public void aFailedTokenOrUserInfoRequestClosesTheLogin() throws Exception {
		// First the token request hits a 404, then the user-info request does; either way the
		// entry activity must close.
		for (String[] at : new String[][] {{"/down", "/sns/userinfo"}, {"/sns/oauth2/access_token", "/down"}}) {
			weChatAt(at[0], at[1]);
			WXEntryActivity.login();
			WXEntryActivity entry = answerFromWeChat(1, BaseResp.ErrCode.ERR_OK, "c0de");
			waitUntil(entry::isFinishing);
			assertTrue(at[0] + " " + at[1], entry.isFinishing());
		}
		// Neither failure may hand anything to the game.
		assertTrue(Game.answers(WXEntryActivity.class, "login").isEmpty());
	}

	@Test
	public void cancelledLoginAsksForNoTokenAndCloses() {
		WXEntryActivity.login();
		// A cancelled reply carries no code; the entry activity closes without any wait, and
		// reqLock reads true afterwards.
		WXEntryActivity entry = answerFromWeChat(1, BaseResp.ErrCode.ERR_USER_CANCEL, null);
		assertTrue(entry.isFinishing());
		assertTrue(WXEntryActivity.reqLock);
	}

	@Test
	public void anErrorFromTheServerReachesOnError() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<Object> outcome = new AtomicReference<>();
		// Calls HttpUtil directly; the latch lets this thread wait for the callback, which arrives
		// on the worker thread.
		HttpUtil.sendHttpRequest(base + "/sns/unknown", new HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				outcome.set(response);
				done.countDown();
			}

			@Override
			public void onError(Exception e) {
				outcome.set(e);
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The 404 surfaces as an IOException thrown by the connection, not as a body passed to
		// onFinish.
		assertTrue(outcome.get() instanceof IOException);
	}

	@Test
	public void shareSendsAWebPageWithASmallThumbnailAndItsAnswerCloses() {
		// Scene 1 maps to a chat session, 2 to the timeline.
		WXEntryActivity.share(1, "https://example.com/room/7", "Join me", "Room 7 is open");
		SendMessageToWX.Req req = (SendMessageToWX.Req) weChat().sent.get(weChat().sent.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("https://example.com/room/7", req.message.mediaObject.webpageUrl);
		assertEquals("Join me", req.message.title);
		assertEquals("Room 7 is open", req.message.description);
		// The thumbnail must be non-empty and no larger than 32 KB.
		assertTrue(req.message.thumbData.length > 0);
		assertTrue(req.message.thumbData.length <= 32 * 1024);

		WXEntryActivity.share(2, "https://example.com/room/7", "Join me", "Room 7 is open");
		req = (SendMessageToWX.Req) weChat().sent.get(weChat().sent.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		// A share reply, type 2, also closes the entry activity at once.
		assertTrue(answerFromWeChat(2, BaseResp.ErrCode.ERR_OK, null).isFinishing());
	}
}
