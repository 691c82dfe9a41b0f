/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DEdit extends EditText {
	public DEdit(Context ctx, AttributeSet attrs, int style, int w, int h) {
		super(ctx, attrs);
	}

	public void showInput() {
		requestFocus();
		imm().showSoftInput(this, 0);
	}

	public void dismissInput() {
		imm().hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private InputMethodManager imm() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
