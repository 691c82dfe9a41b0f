/*
 * Draws a settings screen with a title bar, four on/off switch rows and two link rows (feedback,
 * about), and maps touches to those rows using the same vertical layout sums that onDraw uses. A
 * tap on a switch row posts a message to the view's own Handler. handleMessage then slides that
 * switch's knob a fifth of its travel per message and re-posts itself until the knob overshoots,
 * then snaps it, flips the flag and stores the setting through ChangeService, marker files or a
 * broadcast. setData loads the stored switch states and knob offsets. setData2 loads the current
 * wallpaper group list, whose first entry is applied when auto-change is switched on.
 */
package com.lantatix.bellandwallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingView extends DSView implements Handler.Callback {
	private Main main;
	private ImgMng imgMng;
	private float density;
	private String sdpath;
	private Paint paint;

	private Handler	handler;

	private Bitmap backBmp, goBmp, offBmp,  onoffBmp,onBmp;

	GradientDrawable btmDrawable;

	private final int PER_SCREEN_COUNT;

	/**
	 * Index of the row under a pressed finger, or -1 for none: 4 to 7 are the switch rows, 2 is
	 * feedback and 3 is about; onDraw fills that row with the highlight color.
	 */
	private int tdi = -1;
	/**
	 * Row and title heights come from int arithmetic on a 1845/1846 reference height, so they
	 * truncate: with h=1845, tabh = 150 and itemh = 276750/1846 = 149.
	 */
	private float tabh, itemh,  fw, fh;
	private float margin;
	private RectF dialogRectf;
	private boolean isAuto,  openWifi, inAt;
	/**
	 * Knob offsets: 0 puts the knob at the track's left (off); onBmp width minus onoffBmp width
	 * puts it at the right (on); handleMessage moves them between the two.
	 */
	private float autox,  inAtx, wifix;
	/**
	 * Height of the grey separator band, h*120/1845, so 120 at h=1845; the touch bands below add
	 * it once before the switch rows and twice before the link rows.
	 */
	private int tith;
	private float dy;

	@SuppressWarnings("deprecation")
	public SettingView(Main world, int w, int h) {
		super(world,w,h);
		PER_SCREEN_COUNT = 10;
		main = world;
		fw = w;
		fh = h;
		// Scale against a 1080-pixel-wide reference: with w=720, density is about 0.667 and the
		// dialog's left edge is 43*0.667 ≈ 28.7.
		density = w / 1080f;
		tabh = h*150/1845;
		itemh = h*150/1846;
		margin = main.marginRL;
		tith=h*120/1845;
		handler = new Handler(this);
		paint=PaintUtil.paint;
		
		dialogRectf = new RectF();
		dialogRectf.left = 43f * density;
		dialogRectf.right = fw-dialogRectf.left;
		imgMng = ImgMng.getInstance(main);

		backBmp = imgMng.getBmId(R.drawable.fanhui);
		offBmp = imgMng.getBmId(R.drawable.off);
		onBmp = imgMng.getBmId(R.drawable.on);
		onoffBmp = imgMng.getBmId(R.drawable.onoff);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.CLE_BODY_BG);// 画背景色

		try {
			// rectf and topy are not declared here, so they come from DSView; the title bar spans
			// the full width from topy down by tabh.
			rectf.set(0, topy, fw, topy + tabh);
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{DR.CLR_B6,DR.CLR_B2});
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			btmDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
			btmDrawable.draw(canvas);
			paint.setTextSize(PaintUtil.fontS_3);
			paint.setColor(DR.CLR_B1);
			String str="设置";
			canvas.drawText(str, (fw - paint.measureText(str)) / 2, topy + tabh / 2 + PaintUtil.fontHH_3, paint);
			// The back arrow sits at the left margin, centered in the title bar; onTouchEvent
			// swaps backBmp for a pressed image while the finger is down in the left fifth of the
			// bar.
			canvas.drawBitmap(backBmp, margin, topy + ((int) tabh - backBmp.getHeight()) / 2, null);

			// dy is a running y cursor: each section draws at dy and then advances it by tith or
			// itemh, so the order of sections must match the bands tested in onTouchEvent.
			dy = topy+tabh;

			paint.setColor(DR.CLR_B3);
			canvas.drawRect(0, dy, fw, dy + tith, paint);//分隔线
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(0, dy, fw, dy, paint);
			dy += tith;
			canvas.drawLine(0, dy, fw, dy, paint);
			
			if (tdi == 4) {// 自动切换壁纸
				rectf.set(0, dy + 1, fw, dy + itemh);
				paint.setColor(DR.CLR_B8);
				canvas.drawRect(rectf, paint);
			}
			paint.setColor(DR.CLR_F3);
			paint.setTextSize(PaintUtil.fontS_4);
			str="自动切换壁纸";
			canvas.drawText(str, margin, dy + itemh / 2 + PaintUtil.fontHH_4, paint);
			// The switch track is right-aligned at the margin and vertically centered in the row;
			// the on or off image is chosen from the flag, while the knob position comes from the
			// offset.
			rectf.set(fw - margin - onBmp.getWidth(), dy + itemh / 2 - onBmp.getHeight() / 2, fw - margin, dy + itemh / 2 + onBmp.getHeight() / 2);
			if (isAuto) {
				canvas.drawBitmap(onBmp, null, rectf, null);
			} else {
				canvas.drawBitmap(offBmp, null, rectf, null);
			}
			// The knob is drawn at the track's left edge plus autox, so every message handled in
			// handleMessage redraws it a step further along the track.
			rectf.left = fw - margin - onBmp.getWidth() + autox;
			rectf.right = rectf.left + onoffBmp.getWidth();
			rectf.top = dy + itemh / 2 - onoffBmp.getHeight() / 2;
			rectf.bottom = rectf.top + onoffBmp.getHeight();
			canvas.drawBitmap(onoffBmp, null, rectf, null);

			dy += itemh;
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(margin, dy, fw - margin, dy, paint);
			if (tdi == 5) {// WIFI下自动下载
				rectf.set(0, dy + 1, fw, dy + itemh);
				paint.setColor(DR.CLR_B8);
				canvas.drawRect(rectf, paint);
			}
			paint.setColor(DR.CLR_F3);
 
			str="WIFI下自动下载壁纸";
			canvas.drawText(str, margin, dy + itemh / 2 +PaintUtil.fontHH_4, paint);
			rectf.set(fw - margin - onBmp.getWidth(), dy + itemh / 2 - onBmp.getHeight() / 2, fw - margin, dy + itemh / 2 + onBmp.getHeight() / 2);
			if (openWifi) {
				canvas.drawBitmap(onBmp, null, rectf, null);
			} else {
				canvas.drawBitmap(offBmp, null, rectf, null); 
			}
			rectf.left = fw - margin - offBmp.getWidth() + wifix;
			rectf.right = rectf.left + onoffBmp.getWidth();
			rectf.top = dy + itemh / 2 - onoffBmp.getHeight() / 2;
			rectf.bottom = rectf.top + onoffBmp.getHeight();
			canvas.drawBitmap(onoffBmp, null, rectf, null);
			
			dy += itemh;
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(margin, dy, fw - margin, dy, paint);
			if (tdi == 6) {// 自动更新
				rectf.set(0, dy + 1, fw, dy + itemh);
				paint.setColor(DR.CLR_B8);
				canvas.drawRect(rectf, paint);
			}
			paint.setColor(DR.CLR_F3);
 
			str="2/3/4G网络自动更新壁纸";
			// This row carries a title and a smaller hint line, placed at 52 and 102 on the 1845
			// reference height rather than centered like the other rows.
			canvas.drawText(str, margin, dy + vh*52/1845 +PaintUtil.fontHH_4, paint);
			
			paint.setColor(DR.CLR_F1);
			paint.setTextSize(PaintUtil.fontS_6);
			str="开启后仅更新当前类别的壁纸";
			canvas.drawText(str, margin, dy + vh*102/1845+PaintUtil.fontHH_6, paint);
			paint.setTextSize(PaintUtil.fontS_4);
			
			rectf.set(fw - margin - onBmp.getWidth(), dy + itemh / 2 - onBmp.getHeight() / 2, fw - margin, dy + itemh / 2 + onBmp.getHeight() / 2);
			
			// update and updatex are declared further down beside handleMessage and are set by
			// setData and the messages 2 and 3.
			if (update) {
				canvas.drawBitmap(onBmp, null, rectf, null);
			} else {
				canvas.drawBitmap(offBmp, null, rectf, null);

			}
			rectf.left = fw - margin - offBmp.getWidth() + updatex;
			rectf.right = rectf.left + onoffBmp.getWidth();
			rectf.top = dy + itemh / 2 - onoffBmp.getHeight() / 2;
			rectf.bottom = rectf.top + onoffBmp.getHeight();
			canvas.drawBitmap(onoffBmp, null, rectf, null);

			dy += itemh;
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(margin, dy, fw - margin, dy, paint);
			if (tdi == 7) {// 小窗口模式
				rectf.set(0, dy + 1, fw, dy + itemh);
				paint.setColor(DR.CLR_B8);
				canvas.drawRect(rectf, paint);
			}
			paint.setColor(DR.CLR_F3);
 
			str="开启进入小窗口模式";
			canvas.drawText(str, margin, dy + itemh / 2 + PaintUtil.fontHH_4, paint);
			rectf.set(fw - margin - onBmp.getWidth(), dy + itemh / 2 - onBmp.getHeight() / 2, fw - margin, dy + itemh / 2 + onBmp.getHeight() / 2);
			if (inAt) {
				canvas.drawBitmap(onBmp, null, rectf, null);
			} else {
				canvas.drawBitmap(offBmp, null, rectf, null); 
			}
			rectf.left = fw - margin - offBmp.getWidth() + inAtx;
			rectf.right = rectf.left + onoffBmp.getWidth();
			rectf.top = dy + itemh / 2 - onoffBmp.getHeight() / 2;
			rectf.bottom = rectf.top + onoffBmp.getHeight();
			canvas.drawBitmap(onoffBmp, null, rectf, null);
			
			dy += itemh;
			paint.setColor(DR.CLR_B3);
			canvas.drawRect(0, dy, fw, dy + tith, paint);//分隔线
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(0, dy, fw, dy, paint);
			dy += tith;
			canvas.drawLine(0, dy, fw, dy, paint);

			paint.setColor(DR.CLR_F3);
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(margin, dy, fw - margin, dy, paint);
			goBmp = imgMng.getBmId(R.drawable.img_go_d);
			if (tdi == 2) {// 问题反馈
				goBmp = imgMng.getBmId(R.drawable.img_go_d);
				rectf.set(0, dy + 1, fw, dy + itemh);
				paint.setColor(DR.CLR_B8);
				canvas.drawRect(rectf, paint);
			}
			canvas.drawBitmap(goBmp, fw - margin - goBmp.getWidth(), dy + itemh / 2 - goBmp.getHeight() / 2, paint);
			paint.setColor(DR.CLR_F3);
 
			str="问题反馈";
			canvas.drawText(str, margin, dy + itemh / 2 + PaintUtil.fontHH_4, paint);

			dy += itemh;
			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(margin, dy, fw - margin, dy, paint);

			goBmp = imgMng.getBmId(R.drawable.img_go_d);
			if (tdi == 3) {// 关于
				goBmp = imgMng.getBmId(R.drawable.img_go_d);
				rectf.set(0, dy + 1, fw, dy + itemh);
				paint.setColor(DR.CLR_B8);
				canvas.drawRect(rectf, paint);
			}
			paint.setColor(DR.CLR_F3);
			
			
			str="关于";
			canvas.drawText(str, margin, dy + itemh / 2 + PaintUtil.fontHH_4 , paint);
			canvas.drawBitmap(goBmp, fw - margin  - goBmp.getWidth(), dy + (itemh -goBmp.getHeight()) / 2, paint);

			dy += itemh;

			paint.setColor(DR.CLR_LINE);
			canvas.drawLine(0, dy, fw, dy, paint);

			paint.setColor(DR.CLR_B3);
			// Fills everything below the last row, down to the view height vh, with the separator
			// color.
			canvas.drawRect(0, dy + 1, fw, vh, paint);

		} catch (Exception e) {
			Logger.e("settingview_ondraw"+e.toString());
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The inherited fields tdx/tdy (down), tux/tuy (up), tmx/tmy (move), bmoved and movedy are
		// read below, after this call.
		super.touch_event(event);
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Row bands use strict bounds, so a touch exactly on a border selects no row. With
				// h=1845 (tabh 150, tith 120, itemh 149), the auto-change row is 270 < tdy < 419.
				if (tdy < tabh) {
					if (tdx < fw / 5) {
						backBmp = imgMng.getBmId(R.drawable.fanhuidianji);
					}
				} else if (tdy < tabh + itemh + tith && tdy > tabh+tith) {
					tdi = 4;
				}else if (tdy < tabh + itemh*2 + tith && tdy > tabh+itemh+tith) {
					tdi = 5;
				}else if (tdy < tabh + itemh*3 + tith && tdy > tabh+itemh*2+tith) {
					tdi = 6;
				}else if (tdy < tabh + itemh*4 + tith && tdy > tabh+itemh*3+tith) {
					tdi = 7;
				}
				else if (tdy < tabh + itemh*5 + tith*2  && tdy > tabh+itemh*4+tith*2) {
					tdi = 2;
				}else if (tdy < tabh + itemh*6 + tith*2  && tdy > tabh+itemh*5+tith*2) {
					tdi = 3;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger always clears the highlight and restores the normal back
				// arrow; bmoved suppresses any action after a drag.
				tdi = -1;
				backBmp = imgMng.getBmId(R.drawable.fanhui);
				if (!bmoved) {
					if (tuy < tabh) {
						if (tux < fw / 5) {
							DSound.playTouchSound(main);
							main.change2MainView(false);
						}
					} else if (tuy < tabh + itemh + tith) {
						DSound.playTouchSound(main);	
						// The message chosen depends on the current flag: 1 slides the switch off,
						// 0 slides it on. The other switches pair 5/4, 3/2 and 7/6 the same way.
						if (isAuto) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else if (tuy < tabh + itemh*2 + tith) {
						DSound.playTouchSound(main);	
						if (openWifi) {
							handler.sendEmptyMessage(5);
						} else {
							handler.sendEmptyMessage(4);
						}
					}else if (tuy < tabh + itemh*3 + tith) {
						DSound.playTouchSound(main);	
						// The update switch needs an SD card path because its on state is a marker
						// file written under that path; without one, a toast message is sent to
						// the main handler instead.
						if (sdpath==null) {
							Message msg=Message.obtain();
							msg.what=main.UPDATE_TOAST;
							msg.obj="没有检测到SD卡，无法设置";
							main.handler.sendMessage(msg);
						}else{
							if (update) {
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}else if (tuy < tabh + itemh*4 + tith  && tuy > tabh+itemh*3+tith) {
						DSound.playTouchSound(main);	
						if (inAt) {
							handler.sendEmptyMessage(7);
						} else {
							handler.sendEmptyMessage(6);
						}
					}else if (tuy < tabh + itemh*5 + tith*2  && tuy > tabh+itemh*4+tith*2) {
						DSound.playTouchSound(main);	
						main.change2VFeedBack();
					}
					else if (tuy < tabh + itemh*6 + tith*2 && tuy > tabh+itemh*5+tith*2) {
						DSound.playTouchSound(main);	
						main.change2AboutView();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While moving, leaving the back-button zone restores the arrow, leaving the
				// feedback or about band clears that highlight, and moving further than
				// HZDodo.sill clears any highlight.
				if (tmy > tabh || tmx>fw/5) {
					backBmp = imgMng.getBmId(R.drawable.fanhui);
				}
				if ((tmy > tabh + itemh*6 + tith*2|| tmy < tabh + itemh*5 + tith*2) && tdi == 3) {// 关于
					tdi = -1;
				}
				if ((tmy > tabh + itemh*5 + tith*2|| tmy < tabh + itemh*4 + tith*2) && tdi == 2) {// 问题反馈
					tdi = -1;
				}
				if (movedy > HZDodo.sill) {
					tdi = -1;
				}
				break;
			}
		} catch (Exception e) {
			Logger.e("settingview_ontouch"+event.getAction()+e.toString());
		}
		
		
		// Every touch event triggers a redraw so that highlight and back-arrow changes show at
		// once, and true claims the whole gesture.
		postInvalidate();
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// The hardware back key leaves settings the same way as the on-screen back arrow.
		case KeyEvent.KEYCODE_BACK:
			main.change2MainView(false);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	/**
	 * Reads each stored setting and places its knob fully right or fully left, so the first draw
	 * matches the stored state without any animation.
	 */
	public void setData(){
		update(0);
		try {
			sdpath=SDCards.getSDCardPath(main);
			isAuto=ChangeService.isWpChange(main);
			openWifi=ChangeService.isWifiOpen(main);
			inAt=ChangeService.isInAt(main);
			if (openWifi) {
				wifix=onBmp.getWidth()-onoffBmp.getWidth();
			}else{
				wifix=0;
			}
			if (isAuto) {
				autox=onBmp.getWidth()-onoffBmp.getWidth();
			}else{
				autox=0;
			}
			
			update=ChangeService.isUpdate(main);
			if (update) {
				updatex=onBmp.getWidth()-onoffBmp.getWidth();
			}else{
				updatex=0;
			}
			
			if (inAt) {
				inAtx=onBmp.getWidth()-onoffBmp.getWidth();
			}else{
				inAtx=0;
			}
		} catch (Exception e) {
			Logger.e("sv_setData"+e.toString());
		}
		
	}

	private float updatex;
	private boolean  update;
	@Override
	public boolean handleMessage(Message msg) {
		float w = onBmp.getWidth() - onoffBmp.getWidth();
		float ratio = w / 5f;
		int what = msg.what;
		handler.sendEmptyMessage(what);
		switch (what) {
		case 0:// 打开自动更换壁纸
			autox += ratio;
			if (autox > w + ratio * 2) {
				autox = w;
				isAuto = true;
				ChangeService.openWpChange(main);
				// After enabling auto-change, the first wallpaper of the list loaded by setData2
				// is applied at once, but only if that list is non-empty and ChangeService reports
				// the change as on.
				if (wpsList!=null) {
					int wpsize=wpsList.size();
					if (wpsize>0 && ChangeService.isWpChange(main)) {
						String tmps=wpsList.get(0);
						setWallpaper(tmps);
					}
				}
				handler.removeMessages(0);
			}
			postInvalidate();
			break;
		case 1:// 关闭自动更换壁纸
			autox -= ratio;
			if (autox < -ratio * 2) {
				autox = 0;
				isAuto = false;
				ChangeService.closeWpChange(main);
				handler.removeMessages(1);

			}
			postInvalidate();
			break;
		case 2:// 打开自动更新壁纸
			updatex += ratio;
			if (updatex > w + ratio * 2) {
				updatex = w;
				update = true;
				// Update on is an empty marker file at sdpath+UPDATETEXT, and off deletes it; both
				// states notify through a broadcast with the action "man_update_wallpaper".
				main.fileUtil.write("",sdpath+ChangeService.UPDATETEXT);
				main.sendBroadcast(new Intent("man_update_wallpaper"));
				handler.removeMessages(2);
			}
			postInvalidate();
			break;
		case 3:// 关闭自动更新壁纸
			updatex -= ratio;
			if (updatex < -ratio * 2) {
				updatex = 0;
				update = false;
				FileUtil.delete(new File(sdpath+ChangeService.UPDATETEXT));
				main.sendBroadcast(new Intent("man_update_wallpaper"));
				handler.removeMessages(3);
			}
			postInvalidate();
			break;
		case 4:
			wifix += ratio;
			if (wifix > w + ratio * 2) {
				wifix = w;
				openWifi = true;
				// The Wi-Fi setting is inverted: turning it on deletes the private ISWIFITEXT
				// file, and turning it off writes it, so the file's presence means off.
				FileUtil.deletePrivate(main,ChangeService.ISWIFITEXT);
				handler.removeMessages(4);
			}
			postInvalidate();
			break;
		case 5:
			wifix -= ratio;
			if (wifix < -ratio * 2) {
				wifix = 0;
				openWifi = false;
				main.fileUtil.writePrivate(main,ChangeService.ISWIFITEXT,"");
				handler.removeMessages(5);
			}
			postInvalidate();
			break;
		case 6://进入小窗口模式
			inAtx += ratio;
			if (inAtx > w + ratio * 2) {
				inAtx = w;
				inAt = true;
				ChangeService.openInAt(main);
				handler.removeMessages(6);
			}
			postInvalidate();
			break;
		case 7://退出小窗口模式
			inAtx -= ratio;
			if (inAtx < -ratio * 2) {
				inAtx = 0;
				inAt = false;
				ChangeService.closeInAt(main);
				handler.removeMessages(7);
			}
			postInvalidate();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	private List<String> wpsList;
	private String groupId;
	/**
	 * 读取配置文件
	 */
	public void setData2(){
		try {
			sdpath=SDCards.getSDCardPath(main);
			if (wpsList==null) {
				wpsList=new ArrayList<String>();
			}else{
				wpsList.clear();
			}
			isAuto=ChangeService.isWpChange(main);
			String str=main.fileUtil.readPrivate(main,ChangeService.WPTEXT);
			if (str!=null && str.length()>0) {
				str=ChangeService.getNoneBomStr(str);
				str=str.trim();
				groupId=str.split("_&")[0];
			}else{
				groupId=DR.DEFAULT_GROUP_ID;
			}
			List<String> lst=main.groupIdMap.get(groupId);
			if (lst==null || lst.size()<=0) {
				groupId=DR.DEFAULT_GROUP_ID;
			}
			wpsList.addAll(main.groupIdMap.get(groupId));
			
			int wpsize=wpsList.size();
			// An empty list returns early and skips the redraw below.
			if (wpsize<=0) {
				return;
			}
		} catch (Exception e) {
			Logger.e("wpv_setData"+e.toString());
		}
		
		 
		postInvalidate();
	}

	
	/**
	 * 根据路径设置壁纸
	 * @param tmps
	 */
	private void setWallpaper(final String tmps) {
		try {
			if ("99".equals(groupId)) {
				new Thread(){
					@Override
					public void run() {
						String name = null,path = null;
						InputStream is = null;
						try {
							name = tmps.substring(0,tmps.indexOf("_s.")).split("/")[1];
							path = Util.concatStr(sdpath,"/Qeek/wallpaper/99/", name,".ddg");
							is = ThumbImg.getInstance(main).getWallpaperIs(path, 2*(int)fw, (int) fh);
						}catch (Exception e) {
						}
						main.setWp(is, groupId,name, path, false,false);
					}
				}.start();
			}else 
			if (main.assetList.contains(tmps) || tmps.contains("/1_s") || tmps.contains("/2_s")) {
				String name = tmps.substring(0,tmps.indexOf("_s.")).split("/")[1];
				String path = Util.concatStr("wallpaper/",groupId , "/", name, ".jpg");
				InputStream is = main.getAssets().open(path);
				main.setWp(is, groupId,name, path, false,false);
			}else if ("0".equals(groupId)) {
				new Thread(){
					@Override
					public void run() {
						String name = null,path = null;
						InputStream is = null;
						try {
							name = tmps.substring(0,tmps.indexOf("_s.")).split("/")[1];
							path = Util.concatStr(sdpath,"/Qeek/wallpaper/Collection/", name,".jpg");
							is = ThumbImg.getInstance(main).getWallpaperIs(path, 2*(int)fw, (int) fh);
						}catch (Exception e) {
						}
						main.setWp(is, groupId,name, path, false,false);
					}
				}.start();
			}else{
				String name = tmps.substring(0,tmps.indexOf("_s.")).split("/")[1];
				String path = Util.concatStr(sdpath,"/Qeek/wallpaper/",groupId , "/", name,".ddg");
				InputStream is = new FileInputStream(path);
				main.setWp(is, groupId,name, path, false,false);
			}
		} catch (Exception e) {
			Logger.e("WpView setWallpaper "+e.toString());
		}
	}
	
}
