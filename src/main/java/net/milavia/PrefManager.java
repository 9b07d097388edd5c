package net.milavia;

import android.content.Context;

import net.milavia.lib.data.Const;

/** Reads and writes the library's own settings (Const.SETTING_NAME). */
public class PrefManager {
	/**
	 * Answers defValue when the key is not stored.
	 */
	public static String getStrValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(Const.SETTING_NAME, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	public static void setStrValue(Context context, String key, String value) {
		// commit() writes before it returns. Its result is not checked.
		context.getSharedPreferences(Const.SETTING_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}
}
