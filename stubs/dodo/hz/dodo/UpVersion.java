/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.widget.Toast;

/**
 * Asks the update service for the newest version of this package ("versionCode versionName")
 * and compares it with the installed one: 2 when the installed one is the newest, 3 when a newer
 * one exists (the user is told its name), -1 when the service can't be reached or answers
 * nonsense. No download or install.
 */
public class UpVersion {
	static final String URL = "http://update.dodo-service.example/version";

	public interface Callback {
		void upVersionStatus(int status);
	}

	private final Context ctx;

	public UpVersion(Context ctx, int fw, int fh) {
		this.ctx = ctx;
	}

	public void update(final Callback cb) {
		new Thread() {
			@Override
			public void run() {
				int status;
				try {
					String pkg = ctx.getPackageName();
					String[] newest = Http.request(URL + "?pkg=" + pkg, null).split("\\s+", 2);
					int installed = ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
					if (Integer.parseInt(newest[0]) > installed) {
						status = 3;
						new TstUtil(ctx, Toast.LENGTH_LONG).showTst("发现新版本 " + newest[1]);
					} else {
						status = 2;
					}
				} catch (Exception e) {
					Logger.e("UpVersion " + e);
					status = -1;
				}
				if (cb != null) {
					cb.upVersionStatus(status);
				}
			}
		}.start();
	}
}
