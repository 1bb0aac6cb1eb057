/*
 * Wraps one private SharedPreferences file named CacheStorage with a single shared editor. init
 * must run after ApplicationContext.initialize and before getValue, saveValue or clear, because
 * those use the static fields without checks.
 */
package com.JalreVex.Android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CacheStorage
{
	private static SharedPreferences m_sharedPref = null;
	private static SharedPreferences.Editor m_editor = null;
	
	/**
	 * init cache storage
	 */
	public static boolean init()
	{
		m_sharedPref = ApplicationContext.getEntryActivity().getSharedPreferences("CacheStorage", Context.MODE_PRIVATE);
		m_editor = m_sharedPref.edit();
		return true;
	}
	
	public static String getValue(String key)
	{
	    Log.i("CacheStorage", "get value");
	    
	    //data not found, return default "{}"
		return m_sharedPref.getString(key, "{}");
	}
	
	public static void saveValue(String key, String data)
	{
	    Log.i("CacheStorage", "save value");
		m_editor.putString(key, data);
		// commit writes synchronously, so the value is stored by the time saveValue returns.
		m_editor.commit();
	}
	
	public static void clear(String key)
	{
		m_editor.remove(key);
		m_editor.commit();
	}
}
