/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A modal dialog: left button 0, right button 1, closed any other way 2; it closes after each. */
public class DDialog {
	public interface Callback {
		void onClick(int type, String tag);
	}

	private final Context ctx;
	private String title, content, left, right;
	private AlertDialog dialog;

	public DDialog(Context ctx, int w, int h) {
		this.ctx = ctx;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBtn(String left, String right) {
		this.left = left;
		this.right = right;
	}

	public void show(final Callback cb, final String tag) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(content)
				.setNegativeButton(left, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						cb.onClick(0, tag);
					}
				}).setPositiveButton(right, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						cb.onClick(1, tag);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						cb.onClick(2, tag);
					}
				}).create();
		dialog.show();
	}
}
