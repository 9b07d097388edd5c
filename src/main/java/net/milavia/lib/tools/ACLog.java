/*
 * Wraps android.util.Log so every message goes under Const.TAG, prefixed with the calling thread's
 * id; for example, "text" logged on thread 1 appears as "[Thread 1] : text". Each method first
 * checks Const.isLogging, which is false as declared, so every call returns without logging until
 * that flag is changed. The methods map one-to-one to the Log levels i, d, e, v and w, and the
 * two-argument e also passes the Throwable so its stack trace is logged.
 */
package net.milavia.lib.tools;

import android.util.Log;

import net.milavia.lib.data.Const;

public class ACLog {
	public static void i(String logMessage) {
		if(Const.isLogging == true) {
            Log.i(Const.TAG, "[Thread " + Thread.currentThread().getId() + "] : " + logMessage);
        }  
	}
	
	public static void d(String logMessage) {
		if(Const.isLogging == true) {
            Log.d(Const.TAG, "[Thread " + Thread.currentThread().getId() + "] : " + logMessage);
        }  
	}
	
	public static void e(String logMessage) {
		if(Const.isLogging == true) {
            Log.e(Const.TAG, "[Thread " + Thread.currentThread().getId() + "] : " + logMessage);
        }  
	}
	public static void e(String logMessage, Throwable tr) {
		if(Const.isLogging == true) {
            Log.e(Const.TAG, "[Thread " + Thread.currentThread().getId() + "] : " + logMessage, tr);
        }  
	}
	public static void v(String logMessage) {
		if(Const.isLogging == true) {
            Log.v(Const.TAG, "[Thread " + Thread.currentThread().getId() + "] : " + logMessage);
        }  
	}
	public static void w(String logMessage) {
		if(Const.isLogging == true) {
            Log.w(Const.TAG, "[Thread " + Thread.currentThread().getId() + "] : " + logMessage);
        }  
	}
}
