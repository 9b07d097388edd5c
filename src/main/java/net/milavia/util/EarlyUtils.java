package net.milavia.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class EarlyUtils {
	/** T store's client app. */
	private static final String TSTORE_PACKAGE = "com.skt.skaf.A000Z00040";

	/**
	 * Any exception, including a missing package, counts as not installed.
	 */
	public static boolean isInstalledTsore(Context context) {
		try {
			context.getPackageManager().getPackageInfo(TSTORE_PACKAGE, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The line-1 number, or null when there is none or it may not be read. */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// An empty number is answered as null too, so callers need to test only for null.
			return TextUtils.isEmpty(number) ? null : number;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The text of the first <tag>...</tag> in text, "" when absent. */
	public static String getTagText(String tag, String text) {
		String open = "<" + tag + ">";
		int start = text.indexOf(open);
		if (start < 0)
			return "";
		start += open.length();
		int end = text.indexOf("</" + tag + ">", start);
		if (end < 0)
			return "";
		// Example: tag "a" in "x<a>hi</a>" gives start 4, end 6 and "hi". An empty element also
		// gives "".
		return text.substring(start, end);
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
