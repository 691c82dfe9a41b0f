/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Starts an HTTP GET at once on a worker thread and reports the open body or the failure. */
public class RC_GET {
	public interface NetGetCallBack {
		void recGetRes(InputStream in, int length, String tag1, String tag2);

		void recGetErr(String error, String tag1, String tag2);
	}

	public RC_GET(final NetGetCallBack cb, final String url, final String tag1, final String tag2) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						cb.recGetErr("HTTP " + code, tag1, tag2);
						return;
					}
					try (InputStream in = conn.getInputStream()) {
						cb.recGetRes(in, conn.getContentLength(), tag1, tag2);
					}
				} catch (Exception e) {
					cb.recGetErr(e.toString(), tag1, tag2);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
