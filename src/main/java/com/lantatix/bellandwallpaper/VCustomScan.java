/*
 * Lists the image folders found one level under DCIM on each storage path, drawing one row per
 * folder with a cropped thumbnail, folder name and image count beneath a gradient header holding a
 * back icon. scand starts a background thread that fills pathImgMap (folder path to image paths)
 * and pahtsList (row order), then posts a redraw so onDraw reads both. A press records a row in
 * down_index, and releasing on the same row opens the import view with that folder's images. A
 * header tap in the left sixth or the back key returns to the sort or main view, chosen by the
 * view value given to scand, so scand must be called before navigation.
 */
package com.lantatix.bellandwallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.media.DSound;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCustomScan extends DSView {
	int fw;
	int fh;
	int unith_h;
	ImgMng im;
	Bitmap backBmp;
	Bitmap imgGo;

	public VCustomScan(Main at, int fw, int fh) {
		super(at, fw, fh);
		try {
			this.at = at;
			paint = PaintUtil.paint;
			this.fw = fw;
			this.fh = fh;

			// Sizes scale from a 1080x1845 reference with integer division, e.g. fh=922 gives
			// tth=922*150/1845=74 and unith=173.
			tth = fh * 150 / 1845;
			unith = fh * 348 / 1845;
			bmw = fw * 170 / 1080;
			pw = fw * 192 / 1080;
			
			oneTxth = fh * 158 / 1845;
			twoTxth = fh * 218 / 1845;
			
			im = ImgMng.getInstance(at);
			bm = im.getBmId(R.drawable.img_folder);
			// Text starts right of the folder icon: bmw plus half the icon width plus a 50/1080
			// gap.
			txtw = bmw + bm.getWidth() / 2 + fw * 50 / 1080;
			pathImgMap = Collections.synchronizedMap(new HashMap<String, List<String>>());

			rect = new Rect();

			backBmp = im.getBmId(R.drawable.fanhui);
			imgGo = im.getBmId(R.drawable.img_go_d);
			// -1 means no row is pressed, so no highlight is drawn.
			down_index=-1;
		} catch (Exception e) {
			Logger.e("VCustomScan VCustomScan:" + e.toString());
		}
	}
	
	public int up_index;
	public int down_index;
	int tth;
	public int unith;
	public int oneTxth;
	public int twoTxth;
	public int bmw;
	public int pw;
	public int txtw;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas cvs) {
		try {
			cvs.setDrawFilter(PaintUtil.pfd);
			cvs.drawColor(DR.CLE_BODY_BG);
			// A null list means the scan has added no folder yet and has not finished; an empty
			// list means it finished with none.
			if (pahtsList == null) {
				paint.setTextSize(PaintUtil.fontS_4);
				paint.setColor(DR.CLR_F1);
				float txtDW = paint.measureText("\u6b63\u5728\u8bfb\u53d6..");
				cvs.drawText("\u6b63\u5728\u8bfb\u53d6..", (fw - txtDW) / 2, topy
						+ (fh / 2 + PaintUtil.fontHH_4), paint);
			} else if (pahtsList.size() > 0) {
				// Rows start under the header, so row i spans tth+i*unith to tth+(i+1)*unith.
				dy = tth;
				for (i1 = 0; i1 < pahtsList.size(); i1++) {
					if(down_index==i1){
					    paint.setColor(DR.CLR_TRANSPARENT_WHITE);
		                cvs.drawRect(0, dy, fw, dy + unith+1, paint);
					}
					tempList = pathImgMap.get(pahtsList.get(i1));
					paint.setTextSize(PaintUtil.fontS_3);
					paint.setColor(DR.CLR_F3);
					if (tempList != null) {
						cvs.drawText(getNameByPath(pahtsList.get(i1)), txtw,
								dy + (oneTxth + PaintUtil.fontHH_3), paint);

						paint.setTextSize(PaintUtil.fontS_4);
						paint.setColor(DR.CLR_F1);
						cvs.drawText(tempList.size() + "\u5f20", txtw, dy
								+ (twoTxth + PaintUtil.fontHH_4), paint);
						// The thumbnail is the list's first entry, which is the last file listed,
						// because scand inserts each image at index 0.
						bm = im.getBmPath(tempList.get(0), pw);
						rectf.set(bmw - pw / 2, dy + ((unith - pw) / 2),
								(bmw + pw / 2), dy + ((unith - pw) / 2) + pw);
						// Crops the bitmap's centre to the pw square in rectf, e.g. a 300x240
						// bitmap with pw=192 gives rect (54,24,246,216).
						rect.set((int) (bm.getWidth() - rectf.width()) / 2,
								(int) (bm.getHeight() - rectf.height()) / 2,
								(int) ((bm.getWidth() - rectf.width()) / 2 + rectf
										.width()),
								(int) ((bm.getHeight() - rectf.height()) / 2 + rectf
										.height()));
						cvs.drawBitmap(bm, rect, rectf, paint);

						// The folder icon is drawn over the thumbnail, centred on the same x.
						bm = im.getBmId(R.drawable.img_folder);
						cvs.drawBitmap(bm, bmw - (bm.getWidth() / 2), dy
								+ ((unith - bm.getHeight()) / 2), paint);
					} else {
						cvs.drawText(getNameByPath(pahtsList.get(i1)), txtw,
								dy + (unith / 2 + PaintUtil.fontHH_3), paint);
					}
					// The arrow is right-aligned at fw minus at.marginRL.
					cvs.drawBitmap(imgGo, (fw-at.marginRL) - imgGo.getWidth(), dy
								+ ((unith - imgGo.getHeight()) / 2), paint);
					dy += unith;
					paint.setColor(DR.CLR_LINE);
                    cvs.drawLine(0, dy, fw, dy, paint);
				}
			} else {
				paint.setTextSize(PaintUtil.fontS_4);
				paint.setColor(DR.CLR_F1);
				float txtDW = paint.measureText("\u6ca1\u6709\u7167\u7247");
				cvs.drawText("\u6ca1\u6709\u7167\u7247", (fw - txtDW) / 2, topy
						+ (fh / 2 + PaintUtil.fontHH_4), paint);
			}

			// The header is painted after the rows so that it covers any row lying beneath it.
			paint.setColor(DR.CLR_B1);
			rectf.set(0, topy, fw, (topy + tth));
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ DR.CLR_B6,DR.CLR_B2 });
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			btmDrawable.setBounds((int) rectf.left, (int) rectf.top,
					(int) rectf.right, (int) rectf.bottom);
			btmDrawable.draw(cvs);

			paint.setTextSize(PaintUtil.fontS_3);
			float itemW = paint.measureText("\u9009\u62e9\u76f8\u518c");
			cvs.drawText("\u9009\u62e9\u76f8\u518c", (fw - itemW) / 2,
					topy + (tth / 2 + PaintUtil.fontHH_3), paint);
			cvs.drawBitmap(backBmp, at.marginRL, topy
					+ ((tth - backBmp.getHeight()) / 2), null);
		} catch (Exception e) {
			Logger.e("VCustomScan onDraw:" + e.toString());
		}
	}

	protected VCustomScan(Context ctx) {
		super(ctx);
	}

	int dy;

	public int i1;

	Bitmap bm;

	public void destroy() {
		destroyDrawingCache();
	}

	Main at;
	GradientDrawable btmDrawable;
	List<String> pahtsList;
	List<String> tempList;
	Map<String, List<String>> pathImgMap;
	/** The latest scan; an earlier one still running adds no more albums. */
	volatile Thread scan;
	Rect rect;
	Paint paint;

	/**
	 * Returns the last segment of the path, used as the album name.
	 */
	private String getNameByPath(String path) {
		// E.g. "/storage/emulated/0/DCIM/Camera" gives "Camera"; a path without a slash is
		// returned unchanged.
		String title = path;
		try {
			int statr = title.lastIndexOf("/");
			if (statr != -1)
				title = title.substring(statr + 1);
		} catch (Exception e) {
		}
		return title;
	}


	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.touch_event(event);
		// Once bmoved is set, the gesture counts as a drag: the highlight and the pressed back
		// icon are cleared and no click follows.
		if(bmoved){
			backBmp = im.getBmId(R.drawable.fanhui);
	        down_index=-1;
	        reDraw();
	    }else{
		if(event!=null)try {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				tdx = (int) event.getX();
				tdy = (int) event.getY();
				if (tdy > tth) {
                    // Row from y, e.g. tdy=600, topy=0, tth=150, unith=348 gives 450/348=1, the
                    // second row.
                    down_index=(int)((tdy+topy-tth)/unith);
                }else{
                	if(tdx<fw/6)backBmp = im.getBmId(R.drawable.fanhuidianji);
                }

				break;
			case MotionEvent.ACTION_MOVE:
				tmx = (int) event.getX();
				tmy = (int) event.getY();
				// A press that began in the header only reverts the back icon once movedy exceeds
				// tth.
				if(tdy<tth){
					if(movedy>tth)backBmp = im.getBmId(R.drawable.fanhui);
					break;
				}
				// Moving more than one row height cancels the press, so the release will not
				// match.
				if(movedy>unith)down_index=-1;
				
				break;
			case MotionEvent.ACTION_UP:
				tux = (int) event.getX();
				tuy = (int) event.getY();

				backBmp = im.getBmId(R.drawable.fanhui);
				if (tuy > tth) {
					up_index = (int) ((tuy+topy-tth) / unith);
					// A folder opens only when the release row is in range and equals the pressed
					// row.
					if(up_index>-1&&up_index<pahtsList.size()){
					if (up_index == down_index) {
						DSound.playTouchSound(at);
						at.change2CustomImportView(
								pathImgMap.get(pahtsList.get(down_index)),
								getNameByPath(pahtsList.get(down_index)), view);
					}
					}
				}else{
					if (tux < fw / 6) {
						DSound.playTouchSound(at);
						// view 1 returns to the sort view with "99"; any other value returns to
						// the main view.
						if (view == 1)
						at.change2SortView("99",false);
			            else
			             at.change2MainView(false);
					}
				}
				down_index=-1;
				break;
			}

		} catch (Exception e) {
			Logger.e("VCustomScan ontouch error: " + e.toString());
		}
		reDraw();
	    } 
		// Every event is consumed.
		return true;
	}

	private void reDraw() {
		postInvalidate();
	}


	int view;

	/**
	 * Scans the DCIM subfolders of every storage for images, grouped by folder.
	 */
	public void scand(final int view) {
		// view is stored for the back handling, and focus is requested so that onKeyDown receives
		// the back key.
		this.view = view;
		setFocus();
		if (pahtsList != null){
			pahtsList.clear();
		}
		pathImgMap.clear();

		// scan is assigned before start so that the run method can compare scan with itself.
		scan = new Thread() {
			public void run() {
				try {
					List<String> storage = SDCard
							.getMemoryPaths(at);
					for (int i = 0; i < storage.size(); i++) {
						String path = storage.get(i);
						path = path + "/DCIM";
						// A storage path without a DCIM folder is skipped.
						if (FileUtil.isExists(path) == null) {
							continue;
						}
						File parent = new File(path);
						String[] itemList = parent.list();
						for (int j = 0; itemList != null && j < itemList.length; j++) {
							String itemPath = path + "/" + itemList[j];
							File itemFile = new File(itemPath);
							// Only visible subdirectories count as albums; loose files in DCIM are
							// ignored.
							if (!itemFile.isDirectory() || itemFile.isHidden()) {
								continue;
							}
							String infoList[] = itemFile.list();
							int infolen = infoList == null ? 0 : infoList.length;
							if (infolen > 0) {
								List<String> imgsList = new ArrayList<String>();
								for (int k = 0; k < infolen; k++) {
									// Matching is case-exact, so ".Jpg" or ".jpeg" files are left
									// out.
									if (infoList[k].endsWith(".jpg")
											|| infoList[k].endsWith(".png")
											|| infoList[k].endsWith(".JPG")
											|| infoList[k].endsWith(".PNG")) {
										imgsList.add(0, itemFile
												.getAbsolutePath()
												+ "/"
												+ infoList[k]);
									}
								}
								// Empty folders add no row; the map entry is stored before the
								// path is listed, so onDraw finds the list.
								if (imgsList.size() > 0 && scan == this) {
									pathImgMap.put(itemFile.getAbsolutePath(),
											imgsList);
									if (pahtsList == null) {
										// The list is created on the first album and is
										// synchronized because onDraw reads it from the UI thread.
										pahtsList = Collections.synchronizedList(new ArrayList<String>());
									}
									pahtsList.add(itemFile.getAbsolutePath());
								}
							}
						}
					}
					if (pahtsList != null && pahtsList.size() > 0) {
						// E.g. 3 albums with unith=348 and tth=150 give 3*348+150=1194.
						totalh = pahtsList.size() * unith + tth;
					}
				} catch (Exception e1) {
					Logger.e("VCustomScan scand " + e1.toString());
				} finally {
					// Even after an exception, a non-null list moves onDraw out of its null state.
					if (pahtsList == null) {
						pahtsList = Collections.synchronizedList(new ArrayList<String>());
					}
					postInvalidate();
				}
			}
		};
		scan.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = true;
		switch (keyCode) {
		// Back leaves the view the same way as the header back icon.
		case KeyEvent.KEYCODE_BACK:
			if (view == 1)
				at.change2SortView("99",false);
            else
             at.change2MainView(false);
			break;

		default:
			value = super.onKeyDown(keyCode, event);
			break;
		}

		return value;
	}

	public void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

}
