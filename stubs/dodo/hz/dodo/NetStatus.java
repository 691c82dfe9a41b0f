/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatus {
	/** True while a network is connected. */
	public static boolean getNetStatus(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
