/*
 * Exposes static device helpers to the script layer: build and storage info, a device ID, network
 * and battery state, clipboard, shortcut creation, restart, billing hand-off, vibration, a
 * one-shot location request and DNS lookup. Several static fields call
 * ApplicationContext.getEntryActivity() when the class loads, so ApplicationContext.initialize
 * must run before Device is first touched. Battery values come from a receiver that init registers
 * and unregisterReceiver removes; until the first broadcast they read 0 and false. Location and
 * DNS results go back to script through ExportJavaFunction.CallBackToJS under the method's name.
 */
package com.JalreVex.Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	/**
	 * Codes returned by getDeviceConnectedInternetStatus: 0 means no connection, 1 Wi-Fi and 2
	 * mobile data.
	 */
	private class NetWorkStatus {
		public static final int NotReachable = 0;
		public static final int ReachableViaWiFi = 1;
		public static final int ReachableViaWWAN = 2;
	}

	public static String getDeviceName() {
		return android.os.Build.DEVICE;
	}

	public static String getSystemVersion() {
		// Returns the incremental build string, not the user-visible release number.
		return android.os.Build.VERSION.INCREMENTAL;
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount counts as available here but fails isExternalStorageWriteable.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getCpuAbi() {
		return android.os.Build.CPU_ABI;
	}

	public static String getCpuAbi2() {
		return android.os.Build.CPU_ABI2;
	}

	public static String getDeviceID() {
    	// DeviceID caches the ID in files, so it is generated once and then read back on later
    	// calls.
    	return DeviceID.getDeviceId(ApplicationContext.getEntryActivity());
    }

    public static void createDeskShortcut() 
    {
    	Activity activity = ApplicationContext.getEntryActivity();
		
		// Requires the manifest label to be a string resource, because labelRes is the resource id
		// looked up here.
		String appName = activity.getString(activity.getApplicationInfo().labelRes);
		
		// The flag lives in a preferences file named after the app label. Once a shortcut is found
		// or the install broadcast is sent, later calls do nothing.
		SharedPreferences preference = activity.getSharedPreferences(appName+"ShortCut", Context.MODE_PRIVATE);
		boolean isShowShortCut = preference.getBoolean("isShowShortCut",false);
		SharedPreferences.Editor editor = preference.edit();
		if(!isShowShortCut)
		{
			// An existing launcher shortcut only sets the flag; no broadcast is sent.
			if (hasShortcut(activity))
			{
				editor.putBoolean("isShowShortCut", true);
				editor.commit();
			} 
			else
			{
				// Asks the home screen through the legacy install broadcast. The flag is set right
				// after sending, whether or not the launcher acts on it.
				Intent shortcutIntent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 不允许重复创建
				shortcutIntent.putExtra("duplicate", false);

				// 应用名称
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

				// 图标
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						activity, activity.getApplicationInfo().icon);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						icon);

				// 设置关联程序
				Intent launcherIntent = new Intent(activity,
						activity.getClass());
				// MAIN plus LAUNCHER make the shortcut start the app the same way its launcher
				// icon does.
				launcherIntent.setAction(Intent.ACTION_MAIN);
				launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launcherIntent);

				// 发送广播
				activity.sendBroadcast(shortcutIntent);
				editor.putBoolean("isShowShortCut", true);
				editor.commit();
			}
        }
    }

	private static boolean hasShortcut(Activity activity) {
		boolean isInstallShortcut = false;
		try 
		{
			final ContentResolver cr = activity.getContentResolver();

			// 桌面Launcher的Authority
			Uri CONTENT_URI;
			// Chooses the launcher favorites provider by SDK level: launcher2 on Froyo and later,
			// the older authority before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
			} else {
				CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
			}
			// Matches only rows whose iconPackage is this app. A null cursor or any exception
			// leaves the result false.
			Cursor c = cr.query(CONTENT_URI, new String[] { "title","iconPackage" }, "iconPackage=?",new String[] { activity.getPackageName() }, null);
			if (c != null) 
			{
				// 如果获取到多于0条，说明有快捷方式，如果0条，说明没有
				if (c.getCount() > 0) 
				{
					isInstallShortcut = true;
				}
				c.close();
			}

		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isInstallShortcut;
	}
    
    public static int getDeviceConnectedInternetStatus()
    {
    	return getNetWorkState(ApplicationContext.getEntryActivity());
    }

	private static int getNetWorkState(Context aContext) {
		// Wi-Fi is checked first, so with both networks connected the result is 1. Mobile is
		// checked only when Wi-Fi is not CONNECTED, and a null context returns 0.
		int netType = NetWorkStatus.NotReachable;
		if (aContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) aContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null
					&& mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				netType = NetWorkStatus.ReachableViaWiFi;
			} else {
				NetworkInfo mMobileNetworkInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mMobileNetworkInfo != null
						&& mMobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
					netType = NetWorkStatus.ReachableViaWWAN;
				}
			}
		}
		return netType;
	}

	/**
	 * Devactivity is set by init and used to launch the external app; Devcontext is set only by
	 * registerContext.
	 */
	public static Activity Devactivity = null;
	public static Context Devcontext = null;

	private static boolean isBatteryCharging = false;
	private static int batteryLevel = 0;

	/**
	 * Stores the activity and starts battery tracking. The receiver is registered at most once
	 * until unregisterReceiver clears it.
	 */
	public static void init(Activity activity) {
		Devactivity = activity;
		register(activity);
	}

	private static void register(Activity activity) {
		if (activity != null && receiver == null) {
			receiver = new BatteryBroadcastReceiver();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// battery state at once as well as later changes.
			activity.registerReceiver(receiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}
	}

	private static class BatteryBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// The level is stored raw and not divided by EXTRA_SCALE, so it is a percentage
				// only when the scale is 100.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

				boolean charging = false;
				// Statuses not listed, such as FULL or UNKNOWN, leave charging false.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					charging = true;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					charging = false;
					break;
				}
				batteryLevel = level;
				isBatteryCharging = charging;
			}
		}
	}

	private static BatteryBroadcastReceiver receiver;

	public static int getBatteryLevel() {
		return batteryLevel;
	}

	public static boolean isBatteryCharging() {
		return isBatteryCharging;
	}

	/**
	 * Needs the same activity used at registration. Clearing receiver lets a later init register
	 * again.
	 */
	public static void unregisterReceiver(Activity activity) {
		if (activity != null && receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public static void restart() {
		ApplicationContext.restart();
	}
	
	@SuppressLint("NewApi")
	public static String getClipboard()
	{
		String ret = "";
		// API 12 and above use the ClipData manager; API 11 and below use the older text-only
		// manager.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
		{
			@SuppressWarnings("deprecation")
			ClipboardManager clipBoard = (ClipboardManager) ApplicationContext.getEntryActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipBoard.getPrimaryClip();
			if(clipData != null && clipData.getItemCount() > 0)
			{
				// Only the first clip item is read. An empty clip, or an item without text,
				// returns an empty string.
				ClipData.Item item = clipData.getItemAt(0);
				// non-text clips carry no text
				if(item != null && item.getText() != null)
					ret = item.getText().toString();
			}
		}
		else
		{
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) ApplicationContext.getEntryActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipBoard.getText() != null)
				ret = clipBoard.getText().toString();
		}
		return ret;
	}
	
	@SuppressLint("NewApi")
	public static void setClipboard(String msg)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
		{
			@SuppressWarnings("deprecation")
			ClipboardManager clipBoard = (ClipboardManager) ApplicationContext.getEntryActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip has a null label, and msg replaces the current primary clip as plain text.
			ClipData clipData = ClipData.newPlainText(null, msg);
			clipBoard.setPrimaryClip(clipData);
		}
		else
		{
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) ApplicationContext.getEntryActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipBoard.setText(msg);
		}
	}
	
	public static void updateAppFromURL(String msg)
	{
		// Passes the URI to whatever app handles ACTION_VIEW; with no handler, startActivity
		// throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
		ApplicationContext.getEntryActivity().startActivity(browserIntent);
	}
	
	public static void setBillingBundleId(String appId){
		Fiap.getInstance().setBillingBundleId(appId);
    }
	
	public static void purchase(String productId,String rmb,int playerid)
	{
		Log.e("LayaBox", "purchase gets called");
		// rmb is parsed as a float, so a non-numeric string throws NumberFormatException before
		// the payment call.
		Fiap.getInstance().createPay(productId, Float.parseFloat(rmb), playerid);
	}
	
	public static void registerContext(Context context)
	{
		Devcontext = context;
	}
	
	public static void openWeChat()
	{
		Intent intent = new Intent();
		// Launches a fixed external app by explicit component. It needs init to have set
		// Devactivity and throws ActivityNotFoundException when that app is missing.
		ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setComponent(cmp);
		Devactivity.startActivityForResult(intent, 0);
	}
	
	@SuppressLint("NewApi")
	public static void enableFullScreenMode(View view){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			// Hides the status and navigation bars. Sticky immersive mode lets a swipe show them
			// briefly, and the LAYOUT flags lay content out as if the bars were absent.
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	/**
	 * Fetched when the class loads; shake asks it to vibrate for 500 ms.
	 */
	private static Vibrator vibrator = (Vibrator)ApplicationContext.getEntryActivity().getSystemService(Context.VIBRATOR_SERVICE);
	
	public static void shake()
	{
		Log.d("Device", "shake");
		if (vibrator != null){
			vibrator.vibrate(500);
		}
	}
	
	static private LocationManager locationManager = (LocationManager)ApplicationContext.getEntryActivity().getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Asks for fine accuracy, allows cost, and sets no altitude, bearing or power limits;
	 * getBestProvider picks the best enabled match.
	 */
	static private Criteria criteria = new Criteria();
	
	static 
	{
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT); 
	}
	/**
	 * getLocation sets this and the listener calls it once; a later getLocation replaces it.
	 */
	private static KodFunction<String> callback_location = null;
	
	private static LocationListener locationListener = new LocationListener() 
    {  
            public void onLocationChanged(Location location) 
            {  
            	Log.d("Device", "onLocationChanged:" + String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()));
            	// Sends "longitude,latitude", for example "116.4,39.9", then removes the listener
            	// so each request delivers only its first fix.
            	callback_location.apply(String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()));
            	locationManager.removeUpdates(locationListener);
            }  
            public void onProviderDisabled(String provider) {}
            public void onProviderEnabled(String provider) {}
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {}
    };

	/** Reports the next fix to JS under the name "getLocation". */
	public static void getLocation() {
		callback_location = new KodFunction<String>() {
			public void apply(String value) {
				ExportJavaFunction.CallBackToJS(Device.class, "getLocation", value);
			}
		};
		// Zero minimum time and distance ask for a fix as soon as possible. When no enabled
		// provider matches, the provider is null and requestLocationUpdates throws
		// IllegalArgumentException.
		locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, true), 0, 0, locationListener);
	}

	static DNSAnalysisDomain dns;

	public static void DNSAnalysisDomain(String url) throws JSONException 
	{
		// Each call starts a new lookup, replaces the field, and blocks in getDNS until the lookup
		// finishes.
		dns = new DNSAnalysisDomain(url);
		String[] addresses = dns.getDNS();
		JSONObject datas = new JSONObject();
		// State 1 is sent in every case. A failed lookup shows only as an empty list, e.g.
		// {"state":1,"mes":"get IP success","datas":[]}.
		datas.put("state", 1);
		datas.put("mes", "get IP success");
		JSONArray jarry = new JSONArray();

		for (int i = 0; i < addresses.length; i++) 
			jarry.put(addresses[i]);
		datas.put("datas", jarry);
		ExportJavaFunction.CallBackToJS(Device.class,
				"DNSAnalysisDomain", datas.toString());
	}
}
