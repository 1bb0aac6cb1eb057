/*
 * Static helpers for the KodCache folders, one in internal storage and one on external storage,
 * plus reading a whole file as UTF-8 text and replacing a file's content with a single string.
 */
package com.JalreVex.Android;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** 缓存目录：内部存储与SD卡各一份 */
	public static class DIR {
		/**
		 * These paths are fixed when DIR is first used, so ApplicationContext must already hold
		 * the entry activity at that point.
		 */
		public static final String CACHE_PATH_MEMORY_DIR = ApplicationContext.getEntryActivity().getFilesDir().getAbsolutePath() + "/KodCache";
		public static final String CACHE_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KodCache";
		public static final String CACHE_PATH_MEMORY_DIR_DEVICEID = CACHE_PATH_MEMORY_DIR + "/deviceid";
		public static final String CACHE_PATH_SDCARD_DIR_DEVICEID = CACHE_PATH_SDCARD_DIR + "/deviceid";
	}

	public static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding waits until every byte is read, so a UTF-8 character split across two
			// 1024-byte reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static boolean isExistDir(String path) {
		return new File(path).isDirectory();
	}

	public static boolean createMemoryDir(String path) {
		// mkdirs also answers false when the folder already exists.
		return new File(path).mkdirs();
	}

	public static boolean createSDCardDir(String path) {
		return new File(path).mkdirs();
	}

	public static void writeSingleLine(File file, String line) {
		try {
			// Replaces any old content and adds no line break; I/O errors are logged rather than
			// thrown.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(line.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			KodLog.getInstance().e(e.toString());
		}
	}
}
