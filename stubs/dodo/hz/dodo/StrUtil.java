/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StrUtil {
	/** The day of that time. */
	public static String formatTime1(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Date and time to the second. */
	public static String formatTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
