/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;

public class SystemUtil {
	/** The installed versionName of that package. */
	public static String getVName(Context ctx, String packageName) throws Exception {
		return ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
	}
}
