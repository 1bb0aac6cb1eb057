/*
 * Reports free space in KB for external storage and for the data partition by reading StatFs block
 * counts. It uses the long getters on API 18 and above and the int getters below that. Each call
 * also logs block size, total size and free size through KodLog. External storage that is not
 * mounted read-write yields 0.
 */
package com.JalreVex.Android;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 设备剩余空间工具类
 */
@SuppressLint("NewApi")
public class DeviceAvailableSizeUtils {

	/**
	 * 获取sd卡剩余空间(kb)
	 */
	public static long getSDCardAvailableSize(){
		long size = 0;
		//是否有外部存储，有则获取可用大小
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			//取得sdcard文件路径  
			File sdcardDir = Environment.getExternalStorageDirectory();  
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = 0;
			long blockCount = 0;
			long availCount = 0;
			
			// The int getters are widened to long before the multiplication, so the byte product
			// does not overflow int.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				blockSize = sf.getBlockSizeLong();
				blockCount = sf.getBlockCountLong();
				availCount = sf.getAvailableBlocksLong();
			}
			else
			{
				blockSize = sf.getBlockSize();
				blockCount = sf.getBlockCount();
				availCount = sf.getAvailableBlocks();
			}
			KodLog.getInstance().i(
					String.format("sdcard block size:%s,block count:%s,total size:%s kb", blockSize, blockCount, (blockSize * blockCount) / 1024));
			KodLog.getInstance().i(
					String.format("sdcard available block count:%s,available size:%s kb", availCount, (availCount * blockSize) / 1024));
			// Available blocks times block size, then divided by 1024 with truncation: 1000 blocks
			// of 4096 bytes give 4,096,000 bytes, or 4000 KB.
			size = (availCount * blockSize) / 1024;  
		}
		return size;
	}

	/**
	 * 获取internal 剩余空间(kb)
	 */
	public static long getInternalStoreAvailableSize(){
		File root = Environment.getDataDirectory(); 
		StatFs sf = new StatFs(root.getPath());
		long blockSize = 0;
		long blockCount = 0;
		long availCount = 0;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = sf.getBlockSizeLong();
			blockCount = sf.getBlockCountLong();
			availCount = sf.getAvailableBlocksLong();
		}
		else
		{
			blockSize = sf.getBlockSize();
			blockCount = sf.getBlockCount();
			availCount = sf.getAvailableBlocks();
		}
		KodLog.getInstance().i(
				String.format("internal store block size:%s,block count:%s,total size:%s kb", blockSize, blockCount,
						(blockSize * blockCount) / 1024));
		KodLog.getInstance().i(
				String.format("internal store available block count:%s,available size:%s kb", availCount,(availCount * blockSize) / 1024));

		// Uses the same formula on the data directory; unlike the SD card method, it has no mount
		// check.
		return (availCount * blockSize) / 1024;
	}
}
