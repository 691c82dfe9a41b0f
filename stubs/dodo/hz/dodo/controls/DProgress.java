/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A modal wait dialog with a turning picture; back cancels it and reports dismissed(tag). */
public class DProgress {
	public interface Callback {
		void dismissed(String tag);
	}

	private final Context ctx;
	private final Handler ui = new Handler(Looper.getMainLooper());
	private Bitmap img;
	private String content;
	private Dialog dialog;
	private TextView text;

	public DProgress(Context ctx, int w, int h) {
		this.ctx = ctx;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	/** May be called from any thread. */
	public void setContent(final String content) {
		this.content = content;
		ui.post(new Runnable() {
			public void run() {
				if (text != null) {
					text.setText(content);
				}
			}
		});
	}

	public void show(final Callback cb, final String tag, int w, int h) {
		LinearLayout box = new LinearLayout(ctx);
		box.setPadding(w / 20, w / 20, w / 20, w / 20);
		ImageView turning = new ImageView(ctx);
		turning.setImageBitmap(img);
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1200);
		spin.setRepeatCount(Animation.INFINITE);
		turning.startAnimation(spin);
		box.addView(turning);
		text = new TextView(ctx);
		text.setText(content);
		text.setPadding(w / 30, 0, 0, 0);
		box.addView(text);
		dialog = new Dialog(ctx);
		dialog.setContentView(box);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				cb.dismissed(tag);
			}
		});
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
