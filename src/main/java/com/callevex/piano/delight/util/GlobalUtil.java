/*
 * Holds shared constants, mutable app-wide flags and stateless helpers. The helpers convert note
 * names to key indexes, adjust notes, format dates and sizes, look up albums in parallel arrays,
 * read the locale country, download images and launch other apps. playType and displayType are
 * static state that any class can read and change. SongXmlParser's parseDataXml compares its
 * displayType argument against songType and recordType. getIconImage blocks on the network and is
 * called from ImageThumbTask's background thread.
 */
package com.callevex.piano.delight.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalUtil {

	public static final int PLAY_NORMAL = 0; 	/* 보통 모드 */
	public static final int PLAY_EASY = 1; 		/* 쉬운 모드 */
	public static final int RESULT_REPLAY = 0; 	/* ResultDialog 에서 결과 버튼을 눌렀을때 다시하기가 선택된 경우 */
	public static final int RESULT_LIST = 1; 	/* ResultDialog 에서 결과 버튼을 눌렀을때 곡목록이 선택된 경우 */
	public static final int RESULT_BACK = 2; 	/* ResultDialog 에서 결과 버튼을 눌렀을때 뒤로가기(Home) 버튼이 눌려진 경우 */
	public static final int songType = 0; 		/* 슬롯 타입. 음악 */
	public static final int recordType = 1; 	/* 슬롯 타입. 녹음 */
	/**
	 * Mutable global defaults, starting in easy mode with the song slot type.
	 */
	public static int playType = PLAY_EASY;
	public static int displayType = songType;
	public static final int currentSongVersion = 20;

	public static boolean touchChanged = false;
	public static boolean keyboardNeedRefresh = true;

	public final static int recentSort = 1;
	public final static int alphabatSort = 2;
	public final static int versionSort = 0;
	public final static int noSort = 3;

	public static final int purchased = 1;
	public static final int unPurchased = 0;
	
	/*============================
	 * Ad Network Type
	 *============================*/
	public static final int ADAM = 1;
	public static final int ADMOB = 2;
	public static final int INMOBI = 3;
	
	public static final String COUNTRY_CODE_KR = "kr";
	public static final String ADAM_ID="YOUR_ADAM_ID";
	public static final String ADMOB_ID="YOUR_ADMOB_ID";
	public static final String ADAM_INTERSTITIAL_ID = "YOUR_ADAM_INTERSTITIAL_ID";
	
	
	/**
	 * Maps a note string to a key index, using its first letter as the note and its last digit as
	 * the octave, with 7 keys per octave and c4 at 5. For example, "a5" gives 7*(5-4)+5+5 = 17. A
	 * three-character string with keySign 2 moves up one letter, wrapping b to c in the same
	 * octave, so "c#4" gives 6. An unlisted letter counts as index 0.
	 */
	public static int getKeyIntByStr(String keyStr, int keySign) {
		int returnIndex = 0;
		char noteKeyStr = keyStr.charAt(0);
		int octave = Integer.parseInt(keyStr.substring((keyStr.length() - 1)));
		boolean sharpType = false;

		if (keyStr.length() == 3) {
			sharpType = true;
		}

		int noteKeyIndex = 0;

		switch (noteKeyStr) {
		case 'c':
			noteKeyIndex = 0;
			break;
		case 'd':
			noteKeyIndex = 1;
			break;
		case 'e':
			noteKeyIndex = 2;
			break;
		case 'f':
			noteKeyIndex = 3;
			break;
		case 'g':
			noteKeyIndex = 4;
			break;
		case 'a':
			noteKeyIndex = 5;
			break;
		case 'b':
			noteKeyIndex = 6;
			break;
		}

		if (sharpType && keySign == 2) {
			noteKeyIndex++;
			if (noteKeyIndex > 6)
				noteKeyIndex = 0;
		}

		returnIndex = 7 * (octave - 4) + noteKeyIndex + 5;

		return returnIndex;
	}

	/**
	 * Shifts a note down by an amount picked from its last decimal digit: 0–4 unchanged, 5–6 minus
	 * 2, 7–8 minus 4, 9 minus 5. For example, 17 becomes 13 and 29 becomes 24. A negative note has
	 * a negative remainder, matches no case and returns 0.
	 */
	public static int matchMultiNote(int note) {
		int result = 0;
		int tempNote = note % 10;

		switch (tempNote) {
		case 0:
			result = note;
			break;
		case 1:
			result = note;
			break;
		case 2:
			result = note;
			break;
		case 3:
			result = note;
			break;
		case 4:
			result = note;
			break;
		case 5:
			result = note - 2;
			break;
		case 6:
			result = note - 2;
			break;
		case 7:
			result = note - 4;
			break;
		case 8:
			result = note - 4;
			break;
		case 9:
			result = note - 5;
			break;
		}

		return result;
	}

	/**
	 * Formats in the device's default time zone and locale, building a new formatter on each call.
	 */
	public static String millisToDateStr(long millis) {
		SimpleDateFormat curDateFormater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date(millis);
		return curDateFormater.format(date);
	}

	/**
	 * Takes two thirds of value, treats that as dp and converts it by the display density. With
	 * value 30 and a density of 3.0 this returns 60.
	 */
	public static float DPFromPixel(Context context, float value) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value / 3.0F * 2.0F,
				displayMetrics);
	}

	// * 명곡,동요 구입 관련
	public static final String[] albumNames = {};
	public static final float[] amounts = {};

	public static final int[] versions = {};
	public static final String[] itemIds = {

	};

	/**
	 * Returns the index of the first matching name in albumNames, not an amount, or -1 when the
	 * name is absent. With the arrays empty, every lookup gives -1.
	 */
	public static int getAlbumAmount(String albumName) {
		int amountIndex = -1;

		for (int i = 0; i < albumNames.length; i++) {
			if (albumName.equals(albumNames[i])) {
				amountIndex = i;
				break;
			}
		}

		return amountIndex;
	}

	/**
	 * itemIds is read at the same index as albumNames, so the two arrays must stay parallel. No
	 * match returns null.
	 */
	public static String getAlbumItemId(String albumName) {
		String itemId = null;

		for (int i = 0; i < albumNames.length; i++) {
			if (albumName.equals(albumNames[i])) {
				itemId = itemIds[i];
				break;
			}
		}

		return itemId;
	}

	public static String getAlbumName(String itemId) {
		String albumName = null;

		for (int i = 0; i < itemIds.length; i++) {
			if (itemId.equals(itemIds[i])) {
				albumName = albumNames[i];
				break;
			}
		}

		return albumName;
	}

	public static String getCountryCode(Context context) {
		Locale systemLocale = context.getResources().getConfiguration().locale;
		String strCountry = systemLocale.getCountry();
		Logger.debug(strCountry);
		return strCountry;
	}

	/**
	 * Any failure, including a stream BitmapFactory cannot decode, leaves null as the result.
	 */
	public static Bitmap getIconImage(URL url) {
		Bitmap bm = null;
		try {
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception e) {
		}
		return bm;
	}

	/**
	 * Launches the app if installed, else opens its store page; an app without a launcher entry
	 * has no launch intent and is not started.
	 */
	public static void openApplication(Context context, String packageName) {
		if (checkPackage(context, packageName)) {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			if (intent != null)
				context.startActivity(intent);
		} else {
			openGoogleMarket(context, packageName);
		}
	}

	/**
	 * getApplicationInfo throws when the package is not installed, and the catch turns that into
	 * false.
	 */
	public static boolean checkPackage(Context context, String packageName) {
		boolean checkResult = false;
		try {
			PackageManager mgr = context.getPackageManager();
			mgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			checkResult = true;
		} catch (Exception e) {
			checkResult = false;
		}
		return checkResult;
	}

	public static void openGoogleMarket(Context context, String packageName) {
		String url = "market://details?id=" + packageName;
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
