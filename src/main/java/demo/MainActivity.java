/*
 * Brings every module up when the launcher activity is created, and has Device unregister its
 * receiver when the activity is destroyed.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;

import com.JalreVex.Android.ApplicationContext;
import com.JalreVex.Android.CacheStorage;
import com.JalreVex.Android.Device;
import com.JalreVex.Android.KodConfig;
import com.syvalin.kod.wxapi.WXEntryActivity;

/** 启动activity，初始化各个模块 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: FileUtil.DIR builds its paths from the entry activity recorded here.
		ApplicationContext.initialize(this);
		KodConfig.loadConfig();
		CacheStorage.init();
		Device.init(this);
		WXEntryActivity.initialize(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		Device.unregisterReceiver(this);
		super.onDestroy();
	}
}
