/*
 * Passes tagged messages to android.util.Log at error, info or debug level only while PwtConfig
 * reports engineering mode; otherwise they are dropped.
 */
package nds.boca.util;

import android.util.Log;

import app.boca.PwtConfig;

public class Logger {
	
	public static void error(String tag, String msg) {
		if (PwtConfig.getEngineeringMode()) Log.e(tag, msg);
	}
	
	public static void info(String tag, String msg) {
		if (PwtConfig.getEngineeringMode()) Log.i(tag, msg);
	}
	
	public static void debug(String tag, String msg) {
		if (PwtConfig.getEngineeringMode()) Log.d(tag, msg);
	}
}
