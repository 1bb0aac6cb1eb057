/*
 * Robolectric tests of Device and its helpers, run against a freshly started MainActivity. Each
 * test first sets the system state through Robolectric shadows, such as Build fields, storage
 * state, file-system block counts, connectivity or a battery broadcast. It then checks what Device
 * reports or which Intent it started. Replies that Device sends to the game are read back with
 * Game.answers. The activity is destroyed after every test, since Device holds on to it.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.JalreVex.Android.ApplicationContext;
import com.JalreVex.Android.Device;
import com.JalreVex.Android.DeviceAvailableSizeUtils;
import com.JalreVex.Android.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private ActivityController<MainActivity> app;
	private MainActivity activity;

	@Before
	public void start() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
	}

	@After
	public void stop() {
		app.destroy();
	}

	@Test
	public void deviceFactsAreBuildsValues() {
		// Device reads Build at call time, so values set through ShadowBuild show up at once.
		ShadowBuild.setDevice("kodphone");
		ShadowBuild.setVersionIncremental("eng.42");
		assertEquals("kodphone", Device.getDeviceName());
		assertEquals("eng.42", Device.getSystemVersion());
		assertEquals(Build.CPU_ABI, Device.getCpuAbi());
		assertEquals(Build.CPU_ABI2, Device.getCpuAbi2());
	}

	@Test
	public void storageStatePathAndFreeKilobytes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		// The arguments are total, free and available blocks. The shadow counts 4096-byte blocks,
		// so 25 available blocks make 25 * 4096 / 1024 = 100 KB.
		ShadowStatFs.registerStats(sdcard, 100, 50, 25);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 60, 30);

		assertTrue(Device.isExternalStorageAvailable());
		assertTrue(Device.isExternalStorageWriteable());
		assertEquals(sdcard.getAbsolutePath(), Device.getExternalStoragePath());
		// Sizes come from available blocks, in KB: 100 for the SD card and 120 for internal
		// storage.
		assertEquals(25 * 4096 / 1024, DeviceAvailableSizeUtils.getSDCardAvailableSize());
		assertEquals(30 * 4096 / 1024, DeviceAvailableSizeUtils.getInternalStoreAvailableSize());
	}

	@Test
	public void readOnlyStorageIsAvailableButHasNoWritableSpace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);

		assertTrue(Device.isExternalStorageAvailable());
		assertFalse(Device.isExternalStorageWriteable());
		// A read-only card counts as available yet offers 0 KB, even though 25 blocks are
		// registered.
		assertEquals(0, DeviceAvailableSizeUtils.getSDCardAvailableSize());
	}

	@Test
	public void deviceIdIsMadeOnceKeptInTwoFilesAndReadBack() throws Exception {
		String id = Device.getDeviceID();
		assertFalse(id.isEmpty());
		Path memory = Paths.get(FileUtil.DIR.CACHE_PATH_MEMORY_DIR_DEVICEID);
		Path sdcard = Paths.get(FileUtil.DIR.CACHE_PATH_SDCARD_DIR_DEVICEID);
		// The same ID goes into both files, written without a line break, so each file holds
		// exactly the ID.
		assertEquals(id, new String(Files.readAllBytes(memory), StandardCharsets.UTF_8));
		assertEquals(id, new String(Files.readAllBytes(sdcard), StandardCharsets.UTF_8));
		// A second call reads the ID back rather than making a new one.
		assertEquals(id, Device.getDeviceID());

		// with the internal file gone, the ID comes from the external one
		Files.delete(memory);
		// The external copy is returned exactly as written, with no check of its form.
		Files.write(sdcard, "kept-on-sdcard".getBytes(StandardCharsets.UTF_8));
		assertEquals("kept-on-sdcard", Device.getDeviceID());

		// a phone ID that may not be read leaves the Android ID in a new one
		Files.delete(sdcard);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
		// Only the ending is checked: a "2" followed by the Android ID set just above.
		assertTrue(Device.getDeviceID().endsWith("2android-7"));
	}

	@Test
	public void deskShortcutIsAskedForOnce() {
		// Called twice, yet only one INSTALL_SHORTCUT broadcast may appear.
		Device.createDeskShortcut();
		Device.createDeskShortcut();

		int asked = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				asked++;
				// The shortcut is named Kod and launches MainActivity.
				assertEquals("Kod", i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				Intent launch = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
			}
		}
		assertEquals(1, asked);
	}

	/**
	 * Builds a NetworkInfo of the given type whose state and detailed state are both connected or
	 * both disconnected.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void networkStateIsNoneWifiOrMobile() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		// With both networks up, Wi-Fi wins as 1; mobile alone gives 2; neither gives 0.
		assertEquals(1, Device.getDeviceConnectedInternetStatus());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		assertEquals(2, Device.getDeviceConnectedInternetStatus());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		assertEquals(0, Device.getDeviceConnectedInternetStatus());
	}

	/**
	 * Idling the main looper delivers the broadcast to Device's receiver before the test reads the
	 * values.
	 */
	private static void battery(int level, int status) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryFollowsTheBatteryBroadcast() {
		battery(77, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(77, Device.getBatteryLevel());
		assertTrue(Device.isBatteryCharging());

		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(100, Device.getBatteryLevel());
		// BATTERY_STATUS_FULL does not count as charging, even at level 100.
		assertFalse(Device.isBatteryCharging());
	}

	@Test
	public void restartStartsTheEntryActivityAnewBeforeTheProcessEnds() {
		SecurityManager previous = System.getSecurityManager();
		// Vetoes System.exit by throwing, so restart's exit comes back as a SecurityException
		// instead of ending the test JVM; every other permission check is let through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The activity that restart starts is recorded before the exit is refused, so it can
			// still be inspected.
			assertThrows(SecurityException.class, Device::restart);
			assertStartedAnew(shadowOf(activity).getNextStartedActivity());
			// ApplicationContext.restart must behave the same way.
			assertThrows(SecurityException.class, ApplicationContext::restart);
			assertStartedAnew(shadowOf(activity).getNextStartedActivity());
		} finally {
			// Restored even when an assertion fails, so the veto does not outlive this test.
			System.setSecurityManager(previous);
		}
	}

	private static void assertStartedAnew(Intent started) {
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// Only these two flags must be set; the mask ignores any others.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
		assertEquals(flags, started.getFlags() & flags);
	}

	@Test
	public void clipboardKeepsTheText() {
		// An empty clipboard reads as an empty string, not null.
		assertEquals("", Device.getClipboard());
		Device.setClipboard("room 1024");
		assertEquals("room 1024", Device.getClipboard());
	}

	@Test
	public void updateUrlIsOpenedWithAViewIntent() {
		Device.updateAppFromURL("https://example.com/kod.apk");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The URL string becomes the Intent's data unchanged.
		assertEquals(Uri.parse("https://example.com/kod.apk"), started.getData());
	}

	@Test
	public void openWeChatStartsItsLauncher() {
		Device.openWeChat();
		// openWeChat launches with startActivityForResult, so the Intent sits in the for-result
		// queue.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mm", started.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void fullScreenSetsTheImmersiveFlags() {
		View view = new View(activity);
		Device.enableFullScreenMode(view);
		// All six immersive full-screen flags, and no others, end up on the view.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				view.getSystemUiVisibility());
	}

	@Test
	public void shakeVibratesForHalfASecond() {
		Device.shake();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A single vibration of 500 ms.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void dnsLookupAnswersTheGameWithTheAddresses() throws Exception {
		Device.DNSAnalysisDomain("localhost");
		// Lookups answer synchronously: both replies exist as soon as the calls return, in call
		// order.
		Device.DNSAnalysisDomain("no-such-host.invalid");

		List<String> answers = Game.answers(Device.class, "DNSAnalysisDomain");
		assertEquals(2, answers.size());
		JSONObject found = new JSONObject(answers.get(0));
		assertEquals(1, found.getInt("state"));
		assertEquals("get IP success", found.getString("mes"));
		// For localhost the loopback address must be among the strings in datas.
		assertTrue(found.getJSONArray("datas").toString().contains("\"127.0.0.1\""));
		// a failed lookup still says state 1, with no addresses
		JSONObject failed = new JSONObject(answers.get(1));
		assertEquals(1, failed.getInt("state"));
		assertEquals(0, failed.getJSONArray("datas").length());
	}

	@Test
	public void purchaseHandsTheOrderToBillingWhichAnswersUnpaid() throws Exception {
		Device.setBillingBundleId("kod.billing");
		// The price is passed as text and parsed to a float, so "6" reaches billing as 6.0.
		Device.purchase("p1", "6", 42);

		List<String> answers = Game.answers(Device.class, "purchase");
		assertEquals(1, answers.size());
		JSONObject answer = new JSONObject(answers.get(0));
		assertEquals("kod.billing", answer.getString("appId"));
		assertEquals("p1", answer.getString("productId"));
		assertEquals(6.0, answer.getDouble("price"), 0);
		assertEquals(42, answer.getInt("playerId"));
		// The reply echoes the order and reports it unpaid.
		assertFalse(answer.getBoolean("paid"));

		// A price that is not a number throws NumberFormatException out of purchase before any
		// reply is sent, so the count stays 1.
		assertThrows(NumberFormatException.class, () -> Device.purchase("p1", "six", 42));
		assertEquals(1, Game.answers(Device.class, "purchase").size());
	}
}
