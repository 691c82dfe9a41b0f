/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;

public class SPUtil {
	public static String getString(Context ctx, String file, String key, String def) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void saveString(Context ctx, String file, String key, String value) {
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
