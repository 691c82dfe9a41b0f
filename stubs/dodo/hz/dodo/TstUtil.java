/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a toast from whatever thread calls it. */
public class TstUtil {
	private final Context ctx;
	private final int duration;

	public TstUtil(Context ctx, int duration) {
		this.ctx = ctx;
		this.duration = duration;
	}

	public void showTst(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, duration).show();
			}
		});
	}
}
