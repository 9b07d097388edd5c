package com.callevex.piano.delight;

import com.mtt.libs.svcmgr.data.AdData;
import com.mtt.libs.svcmgr.data.ServiceAdData;

import java.util.ArrayList;

/** The service info MiniPiano2Activity last received. */
public class ServiceManagerData {
	/**
	 * Every field is static, so one set of values serves the whole process. Each stays null until
	 * assigned.
	 */
	public static String seq;
	public static String name;
	public static String packageName;
	public static String adUsable;
	public static String relateSvcAdUsable;
	public static ArrayList<AdData> ads;
	public static ArrayList<ServiceAdData> relateSvcAds;
}
