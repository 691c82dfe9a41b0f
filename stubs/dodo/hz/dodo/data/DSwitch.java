/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags kept across launches. */
public class DSwitch {
	private final SharedPreferences sp;

	public DSwitch(Context ctx) {
		sp = ctx.getSharedPreferences("dswitch", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
