/*
 * Robolectric tests that start MainActivity before each test and check what its start-up leaves
 * behind. They cover the entry activity, settings read from KodConfig's XML and from the manifest,
 * the cache, the log format, and Device's battery receiver, which must go away on destroy. The
 * modules keep their state in statics, so every test builds a fresh activity and tears it down.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.JalreVex.Android.ApplicationContext;
import com.JalreVex.Android.Bundle;
import com.JalreVex.Android.CacheStorage;
import com.JalreVex.Android.Device;
import com.JalreVex.Android.KodConfig;
import com.JalreVex.Android.KodLog;
import com.syvalin.kod.wxapi.WXEntryActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private ActivityController<MainActivity> app;

	@Before
	public void start() {
		// setup() drives create, start and resume, so onCreate has run every initialiser by the
		// time a test begins.
		app = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void stop() {
		// The lifecycle test destroys the activity itself, so it is not destroyed a second time.
		if (!app.get().isDestroyed()) {
			app.destroy();
		}
	}

	/**
	 * True when any receiver registered on the application listens for ACTION_BATTERY_CHANGED.
	 */
	private static boolean batteryReceiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startSetsEveryPartGoingAndDestroyReleasesTheBatteryReceiver() {
		assertSame(app.get(), ApplicationContext.getEntryActivity());
		assertEquals(1, KodConfig.getPublisher());
		// A value written and then read back shows that CacheStorage.init ran.
		CacheStorage.saveValue("started", "yes");
		assertEquals("yes", CacheStorage.getValue("started"));
		assertSame(app.get(), Device.Devactivity);
		assertNotNull(WXEntryActivity.api);
		assertTrue(batteryReceiverRegistered());

		// Goes through MainActivity.onDestroy, whose Device.unregisterReceiver call must drop the
		// battery receiver.
		app.destroy();
		assertFalse(batteryReceiverRegistered());
	}

	@Test
	public void settingsComeFromKodConfigXml() {
		assertEquals(1, KodConfig.getPublisher());
		assertEquals("127.0.0.1", KodConfig.getServerIP());
		assertEquals(8080, KodConfig.getServerPort());
		assertEquals(3, KodConfig.getRevision());
		assertEquals(2, KodConfig.getAdvertisementVersion());
		assertTrue(KodConfig.hasAdditionalSplashScreen());
		assertEquals(1.5f, KodConfig.getAdditionalSplashScreenTime(), 0f);
		assertEquals("splash.png", KodConfig.getAdditionalSplashPath());
		assertEquals(4, KodConfig.getIntValue("MaxRoomPlayers"));
		assertEquals("local", KodConfig.getStringValue("LoginServerName"));
		assertTrue(KodConfig.getBoolValue("EnableMusic"));
	}

	@Test
	public void aSettingThatIsNotThereGivesTheDefaults() {
		assertEquals(0, KodConfig.getIntValue("NoSuchSetting"));
		assertEquals("", KodConfig.getStringValue("NoSuchSetting"));
		assertFalse(KodConfig.getBoolValue("NoSuchSetting"));
	}

	@Test
	public void manifestMetaDataIsRead() {
		// KodConfig reads the KOD_CHANNEL_ID meta-data "101" as the int 101. getManifestMeta gives
		// the raw string instead, and null for a missing name.
		assertEquals(101, KodConfig.getChannelId());
		assertEquals(7, KodConfig.getSubChannelId());
		assertEquals("101", ApplicationContext.getManifestMeta(app.get(), "KOD_CHANNEL_ID"));
		assertNull(ApplicationContext.getManifestMeta(app.get(), "NO_SUCH_META"));
	}

	@Test
	public void appVersionIsTheManifestsVersionName() {
		assertEquals("1.0.0", Bundle.getMainBundleVersion());
	}

	@Test
	public void cacheKeepsValuesAndAnswersEmptyJsonForAMissingKey() {
		CacheStorage.saveValue("profile", "{\"level\":3}");
		assertEquals("{\"level\":3}", CacheStorage.getValue("profile"));
		// Values persist in the private SharedPreferences file named CacheStorage, under the key
		// as given.
		assertEquals("{\"level\":3}", app.get().getSharedPreferences("CacheStorage", 0).getString("profile", null));
		assertEquals("{}", CacheStorage.getValue("missing"));

		CacheStorage.saveValue("room", "7");
		// clear removes only the named key; a cleared key, like a missing one, reads as "{}".
		CacheStorage.clear("profile");
		assertEquals("{}", CacheStorage.getValue("profile"));
		assertEquals("7", CacheStorage.getValue("room"));
	}

	@Test
	public void logLinesCarryTheCallersFileAndLine() {
		KodLog log = KodLog.getInstance();
		// The top stack frame is this very line, so adding 1 gives the line that holds all five
		// log calls, which every message shares.
		int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
		log.d("d"); log.i("i"); log.v("v"); log.w("w"); log.e("e");

		// The expected prefix looks like "[KodLog][1:AppTest.java:N]:" for thread 1, followed by
		// the bare message. Every message goes under the tag com.JalreVex.KodLog, with d, i, v, w
		// and e mapped to DEBUG, INFO, VERBOSE, WARN and ERROR.
		String where = "[KodLog][" + Thread.currentThread().getId() + ":AppTest.java:" + line + "]:";
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("com.JalreVex.KodLog");
		int[] levels = {Log.DEBUG, Log.INFO, Log.VERBOSE, Log.WARN, Log.ERROR};
		String[] texts = {"d", "i", "v", "w", "e"};
		assertEquals(5, items.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(levels[i], items.get(i).type);
			assertEquals(where + texts[i], items.get(i).msg);
		}
	}
}
