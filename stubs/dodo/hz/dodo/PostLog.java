/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;

/**
 * Posts a form string to the log service in the background (type 0 feedback, 1 launch or
 * wallpaper-set log, 2 network ping). The service answers "0" when it accepts the post.
 */
public class PostLog {
	static final String URL = "http://log.dodo-service.example/log";

	public interface Callback {
		void rscMsg(int status, String token);
	}

	private final Callback cb;
	private final String pkg;

	public PostLog(Callback cb, Context ctx) {
		this.cb = cb;
		this.pkg = ctx.getPackageName();
	}

	public void post(final int type, final String params, final String token) {
		new Thread() {
			@Override
			public void run() {
				int status;
				try {
					status = "0".equals(Http.request(URL + "?type=" + type + "&pkg=" + pkg, params)) ? 0 : 1;
				} catch (Exception e) {
					Logger.e("PostLog " + e);
					status = -1;
				}
				if (cb != null) {
					cb.rscMsg(status, token);
				}
			}
		}.start();
	}
}
