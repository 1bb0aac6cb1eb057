/*
 * Singleton wrapper over android.util.Log that writes everything under one tag. Each message is
 * prefixed with [KodLog] and the caller's thread id, source file and line. The level methods
 * ignore null, and they catch and print any exception raised while building or writing the
 * message.
 */
package com.JalreVex.Android;

import android.util.Log;

public class KodLog {

	private static KodLog log = null;
	private static String TAG = "com.JalreVex.KodLog";
	private static String INFOTAG = "[KodLog]";

	public static KodLog getInstance() {
		if (log == null) {
			log = new KodLog();
		}
		return log;
	}

	private String getFunName() {
		String s = null;
		StackTraceElement[] stes = Thread.currentThread().getStackTrace();
		if (stes != null) {
			for (StackTraceElement ste : stes) {
				if (ste.isNativeMethod()) {
					continue;
				}
				if (ste.getClassName().equals(Thread.class.getName())) {
					continue;
				}
				if (ste.getClassName().equals(super.getClass().getName())) {
					continue;
				}
				s = "[" + Thread.currentThread().getId() + ":"
						+ ste.getFileName() + ":" + ste.getLineNumber() + "]";
				break;
			}
		}
		return s;
	}

	public synchronized void d(Object o) {
		if (null != o) {
			try {
				String infoLog = getFunName() + ":" + o.toString();
				Log.d(TAG, INFOTAG+infoLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void e(Exception e) {
		try {
			Log.e(TAG, INFOTAG, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void e(Object o) {
		if (null != o) {
			try {
				String infoLog = getFunName() + ":" + o.toString();
				Log.e(TAG, INFOTAG + infoLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void i(Object o) {
		if (null != o) {
			try {
				String infoLog = getFunName() + ":" + o.toString();
				Log.i(TAG, INFOTAG + infoLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void v(Object o) {
		if (null != o) {
			try {
				String infoLog = getFunName() + ":" + o.toString();
				Log.v(TAG, INFOTAG + infoLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void w(Object o) {
		if (null != o) {
			try {
				String infoLog = getFunName() + ":" + o.toString();
				Log.w(TAG, INFOTAG + infoLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
