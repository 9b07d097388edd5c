/*
 * Logging entry points with empty bodies, so every call returns without writing anything.
 */
package com.callevex.piano.delight.util;

import java.util.Map;

public class Logger {
	private static final String LOGGER_TAG = "MTT";
	
	public static void debug(String debugText){
	}
	
	public static void showLogCat(String msg) {
    }
	
	public static void debugMap(String debugTag, Map<String, String> maps){
	}
}
