/*
 * Process-wide wrapper around the default SharedPreferences. A lazily created singleton holds one
 * preferences object and one editor, and initSharedPreferences must set them before setters or
 * getters have any effect. Until then, setters silently do nothing and getters return sentinel
 * defaults. It also stores the GCM registration ID and the last recorded client version, and
 * defines keys other classes use for member and ad settings.
 */
package com.callevex.piano.delight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.callevex.piano.delight.util.Logger;

public class MTTPreference {

	private static MTTPreference		sInstance				= null;

	private SharedPreferences			mPreferences			= null;
	private SharedPreferences.Editor	mEditor					= null;



	private MTTPreference() {
	}

	/**
	 * Being synchronized means two threads calling at once cannot create two instances.
	 */
	public static synchronized MTTPreference getInstance() {
		if (sInstance == null)
			sInstance = new MTTPreference();

		return sInstance;
	}

	public void initSharedPreferences(Context context) {
		Logger.debug("initSharedPreferences");

		// mPreferences 에서 getString, setString 을 사용한다.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is kept and reused; each setter commits right after its put, and commit
		// writes synchronously before returning.
		mEditor = mPreferences.edit();
	}

	public void setString(String key, String value) {
		if (mEditor != null) {
			mEditor.putString(key, value);
			mEditor.commit();
		}
	}

	public String getString(String key) {
		String ret = "";

		if (mPreferences != null)
			ret = mPreferences.getString(key, "");

		return ret;
	}

	public void setInt(String key, int value) {
		if (mEditor != null) {
			mEditor.putInt(key, value);
			mEditor.commit();
		}
	}

	public int getInt(String key) {
		// Integer.MIN_VALUE marks both an unset key and an uninitialized wrapper, so a stored
		// MIN_VALUE cannot be told apart from "absent".
		int ret = Integer.MIN_VALUE;

		if (mPreferences != null)
			ret = mPreferences.getInt(key, Integer.MIN_VALUE);

		return ret;
	}

	public void setBoolean(String key, boolean value) {
		if (mEditor != null) {
			mEditor.putBoolean(key, value);
			mEditor.commit();
		}
	}

	public boolean getBoolean(String key) {
		boolean ret = false;

		if (mPreferences != null)
			ret = mPreferences.getBoolean(key, false);

		return ret;
	}

	public void setPreferenceLong(String key, long value) {
		if (mEditor != null) {
			mEditor.putLong(key, value);
			mEditor.commit();
		}
	}

	public long getPreferenceLong(String key) {
		// Long.MIN_VALUE is the "absent" sentinel; MiniPiano2Activity compares against it to
		// decide whether a member already exists.
		long ret = Long.MIN_VALUE;

		if (mPreferences != null)
			ret = mPreferences.getLong(key, Long.MIN_VALUE);

		return ret;
	}

	private final String PROPERTY_GCM_REG_ID = "PROPERTY_GCM_REG_ID";
	private final String PROPERTY_CLIENT_VERSION = "PROPERTY_CLIENT_VERSION";

	/**
	 * Gets the current registration ID for application on GCM service.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		// Unlike the other getters, this one initializes lazily from the given context, so it
		// works before initSharedPreferences has run.
		if(mPreferences == null) {
			initSharedPreferences(context);
		}
		
		String registrationId = mPreferences.getString(PROPERTY_GCM_REG_ID, "");

		if (TextUtils.isEmpty(registrationId)) {
			Logger.debug("[GCM] RID NOT FOUND");
			registrationId = "";
		} else {
			Logger.debug("[GCM] RID = " + registrationId);
		}
		return registrationId;
	}

	public void setRegistrationId(String regId) {
		if (mEditor != null) {
			mEditor.putString(PROPERTY_GCM_REG_ID, regId);
			mEditor.commit();
		}
	}

	/**
	 * Returns true whenever currentVersion differs from the stored value. With nothing stored the
	 * stored value reads as 0, so any nonzero version counts as an update. mPreferences must
	 * already be set.
	 */
	public boolean isUpdateClient(int currentVersion) {
		boolean isUpdateClient = true;
		int clientVersion = mPreferences.getInt(PROPERTY_CLIENT_VERSION, 0);
		if (currentVersion == clientVersion) {
			isUpdateClient = false; // 이전과 현재 버전이 같다.
		}
		return isUpdateClient;
	}

	public void setClientVersion(int versionCode) {
		if (mEditor != null) {
			mEditor.putInt(PROPERTY_CLIENT_VERSION, versionCode);
			mEditor.commit();
		}
	}

	/**
	 * Key for the member sequence number returned by service registration, stored as a long.
	 */
	public static final String KEY_SERVICE_MEMBER			= "KEY_SERVICE_MEMBER";

	// adam
	public static final String IS_GRID_VIEW = "IS_GRID_VIEW";
	public static final String KEY_ADAM = "KEY_ADAM";
	public static final String KEY_ADMOB = "KEY_ADMOB";
	public static final String KEY_ADAM_INTERSTITIAL = "KEY_ADAM_INTERSTITIAL";
}
