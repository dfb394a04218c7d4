/*
 * Wraps android.util.Log so that each level can be switched off by a static flag, and adds a
 * separate logger that writes lines to a file on external storage. Verbose and debug start off and
 * are public, so other code can turn them on at run time; info, warning and error are private and
 * set to true, so those levels always reach Log.
 */
package com.alvelix;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MLog {
	/**
	 * Public, so a caller can set them to true, for example in a debug build, to let v() and d()
	 * through.
	 */
	public static boolean verboseLog = false;
	public static boolean debugLog = false;
	
	private static boolean infoLog = true;
	private static boolean warningLog = true;
	private static boolean errorLog = true;
	
	public static String DEBUG = "D";
	public static String ERROR = "E";
	public static String WARNING = "W";
	
	public static void v(String tag, String msg) {
		if (verboseLog) {
			Log.v(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if (debugLog) {
			Log.d(tag, msg);
		}
	}
	public static void d(String tag, String msg, Throwable t) {
		if (debugLog) {
			Log.d(tag, msg, t);
		}
	}
	public static void i(String tag, String msg) {
		if (infoLog) {
			Log.i(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
		if (warningLog) {
			Log.w(tag, msg);
		}
	}
	public static void e(String tag, String msg) {
		if (errorLog) {
			Log.e(tag, msg);
		}
	}
	// Appends a line to debug.log in the public Downloads directory
	public static void log(String type, String tag, String msg) {
		// The line is written as type, timestamp and msg separated by tabs, for example
		// "E\t2000-01-01 12:00:00\tmsg", ending with CRLF; any IOException is printed and not
		// passed to the caller.
		try {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File logFile = new File(path, "debug.log");
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = dateFormat.format(new Date());
			
			// Opened in append mode so earlier lines in the file are kept, and closed in the
			// finally block even when a write fails.
			FileWriter fw = new FileWriter(logFile, true);
				
			try {
				fw.write(String.format("%s\t%s\t%s", type, date, msg));
				fw.write("\r\n");
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void e(String tag, String msg, Throwable t) {
		if (errorLog) {
			Log.e(tag, msg, t);
		}
	}
}
