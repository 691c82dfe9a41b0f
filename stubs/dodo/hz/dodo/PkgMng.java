/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PkgMng {
	/** The manifest meta-data value of key, or null when absent. */
	public static String getApplicationMetaData(Context ctx, String packageName, String key) {
		try {
			Bundle b = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			return b == null || b.get(key) == null ? null : String.valueOf(b.get(key));
		} catch (Exception e) {
			return null;
		}
	}
}
