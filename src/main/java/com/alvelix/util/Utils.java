/*
 * Stateless static helpers for query strings, package names and store links, date formatting,
 * input checks and the mail intent. The only shared data are the two precompiled patterns.
 */
package com.alvelix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern PACKAGE_ID = Pattern.compile("[?&]id=([^&#]+)");
	// Vietnamese mobile numbers: 0, 84 or +84, then 9 digits starting 3, 5, 7, 8 or 9, or the
	// older 10 digits starting 12, 16, 18 or 19.
	private static final Pattern VN_MOBILE = Pattern.compile("^(\\+?84|0)([35789]\\d{8}|1[2689]\\d{8})$");

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits "a=1&b=2" into a map with URL-decoded keys and values.
	 */
	public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
		// Keeps the pairs in query order; a repeated key keeps its last value, and a pair with no
		// '=' maps to "".
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			int pos = pair.indexOf('=');
			String key = pos < 0 ? pair : pair.substring(0, pos);
			String value = pos < 0 ? "" : pair.substring(pos + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	public static String capitalize(String s) {
		if (isEmpty(s))
			return s;
		// Only the first character changes: "hello world" gives "Hello world".
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * The id parameter of a store link ("market://details?id=com.x"), or the link itself when it
	 * is a bare package name.
	 */
	public static String getPackageName(String link) {
		Matcher m = PACKAGE_ID.matcher(link);
		// When the link has no id parameter, it comes back unchanged.
		return m.find() ? m.group(1) : link;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean launchAppInstalled(Context context, String packageName) {
		// Null when the package is not installed or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			return false;
		context.startActivity(intent);
		return true;
	}

	/**
	 * Opens the app's Google Play page, in the store app if there is one, else in the browser.
	 */
	public static boolean openGooglePlay(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			// Reached when no app handles market: links; the same page opens as a web URL.
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Formats a server time given in seconds.
	 */
	public static String dateFormat(long seconds, String pattern) {
		return dateFormat(getDateFromTs(seconds), pattern);
	}

	public static String dateFormat(Date date, String pattern) {
		// The pattern uses US month and day names and the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static Date getDateFromTs(long ts) {
		// Seconds become milliseconds: 60 gives 60000 ms after the epoch. The 1000L keeps the
		// product in long arithmetic.
		return new Date(ts * 1000L);
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isMobileNumber(String number) {
		// "0912345678" matches (0 plus 9 digits starting 9), as does "+84912345678"; spaces or
		// dashes make it fail.
		return number != null && VN_MOBILE.matcher(number).matches();
	}

	public static String[] toArrayString(Object[] objects) {
		String[] strings = new String[objects.length];
		for (int i = 0; i < objects.length; i++)
			strings[i] = String.valueOf(objects[i]);
		return strings;
	}

	/**
	 * Hands one e-mail to all recipients over to the user's mail app.
	 */
	public static boolean SendEmail(Context context, ArrayList<String> to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			// The chooser is titled with the subject; false means no app can send mail.
			context.startActivity(Intent.createChooser(intent, subject));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
