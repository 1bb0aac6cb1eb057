/*
 * Produces a persistent device identifier. It first reads an ID saved in a cache file in internal
 * memory or on the SD card. If none is found, it builds one from device data and writes it to both
 * places, with file paths and I/O handled by FileUtil. Saving skips any location whose file
 * already exists, so a saved copy is not overwritten.
 */
package com.JalreVex.Android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class DeviceID
{

	public static String getDeviceId(Context context)
	{
		//首先从缓存文件中获取，如果没有，就用其他方式生成
		String id = getDeviceIdFromFile();
		//取不到device id
		if(TextUtils.isEmpty(id))
		{
			//从当前设备信息中生成
			id = getDeviceIdFromDeviceInfo(context);
			//保存到文件
			saveDeviceIdToFile(context,id);
		}
		return id;
	}

	/**
	 * 通过文件读取device Id
	 */
	private static String getDeviceIdFromFile()
	{
		String deviceId ="";
		try
		{
			File memoryFile =new File(FileUtil.DIR.CACHE_PATH_MEMORY_DIR_DEVICEID);
			File sdcardFile = new File(FileUtil.DIR.CACHE_PATH_SDCARD_DIR_DEVICEID);
			// The internal copy wins; the SD card copy is read only when no internal file exists.
			// Any exception leaves the ID empty, which triggers regeneration.
			if(memoryFile.exists())
			{
				deviceId =FileUtil.readFile(FileUtil.DIR.CACHE_PATH_MEMORY_DIR_DEVICEID);		
			}
			else if(sdcardFile.exists())
			{
				deviceId =FileUtil.readFile(FileUtil.DIR.CACHE_PATH_SDCARD_DIR_DEVICEID);
			}
		}
		catch(Exception e)
		{
			KodLog.getInstance().e(e.toString());
		}
		return deviceId;
	}

	/**
	 * 获取设备信息生成唯一Device Id
	 */
	private static String getDeviceIdFromDeviceInfo(Context context)
	{
		// Joins the parts as MAC, then "2"+IMEI, then "2"+Android ID, skipping empty ones. For
		// example, MAC "aa:bb" and Android ID "xyz" with no IMEI give "aa:bb2xyz".
		StringBuilder sb = new StringBuilder();
		String tmpStr = "";
		try
		{

			//wifimac
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			tmpStr = info.getMacAddress();
			if (!TextUtils.isEmpty(tmpStr))
			{
				sb.append(tmpStr);
			}
			
			//imei
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			try
			{
				// Without phone permission this throws SecurityException. That is treated as no
				// IMEI, so the rest of the build continues.
				tmpStr = tm.getDeviceId();
			}
			catch (SecurityException e)
			{
				tmpStr = "";
			}
			if (!TextUtils.isEmpty(tmpStr))
			{
				sb.append(2).append(tmpStr);
			}

			//AndroidID
			tmpStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(tmpStr))
			{
				sb.append(2).append(tmpStr);
			}
			
			// The random UUID is used only when every source was empty, so such an ID stays the
			// same only through the saved files.
			UUID uuid = UUID.randomUUID();
			
			//uuid
			if (TextUtils.isEmpty(sb.toString()))
			{
				sb.append(uuid.toString());
			}

		}
		catch (Exception e)
		{
			// An exception here keeps the parts already appended, which may be none. The UUID
			// fallback is then skipped.
			KodLog.getInstance().e(e.toString());
		}
		return sb.toString();
	}

	/**
	 * 保存Device Id到文件
	 */
	private static void saveDeviceIdToFile(Context context,String id)
	{
		// Creates both directories if they are missing before any file is written.
		if (!FileUtil.isExistDir(FileUtil.DIR.CACHE_PATH_MEMORY_DIR))
		{
			FileUtil.createMemoryDir(FileUtil.DIR.CACHE_PATH_MEMORY_DIR);
		}
		if (!FileUtil.isExistDir(FileUtil.DIR.CACHE_PATH_SDCARD_DIR))
		{
			FileUtil.createSDCardDir(FileUtil.DIR.CACHE_PATH_SDCARD_DIR);
		}

		File memoryFile = new File(FileUtil.DIR.CACHE_PATH_MEMORY_DIR_DEVICEID);
		File sdcardFile = new File(FileUtil.DIR.CACHE_PATH_SDCARD_DIR_DEVICEID);
		//文件不存在时才写入
		if(!memoryFile.exists())
		{
			try
			{
				// A createNewFile failure is only logged, and the write is still attempted.
				memoryFile.createNewFile();
			}
			catch (IOException e)
			{
				KodLog.getInstance().e(e.toString());
			}
			FileUtil.writeSingleLine(memoryFile,id);
		}
		if(!sdcardFile.exists())
		{
			try
			{
				sdcardFile.createNewFile();
			}
			catch (IOException e)
			{
				KodLog.getInstance().e(e.toString());
			}
			FileUtil.writeSingleLine(sdcardFile,id);
		}
	}

}
