/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.util.Log;

public class Logger {
	static String tag = "hz.dodo";

	public static void init(Context ctx, boolean debug) {
		tag = ctx.getPackageName();
	}

	public static void i(String msg) {
		Log.i(tag, msg);
	}

	public static void i(String t, String msg) {
		Log.i(tag, t + ": " + msg);
	}

	public static void d(String msg) {
		Log.d(tag, msg);
	}

	public static void w(String msg) {
		Log.w(tag, msg);
	}

	public static void e(String msg) {
		Log.e(tag, msg);
	}
}
