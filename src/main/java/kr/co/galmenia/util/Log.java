/*
 * Wraps android.util.Log so that every call is dropped unless the static DEBUG flag is true. The
 * line* variants print the message between two separator rows, using the same gated methods.
 */
package kr.co.galmenia.util;

public class Log {
	
	/**
	 * This flag is shared by all callers and is false by default, so logging stays off until code
	 * sets it to true at run time.
	 */
	public static boolean DEBUG = false;
	
	public static void d(String tag, String msg) {
		if (DEBUG)
			android.util.Log.d(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		if (DEBUG)
			android.util.Log.i(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if (DEBUG)
			android.util.Log.w(tag, msg);
	}
	
	public static void e(String tag, String msg) {
		if (DEBUG)
			android.util.Log.e(tag, msg);
	}
	
	/*
	 * Debugging
	 */
	
	public static void lineE(String tag, String msg) {
		e(tag, "==========================================");
		e(tag, msg);
		e(tag, "==========================================");
	}
	
	public static void lineD(String tag, String msg) {
		d(tag, "==========================================");
		d(tag, msg);
		d(tag, "==========================================");
	}
	
	public static void lineI(String tag, String msg) {
		i(tag, "==========================================");
		i(tag, msg);
		i(tag, "==========================================");
	}
	
	public static void lineW(String tag, String msg) {
		w(tag, "==========================================");
		w(tag, msg);
		w(tag, "==========================================");
	}
}
