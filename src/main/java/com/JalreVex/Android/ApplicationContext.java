/*
 * Holds the entry activity as process-wide static state that other helpers read. initialize must
 * run before getEntryActivity, restart or any caller that uses the result, since restart
 * dereferences it without a check. getManifestMeta is separate and reads application meta-data
 * through the caller's own context.
 */
package com.JalreVex.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/** 活动程序的上下文，保存一些全局常量和信息 */
public class ApplicationContext
{
	public static void initialize(Activity activity)
	{
		// Overwrites any earlier value, so the last activity passed in wins.
		entryActivity = activity;
	}
	
	public static Activity getEntryActivity()
	{
		return entryActivity;
	}
	
	/** 重启软件 */
	public static void restart() {
        Intent i = new Intent(entryActivity, entryActivity.getClass());
        // CLEAR_TOP drops activities above an existing instance and NEW_TASK lets the launch start
        // a task. The relaunch is queued before the process exits.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        entryActivity.startActivity(i);
        // Ends the process right after queueing the relaunch, so code after a restart call never
        // runs.
        System.exit(0);
    }
	
    /**
     * 获取AndroidManifest.xml中的meta_data标签，如果未找到则返回null
     */
    public static String getManifestMeta(Context context, String key)
    {
        String value = null;
        ApplicationInfo info;
        try
        {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so it is checked first.
            // toString turns numeric or boolean values into text.
            Object obj = info.metaData == null ? null : info.metaData.get(key);
            if(obj == null)
            {
                Log.d("JALREVEX", "not found meta key = " + key);
            }
            else
            {
                value = obj.toString();
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.d("JALREVEX", "NameNotFoundException : not found meta key = " + key);
        }
        return value;
    }
	
	/** 入口activity */
	private static Activity entryActivity;
}
