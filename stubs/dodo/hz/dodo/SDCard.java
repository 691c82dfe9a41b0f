/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCard {
	/** The root of the shared storage while it is mounted, else null. */
	public static String getSDCardRootPath(Context ctx) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The root of every mounted storage, the primary one first. */
	public static List<String> getMemoryPaths(Context ctx) {
		List<String> paths = new ArrayList<String>();
		String primary = getSDCardRootPath(ctx);
		if (primary != null) {
			paths.add(primary);
		}
		File[] dirs = ctx.getExternalFilesDirs(null);
		for (int i = 1; dirs != null && i < dirs.length; i++) {
			if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
				String p = dirs[i].getAbsolutePath();
				int a = p.indexOf("/Android/data/");
				paths.add(a > 0 ? p.substring(0, a) : p);
			}
		}
		return paths;
	}
}
