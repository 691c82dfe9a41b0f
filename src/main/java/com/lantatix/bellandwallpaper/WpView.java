/*
 * Shows a paged grid of wallpaper thumbnails, ten per screen in two rows of five, above a bar with
 * the current group name, an auto-change toggle and a pop-up grid of groups. setData fills wpsList
 * from the chosen group, and drawView, drawBottom and drawOver paint the grid, the bar and the
 * long-press overlay. Touch and key events go through onTouchEvent and onKeyDown to touchDown,
 * touchMove and touchUp. Those set tdi, showGroup, auto and longpressed, which the draw methods
 * read, and a tapped thumbnail goes to setWallpaper. While the stored counter wp_count is below 3,
 * an example overlay is drawn and touches only advance that counter.
 */
package com.lantatix.bellandwallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Paging between screens comes from DHView, which supplies s_c (page count), s_i (current page)
 * and the touch coordinates tdx/tdy, tmx/tmy and tux/tuy used here.
 */
public class WpView extends DHView implements Handler.Callback, ThumbImg.Callback {
	private Main main;
	private int fw, fh, margin, padding;
	private int unitw;
	private int unith;
	private int cirh;
	private int toph;
	private int gh;
	private RectF rectf;
	private Paint paint;
	private ImgMng imgMng;
	private Bitmap moveupBmp1, moveupBmp2, moveupBmp3, defaltBmp, exampleBmp,
			circle_n, circle_s, loopN, loopY;
	private int radius;
	private Bitmap imgTop, imgBom;
	/**
	 * Index of the pressed cell within the current page, or -1 when no cell is highlighted.
	 */
	private int tdi;
	/**
	 * Vertical position of the move-up hint bitmaps, just above the thumbnail rows.
	 */
	private int th;
	private int dsy;
	String s;
	private int ti;
	/**
	 * Animation frame 0..5 advanced by the long-press timer task and read by drawOver.
	 */
	private int drawnum;
	private String ds;
	private Handler handler;
	private List<String> wpsList;
	public boolean longpressed, auto;
	private Timer timer;
	private TimerTask task;
	private String[] ss;
	private final int LONG_PRESS = 100;
	Bitmap bitmap;
	private String sdpath;
	private String groupId;
	private String wpStr;
	/**
	 * Count kept in SharedPreferences under "wp_count"; values 0, 1 and 2 mean the example overlay
	 * is still shown.
	 */
	private int wp_count;
	public boolean showGroup;// 是否显示分组
	String group;// 分组名称
	Bitmap bmp;
	Rect rect;
	private final int PER_SCREEN_COUNT = 10;// 每屏幕显示

	public WpView(Main ctx, int vw, int vh) {
		super(ctx, vw, vh);
		main = ctx;
		fw = vw;
		fh = vh;
		// Sizes scale from a 1080 x 1845 reference screen, e.g. fw=1080 gives margin 15, padding 6
		// and unitw 192.
		margin = (int) (fw / 72f);
		padding = 6 * fw / 1080;
		unitw = 192 * fw / 1080;
		unith = 192 * fh / 1845;
		cirh = fh / 40;
		gh = 36 * fh / 410;
		// toph is the top of the thumbnail area, with room left for two cell rows, paddings and
		// the page-dot strip. For 1080 x 1845: unith 192, cirh 46, so toph = 1845 - 384 - 30 - 30
		// - 46 = 1355.
		toph = fh - unith * 2 - margin * 2 - padding * 5 - cirh;
		rectf = new RectF();
		paint = PaintUtil.paint;
		imgMng = ImgMng.getInstance(main);
		moveupBmp1 = imgMng.getBmId(R.drawable.moveup1);
		moveupBmp2 = imgMng.getBmId(R.drawable.moveup2);
		moveupBmp3 = imgMng.getBmId(R.drawable.moveup3);
		defaltBmp = imgMng.getBmId(R.drawable.meihualo);
		exampleBmp = imgMng.getBmId(R.drawable.example1);
		circle_n = imgMng.getBmId(R.drawable.circle_n);
		circle_s = imgMng.getBmId(R.drawable.circle_s);
		loopN = imgMng.getBmId(R.drawable.play_n);
		loopY = imgMng.getBmId(R.drawable.pause_n);
		radius = circle_n.getWidth() / 2;
		imgTop = imgMng.getBmId(R.drawable.img_yuan_top);
		imgBom = imgMng.getBmId(R.drawable.img_yuan_bom);
		tdi = -1;
		// Places the hint one cell height above the thumbnails, so a swipe up has somewhere
		// visible to point.
		th = toph - moveupBmp3.getHeight() - unith;
		handler = new Handler(this);
		sdpath = SDCards.getSDCardPath(main);// 获取sd卡主路径
		wp_count = main.sp.getInt("wp_count", 0);
	}

	@Override
	protected void drawOver(Canvas canvas, int dx) {
		try {
			// The frames pulse the hint: 0 draws the large bitmap, 1 and 5 the middle one, 2 and 4
			// the small one, and 3 draws nothing.
			if (longpressed) {// 长按事件
				rectf.set(dx, 0, fw + dx, fh);
				paint.setColor(DR.CLR_TS);
				canvas.drawRect(rectf, paint);
				if (drawnum == 0) {
					canvas.drawBitmap(moveupBmp3, (fw - moveupBmp3.getWidth())
							/ 2 + dx, th, null);
				} else if (drawnum == 1 || drawnum == 5)
					canvas.drawBitmap(moveupBmp2, (fw - moveupBmp2.getWidth())
							/ 2 + dx, th, null);
				else if (drawnum == 2 || drawnum == 4)
					canvas.drawBitmap(moveupBmp1, (fw - moveupBmp1.getWidth())
							/ 2 + dx, th, null);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void drawBottom(Canvas canvas, int dx) {
		try {
			paint.setColor(DR.CLR_TS);
			rectf.set(dx, toph, fw + dx, fh);
			canvas.drawRect(rectf, paint);
			// Dots are centred as a strip of s_c circles of width 2r with gaps of r, so each step
			// is 3r. With s_c=3 and r=10 the strip is 80 wide, starts at fw/2-40, and the dots sit
			// at +0, +30 and +60.
			if (s_c > 1) {
				for (int i = 0; i < s_c; i++) {
					if (s_i == i) {
						canvas.drawBitmap(
								circle_s,
								fw
										/ 2
										+ dx
										- (s_c * radius * 2 + radius
												* (s_c - 1)) / 2
										+ (2 * radius + radius) * i, fh
										- margin - cirh / 2 - radius, null);
					} else {
						canvas.drawBitmap(
								circle_n,
								fw
										/ 2
										+ dx
										- (s_c * radius * 2 + radius
												* (s_c - 1)) / 2
										+ (2 * radius + radius) * i, fh
										- margin - cirh / 2 - radius, null);
					}
				}
			}
			// 当前
			rectf.set(dx, toph - gh, fw * 3 / 5 + dx, toph);
			paint.setColor(DR.CLR_TS);
			canvas.drawRect(rectf, paint);
			paint.setColor(DR.CLR_B1);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText("当前：", rectf.left + margin, rectf.top
					+ rectf.height() / 2 + PaintUtil.fontHH_4, paint);
			bmp = imgMng.getBmId(R.drawable.kuang);
			canvas.drawBitmap(bmp, dx + fw * 0.3f - bmp.getWidth() / 2, rectf
					.top
					+ rectf.height()
					/ 2 - bmp.getHeight() / 2, null);
			paint.setColor(DR.CLR_B1);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rectf, paint);
			paint.setStyle(Paint.Style.FILL);
			s = main.groupMap.get(groupId);
			// Cuts the group name to the characters that fit in fw/5 minus two margins before
			// drawing it.
			int bt = paint.breakText(s, true, fw / 5 - margin * 2, null);
			if (bt < s.length())
				s = s.substring(0, bt);
			canvas.drawText(s, rectf.left + rectf.width() / 3, rectf.top
					+ rectf.height() / 2 + PaintUtil.fontHH_3, paint);
			// The toggle icon follows auto, which setData reads from ChangeService and touchUp
			// flips.
			if (auto)// 自动更新开关
				canvas.drawBitmap(loopY, fw / 2 + dx - loopY.getWidth() / 2,
						rectf.top + rectf.height() / 2 - loopY.getHeight() / 2,
						paint);
			else
				canvas.drawBitmap(loopN, fw / 2 + dx - loopN.getWidth() / 2,
						rectf.top + rectf.height() / 2 - loopN.getHeight() / 2,
						paint);
			// The group panel is two rows of height gh above the bar, split into five columns.
			// Group i is centred in column i%5 of row i/5, which matches the cell arithmetic in
			// touchUp.
			if (showGroup) {
				paint.setColor(DR.CLR_TS);
				rectf.set(dx, toph - gh - margin - gh * 2, fw + dx, toph - gh
						- margin);
				canvas.drawRect(rectf, paint);
				bmp = imgMng.getBmId(R.drawable.trans_sj);
				canvas.drawBitmap(bmp, fw * 2 / 5 + dx - bmp.getWidth() / 2,
						rectf.bottom, paint);
				paint.setColor(DR.CLR_B1);
				canvas.drawLine(dx, rectf.top + rectf.height() / 2, fw + dx,
						rectf.top + rectf.height() / 2, paint);
				canvas.drawLine(fw / 5 + dx, rectf.top, fw / 5 + dx,
						rectf.bottom, paint);
				canvas.drawLine(fw * 2 / 5 + dx, rectf.top, fw * 2 / 5 + dx,
						rectf.bottom, paint);
				canvas.drawLine(fw * 3 / 5 + dx, rectf.top, fw * 3 / 5 + dx,
						rectf.bottom, paint);
				canvas.drawLine(fw * 4 / 5 + dx, rectf.top, fw * 4 / 5 + dx,
						rectf.bottom, paint);
				paint.setTextSize(PaintUtil.fontS_3);
				for (int i = 0; i < main.groupIds.size(); i++) {
					group = main.groupMap.get(main.groupIds.get(i));
					int bt1 = paint.breakText(group, true, fw / 5, null);
					if (bt1 < group.length())
						group = group.substring(0, bt1);
					canvas.drawText(group, (i % 5) * fw / 5 + dx + fw / 10
							- paint.measureText(group) / 2, rectf.top + (i / 5)
							* gh + gh / 2 + PaintUtil.fontHH_3, paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void drawView(Canvas canvas, int si, int bx) {
		if (si >= 0 || si < s_c) {
			try {
				if (wpsList != null && wpsList.size() > 0) {
					dsy = toph + margin;
					// Item i of page si is list entry si*10+i, and the loop stops at ten items or
					// at the end of the list.
					for (int i = 0; i < wpsList.size()
							&& si * PER_SCREEN_COUNT + i < wpsList.size()
							&& i < PER_SCREEN_COUNT; i++) {
						ds = wpsList.get(si * PER_SCREEN_COUNT + i);
						if (ds != null) {
							// Source order matters: known asset names first, then names starting
							// with "0" loaded from the Collection folder by their second path
							// segment. After that, names containing "/1_s." or "/2_s." come from
							// assets, and everything else from the wallpaper folder on storage.
							if (main.assetList.contains(ds))
								bitmap = imgMng
										.getBmAsset("wallpaper/" + ds);
							else if (ds.startsWith("0"))
								bitmap = imgMng.getBmPath(Util
										.concatStr(sdpath,
												"/Qeek/wallpaper/Collection/",
												ds.split("/")[1]));
							else if (ds.contains("/1_s.")
									|| ds.contains("/2_s."))
								bitmap = imgMng.getBmAsset("wallpaper/" + ds);
							else
								bitmap = imgMng.getBmPath(sdpath
										+ "/Qeek/wallpaper/" + ds);
						} else
							bitmap = null;
						// Column i%5 is spaced by unitw plus three paddings, and the cell is then
						// shrunk by padding on every side before drawing.
						rectf.set(
								margin
										+ bx
										+ (i % 5)
										* (unitw + padding * 3),
								dsy,
								margin
										+ bx
										+ (i % 5)
										* (unitw + padding * 3) + unitw
										+ padding * 2, dsy + unith + padding);
						paint.setColor(DR.CLR_B1);
						rectf.set(rectf.left + padding, rectf.top + padding,
								rectf.right - padding, rectf.bottom - padding);
						paint.setColor(DR.CLR_B1);
						try {
							if (bitmap != null) {
								canvas.drawBitmap(bitmap, null, rectf, null);
							} else {
								// A missing thumbnail gets a filled background and the default
								// bitmap, inset a further margin.
								paint.setColor(DR.CLR_TS);
								canvas.drawRect(rectf, paint);
								rectf.set(rectf.left + margin,
										rectf.top + margin, rectf.right
												- margin, rectf.bottom - margin);
								canvas.drawBitmap(defaltBmp, null, rectf, null);
							}
						} catch (Exception e) {
							System.out.println(e.toString());
						}
						// tdi is compared with the index within the page, so the highlight lands
						// on the same slot on any page.
						if (i == tdi) {
							paint.setColor(DR.CLR_TRANSPARENT_WHITE);
							canvas.drawRoundRect(rectf, fw * 15 / 1080, fw * 15
									/ 1080, paint);
						}
						// After the fifth column the next cell starts a new row, one cell height
						// plus two paddings lower.
						if (i % 5 == 4)
							dsy += unith + padding * 2;
					}
					// While the guide is active, the whole canvas is tinted and the example bitmap
					// is drawn full width less 4 margins, keeping its aspect ratio, with its
					// bottom margin*2+unith above the screen bottom.
					if (wp_count == 0 || wp_count == 1 || wp_count == 2) {
						rectf.set(0, 0, fw, fh);
						canvas.drawColor(DR.CLR_TS);
						rectf.left = margin * 4;
						rectf.right = fw - margin * 4;
						rectf.bottom = fh - margin * 2 - unith;
						rectf.top = rectf.bottom
								- (rectf.width() * ((float) exampleBmp
										.getHeight() / exampleBmp.getWidth()));
						canvas.drawBitmap(exampleBmp, null, rectf, null);
					}
				} else {
					paint.setTextSize(PaintUtil.fontS_1);
					paint.setColor(DR.CLR_B1);
					// The empty-list message is wrapped to the width less fw/18 and centred line
					// by line in the area below toph.
					ss = main
							.getDesArray("未检测到壁纸，请开启网络更新", paint, fw - fw
									/ 18);
					if (ss != null)
						for (int i = 0; i < ss.length; i++) {
							canvas.drawText(ss[i], bx
									+ (fw - paint.measureText(ss[i])) / 2f, toph
									+ (fh - toph) / 2 + PaintUtil.fontHH_1
									+ PaintUtil.fontS_1 * i, paint);
						}
				}
			} catch (Exception e) {
				Logger.e("main_drawscreen" + e.toString());
			}
		}
	}

	private void touchDown() {
		// A press in the grid schedules LONG_PRESS after 100 ms and computes the cell as
		// row*5+column. For example, a y one cell-plus-paddings below toph with x in the fourth
		// fifth gives 1*5+3 = 8.
		if (tdy > toph) {// 触摸点在每个内容上
			handler.sendEmptyMessageDelayed(LONG_PRESS, 100);
			tdi = (tdy - toph) / (unith + padding * 2);
			if (tdx < fw / 5)
				tdi = tdi * 5;
			else if (tdx < fw * 2 / 5)
				tdi = tdi * 5 + 1;
			else if (tdx < fw * 3 / 5)
				tdi = tdi * 5 + 2;
			else if (tdx < fw * 4 / 5)
				tdi = tdi * 5 + 3;
			else
				tdi = tdi * 5 + 4;
		} else if (tdy > toph - gh && tdx > fw * 3 / 5 - margin * 2 - loopN
				.getWidth() && tdx < fw * 3 / 5)// 自动开关
			if (auto)
				loopY = imgMng.getBmId(R.drawable.pause_s);
			else
				loopN = imgMng.getBmId(R.drawable.play_s);
	}

	private void touchMove() {
		// Recomputes the cell under the finger in the same way as touchDown.
		int tmi = (tmy - toph) / (unith + padding * 2);
		if (tmx < fw / 5)
			tmi = tmi * 5;
		else if (tmx < fw * 2 / 5)
			tmi = tmi * 5 + 1;
		else if (tmx < fw * 3 / 5)
			tmi = tmi * 5 + 2;
		else if (tmx < fw * 4 / 5)
			tmi = tmi * 5 + 3;
		else
			tmi = tmi * 5 + 4;
		// Moving onto a different cell drops the highlight and cancels the pending long press.
		if (tmi != tdi) {
			tdi = -1;
			handler.removeMessages(LONG_PRESS);
		}
		// Moves that start and stay above the open panel, or above the bar when the panel is
		// closed, store wp_count+1. The field itself is not changed here, so repeated moves store
		// the same number.
		if (showGroup) {
			if (tmy < toph - gh - margin - gh * 2
					&& tdy < toph - gh - margin - gh * 2 && wp_count < 3)
				main.sp.edit().putInt("wp_count", wp_count + 1)
						.commit();
		} else {
			if (tmy < toph - gh && tdy < toph - gh && wp_count < 3)
				main.sp.edit().putInt("wp_count", wp_count + 1)
						.commit();
		}
		// Moving further than valve in either axis ends a long press.
		if (Math.abs(tmx - tdx) > valve || Math.abs(tmy - tdy) > valve) {
			longpressed = false;
			handler.removeMessages(LONG_PRESS);
		}
	}

	private void touchUp() {
		tdi = -1;
		// The first release during the guide stores 1 and slides back to the main view.
		if (wp_count == 0) {
			main.sp.edit().putInt("wp_count", wp_count + 1).commit();
			toMain();
		} else if (wp_count < 3) {
			main.sp.edit().putInt("wp_count", wp_count + 1).commit();
			wp_count = 3;
		} else {
			// Cancelling the task stops drawnum cycling. The timer itself stays alive for the next
			// long press.
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (longpressed) {
				longpressed = false;
				// During a long press, a swipe up of more than a sixth of the screen height closes
				// this view.
				if (tdy - tuy > fh / 6)// 上滑关闭
					toMain();
			}
			handler.removeMessages(LONG_PRESS);
			// Only taps act, meaning down and up within valve of each other on both axes.
			if (Math.abs(tux - tdx) <= valve && Math.abs(tuy - tdy) <= valve) {
				if (showGroup) {// 当前显示所有分组
					if (tuy > toph - gh - margin - gh * 2
							&& tuy < toph - gh - margin) {
						// Group panel row = distance below the panel top divided by gh, then tt =
						// row*5+column, matching the layout in drawBottom.
						int tt = (tuy - (toph - gh - margin - gh * 2)) / gh;
						if (tux < fw / 5)
							tt = tt * 5;
						else if (tux < fw * 2 / 5)
							tt = tt * 5 + 1;
						else if (tux < fw * 3 / 5)
							tt = tt * 5 + 2;
						else if (tux < fw * 4 / 5)
							tt = tt * 5 + 3;
						else
							tt = tt * 5 + 4;
						if (tt >= 0 && tt < main.groupIds.size()) {
							DSound.playTouchSound(main);
							String id = main.groupIds.get(tt);
							List<String> lst = main.groupIdMap.get(id);
							if (lst == null || lst.size() == 0) {
								Toast.makeText(main, "该分类没有壁纸",
										Toast.LENGTH_SHORT).show();
							} else {
								groupId = id;
								wpsList.clear();
								wpsList.addAll(lst);
								int wpsize = wpsList.size();
								if (wpsize > 0) {
									// Page count rounds up: 23 wallpapers give (23+9)/10 = 3
									// pages, and ten or fewer give 1. Paging restarts at page 0.
									update(wpsize > PER_SCREEN_COUNT ? (wpsize
											+ PER_SCREEN_COUNT - 1)
											/ PER_SCREEN_COUNT : 1, 0);
									// With auto change on, switching group also applies the
									// group's first wallpaper at once.
									if (ChangeService.isWpChange(main)) {
										String tmps = wpsList.get(0);
										try {
											setWallpaper(tmps);
										} catch (Exception e) {
											System.out.println("error="
													+ e.toString());
										}
									}
								}
							}
						}
					}
					// Any tap while the panel is open closes it, whether or not a group was
					// chosen.
					showGroup = false;
				} else {
					if (tuy < toph - gh) {// 点击上方区域退出
						if (wp_count < 3)
							main.sp.edit()
									.putInt("wp_count", wp_count + 1).commit();
						main.finish();
					} else if (tuy > toph - gh && tuy < toph) {// 当前还有自动换壁纸开关
						// In the bar, the second fifth opens the group panel and the third fifth
						// toggles auto change.
						if (tux > fw / 5 && tux < fw * 2 / 5) {
							showGroup = true;
							DSound.playTouchSound(main);
						} else if (tux > fw * 2 / 5 && tux < fw * 3 / 5) {
							if (ChangeService.isWpChange(main)) {
								DSound.playTouchSound(main);
								if (ChangeService.closeWpChange(main))
									auto = false;
							} else {
								DSound.playTouchSound(main);
								if (ChangeService.openWpChange(main)) {
									auto = true;
									// Turning auto change on also resets paging and applies the
									// first wallpaper of the current list.
									int wpsize = wpsList.size();
									if (wpsize > 0) {
										update(wpsize > PER_SCREEN_COUNT ? (wpsize
												+ PER_SCREEN_COUNT - 1)
												/ PER_SCREEN_COUNT : 1, 0);
										if (ChangeService.isWpChange(main)) {
											String tmps = wpsList.get(0);
											setWallpaper(tmps);
										}
									}
								}
							}
						}
					} else {
						ti = (tuy - toph) / (unith + padding * 2);
						if (tux < fw / 5)
							ti = ti * 5;
						else if (tux < fw * 2 / 5)
							ti = ti * 5 + 1;
						else if (tux < fw * 3 / 5)
							ti = ti * 5 + 2;
						else if (tux < fw * 4 / 5)
							ti = ti * 5 + 3;
						else
							ti = ti * 5 + 4;
						// The cell index is offset by the current page; taps past the end of the
						// list do nothing.
						if (ti + s_i * PER_SCREEN_COUNT < wpsList.size()) {
							wpStr = wpsList.get(ti + s_i * PER_SCREEN_COUNT);
							DSound.playTouchSound(main);
							setWallpaper(wpStr);
						}
					}
				}

			}
		}
	}

	private void setWallpaper(String tmps) {
		InputStream is;
		String name, path;
		try {
			// The name is the part before "_s." after the first "/", e.g. "5/abc_s.jpg" gives
			// "abc". Groups "99" and "0" decode a storage file on a background thread at fw*2 by
			// fh, assets are opened directly, and other groups stream a .ddg file from storage.
			if ("99".equals(groupId)) {
				new Thread() {
					@Override
					public void run() {
						String name = null;
						String path = null;
						InputStream is = null;
						try {
							name = tmps.substring(0, tmps.indexOf("_s."))
									.split("/")[1];
							path = Util.concatStr(sdpath,
									"/Qeek/wallpaper/99/", name, ".ddg");
							is = ThumbImg.getInstance(
									main).getWallpaperIs(path,
									fw * 2, fh);
						} catch (Exception e) {
							// 读取失败时仍以已得到的值调用setWp
						}
						main.setWp(is, groupId, name, path,
								false, false);
					};
				}.start();
			} else if (main.assetList.contains(tmps)
					|| tmps.contains("/1_s") || tmps.contains("/2_s")) {
				name = tmps.substring(0, tmps.indexOf("_s."))
						.split("/")[1];
				path = Util.concatStr("wallpaper/", groupId, "/",
						name, ".jpg");
				is = main.getAssets().open(path);
				main.setWp(is, groupId, name, path, false,
						false);
			} else if ("0".equals(groupId)) {
				new Thread() {
					@Override
					public void run() {
						String name = null;
						String path = null;
						InputStream is = null;
						try {
							name = tmps.substring(0, tmps.indexOf("_s."))
									.split("/")[1];
							path = Util.concatStr(sdpath,
									"/Qeek/wallpaper/Collection/", name, ".jpg");
							is = ThumbImg.getInstance(
									main).getWallpaperIs(path,
									fw * 2, fh);
						} catch (Exception e) {
							// 读取失败时仍以已得到的值调用setWp
						}
						main.setWp(is, groupId, name, path,
								false, false);
					};
				}.start();
			} else {
				name = tmps.substring(0, tmps.indexOf("_s."))
						.split("/")[1];
				path = Util.concatStr(sdpath, "/Qeek/wallpaper/", groupId, "/",
						name, ".ddg");
				is = new FileInputStream(path);
				main.setWp(is, groupId, name, path, false, false);
			}
		} catch (Exception e) {
			Logger.e("WpView setWallpaper " + e.toString());
		}
	}

	private void toMain() {
		// The main view is switched in first, then this view slides up by its full height while
		// fading to 0.1 alpha over 600 ms.
		main.change2MainView(true);
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				-fh);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		set.addAnimation(translateAnimation);
		set.addAnimation(new AlphaAnimation(1.0f, 0.1f));
		set.setDuration(600);
		startAnimation(set);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// During the guide, coordinates are only recorded, so DHView never pages and no
				// long press is scheduled.
				if (wp_count < 3) {
					tdx = (int) event.getX();
					tdy = (int) event.getY();
				} else {
					super.onTouchEvent(event);
					touchDown();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (wp_count < 3) {
					tux = (int) event.getX();
					tuy = (int) event.getY();
				} else
					super.onTouchEvent(event);
				// touchUp runs for every release, since it also drives the guide counter.
				touchUp();
				break;
			case MotionEvent.ACTION_MOVE:
				// While the guide or a long press is active, moves are only recorded. Otherwise
				// DHView gets the move only when it is below toph, so horizontal paging starts
				// only from the grid.
				if (wp_count < 3 || longpressed) {
					tmx = (int) event.getX();
					tmy = (int) event.getY();
				} else {
					if (event.getY() > toph)
						super.onTouchEvent(event);
					touchMove();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e("wpview_onTouchEvent" + e.toString());
		}
		// Restores the normal toggle icons after each event has been handled.
		if (auto)
			loopY = imgMng.getBmId(R.drawable.pause_n);
		else
			loopN = imgMng.getBmId(R.drawable.play_n);
		postInvalidate();
		// Consumes every event so this view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the group panel, then follows the same guide steps as touchUp, and
		// finally closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (showGroup) {
				showGroup = false;
				postInvalidate();
			} else {
				if (wp_count == 0) {
					main.sp.edit().putInt("wp_count", wp_count + 1)
							.commit();
					toMain();
				} else if (wp_count < 3) {
					main.sp.edit().putInt("wp_count", wp_count + 1)
							.commit();
					wp_count = 3;
					postInvalidate();
				} else
					main.finish();
			}
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	public void setData(int index) {
		try {
			// The index argument is not read; the list always reloads from the last applied
			// wallpaper's group.
			sdpath = SDCards.getSDCardPath(main);// 获取sd卡主路径
			if (wpsList == null)
				wpsList = new ArrayList<String>();
			else
				wpsList.clear();
			auto = ChangeService.isWpChange(main);
			String str = main.fileUtil.readPrivate(main, ChangeService.WPTEXT);// 记录最近一次设置的壁纸
			// The group id is the text before "_&" in the stored record, with BOM removed and
			// trimmed.
			if (str != null && str.length() > 0)
				groupId = ChangeService.getNoneBomStr(str).trim().split("_&")[0];
			else
				groupId = DR.DEFAULT_GROUP_ID;
			List<String> lst = main.groupIdMap.get(groupId);
			// A group with no entry or no wallpapers falls back to the default group.
			if (lst == null || lst.size() <= 0)// 如果当前的分组没有壁纸默认分组
				groupId = DR.DEFAULT_GROUP_ID;
			// If the default group also has no entry, addAll throws, the catch logs it, and the
			// list stays empty.
			wpsList.addAll(main.groupIdMap.get(groupId));
			int wpsize = wpsList.size();
			if (wpsize <= 0)
				return;
			update(wpsize > PER_SCREEN_COUNT ? (wpsize + PER_SCREEN_COUNT
					- 1)
					/ PER_SCREEN_COUNT : 1, 0);
		} catch (Exception e) {
			Logger.e("wpv_setData" + e.toString());
		}
		postInvalidate();
	}

	@Override
	protected void onComplete(int s_i) {

	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case LONG_PRESS:
			// Starts the hint animation: drawnum steps 0 to 5 and wraps, every 100 ms after a 10
			// ms delay, with a redraw each tick.
			longpressed = true;
			drawnum = 0;
			if (timer == null)
				timer = new Timer();
			// A new task is made for each long press, and touchUp cancels it on release.
			task = new TimerTask() {

				@Override
				public void run() {
					if (drawnum == 0)
						drawnum = 1;
					else if (drawnum == 1)
						drawnum = 2;
					else if (drawnum == 2)
						drawnum = 3;
					else if (drawnum == 3)
						drawnum = 4;
					else if (drawnum == 4)
						drawnum = 5;
					else if (drawnum == 5)
						drawnum = 0;
					postInvalidate();
				}
			};
			timer.schedule(task, 10, 100);
			postInvalidate();
			break;

		default:
			break;
		}

		// Returning false leaves the message open to the Handler's own handling.
		return false;
	}

	public void exit() {
		// Stops all timer tasks; a later long press creates a new Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 添加分组或者壁纸
	 * */
	public void addInfo(String group, String name) {
		// Both values are only checked for null; the list is then rebuilt from the stored current
		// group.
		if (group != null && name != null)
			try {
				setData(s_i);
			} catch (Exception e) {
				Logger.e("wp_addinfo" + e.toString());
			}
	}

	@Override
	public synchronized void imgFinished() {
		// Called by ThumbImg when an image is ready, so the grid redraws with it.
		postInvalidate();
	}

	public Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels) {
		Bitmap roundConcerImage = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundConcerImage);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The rounded rectangle acts as a mask: SRC_IN keeps the bitmap's pixels only where the
		// mask was drawn, giving rounded corners of roundPixels radius.
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return roundConcerImage;
	}

	public void destory() {
		try {
			// Only the thumbnail last assigned in drawView is recycled here.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
		}
	}

}
