/*
 * Renders a static help page that introduces the app and its features, and lets the user leave it
 * through a back icon or the back key. The constructor scales all layout sizes from the view's
 * width and height. It also wraps each description into screen-width lines by calling getDesArray
 * on Main. onDraw lays out two sections from top to bottom, advancing a running drawY, and then
 * paints the title bar over them. The touch handler adds up finger movement to tell a tap from a
 * drag. A tap on the title bar's left fifth and the back key both call change2AboutView.
 */
package com.lantatix.bellandwallpaper.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lantatix.bellandwallpaper.DR;
import com.lantatix.bellandwallpaper.Main;
import com.lantatix.bellandwallpaper.R;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

import java.util.ArrayList;
import java.util.List;

public class VFunction extends DSView {
	/**
	 * Entry 0 holds the intro lines. Entries 1 to 4 hold the wrapped lines for the four feature
	 * sections, paired by position with functionInfosTitle, so the title list must stay one
	 * shorter than this list.
	 */
	List<String[]> functionInfos;
	List<String> functionInfosTitle;
    String[] functionStr1, functionStr2, contents;

	/**
	 * movedx and movedy hold the total absolute finger travel since ACTION_DOWN, and sill is the
	 * 30-pixel travel above which a gesture counts as a drag.
	 */
	float movedx, movedy, sill;
	int titleBarHeight;

	int sectionHeaderHeight, sunith, unith;
	int textLeft, typefaceW, columnWidth;
	Bitmap back;
	Rect rect;
	ImgMng imageManager;
	Paint paint;

	int drawY, pageIndex, sectionIndex, lineIndex;
	int divide_5, divide_16, divide_30, margin, padding, itemIndex;

    float touchDownX, touchDownY, touchMoveX, touchMoveY, touchLastX,
			touchLastY, touchUpX, touchUpY;
	/**
	 * selIndex is 1 while the back icon is pressed, which draws the highlighted bitmap, and -1
	 * otherwise.
	 */
	int selIndex = -1, viewWidth, viewHeight;
	String strTemp;

	GradientDrawable btmDrawable;
	Main activity;

	/**
	 * Sets up no layout fields or text, so only the (Main, int, int) constructor prepares the view
	 * for drawing.
	 */
	public VFunction(Context context) {
		super(context);
	}

	public VFunction(Main main, int w, int h) {
		super(main, w, h);
		imageManager = ImgMng.getInstance(main);
		paint = PaintUtil.paint;
		// The shared PaintUtil paint may not be built yet, so PaintUtil.getInstance with the
		// WindowManager is called to create it.
		if (paint == null) {
			WindowManager wm = (WindowManager)main
					.getSystemService(Context.WINDOW_SERVICE);
			PaintUtil.getInstance(wm);
			paint = PaintUtil.paint;
		}
		rect = new Rect();
		viewHeight = h;
		viewWidth = w;
		this.activity = main;
		// Sizes are proportions of a reference screen: a 1845-pixel-high view gives titleBarHeight
		// 150 and sectionHeaderHeight 120, and a 1080-pixel-wide view gives textLeft 50 and
		// typefaceW (int)(1080 - 95) = 985.
		titleBarHeight = viewHeight * 150 / 1845;
		sill = 30;
		
		unith = viewHeight * 92 / 1200;
		divide_5 = viewHeight * 5 / 1200;
		divide_16 = viewHeight * 16 / 1200;
		divide_30 = viewHeight * 30 / 1200;
		columnWidth = viewWidth / 36;

		textLeft = viewWidth * 50 / 1080;
		sectionHeaderHeight = viewHeight * 120 / 1845;
		sunith = viewHeight * 258 / 7200;
		typefaceW = (int) (viewWidth - textLeft * 1.9f);

		functionInfos = new ArrayList<String[]>();
		functionInfosTitle = new ArrayList<String>();

		// Wrapping measures text at this size, so it must match the fontS_5 size that
		// drawFunctionPage uses for body lines, or lines would overflow or fall short.
		paint.setTextSize(PaintUtil.fontS_5);
        functionStr1 = main.getDesArray(DR.FUNCTION_STR_1,
				paint, typefaceW);
		functionInfos.add(functionStr1);

		
		functionInfos.add(main
				.getDesArray(
						DR.FUNCTION_STR_2,
						paint, typefaceW));
		functionInfos
				.add(main
						.getDesArray(
								DR.FUNCTION_STR_3,
								paint, typefaceW));
		functionInfos
				.add(main
						.getDesArray(
								DR.FUNCTION_STR_5,
								paint, typefaceW));
		functionInfos
				.add(main
						.getDesArray(
								DR.FUNCTION_STR_8,
								paint, typefaceW));
		// Four titles match the four feature entries after the intro; page 1 reads the title at
		// sectionIndex and the lines at sectionIndex + 1.
		functionInfosTitle.add("1.自动更换壁纸");
		functionInfosTitle.add("2.自动下载壁纸");
		functionInfosTitle.add("3.收藏");
		functionInfosTitle.add("4.自定义");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.CLR_B1);
		drawY = 0;
		drawFunctionPage(canvas);
		drawTitleBar(canvas);
		// Stores the height of the laid-out content in the inherited totalh field.
		totalh = drawY;
	}

	private void drawFunctionPage(Canvas canvas) {
		try {
			drawY = 0;
			drawY += titleBarHeight;

			// Pass 0 draws the intro from entry 0, and pass 1 draws every later entry under its
			// own title.
			for (pageIndex = 0; pageIndex < 2; pageIndex++) {
				paint.setColor(DR.CLR_B3);
				rect.set(0, drawY, viewWidth, drawY + sectionHeaderHeight);
				canvas.drawRect(rect, paint);
				paint.setTextSize(PaintUtil.fontS_4);
				paint.setColor(DR.CLR_F3);

				if (pageIndex == 0) {
					canvas.drawText("一、简介", textLeft, drawY + sectionHeaderHeight / 2
							+ PaintUtil.fontHH_4, paint);
				} else if (pageIndex == 1) {
					canvas.drawText("二、功能介绍", textLeft, drawY
							+ sectionHeaderHeight / 2 + PaintUtil.fontHH_4,
							paint);
				}

				paint.setColor(DR.CLR_B4);
				canvas.drawLine(0, drawY + sectionHeaderHeight, viewWidth, drawY
						+ sectionHeaderHeight, paint);

				drawY += sectionHeaderHeight + divide_30;
				paint.setColor(DR.CLR_F2);
				paint.setTextSize(PaintUtil.fontS_5);

				if (pageIndex == 0) {
					for (sectionIndex = 0; sectionIndex < functionInfos.get(
							pageIndex).length; sectionIndex++) {
						canvas.drawText(functionInfos.get(pageIndex)[sectionIndex],
								textLeft, drawY + PaintUtil.fontHH_3 * 2, paint);
						if (sectionIndex != functionInfos.get(pageIndex).length - 1) { 
							drawY += PaintUtil.fontHH_3 * 2 + divide_5
									+ PaintUtil.fontHH_4;
						}
					}
				} else {
					for (sectionIndex = 0; sectionIndex < functionInfos.size() - 1; sectionIndex++) {
						paint.setColor(DR.CLR_F3);
						// Adds a small gap before each feature title except the first.
						if (sectionIndex > 0) {
							drawY += viewHeight * 10 / 1845;
						}

						canvas.drawText(functionInfosTitle.get(sectionIndex),
								textLeft, drawY + PaintUtil.fontHH_4 * 2, paint);
						drawY += viewHeight * 60 / 1845;
						paint.setColor(DR.CLR_F2);
						for (lineIndex = 0; lineIndex < functionInfos.get(
								sectionIndex + 1).length; lineIndex++) {
							canvas.drawText(functionInfos.get(sectionIndex + 1)[lineIndex],
									textLeft, drawY + PaintUtil.fontHH_3 * 2,
									paint);
							drawY += PaintUtil.fontHH_3 * 2 + divide_5
									+ PaintUtil.fontHH_4;
							// The last line of the last section gets no trailing spacing
							if (sectionIndex == functionInfos.size() - 2
									&& lineIndex == functionInfos.get(
											sectionIndex + 1).length - 1) {

								drawY -= PaintUtil.fontHH_3 * 2 + divide_5;
							}
						}

					}
				}
				drawY += PaintUtil.fontHH_3 * 2 + divide_30;
				paint.setColor(DR.CLR_B4);
				// The divider sits one pixel above drawY so it stays inside the section it closes.
				canvas.drawLine(0, drawY - 1, viewWidth, drawY - 1, paint);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void drawTitleBar(Canvas canvas) {
		try {
			// The bar is offset by the inherited topy and drawn after the content, so it covers
			// any content beneath it.
			rectf.set(0, topy, viewWidth, titleBarHeight + topy);
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { DR.CLR_B6, DR.CLR_B2 });
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			btmDrawable.setBounds((int) rectf.left, (int) rectf.top,
					(int) rectf.right, (int) rectf.bottom);
			btmDrawable.draw(canvas);

			paint.setColor(DR.CLR_B1);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("功能介绍", viewWidth / 2 - paint.measureText("功能介绍") / 2f,
					titleBarHeight / 2 + PaintUtil.fontHH_3 + topy, paint);

			// The pressed bitmap is shown only while a touch that began on the back area has not
			// left the bar.
			if (selIndex == 1)
				back = imageManager.getBmId(R.drawable.fanhuidianji);
			else {
				back = imageManager.getBmId(R.drawable.fanhui);
			}
			canvas.drawBitmap(back, textLeft, (titleBarHeight - back.getHeight())
					/ 2 + topy, paint);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			super.touch_event(ev);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = ev.getX();
				touchDownY = ev.getY();
				touchLastX = touchDownX;
				touchLastY = touchDownY;
				movedx = 0;
				movedy = 0;

				// Only a press in the title bar's left fifth arms the back icon.
				if (touchDownY < titleBarHeight && touchDownX < viewWidth / 5) {
					selIndex = 1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = ev.getX();
				touchMoveY = ev.getY();
				// Movement is summed as absolute steps, so moving 20 pixels right and then 15 left
				// totals 35, which is over sill and counts as a drag even though the finger ends
				// near where it started.
				movedx += Math.abs(touchMoveX - touchLastX);
				movedy += Math.abs(touchMoveY - touchLastY);
				touchLastX = touchMoveX;
				touchLastY = touchMoveY;

				// Dragging down out of the title bar cancels the pressed look.
				if (touchDownY < titleBarHeight && touchMoveY > titleBarHeight) {
					selIndex = -1;
				}

				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;

				touchUpX = ev.getX();
				touchUpY = ev.getY();

				// A drag only repaints; navigation happens only for a tap whose lift point lies in
				// the back area.
				if (movedx > sill || movedy > sill) {
					this.postInvalidate();
					return true;
				} else {
					if ( touchUpY < titleBarHeight && touchUpX < viewWidth / 5) {
						activity.change2AboutView();
						DSound.playTouchSound(activity);
					}
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every event repaints, even when an exception was caught, so the back icon's pressed
		// state stays current.
		this.postInvalidate();
		return true;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Back always switches to the about view and reports the key as handled, while other keys
		// go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			Logger.i("VFunction key back");
			activity.change2AboutView();
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	
	/**
	 * A false argument does nothing, so focus settings made earlier remain in place.
	 */
	public void updateFocus(boolean isFocuse) {
		if (isFocuse) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
		}
	}

}
