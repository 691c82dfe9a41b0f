/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-screen view whose content scrolls vertically. Subclasses draw at content y; the view
 * itself is scrolled to topy, so what they draw at y = topy stays at the top of the screen.
 */
public class DSView extends View {
	public int vw, vh;
	public int topy, totalh, tth;
	public float tdx, tdy, tmx, tmy, tux, tuy, movedy;
	public boolean bmoved;
	public RectF rectf = new RectF();
	public int sl_unith, sl_dy, sl_radius;
	private int downTopy;

	public DSView(Context ctx) {
		super(ctx);
	}

	public DSView(Context ctx, int vw, int vh) {
		super(ctx);
		this.vw = vw;
		this.vh = vh;
		sl_radius = Math.max(1, vw / 144);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	/** Records the points; a vertical drag moves the content with the finger. */
	public void touch_event(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdx = tmx = x;
			tdy = tmy = y;
			movedy = 0;
			bmoved = false;
			downTopy = topy;
			break;
		case MotionEvent.ACTION_MOVE:
			tmx = x;
			tmy = y;
			movedy = Math.abs(y - tdy);
			if (Math.abs(x - tdx) > HZDodo.sill || movedy > HZDodo.sill) {
				bmoved = true;
			}
			if (bmoved && totalh > vh) {
				topy = downTopy - (int) (y - tdy);
				scrollTo(0, topy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tux = x;
			tuy = y;
			topy = Math.max(0, Math.min(topy, totalh - vh));
			scrollTo(0, topy);
			break;
		}
		postInvalidate();
	}

	/** Draws the scroll thumb at the right edge, under the top bar of height tth. */
	protected void draw_scroller(Canvas canvas, Paint paint) {
		if (totalh <= vh) {
			return;
		}
		sl_unith = (vh - tth) * vh / totalh;
		sl_dy = topy * (vh - tth) / totalh;
		rectf.set(vw - vw / 75f, topy + tth + sl_dy, vw, topy + tth + sl_dy + sl_unith);
		paint.setColor(0xffc8c8c8);
		canvas.drawRoundRect(rectf, sl_radius, sl_radius, paint);
	}

	/** Ends any gesture in progress and redraws; the scroll offset stays. */
	public void update(Object reason) {
		bmoved = false;
		movedy = 0;
		postInvalidate();
	}
}
