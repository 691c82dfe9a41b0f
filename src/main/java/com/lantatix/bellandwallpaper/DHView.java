/*
 * Shows one of several side-by-side pages, vw apart, by scrolling the view horizontally. update
 * jumps straight to a page; a drag moves the offset and a release snaps to a whole page and calls
 * onComplete. Each draw calls drawBottom, then the pages overlapping the visible span, then
 * drawOver; subclasses fill these empty hooks.
 */
package com.lantatix.bellandwallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.HZDodo;

/**
 * A full-screen view of s_c screens side by side, scrolled horizontally to the one shown. A drag
 * moves the pages; at release they settle on a whole screen and onComplete(s_i) is called. Each
 * frame draws drawBottom under the pages, then the pages, then drawOver above them.
 */
public class DHView extends View {
	public int s_c, s_i;
	public int tdx, tdy, tmx, tmy, tux, tuy;
	public int valve;
	private final int vw;

	public DHView(Context ctx, int vw, int vh) {
		super(ctx);
		this.vw = vw;
		// valve is the least horizontal travel, in pixels, that turns a release into a page
		// change.
		valve = HZDodo.sill;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	public void update(int screens, int index) {
		s_c = screens;
		s_i = index;
		scrollTo(s_i * vw, 0);
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdx = tmx = x;
			tdy = tmy = y;
			break;
		case MotionEvent.ACTION_MOVE:
			tmx = x;
			tmy = y;
			// The offset follows the finger, clamped between the first and last page: with vw 720
			// on page 1 of 3, a finger moving from 600 to 100 gives 720 + 500 = 1220.
			scrollTo(Math.max(0, Math.min(s_i * vw - (tmx - tdx), (s_c - 1) * vw)), 0);
			break;
		case MotionEvent.ACTION_UP:
			tux = x;
			tuy = y;
			if (tux - tdx < -valve && s_i < s_c - 1) {
				s_i++;
			} else if (tux - tdx > valve && s_i > 0) {
				s_i--;
			}
			scrollTo(s_i * vw, 0);
			onComplete(s_i);
			break;
		}
		postInvalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int dx = getScrollX();
		drawBottom(canvas, dx);
		for (int si = 0; si < Math.max(1, s_c); si++) {
			int bx = si * vw;
			// Only pages that overlap the visible span draw; at offset 1220 with vw 720 that is
			// pages 1 and 2.
			if (bx + vw > dx && bx < dx + vw) {
				drawView(canvas, si, bx);
			}
		}
		drawOver(canvas, dx);
	}

	protected void drawView(Canvas canvas, int si, int bx) {
	}

	protected void drawBottom(Canvas canvas, int dx) {
	}

	protected void drawOver(Canvas canvas, int dx) {
	}

	protected void onComplete(int s_i) {
	}
}
