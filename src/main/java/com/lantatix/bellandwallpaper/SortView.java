/*
 * Shows the wallpapers of one group as a scrolling two-column grid of thumbnails, with a pinned
 * toolbar on top, a four-band action popup for the tapped image, and, in group "99", an edit mode
 * with multi-select and a bottom delete bar. setData picks the group from main.groupIdMap and
 * resets scroll and selection, and onDraw paints everything offset by the inherited scroll
 * position topy. onTouchEvent feeds raw coordinates into touchDown, touchMove and touchUp, which
 * set pressed states, the popup, the selection and collection changes. Deletion runs as a chain
 * through handleMessage: confirm dialog, then delImg on a worker thread, then messages that
 * dismiss the progress dialog and recompute the content height totalh.
 */
package com.lantatix.bellandwallpaper;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.controls.DDialog;
import hz.dodo.controls.DProgress;
import hz.dodo.media.DSound;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler.Callback, so the handler built in the constructor sends every MSG_
 * constant back into handleMessage on the constructing thread's looper.
 */
public class SortView extends DSView implements ThumbImg.Callback, Handler.Callback{
	private Main main;
	private float margin;
	/**
	 * Message codes 1 to 4 share one handler; only codes 1, 3 and 4 are handled in handleMessage.
	 */
	private final int MSG_DEL_IMG = 1;
	private float viewWidth;
	private float viewHeight;
	/**
	 * Scale factor against a 720-pixel-wide design; the other sizes are scaled against a 1080 x
	 * 1845 design instead.
	 */
	private float density;
	/**
	 * Height of the bottom delete bar; it is also added to totalh while edit mode has a selection,
	 * so the last row can scroll above the bar.
	 */
	int bomh;
	private Paint paint;
	GradientDrawable btmDrawable;

	private float unith;		//图片高度和宽度
	private float unitw;
	private ImgMng imgMng;  	//缓存图片管理类
    private GradientDrawable scroll_gd;
    private float [] scroll_radii;
	private float scrollw;
    private RectF dialogRectf;

    private Bitmap defaultBmp;//默认图片
    private Bitmap backBmp;  //返回图标
    private Bitmap imgTop;
    private Bitmap imgBom;
    /**
     * Edit (multi-select) mode; the toolbar only offers it when groupId is "99".
     */
    public boolean isedit;
    public String groupId;
    /**
     * Grid index under the finger from touchDown, drawn with a white overlay; -1 means no pressed
     * cell, and touchMove or touchUp reset it.
     */
    private int touchDownIndex;
	private float tabh;  //工具条高度

    private float roundRadius;
    private ShapeDrawable sdBottom;
    private Bitmap imgEdit;  //编辑
    private Bitmap imgAdd; //添加

	public SortView(Main ctx, int vw, int vh) {
		super(ctx, vw, vh);
		main = ctx;
		viewWidth = vw;
		viewHeight = vh;
		// Example at 1080 x 1845: density 1.5, margin 30, scrollw 25.5, unith 495, unitw 495, so
		// two cells plus three margins fill 1080 minus a 15-pixel gap that the right column
		// absorbs.
		density = viewWidth / 720;
		margin = 30 * viewWidth / 1080;
		scrollw = 17 * density;
		unith = 495 * viewHeight / 1845;
		unitw = 495 * viewWidth / 1080;
		// At 1845 high this gives bomh 200, buttH 140 and buttW 838 at 1080 wide; buttH and buttW
		// cast the size to int before the multiply.
		bomh = (int) (200 * viewHeight / 1845);
		buttH = (int) viewHeight * 140 / 1845;
		buttW = (int) viewWidth * 838 / 1080;

		// The popup is four stacked bands of this height (141 at density 1.5): title, set
		// wallpaper, collect or uncollect, cancel.
		dialogtabh = 94 * density;
		dialogmarginh = 30 * density;
		delList = new ArrayList<String>();
		paint = PaintUtil.paint;
		rectf = new RectF();
		imgMng = ImgMng.getInstance(main);
	    scroll_gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{DR.CLR_SCROLL_END, DR.CLR_SCROLL_STATRT});
        scroll_gd.setGradientType(GradientDrawable.RECTANGLE);
        scroll_radii = new float[]{viewWidth / 72, viewWidth / 72, viewWidth / 72, viewWidth / 72,
        		viewWidth / 72, viewWidth / 72, viewWidth / 72, viewWidth / 72};
		dialogRectf = new RectF();
		// Popup is inset horizontally by 55 * density on both sides; its top and bottom are set
		// per frame in onDraw because they follow topy.
		dialogRectf.left = 55 * density;
		dialogRectf.right = viewWidth - dialogRectf.left;
		defaultBmp = imgMng.getBmId(R.drawable.meihualo);
		backBmp = imgMng.getBmId(R.drawable.fanhui);
		imgTop = imgMng.getBmId(R.drawable.img_yuan_top);
		imgBom = imgMng.getBmId(R.drawable.img_yuan_bom);
		touchDownIndex = -1;
		// tabh is the toolbar height (150 at 1845 high); tth adds one margin and is where the
		// first grid row starts in content coordinates, 180 in the example.
		tabh =  150 * vh / 1845;
		tth = (int) (tabh + margin);

		roundRadius = 20 * density;
		// Only the last four radii are non-zero, so the highlight of the bottom cancel band rounds
		// its lower corners to match the popup outline.
		sdBottom = new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,roundRadius,roundRadius,roundRadius,roundRadius},null,null));
		// Created here so its messages run on the thread that builds the view; delImg's worker
		// thread relies on it to get back to that thread.
		handler = new Handler(this);
		imgEdit = imgMng.getBmId(R.drawable.img_edit_u);
		imgAdd = imgMng.getBmId(R.drawable.img_add_u);
	}

	/**
	 * Entry ids of the current group, shaped "group/name_s.ext"; it is the same list object held
	 * in main.groupIdMap, not a copy.
	 */
	private List<String> list;
	public String sdpath;
	private Bitmap bitmap;
	private float drawY;
	private int itemIndex;
	private String tmpid;
	private boolean showdialog;  //点击主题后，弹出操作选框
	private RectF rectf;
	/**
	 * Ids ticked in edit mode; compared against list in size to toggle between select-all and
	 * clear.
	 */
	List<String> delList;  //在编辑模式下，选中的主题
	private Bitmap imgSel;
	private boolean isAuto;
	/**
	 * Items are laid out in content coordinates while the toolbar, popup and delete bar are drawn
	 * at topy so they stay fixed on screen as the canvas scrolls.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(0xffe6e7eb);
		try {
			if(list != null && list.size() > 0) {
				paint.setStrokeWidth(0);
				// First row top in content coordinates: 30 + 150 = 180 in the example, the same
				// value as tth.
				drawY = margin + tabh;
				for(itemIndex = 0; itemIndex < list.size(); itemIndex++) {
					//画图片
					if(drawY - topy >= -unith && drawY - topy < viewHeight) {
						tmpid = list.get(itemIndex);
						if(tmpid != null) {
							// Source of the thumbnail, checked in this order: bundled asset ids,
							// the collection folder (group "0", using only the part after "/"),
							// ids ending in names 1 or 2 from assets, and otherwise the group
							// folder on external storage.
							if(main.assetList.contains(tmpid)) {
								bitmap = imgMng.getBmAsset("wallpaper/" + tmpid);
							}else if("0".equals(groupId)) {
								bitmap = imgMng.getBmPath(Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", tmpid.split("/")[1]));
							}else if(tmpid.contains("/1_s.") || tmpid.contains("/2_s.")) {
								bitmap = imgMng.getBmAsset("wallpaper/" + tmpid);
							}else {
								bitmap = imgMng.getBmPath(sdpath + "/Qeek/wallpaper/" + tmpid);
							}
						}else {
							bitmap = null;
						}

						// Even indices go in the left column at x = margin, odd ones start at
						// viewWidth/2 + margin/2; at 1080 wide that is 30..525 and 555..1050.
						if(itemIndex % 2 == 0) {
							rectf.set((int)margin, (int)drawY, (int)margin + unitw, (int)(drawY +unith));
						}else {
							rectf.set((int)(viewWidth/2 + margin/2), (int)drawY, (int)(viewWidth/2 + margin/2 + unitw), (int)(drawY +unith));
						}

		                //画可视区用图片
		                try {
		                	paint.setColor(DR.CLR_B1);
							if (bitmap != null) {
								canvas.drawBitmap(bitmap, null, rectf, null);
							} else {
								// A missing bitmap gets a flat background with defaultBmp centred
								// in the cell.
								paint.setColor(DR.CLR_COLOR_DEFAULT_BG);
								canvas.drawRect(rectf, paint);
								canvas.drawBitmap(defaultBmp, rectf.left + (rectf.width() - defaultBmp.getWidth())/2, rectf.top + (rectf.height() - defaultBmp.getHeight())/2, null);
							}
		                }catch(Exception e) {
		                	e.printStackTrace();
		                }

						if(itemIndex == touchDownIndex) {
							paint.setColor(DR.CLR_TRANSPARENT_WHITE);
							canvas.drawRect(rectf, paint);
						}
						canvas.drawBitmap(imgTop, rectf.left, rectf.top, null);
						canvas.drawBitmap(imgBom, rectf.left, rectf.bottom - imgBom.getHeight(), null);
						// In edit mode each cell gets a check mark chosen by whether its id is in
						// delList, placed inside the bottom-right corner of the cell.
						if(isedit) {
							if(delList.contains(tmpid)) {
								imgSel = imgMng.getBmId(R.drawable.select_d);
							}else {
								imgSel = imgMng.getBmId(R.drawable.select_u);
							}
							canvas.drawBitmap(imgSel, rectf.right - main.marginRL - imgSel.getWidth(), rectf.bottom - imgSel.getHeight() - main.marginRL, paint);
						}
					}
					// The row only advances after the right-hand (odd) cell, so items 0 and 1
					// share a row; each row adds unith + margin, 525 in the example.
					if(itemIndex % 2 == 1) {
						drawY += unith + margin;
					}
				}
			}

			//滚动条
			draw_scroller(canvas, paint);

			//工具条
			rectf.set(0, topy, viewWidth, topy + tabh);
			// A fresh gradient is built every frame and drawn over the top tabh band at topy,
			// which keeps the toolbar above the scrolled grid.
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{DR.CLR_B6, DR.CLR_B2});
			btmDrawable.setGradientType(GradientDrawable.RECTANGLE);
			btmDrawable.setBounds((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
			btmDrawable.draw(canvas);
			paint.setColor(DR.CLR_LINE);

			// Title comes from main.groupMap and is centred horizontally; it is skipped when the
			// group has no name entry.
			if(groupId != null && main.groupMap != null && main.groupMap.containsKey(groupId)) {
				paint.setTextSize(PaintUtil.fontS_3);
				paint.setColor(DR.CLR_B1);
				canvas.drawText(main.groupMap.get(groupId), (viewWidth - paint.measureText(main.groupMap.get(groupId)))/2, topy + tabh/2 + PaintUtil.fontHH_3, paint);
			}
			// Only group "99" shows edit controls: text buttons in edit mode (the right one
			// depends on whether every item is selected), otherwise edit, add and back icons.
			if(groupId.equals("99")) {
				if(isedit) {
					if(delList.size() == list.size()) {
						canvas.drawText("筛选", viewWidth - main.marginRL - paint.measureText("筛选"), topy + tabh/2 + PaintUtil.fontHH_3, paint);
					}else {
						canvas.drawText("全选", viewWidth - main.marginRL - paint.measureText("全选"), topy + tabh/2 + PaintUtil.fontHH_3, paint);
					}
					canvas.drawText("取消", main.marginRL, topy + tabh/2 + PaintUtil.fontHH_3, paint);
				}else {
					canvas.drawBitmap(imgEdit, viewWidth - main.marginRL - imgEdit.getWidth(), topy + (tabh - imgEdit.getHeight())/2.0f, null);
					canvas.drawBitmap(imgAdd, viewWidth - main.marginRL * 2 - imgAdd.getWidth() - imgEdit.getWidth(), topy + (tabh - imgAdd.getHeight())/2.0f, null);
					canvas.drawBitmap(backBmp, main.marginRL, (int)(topy + (tabh - backBmp.getHeight())/2.0f), null);
				}
			}else {
				canvas.drawBitmap(backBmp, main.marginRL, topy + (tabh - backBmp.getHeight())/2.0f, null);
			}

			//点击主题出现操作选择对话框
			if(showdialog) {
				// Dims the whole visible screen behind the popup, which then sits 250 * density
				// below topy and spans four bands.
				rectf.set(0, topy, viewWidth, topy + viewHeight);
				paint.setColor(DR.CLR_TS);
				canvas.drawRect(rectf, paint);
				dialogRectf.top = topy + 250 * density;
				dialogRectf.bottom = dialogRectf.top + dialogtabh * 4;
				paint.setColor(DR.CLR_B1);
				canvas.drawRoundRect(dialogRectf, roundRadius, roundRadius, paint);

				//画线
				paint.setColor(DR.CLR_LINE);
				canvas.drawLine(dialogRectf.left, dialogRectf.top + dialogtabh, dialogRectf.right, dialogtabh + dialogRectf.top, paint);
				canvas.drawLine(dialogRectf.left, dialogRectf.top + dialogtabh * 2, dialogRectf.right, dialogtabh * 2 + dialogRectf.top, paint);
				canvas.drawLine(dialogRectf.left, dialogRectf.top + dialogtabh * 3, dialogRectf.right, dialogtabh * 3 + dialogRectf.top, paint);

				// dialogTd, set by touchDown, picks which band to tint as pressed; band 3 uses
				// sdBottom so the tint follows the rounded bottom corners.
				if(dialogTd == 1) {
					paint.setColor(DR.CLR_B8);
					rectf.set(dialogRectf.left, dialogRectf.top + 1 + dialogtabh, dialogRectf.right, dialogRectf.top + dialogtabh * 2);
					canvas.drawRect(rectf, paint);
				}else if(dialogTd == 2) {
					paint.setColor(DR.CLR_B8);
					rectf.set(dialogRectf.left, dialogRectf.top + 1 + dialogtabh * 2, dialogRectf.right, dialogRectf.top + dialogtabh * 3);
					canvas.drawRect(rectf, paint);
				}else if(dialogTd == 3) {
					sdBottom.setBounds((int)dialogRectf.left, (int)(dialogRectf.bottom - dialogtabh) + 1, (int)dialogRectf.right, (int)dialogRectf.bottom);
					sdBottom.getPaint().setColor(DR.CLR_B8);
					sdBottom.draw(canvas);
				}

				//选择操作
				rectf.set(dialogRectf.left, dialogRectf.top, dialogRectf.right, dialogRectf.top + dialogtabh);
				// The title band gets its own gradient with only its top corners rounded, sitting
				// over the white rounded rect drawn before.
				btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{DR.CLR_B6, DR.CLR_B2});
				btmDrawable.setGradientType(GradientDrawable.RECTANGLE);
				btmDrawable.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius, 0, 0, 0, 0});
				btmDrawable.setBounds((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
				btmDrawable.draw(canvas);

				paint.setTextSize(PaintUtil.fontS_4);
				paint.setColor(DR.CLR_B1);
				canvas.drawText("选择操作", dialogRectf.left + dialogRectf.width()/2 - paint.measureText("选择操作") / 2, dialogRectf.top + dialogtabh/2 + PaintUtil.fontHH_1, paint);
				//设为壁纸
				paint.setColor(DR.CLR_F3);
				canvas.drawText("设置此图片为壁纸", dialogRectf.left + dialogmarginh, dialogRectf.top + dialogtabh * 3/2 + PaintUtil.fontHH_2, paint);

				//收藏
				if(isCollected) {
					canvas.drawText("取消收藏", dialogRectf.left + dialogmarginh, dialogRectf.top + dialogtabh * 5/2 + PaintUtil.fontHH_2, paint);
				}else {
					canvas.drawText("收藏此图片", dialogRectf.left + dialogmarginh, dialogRectf.top + dialogtabh * 5/2 + PaintUtil.fontHH_2, paint);
				}
				//取消
				if(dialogTd == 3) {
					paint.setColor(DR.CLR_B1);
				}else {
					paint.setColor(DR.CLR_B2);
				}
				canvas.drawText("取消", dialogRectf.left + dialogRectf.width()/2 - paint.measureText("取消") / 2, dialogRectf.top + dialogtabh * 7/2 + PaintUtil.fontHH_1, paint);
			}
			// The bottom delete bar only shows while group "99" is in edit mode and at least one
			// item is ticked; touchDel switches it to the pressed colour.
			if(groupId.equals("99") && isedit && delList.size() > 0) {  //底部删除区域
				paint.setColor(0xfff7f7f7);
				canvas.drawRect(0, topy + viewHeight - bomh, viewWidth, topy + viewHeight, paint);
				// Button is centred: at 1080 x 1845 it spans x 121..959 and sits 30 pixels below
				// the bar's top edge inside the 200-pixel bar.
				rectf.set((viewWidth - buttW)/2, topy + viewHeight - bomh + (bomh - buttH)/2, (viewWidth - buttW)/2 + buttW, topy + viewHeight - bomh + (bomh - buttH)/2 + buttH);
				if(touchDel) {
					paint.setColor(DR.CLR_B8);
				}else {
					paint.setColor(0xff47b0ed);
				}
				canvas.drawRoundRect(rectf, 30*viewWidth/1080, 30*viewWidth/1080, paint);
				paint.setColor(DR.CLR_B1);
				paint.setTextSize(PaintUtil.fontS_4);
				canvas.drawText("删除", (viewWidth - buttW)/2 + (buttW - paint.measureText("删除"))/2, topy + viewHeight - bomh + bomh/2 + PaintUtil.fontHH_4, paint);
			}

		}catch(Exception e) {
			Logger.e("sortv_ondraw1" + e.toString());
		}
	}

	/**
	 * 画滚动条
	 */
	@Override
	protected void draw_scroller(Canvas canvas, Paint paint) {
		// Drawn only when content is taller than the screen; track length is viewHeight - tth and
		// the thumb is scaled by viewHeight / totalh.
		if(totalh > 0 && totalh > viewHeight) {
			// Example: viewHeight 1845, tth 180, totalh 3690 gives a thumb of 1665 * 1845 / 3690 =
			// 832 pixels, and topy 1845 moves it down by 832.
			sl_unith = (int) ((viewHeight - tth) * viewHeight / totalh);
			sl_dy = (int) (topy * (viewHeight - tth) * 1.0f / totalh);
			// During overscroll the thumb is clipped instead of moved: above the top it starts at
			// the track top and shrinks by the negative offset, past the end it stretches to the
			// screen bottom.
			if(topy < 0) {
				rectf.set((int) (viewWidth - viewWidth / 360f - viewWidth / 75f),
					topy + tth, (int) (viewWidth - viewWidth / 360f),
					(int) (topy + tth + sl_dy + sl_unith));
			}else if(topy > totalh - viewHeight) {
				rectf.set((int)(viewWidth - viewWidth / 360f - viewWidth / 75f),
					(int)(topy + tth + sl_dy), (int)(viewWidth - viewWidth / 360f),
					topy + viewHeight);
			}else {
				rectf.set((int)(viewWidth - viewWidth / 360f - viewWidth / 75f),
					(int)(topy + tth + sl_dy),
					(int)(viewWidth - viewWidth / 360f),
					(int)(topy + tth + sl_dy + sl_unith));
			}
			paint.setColor(DR.CLR_LINE);
			canvas.drawRoundRect(rectf, sl_radius, sl_radius, paint);
		}
	}
	private float dialogtabh;
	private float dialogmarginh;
	int buttH;
	int buttW;
	/**
	 * Grid index computed on release; shared between the row test and the column choice in
	 * touchUp.
	 */
	private int touchi;
	/**
	 * 抬起
	 */
	private void touchUp() {
		// Every release clears pressed visuals first, so icons and highlights reset even when the
		// gesture was a scroll.
		touchDownIndex = -1;
		touchDel = false;
		dialogTd = -1;
		backBmp = imgMng.getBmId(R.drawable.fanhui);
		imgEdit = imgMng.getBmId(R.drawable.img_edit_u);
		imgAdd = imgMng.getBmId(R.drawable.img_add_u);
		//滚动了则不做处理
		if(!bmoved && !moved) {
			// A tap is ignored if either the inherited bmoved or the local moved flag was set by
			// the gesture.
			if(showdialog) {  //弹出弹出层
				DSound.playTouchSound(main);
				// Screen y is shifted by topy because the popup is laid out in content
				// coordinates; the title band is excluded, and a tap outside the popup only closes
				// it.
				if(tux > dialogRectf.left && tux < dialogRectf.right && tuy + topy > dialogRectf.top + dialogtabh && tuy  + topy < dialogRectf.bottom) {  //点击到控件了
					if(tuy + topy < dialogRectf.top + dialogtabh*2) {  //设置壁纸
						// Strips everything from the last "_s." and splits on "/": "5/12_s.ddg"
						// gives group "5" and name "12", which then map to full-size files.
						String [] ss = wpStr.substring(0, wpStr.lastIndexOf("_s.")).split("/");
						if(main.assetList.contains(wpStr)) {
							try {
								String path = "wallpaper/" + ss[0] + "/" + ss[1] + ".jpg";
								InputStream is = main.getAssets().open(path);
								main.setWp(is, ss[0], ss[1], path, false, true);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else if("99".equals(ss[0])) {
							// Group "99" and collection images are read from external storage on a
							// new thread through ThumbImg.getWallpaperIs with a width of twice the
							// view and the view height.
							new Thread() {
								public void run() {
									String path = Util.concatStr(sdpath, "/Qeek/wallpaper/99/", ss[1], ".ddg");
									InputStream is = ThumbImg.getInstance(main).getWallpaperIs(path,
											(int)viewWidth * 2, (int)viewHeight);
									main.setWp(is, ss[0], ss[1], path, false, true);
								};
							}.start();
						}else if("0".equals(ss[0])) {
							new Thread() {
								public void run() {
									String path = Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[1], ".jpg");
									InputStream is = ThumbImg.getInstance(main).getWallpaperIs(path,
											(int)viewWidth * 2, (int)viewHeight);
									main.setWp(is, ss[0], ss[1], path, false, true);
								};
							}.start();
						}else {
							// Names 1 and 2 in other groups are read from assets with a different
							// last flag to setWp; the early return skips the common close at the
							// end, so showdialog is cleared here.
							if(ss[1].equals("1") || ss[1].equals("2")) {
								try {
									InputStream is = main.getAssets().open(Util.concatStr("wallpaper/", ss[0], "/", ss[1], ".jpg"));
									main.setWp(is, ss[0], ss[1], Util.concatStr("wallpaper/", ss[0], "/", ss[1], ".jpg"), false, false);
								} catch (IOException e) {
									e.printStackTrace();
								}
								showdialog = false;
								return;
							}
							String path = Util.concatStr(sdpath, "/Qeek/wallpaper/", ss[0], "/", ss[1], ".ddg");
							File wpFile = FileUtil.isExists(path);
							if(wpFile != null) {
								try {
									InputStream is = new FileInputStream(wpFile);
									main.setWp(is, ss[0], ss[1], path, false, true);
								} catch (Exception e) {}
							}
						}
					}else if(tuy + topy < dialogRectf.top + dialogtabh*3){  //收藏/取消收藏
						// The collection group "0" list is created and registered in
						// main.groupIdMap on first use, so the code below can rely on it being
						// present.
						List<String> lst = main.groupIdMap.get("0");
						if(lst == null) {
							lst = new ArrayList<String>();
							main.groupIdMap.put("0", lst);
						}
						if(isCollected) {  //取消收藏
							String [] ss = wpStr.substring(0, wpStr.lastIndexOf("_s.")).split("/");
							// Files are only deleted if the id was actually in the collection
							// list; collection names are the single part after "0/", for example
							// "5_12".
							if(lst.remove(wpStr)) {  //删除文件
								FileUtil.delete(new File(Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[1], "_s.ddg")));
								FileUtil.delete(new File(Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[1], ".jpg")));
							}
							// sub.txt holds comma-separated collection names; it is rebuilt
							// without the entry equal to this id minus "_s.ext", and a trailing
							// comma stays after every kept name.
							String read = main.fileUtil.read(sdpath + "/Qeek/wallpaper/Collection/" + "sub.txt");
							read = ChangeService.getNoneBomStr(read);
							StringBuilder sb = new StringBuilder();
							if(read != null && read.trim().length() > 0) {
								String [] subs = read.trim().split(",");
								for(String s : subs) {  //去除取消收藏的
									String ws = wpStr.split("/")[1];
									if(!s.equals(ws.substring(0, ws.indexOf("_s.")))) {
										sb.append(s).append(",");
									}
								}
								main.fileUtil.write(sb.toString(), sdpath + "/Qeek/wallpaper/Collection/" + "sub.txt");
							}
							// Removing the last collected image drops group "0" from the group
							// lists and returns to the main view.
							if(lst.size() == 0) {
								main.groupIds.remove("0");
								main.groupMap.remove("0");
								//判断收藏最后一张时 如果是当前的壁纸。需要停止壁纸更换
								if(isAuto) {
									String text = main.fileUtil.readPrivate(main, ChangeService.WPTEXT);
									if(text != null) {
										// The saved wallpaper-change text starts with a group id
										// before "_&"; the change is stopped only if that group is
										// the one shown here, and isAuto clears only if closing
										// succeeded.
										String groupId_last = text.trim().split("_&")[0];
										if(groupId.equals(groupId_last)) {
											if(ChangeService.closeWpChange(main)) {
												isAuto = false;
											}
										}
									}
								}
								main.change2MainView(false);
							}
						}else {  //收藏这张
							String [] ss = wpStr.substring(0, wpStr.lastIndexOf("_s.")).split("/");
							// Collected copies are named group_name, so "5/12" becomes
							// Collection/5_12.jpg plus 5_12_s.ddg; a collection id already in the
							// list shows a toast and closes the popup.
							if(main.assetList.contains(wpStr) || ss[1].equals("1") || ss[1].equals("2")) {  //asset下的
								if(lst.contains(Util.concatStr("0/", ss[0], "_", ss[1], "_s.ddg"))) {
									Toast.makeText(main, "该图片已经收藏", Toast.LENGTH_SHORT).show();
									showdialog = false;
									return;
								}
								String dest = Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[0], "_", ss[1], ".jpg");
								try {
									AssetManager asm = main.getAssets();
									InputStream is = asm.open(Util.concatStr("wallpaper/", ss[0], "/", ss[1], ".jpg"));
									//拷贝原图
									int mark = main.fileUtil.write(is, is.available(), dest);
									// The thumbnail copy, list insert, sub.txt append and group
									// registration all happen only if copying the full image
									// returned 0.
									if(mark == 0) {
										//拷贝缩略图
										is = asm.open(Util.concatStr("wallpaper/", ss[0], "/", ss[1], "_s.jpg"));
										main.fileUtil.write(is, is.available(), Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[0], "_", ss[1], "_s.ddg"));
										// New favourites go to the front of the list, and group
										// "0" is inserted first in groupIds, so both show at the
										// top.
										lst.add(0, Util.concatStr("0/", ss[0], "_", ss[1], "_s.ddg"));//List缓存新加入的
										main.fileUtil.writeAppend(Util.concatStr(ss[0], "_", ss[1], ","), sdpath + "/Qeek/wallpaper/Collection/" + "sub.txt");
										if(!main.groupIds.contains("0")) {
											main.groupIds.add(0, "0");
											main.groupMap.put("0", "收藏");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								if(lst.contains(Util.concatStr("0/", ss[0], "_", ss[1], "_s.ddg"))) {
									Toast.makeText(main, "该图片已经收藏", Toast.LENGTH_SHORT).show();
									showdialog = false;
									return;
								}
								String src = Util.concatStr(sdpath, "/Qeek/wallpaper/", ss[0], "/", ss[1], ".ddg");
								String dest = Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[0], "_", ss[1], ".jpg");
								// For images on external storage the full ".ddg" file is copied
								// first and the thumbnail only after that succeeds.
								if(Util.writeSingleFile(src, dest, 0)) {
									Util.writeSingleFile(Util.concatStr(sdpath, "/Qeek/wallpaper/", wpStr),
										Util.concatStr(sdpath, "/Qeek/wallpaper/Collection/", ss[0], "_", ss[1], "_s.ddg"), 0);
									lst.add(0, Util.concatStr("0/", ss[0], "_", ss[1], "_s.ddg"));//List缓存新加入的
									main.fileUtil.writeAppend(Util.concatStr(ss[0], "_", ss[1], ","), sdpath + "/Qeek/wallpaper/Collection/" + "sub.txt");
									if(!main.groupIds.contains("0")) {
										main.groupIds.add(0, "0");
										main.groupMap.put("0", "收藏");
									}
								}
							}
						}
					}
				}
				showdialog = false;
			}else {
				//选中主题缩略图 收藏/操作
				if(tuy < tabh) {
					// Toolbar zones by x: left fifth is back or cancel edit, right sixth is edit
					// or select-all, and between 4/6 and 5/6 is add; at 1080 wide that is below
					// 216, above 900, and 720..900.
					if(groupId.equals("99")) {
						if(tux < viewWidth/5) {
							DSound.playTouchSound(main);
							if(isedit) {
								isedit = false;
								// Leaving edit mode removes the delete-bar space that onTouchEvent
								// added to totalh.
								totalh -= bomh;
							}else {
								main.change2MainView(false);
							}
						}else if(tux > viewWidth * 5/6) {
							DSound.playTouchSound(main);
							if(isedit) {  //筛选
								// When everything is already ticked the same button clears the
								// selection; otherwise it adds each missing id so delList holds no
								// duplicates.
								if(delList.size() == list.size()) {
									delList.clear();
								}else {  //全选
									for(int i=0;i<list.size();i++) {
										if(!delList.contains(list.get(i))) {
											delList.add(list.get(i));
										}
									}
								}
							}else {  //进入编辑模式
								delList.clear();
								isedit = true;
							}
						}else if(tux > viewWidth * 4/6 && !isedit) {
							DSound.playTouchSound(main);
							main.change2CustomScanView(1);
						}
					}else {
						if(tux < viewWidth/5) {
							DSound.playTouchSound(main);
							main.change2MainView(false);
						}
					}
				}else if(list != null && list.size() > 0){
					// Uses screen y because the delete bar is pinned to the screen bottom; the bar
					// only exists while something is ticked.
					if(isedit && delList.size() > 0 && tuy > viewHeight - bomh){  //编辑模式下
						DSound.playTouchSound(main);
						if(delList.size() > 0) {
							showDiog("是否删除" + delList.size() + "张?");
						}else {
							main.showTip("没有选中");
						}
					}else {
						// Example: tuy + topy = 800 with tth 180 and a 525 row gives row 1; a tap
						// right of centre then gives index 3. The range check guards the row
						// bounds in content space.
						touchi = (int)((tuy + topy - tth)/(unith + margin));
						if(tuy + topy > touchi*(unith + margin) + tth && tuy + topy < (touchi+1)*(unith + margin) + tth) {
							if(tux < viewWidth/2) {
								touchi = touchi*2;
							}else if(tux > viewWidth/2) {
								touchi = touchi*2 + 1;
							}
							// A tap on the empty right half of an odd-length last row gives an
							// index past the end and is ignored.
							if(touchi < list.size()) {
								wpStr = list.get(touchi);
								if(isedit) {  //编辑
									if(!delList.contains(wpStr)) {
										delList.add(wpStr);
									}else {
										delList.remove(wpStr);
									}
								}else {  //选中弹出框并显示	
									showdialog = true;
								}
								DSound.playTouchSound(main);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Id of the last tapped item; the popup actions in touchUp all work on it.
	 */
	private String wpStr;  //选中的壁纸
	private boolean moved;
	/**
	 * Pressed popup band: 1 set wallpaper, 2 collect, 3 cancel, -1 none.
	 */
	private int dialogTd;
	Handler handler;
	/**
	 * 按下
	 */
	private void touchDown() {
		// moved is cleared on each press so only this gesture's motion can cancel the tap in
		// touchUp.
		moved = false;
		if(showdialog) {  //弹出弹出层
			// Same band bounds as touchUp, so the highlighted band matches the action taken on
			// release.
			if(tdx > dialogRectf.left && tdx < dialogRectf.right && tdy + topy > dialogRectf.top + dialogtabh && tdy  + topy < dialogRectf.bottom) {  //点击到控件了
				if(tdy + topy < dialogRectf.top + dialogtabh*2) {  //设置壁纸
					dialogTd = 1;
				}else if(tdy + topy < dialogRectf.top + dialogtabh*3){  //收藏
					dialogTd = 2;
				}else if(tdy + topy < dialogRectf.top + dialogtabh*4){  //取消
					dialogTd = 3;
				}else {  //取消
					dialogTd = 4;
				}
			}
		}else {
			if(tdy < tabh) {  //收藏 /图标
				//返回
				if(groupId.equals("99")) {
					// Pressed icons are only swapped while not in edit mode, because edit mode
					// shows text buttons there instead.
					if(tdx < viewWidth/5) {
						if(!isedit) {
							backBmp = imgMng.getBmId(R.drawable.fanhuidianji);
						}
					}else if(tdx > viewWidth * 5/6) {
						if(!isedit) {
							imgEdit = imgMng.getBmId(R.drawable.img_edit_d);
						}
					}else if(tdx > viewWidth * 4/6 && !isedit) {  //添加
						imgAdd = imgMng.getBmId(R.drawable.img_add_d);
					}
				}else {
					if(tdx < viewWidth/5) {
						backBmp = imgMng.getBmId(R.drawable.fanhuidianji);
					}
				}
			}else {  //滚动
				// In edit mode a press below viewHeight - bomh marks the delete button pressed;
				// otherwise the cell under the finger is computed like touchUp without the
				// row-bounds check.
				if(list != null && list.size() > 0) {
					if(isedit) {  //编辑
						if(tdy > viewHeight - bomh) {
							touchDel = true;
						}
					}else {
						touchDownIndex = (int)((tdy + topy - tth)/(unith + margin));
						if(tdx < viewWidth/2) {
							touchDownIndex = touchDownIndex*2;
						}else if(tdx > viewWidth/2) {
							touchDownIndex = touchDownIndex*2 + 1;
						}
					}
				}
			}
		}
	}

	public boolean touchDel;

	private void touchMove() {
		// Movement beyond HZDodo.sill on either axis turns the gesture into a drag, which touchUp
		// then ignores.
		if(Math.abs(tmy - tdy) > HZDodo.sill || Math.abs(tmx - tdx) > HZDodo.sill) {
			moved = true;
		}
		// Sliding out of the pressed band clears its highlight; sliding back in does not restore
		// it.
		if(showdialog) {  //弹出弹出层
			if((tmx < dialogRectf.left || tmx > dialogRectf.right || tmy + topy < dialogRectf.top + dialogtabh || tmy + topy > dialogRectf.top + dialogtabh*2) && dialogTd == 1) //设置壁纸
			{
				dialogTd = -1;
			}
			if((tmx < dialogRectf.left || tmx > dialogRectf.right || tmy + topy < dialogRectf.top + dialogtabh*2 || tmy + topy > dialogRectf.top + dialogtabh*3) && dialogTd == 2) {
				dialogTd = -1;
			}
			if((tmx < dialogRectf.left || tmx > dialogRectf.right || tmy + topy < dialogRectf.top + dialogtabh*3 || tmy + topy > dialogRectf.top + dialogtabh*4) && dialogTd == 3) {
				dialogTd = -1;
			}
			if((tmx < dialogRectf.left || tmx > dialogRectf.right || tmy + topy < dialogRectf.top + dialogtabh*4 || tmy + topy > dialogRectf.bottom) && dialogTd == 4) {  //取消
				dialogTd = -1;
			}
		}else {
			// Moving into the grid area restores every toolbar icon and, once above the delete
			// bar, the delete button's normal colour.
			if(tmy > tabh) {
				backBmp = imgMng.getBmId(R.drawable.fanhui);
				imgEdit = imgMng.getBmId(R.drawable.img_edit_u);
				imgAdd = imgMng.getBmId(R.drawable.img_add_u);
				if(tmy < viewHeight - bomh) {
					touchDel = false;
				}
			}else {
				if(tmx > viewWidth/5) {
					backBmp = imgMng.getBmId(R.drawable.fanhui);
				}else if(tmx < viewWidth*5/6) {
					imgEdit = imgMng.getBmId(R.drawable.img_edit_u);
				}else if(tmx < viewWidth*4/6) {
					imgAdd = imgMng.getBmId(R.drawable.img_add_u);
				}
			}
			if(list != null && list.size() > 0)  {
				// Same cell math as touchDown; if the finger is over a different cell the pressed
				// overlay is dropped.
				int tmi = (int)((tmy + topy - tth)/(unith + margin));
				if(tmy + topy > tmi*(unith + margin) + tth && tmy + topy < (tmi+1)*(unith + margin) + tth) {
					if(tmx < viewWidth/2) {
						tmi = tmi*2;
					}else{
						tmi = tmi*2 + 1;
					}
					if(tmi != touchDownIndex) {
						touchDownIndex = -1;
					}
				}
			}
		}
	}
	DDialog dialog;
	/**
	 * 显示删除用dialog dialog.setContent 改setContent实现复用
	 * @param tip
	 */
	private void showDiog(String tip) {
		// The dialog is built once and reused, with only its message text changed per call.
		if(dialog == null) {
			dialog = new DDialog(main, (int)viewWidth, (int)viewHeight);
			dialog.setTitle("提示");
			dialog.setBtn("取消", "确定");
		}
		dialog.setContent(tip);
		// Button 1 is the second label passed to setBtn; it leaves edit mode and queues the delete
		// through the handler.
		dialog.show(new DDialog.Callback() {
			@Override
			public void onClick(int type, String tag) {
				switch (type) {
				case 0:
					DSound.playTouchSound(main);
					break;
				case 1:
					DSound.playTouchSound(main);
					isedit = false;  //删除选中完毕 退出编辑模式
					// Removing before sending keeps at most one pending delete request in the
					// queue even if confirm fires twice.
					handler.removeMessages(MSG_DEL_IMG);
					handler.sendEmptyMessage(MSG_DEL_IMG);
					handler.removeMessages(MSG_SHOW_DIALOG);
					handler.sendEmptyMessage(MSG_SHOW_DIALOG);
					break;
				}
			}
		}, null);
	}

	private final int MSG_SHOW_DIALOG = 2;
	private final int MSG_DISSMISS_DIALOG = 3;
	DProgress progressDialog;
	private final int MSG_UPDATE_TOTOH = 4;
	/**
	 * 删除选中主题
	 */
	private void delImg() {
		//显示进度条dialog
		if(progressDialog == null) {
			// The progress dialog is also built once; it is shown before the worker starts and
			// closed later by MSG_DISSMISS_DIALOG.
			progressDialog = new DProgress(main, (int)viewWidth, (int)viewHeight);
			progressDialog.setImg(ImgMng.getInstance(main).getBmId(R.drawable.refresh));
		}
		progressDialog.setContent("正在删除...");
		progressDialog.show(new DProgress.Callback() {
			@Override
			public void dismissed(String arg0) {
				Logger.i("用户取消了等待");
			}
		}, null, (int)viewWidth, (int)viewHeight);

		//做删除操作
		new Thread() {
			// File work runs off the UI thread; anything that must touch the view or dialogs goes
			// back through handler or main.handler.
			public void run() {
				try {
					if(delList != null && delList.size() > 0) {
						String sdpath = SDCards.getSDCardPath(main);
						String text = main.fileUtil.read(sdpath + "/Qeek/wallpaper/99/" + "subgrouptable");
						text = ChangeService.getNoneBomStr(text);
						// The table is a comma list of numbers; a leading comma is added so each
						// entry can be removed as ",num,": ",3,7,9," without 7 becomes ",3,9,".
						if(text != null && text.trim().length() > 0) {
							//逐个删除
							text = "," + text;
							for(int i=0;i<delList.size();i++) {
								String name = delList.get(i);
								//删除缩略图
								String path = sdpath + "/Qeek/wallpaper/" + name;
								FileUtil.delete(new File(path));
								//删除原图
								path = path.replace("_s.ddg", ".ddg");
								// Each selected id names the thumbnail; the full image has the
								// same path with "_s.ddg" replaced by ".ddg".
								FileUtil.delete(new File(path));
								//删除subgrouptable内容
								int start = name.lastIndexOf("/");
								int end = name.lastIndexOf("_s.");
								// The number is the text between the last "/" and the last "_s.",
								// so "99/7_s.ddg" yields "7".
								if(start >= 0 && end > 0) {
									String num = name.substring(start + 1, end);
									text = text.replace("," + num + ",", ",");
								}
							}
							text = text.trim();
							if(text.length() > 0) {
								// After removing the added leading comma, one character or less
								// means nothing is left, for example "7," reduces to "," and then
								// to an empty string, so the table file is deleted.
								text = text.substring(1);
								if(text.length() > 1) {
									main.fileUtil.write(text, sdpath + "/Qeek/wallpaper/99/" + "subgrouptable");
								}else {  //如果删除后 列表为空
									FileUtil.delete(new File(sdpath + "/Qeek/wallpaper/99/" + "subgrouptable"));
									main.change2MainView(false);
								}
							}
						}
						//重新加载定制文件
						main.refurbishCustom();
						// postInvalidate is used because this runs on the worker thread; the
						// height update is posted to the handler instead of done here.
						postInvalidate();
						handler.removeMessages(MSG_UPDATE_TOTOH);
						handler.sendEmptyMessage(MSG_UPDATE_TOTOH);
					}
				} catch (Exception e) {
					Logger.e("SortView delImg " +  e.toString());
					// Errors become a toast request on main's handler, since the worker thread
					// cannot show a Toast directly.
					Message msg = main.handler.obtainMessage();
					msg.what = main.UPDATE_TOAST;
					msg.obj = "删除出错！";
					main.handler.sendMessage(msg);
				}finally {
					// Sent in finally so the progress dialog closes whether deletion succeeded,
					// failed, or found nothing to do.
					handler.removeMessages(MSG_DISSMISS_DIALOG);
					handler.sendEmptyMessage(MSG_DISSMISS_DIALOG);
				}
			};
		}.start();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the popup is open the coordinates are stored directly instead of going through
		// super.touch_event, so the grid underneath cannot scroll.
		switch(event.getAction()){
	      case MotionEvent.ACTION_DOWN:
	    	  try {
	    		  if(!showdialog) {
	    			  super.touch_event(event);
	    		  }else {
	    			  tdx = event.getX();
	    			  tdy = event.getY();
	    		  }
	    		  touchDown();
			  } catch (Exception e) {
				  Logger.e("sortv_onTouchEvent" + e.toString());
			  }
	          break;
	      case MotionEvent.ACTION_MOVE:
	    	  try {
	    		  if(!showdialog) {
	    			  super.touch_event(event);
	    		  }else {
	    			  tmx = event.getX();
	    			  tmy = event.getY();
	    		  }
	    		  touchMove();
	          } catch (Exception e) {
	        	  Logger.e("sortv_onTouchEvent"+ e.toString());
	          }
	          break;
	      case MotionEvent.ACTION_UP:
	    	  try {
	    		  if(!showdialog) {
	    			  super.touch_event(event);
	    		  }else {
	    			  tux = event.getX();
	    			  tuy = event.getY();
	    		  }
	    		  touchUp();
	    		  // After each release totalh is recomputed from the item count: ceil(n / 2) rows
	    		  // of unith + margin, plus tabh + margin, plus bomh while the delete bar is
	    		  // showing.
	    		  if(isedit && delList.size() > 0) {
	    			  boolean goBom = false;
			    	  // Example: 5 items give 3 * 525 + 180 = 1755, and 1955 with the bar. If the
			    	  // view was within one cell of the end, it scrolls to the new end so the bar
			    	  // does not hide the last row.
			    	  if(totalh < viewHeight) {

			    	  }else if(getScrollY() > totalh - viewHeight - unith){
			    		  goBom = true;
			    	  }
			    	  totalh = (int) ((list.size() + 1)/2 * (unith + margin) + tabh + margin) + bomh;
			    	  if(goBom) {
			    		  scrollTo(0, (int)(totalh - viewHeight));
			    	  }
	    		  }else {
	    			  // Without the bar, any scroll position past the new end is pulled back to
	    			  // totalh - viewHeight.
	    			  totalh = (int) ((list.size() + 1)/2 * (unith + margin) + tabh + margin);
		    		  if(totalh < viewHeight) {

		    		  }else if(getScrollY() > totalh - viewHeight){
		    			  scrollTo(0, (int)(totalh - viewHeight));
		    		  }
	    		  }
			  } catch (Exception e) {
				  Logger.e("sortv_onTouchEvent"+ e.toString());
			  }
	          break;
	          default:
	    }
		postInvalidate();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the popup first, then edit mode, and only then leaves the view; other keys
		// go to DSView.
		boolean mark = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(showdialog) {  //取消弹出框
				showdialog = false;
				postInvalidate();
			}else if(isedit){  //取消编辑
				isedit = false;
				postInvalidate();
			}else {
				main.change2MainView(false);
			}
			break;
		default:
			mark =  super.onKeyDown(keyCode, event);
		}
		return mark;
	}

	/**
	 * 修改分组
	 */
	public void setData(String groupid, boolean collected) {
		// Each group switch starts at the top with edit mode off and an empty selection.
		update("");
		scrollTo(0, 0);  //每次刷新都定位到最顶部
		topy = 0;
		try {
			isedit = false;  //重置标记
			delList.clear();
			isCollected = collected;
			sdpath = SDCards.getSDCardPath(main);
			groupId = groupid;
			isAuto = ChangeService.isWpChange(main);
			// totalh is only recomputed for a non-empty list, so an empty group keeps the previous
			// value.
			list = main.groupIdMap.get(groupId);
			if(list != null && list.size() > 0) {
				totalh = (int) ((list.size() + 1)/2 * (unith + margin) + tabh + margin);
			}
		} catch (Exception e) {
			Logger.e("sortv_setData" + e.toString());
		}
		postInvalidate();
	}

	public void addInfo(String group, String name) {
		if(group != null && name != null) {
			try {
				// Reloads the list of the current groupId, not of the passed group; the arguments
				// are only checked for null.
				list = main.groupIdMap.get(groupId);
				if(list != null && list.size() > 0) {
					totalh = (int) ((list.size() + 1)/2 * (unith + margin) + tabh + margin);
				}
				postInvalidate();
			} catch (Exception e) {
				Logger.e("addInfo" + e.toString());
			}
		}
	}
	public boolean isCollected;

	@Override
	public synchronized void imgFinished() {
		// ThumbImg.Callback hook; postInvalidate can be called from any thread and triggers onDraw
		// again.
		postInvalidate();
	}

	public void destory() {
		try {
			// Recycles only the bitmap from the last drawn cell; any exception, including a null
			// bitmap, is swallowed.
			bitmap.recycle();
		}catch (Exception e) {

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the handler's thread, which is why MSG_DEL_IMG can show the progress dialog
		// before delImg starts its worker.
		switch(msg.what) {
		case MSG_DEL_IMG:
			delImg();
			break;
		case MSG_DISSMISS_DIALOG:
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		case MSG_UPDATE_TOTOH:
			// Same height formula as setData, without bomh because isedit was cleared when the
			// delete was confirmed.
			totalh = (int) ((list.size() + 1)/2 * (unith + margin) + tabh + margin);
			if(totalh < viewHeight) {

			}else if(getScrollY() > totalh - viewHeight){
				scrollTo(0, (int)(totalh - viewHeight));
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}
}
