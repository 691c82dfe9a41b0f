/*
 * Draws a scrollable two-column grid of wallpaper groups, each tile with a preview, a caption bar
 * and a play/pause button, plus a title bar, a scroll bar, a first-run help overlay and a dialog
 * that offers to resume a saved loop. Touches are mapped back to tiles: the upper part of a tile
 * opens the group, and the band with the button turns automatic wallpaper changing on or off
 * through ChangeService and sets the group's first picture. While a group loops, one Timer runs
 * two tasks. One fades through that group's pictures by changing aphla and animate_i, which onDraw
 * reads. The other moves gradient bounds around the active tile. setData must run before use to
 * load the storage path, help flag, loop state and content height.
 */
package com.lantatix.bellandwallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.controls.DDialog;
import hz.dodo.media.DSound;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainView extends DSView
{
	private Main main;
	private int fw, fh;
	private float density;
	public int margin;
	private int tabTitH;
	private int playH, playW;
	private float scrollw;
	public int unith;
	public int unitw;
	private float dialogtabh;
	private float tabh;
	private Paint paint;
	private RectF rectf;
	private RectF dialogRectf;
	private GradientDrawable scroll_gd;
	private float[] scroll_radii;
	private ImgMng imgMng;
	private Bitmap defaltBmp;
	private String sdpath;
	private boolean loop;
	private boolean straight;
	/**
	 * Values of 2 and above are also used, as a hold count between fade-in and the next fade-out.
	 */
	private int visible;// 1渐显状态 0渐隐状态
	// 渐变线
	private GradientDrawable gradient1,gradient2;
	private GradientDrawable rl_gd;
	private GradientDrawable ud_gd;
	private GradientDrawable lgd,rgd,tgd,bgd;
	private GradientDrawable loop_gd;
	private TimerTask task1,task2;
	private Timer timer;
	/**
	 * animate_i indexes the picture of currentGroupId being shown; x, y, tmp and move hold the
	 * moving line's position, corner progress and step per tick.
	 */
	private int x,y,animate_i,tmp,move;
	/**
	 * Alpha of the looping group's tile; it runs from 255 to 0 and back, and stopAnimate resets it
	 * to 255.
	 */
	private int aphla;
	private Paint bmpPaint;
	// 标题栏图标
	private Bitmap setBmp,upwpBmp;
	private Bitmap imgtop;
	private Bitmap play_n,play_s,pause_s,pause_n;
	// 设置,自动轮播壁纸的位置
	private int wallpaperIndex,buttonIndex;
	/**
	 * touchDownIndex is the pressed tile or -1, and it drives the press highlight; touchUpIndex is
	 * the tile found on release.
	 */
	private int groupIndex,touchDownIndex,touchUpIndex;
	/**
	 * currentGroupId is the group being looped, or null; onDraw fades only the tile whose id
	 * matches it.
	 */
	private String groupId,currentGroupId;
	private String subId;
	private Bitmap bitmap;
	/**
	 * Content-space top of the row being drawn; onDraw advances it once per pair of tiles.
	 */
	private float dy;
	List<String> list;
	/**
	 * Pressed dialog button: 1 left, 2 right, -1 none.
	 */
	public int dialogTd;
	/**
	 * Group id read from the private "wallpaper_group" file; while it is non-null and no loop
	 * runs, onDraw shows the resume dialog.
	 */
	private String groupStr;
	// 帮助页
	private int main_count;
	// 帮助页交互
	private Bitmap exampleBmp;
	private float cornerRadius;
	private ShapeDrawable sdBottom;
	private ShapeDrawable sdRight;
	// 未知壁纸的dialog
	DDialog dd;
	/**
	 * Set when a loop was already running at construction, which keeps the resume dialog from
	 * showing.
	 */
	private boolean isLoopChangeAtIntoTime;
	
	// 标题栏背景
	GradientDrawable btmDrawable;
	
	@SuppressLint("SimpleDateFormat") 
	public MainView(Main ctx, int vw, int vh)
	{
		super(ctx, vw, vh);
		main = ctx;
		fw = vw;
		fh = vh;
		// Each size is a fraction of the view size, so on a 1080×1845 view density is 1.5, margin
		// 30, tabTitH 100, playH 415, playW 82, unith 595, unitw 495 and tabh 150.
		density=fw/720f;
		margin = fw * 30 / 1080;
		tabTitH = fh * 100 / 1845;
		playH = fh * 415 / 1845;
		playW = fw * 82 / 1080;
		scrollw =   17*density ;
		unith = fh * 595 / 1845;
		unitw = fw * 495 / 1080;
		
		dialogtabh =  88 *density ;
		paint = PaintUtil.paint;
		rectf = new RectF();
		dialogRectf = new RectF();
		dialogRectf.left = 43 * density ;
		dialogRectf.right = fw - dialogRectf.left ;
		// 滚动条
		scroll_gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { DR.CLR_SCROLL_END, DR.CLR_SCROLL_STATRT });
		scroll_gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		scroll_radii = new float[] { fw / 72, fw / 72, fw/72, fw/ 72, fw / 72, fw / 72, fw / 72, fw / 72 };
		// 循环线
		rl_gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xff000000, DR.CLR_B1, DR.CLR_B1, 0xff000000 });
		ud_gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff000000, DR.CLR_B1, DR.CLR_B1, 0xff000000 });
		lgd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xff000000, DR.CLR_B1, DR.CLR_B1 });
		rgd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xff000000, DR.CLR_B1, DR.CLR_B1 });
		tgd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff000000, DR.CLR_B1, DR.CLR_B1 });
		bgd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xff000000, DR.CLR_B1, DR.CLR_B1 });
		loop_gd = rl_gd;
		
		imgMng = ImgMng.getInstance(main);
		defaltBmp = imgMng.getBmId(R.drawable.meihualo);
		setBmp = imgMng.getBmId(R.drawable.setting_n);
		upwpBmp = imgMng.getBmId(R.drawable.refresh);
		play_n = imgMng.getBmId(R.drawable.home_play_n);
		play_s = imgMng.getBmId(R.drawable.home_play_n);
		pause_n = imgMng.getBmId(R.drawable.home_pause_n);
		pause_s = imgMng.getBmId(R.drawable.home_pause_n);
		// 新手指导
		exampleBmp = imgMng.getBmId(R.drawable.example2);
		imgtop = imgMng.getBmId(R.drawable.img_yuan_top);
		tabh = vh * 150 / 1845;
		// Track offset for the scroll bar: 150 + 30 = 180 on a 1080×1845 view.
		tth = (int) (tabh + margin);
		// -1 means no group is looping; main_count -1 keeps the help overlay hidden until setData
		// reads the stored value.
		wallpaperIndex = -1;
		main_count = -1;
		bmpPaint = new Paint();
		bmpPaint.setAntiAlias(true);
		cornerRadius = fw * 15 / 1080;
		// Radii are four x,y pairs clockwise from top-left, so sdBottom rounds only the bottom
		// corners of the caption bar and sdRight only the bottom-right one.
		sdBottom = new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius}, null, null));
		sdRight = new ShapeDrawable(new RoundRectShape(new float[]{0,0,0,0,cornerRadius,cornerRadius,0,0}, null, null));
		
		dd = new DDialog(main, fw, fh);
		dd.setTitle("\u672a\u77e5\u58c1\u7eb8");
		dd.setContent("\u662f\u5426\u5f00\u542f\u4e0a\u6b21\u5faa\u73af");
		dd.setBtn("\u53d6\u6d88","\u786e\u5b9a");
		
		// 正在循环更换壁纸
		if(ChangeService.isWpChange(main)){
			// A loop already in progress makes the saved group file pointless, so it is deleted
			// and groupStr cleared when the delete returns 0.
			isLoopChangeAtIntoTime = true;
			if(FileUtil.deletePrivate(main, "wallpaper_group") == 0)
				groupStr = null;
		}
		try {
				if (NetStatus.getNetStatus(main)) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
					SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd");
					// A missing key gives 0, which formats as an old date, so the first run with a
					// network always triggers the check.
					String currTime = spd.format(sp.getLong("last_update_time", 0));// 上次更新的日期
					String nowTime = spd.format(System.currentTimeMillis());
					// Comparing formatted days allows at most one update call per calendar day;
					// the new time is stored only after the call.
					if(!currTime.equals(nowTime)){
						main.upVersion.update(null);
						PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("last_update_time", System.currentTimeMillis()).commit();
					}
				}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(0xffe6e7eb);
		try
		{
			paint.setStrokeWidth(0f);
			// Tiles start one margin below the title bar; dy is in content coordinates, and dy -
			// topy is its position on screen.
			dy = tabh + margin;

			for (groupIndex = 0; groupIndex < main.groupIds.size(); groupIndex++ ) 
			{
				// Only rows that overlap the screen are drawn: a tile may start up to unith above
				// the top edge or anywhere above the bottom edge.
				if (dy - topy >= -unith && dy - topy < fh)
				{
					groupId = main.groupIds.get(groupIndex);

					if (groupId!=null&&groupId.length()!=0) 
					{
						if (main.groupIdMap.containsKey(groupId))
						{
							list = main.groupIdMap.get(groupId);
							if (groupId.equals(currentGroupId)) {
								// The fade task can leave animate_i at the list size after the
								// list shrinks. A list of exactly that size shows its last
								// picture; a shorter or empty list falls back to the default
								// placeholder.
								if (list != null && list.size() > 0 && list.size() >= animate_i) {
									if (animate_i == list.size())
										animate_i = list.size() - 1;
									subId = list.get(animate_i);
								} else
									subId = null;
							} else if (list != null && list.size() > 0) {
								// Groups that are not looping always preview their first picture.
								subId = list.get(0);// 分类文件夹里第一个壁纸
							} else
								subId = null;
							// 分类下第一张图的位图设置
							if (subId == null)
								bitmap = null;
							else if (main.assetList.contains(subId))
								bitmap = imgMng.getBmAsset("wallpaper/" + subId);
							else if("0".equals(groupId))
								bitmap = imgMng.getBmPath(Util.concatStr(sdpath,"/Qeek/wallpaper/Collection/",subId.split("/")[1]));
							else if(!subId.contains("/1_s.")&&!subId.contains("/2_s."))
								bitmap = imgMng.getBmPath(Util.concatStr(sdpath,"/Qeek/wallpaper/",subId));
							else //未下载的壁纸 
								bitmap = imgMng.getBmAsset("wallpaper/" + subId);
						} else if (groupId.equals("99")) {
							bitmap = imgMng.getBmId(R.drawable.img_custom_add);
						} else
							bitmap = null;
						// 控件矩形位置
						if (groupIndex % 2 == 0)
							rectf.set(margin, (int) (dy), margin + unitw,
									(int) (dy + unith - tabTitH));
						else
							rectf.set(fw / 2 + margin / 2, (int) (dy),
									fw / 2 + margin / 2 + unitw,
									(int) (dy + unith - tabTitH));
						// 绘制图片
						try {
							// 控件背景
							paint.setColor(DR.CLR_B1);

							// Only the looping group draws with bmpPaint at alpha aphla, which
							// makes its picture fade in and out.
							if (groupId.equals(currentGroupId)) {
								bmpPaint.setAlpha(aphla);
								if (bitmap != null)
									canvas.drawBitmap(bitmap, null, rectf, bmpPaint);
								else {
									bmpPaint.setColor(DR.CLR_COLOR_DEFAULT_BG);
									bmpPaint.setAlpha(aphla);
									canvas.drawRect(rectf, bmpPaint);
									canvas.drawBitmap(defaltBmp,
											rectf.left	+ (rectf.width() - defaltBmp.getWidth()) / 2,
											rectf.top + (rectf.height()- defaltBmp.getHeight()) / 2, bmpPaint);
								}
							} else {
								if (bitmap != null)
									canvas.drawBitmap(bitmap, null, rectf, paint);
								else {
									paint.setColor(DR.CLR_COLOR_DEFAULT_BG);
                                    canvas.drawRect(rectf, paint);
									canvas.drawBitmap(defaltBmp,
											rectf.left	+ (rectf.width() - defaltBmp.getWidth()) / 2,
											rectf.top + (rectf.height()- defaltBmp.getHeight()) / 2, null);
								}
							}
						} catch (Exception e) {
						}
						// 控件为表单时的播放/暂停按钮
						if (main.groupIdMap.containsKey(groupId)) 
						{
							// The pause icon marks the looping group, the play icon every other
							// group; every icon is centred using pause_s's size, playW in from the
							// tile's right edge and playH below its top.
							if (groupIndex == wallpaperIndex) {
								if (groupIndex == buttonIndex) {
									paint.setColor(DR.CLR_TEXT_ORANGE);
									canvas.drawBitmap(pause_s,  rectf.right - playW - pause_s.getWidth() / 2, 
											dy + playH - pause_s.getHeight() / 2, null);
								} else {
									paint.setColor(DR.CLR_B1);
									canvas.drawBitmap(pause_n,  rectf.right - playW - pause_s.getWidth() / 2, 
											dy + playH - pause_s.getHeight() / 2, null);
								}
							} else {
								if (groupIndex == buttonIndex) {
									paint.setColor(DR.CLR_TEXT_ORANGE);
									canvas.drawBitmap(play_s,  rectf.right - playW - pause_s.getWidth() / 2, 
											dy + playH - pause_s.getHeight() / 2, null);
								} else {
									paint.setColor(DR.CLR_B1);
									canvas.drawBitmap(play_n,  rectf.right - playW - pause_s.getWidth() / 2, 
											dy + playH - pause_s.getHeight() / 2, null);
								}
							}
						}
						
						// 圆角图片
						canvas.drawBitmap(imgtop, rectf.left, rectf.top, null);
						
						sdBottom.setBounds((int) rectf.left, (int) rectf.bottom, (int) rectf.right, (int) rectf.bottom + tabTitH);
						sdBottom.getPaint().setColor(DR.CLR_B1);
						sdBottom.draw(canvas);

						// 控件下方文字
						String str = main.groupMap.get(groupId);
						if (str != null)
						{
							paint.setTextSize(PaintUtil.fontS_4);
							paint.setColor(DR.CLR_F3);
							int bt = paint.breakText(str, true, rectf.width() * 2 / 3, null);
							if (bt < str.length())
								str = str.substring(0, bt);
							canvas.drawText(str, rectf.left + (rectf.width() - paint.measureText(str)) / 2, 
											dy + unith - tabTitH / 2 + PaintUtil.fontHH_4,
											paint);
						}
						// 按下效果
						if (groupIndex == touchDownIndex)
						{
							// Widening the rect down over the caption bar makes the highlight
							// cover the whole tile; rectf is reset for the next tile.
							rectf.bottom += tabTitH;
							paint.setColor(DR.CLR_TRANSPARENT_WHITE);
							canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
						}
					}
				}

				// One row holds two tiles, so dy moves down only after each odd index.
				if (groupIndex % 2 == 1)
					dy += unith + margin;
			}

			// 滚动条
			draw_scroller(canvas, paint);
			paint.setTextSize(PaintUtil.fontS_3);
			paint.setColor(DR.CLR_B1);
			// The title bar is placed at topy, so it sits at the top of the visible area whatever
			// the scroll.
			rectf.set(0, topy, fw, topy + tabh);
			// 上下模式
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{DR.CLR_B6, DR.CLR_B2});
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			btmDrawable.setBounds((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
			btmDrawable.draw(canvas);
			canvas.drawText("\u58c1\u7eb8", (fw - paint.measureText("\u58c1\u7eb8")) / 2,
					topy + tabh /2f + PaintUtil.fontHH_1, paint);
			// 手动
			canvas.drawBitmap(setBmp, fw - main.marginRL - setBmp.getWidth(), topy + (tabh - setBmp.getHeight()) / 2, null);
			
			// 显示未知壁纸对话框
			if (groupStr!=null&&!ChangeService.isWpChange(main)&&!isLoopChangeAtIntoTime) {
				dd.show(new DDialog.Callback() {
					@Override
					public void onClick(int type, String tag) {
						switch (type) {
						// Type 0 is the first button: stop any loop, drop the pending group.
						case 0:
							DSound.playTouchSound(main);
							if (ChangeService.closeWpChange(main)) {
								wallpaperIndex = -1;
								stopAnimate();
							}
							if(FileUtil.deletePrivate(main, "wallpaper_group") == 0)
								groupStr = null;
							break;
						case 1:
							DSound.playTouchSound(main);
							if(ChangeService.openWpChange(main)){
								// The full picture is derived from the thumbnail name:
								// "12/abc_s.jpg" gives picName "abc", so the asset path is
								// "wallpaper/12/abc.jpg".
								String sub = main.groupIdMap.get(groupStr).get(0);
								try {
									String picName;
									String picPath;
									InputStream is;
									if (main.assetList.contains(sub)) {
										picName = sub.substring(sub.lastIndexOf("/") + 1, sub.indexOf("_s."));
										picPath = Util.concatStr("wallpaper/", groupStr + "/",picName, ".jpg");
										is = main.getAssets().open(picPath);
									}else {
										if("0".equals(groupStr)){
											picName = sub.substring(sub.lastIndexOf("/") + 1, sub.indexOf("_s."));
											picPath = Util.concatStr(sdpath,"/Qeek/wallpaper/Collection/", picName,".jpg");
										} else {
											picName = sub.substring(sub.lastIndexOf("/") + 1, sub.indexOf("_s."));
											picPath = Util.concatStr(sdpath,"/Qeek/wallpaper/", groupStr, "/", picName,".ddg");
										}
										is = new FileInputStream(picPath);
									}
									// The group is saved as the current loop only if setting the
									// wallpaper succeeded.
									if(ChangeService.setWallpaperInputStream(main, is)){//壁纸设置成功，记录设置的组
										ChangeService.saveWp(main, groupStr, picName, picPath);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}							
									// The loop state changes even if loading the picture failed,
									// because the exception is caught above.
									wallpaperIndex = main.groupIds.indexOf(groupStr);
									currentGroupId = groupStr;
									startAnimate();
									Message msg = new Message();
									msg.what = main.UPDATE_TOAST;
									msg.obj = Util.concatStr("\u9009\u62e9",main.groupMap.get(groupStr),"\u5206\u7c7b\u5207\u6362");
									main.handler.sendMessage(msg);
								}
								if(FileUtil.deletePrivate(main, "wallpaper_group") == 0)
									groupStr = null;
								break;
						// Type 2 closes the loop like type 0, without the touch sound.
						case 2:
							if (ChangeService.closeWpChange(main)) {
								wallpaperIndex = -1;
								stopAnimate();
							}
							if(FileUtil.deletePrivate(main, "wallpaper_group") == 0)
								groupStr = null;
							break;
						default:
							break;
						}
					}
				},null);
			}
			// 帮助页面
			if (main_count == 0)
			{
				rectf.set(0, topy, fw, topy + fh);
				paint.setColor(DR.CLR_TS);
				canvas.drawRect(rectf, paint);
				canvas.drawBitmap(exampleBmp, null, rectf, null);
			}
		}
		catch (Exception e)
		{
			Logger.e("MainView_onDraw" + e.toString());
		}
	}

	@Override
	protected void draw_scroller(Canvas canvas, Paint paint)
	{
		// No bar when everything fits on one screen.
		if (totalh <= 0 || totalh <= fh)
			return;
		// Thumb length and offset scale the visible height and topy onto a track of fh - tth.
		// Example: fh 1845, tth 180, totalh 3690 gives a 1665 track, an 832 thumb, and sl_dy 416
		// at topy 922.
		sl_unith = (fh - tth) * fh / totalh;
		sl_dy = (int) ((topy) * (fh - tth) * 1f / totalh);
		canvas.save();
		// When scrolled past the top, the thumb stays pinned at the track top and shrinks, because
		// sl_dy is negative; when scrolled past the bottom, its bottom stays pinned to the screen
		// bottom.
		if (topy < 0)
			rectf.set((int) (fw - fw/360f - fw/75f), topy + tth, (int) (fw -  fw/360f),
					(int) (topy + tth + sl_dy + sl_unith));
		else if (topy > totalh - fh)
			rectf.set((int) (fw - fw/360f - fw/75f),(int) (topy + tth + sl_dy),
					(int) (fw -  fw/360f), topy + fh);
		else
			rectf.set((int) (fw -  fw/360f -  fw/75f), (int) (topy + tth + sl_dy),
					(int) (fw -  fw/360f), (int) (topy + tth + sl_dy + sl_unith));
		paint.setColor(DR.CLR_LINE);
		canvas.drawRoundRect(rectf, sl_radius, sl_radius, paint);
	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// While the help overlay shows, the base view gets no events, so it cannot scroll.
			if (main_count != 0)
				super.touch_event(event);
			// Once the gesture counts as a drag, any press state is cleared and the up event never
			// reaches touchUp.
			if (bmoved)
			{
				touchDownIndex = buttonIndex = -1;
				dialogTd = -1;
				setBmp = imgMng.getBmId(R.drawable.setting_n);
				upwpBmp = imgMng.getBmId(R.drawable.refresh);
				return true;
			}
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (main_count != 0)
					touchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				touchMove();
				break;
			case MotionEvent.ACTION_UP:
				tux = event.getX();
				tuy = event.getY();
				touchUp();
				break;
			}
		}
		catch (Exception e)
		{
			Logger.e("MainView_onTouchEvent" + e.toString());
		}
		// Every event redraws and is consumed, even when handling it failed.
		postInvalidate();
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				// Back first dismisses the help overlay and stores that, then drops a pending
				// dialog group, and only then stops the animation and closes the activity.
				if (main_count == 0)
				{
					main_count = 1;
					main.sp.edit().putInt("main_count", 1).commit();
					postInvalidate();
				}else if(groupStr!=null){
					groupStr = null;
					postInvalidate();
				} else
				{
					stopAnimate();
					if (bitmap != null)
					{
						bitmap.recycle();
						bitmap = null;
					}
					btmDrawable = null;
					main.finish();
				}
			}
			catch (Exception e)
			{
				Logger.e("MainView onKeyDown " + e.toString());
			}
		}
        // Back is consumed; other keys go on to the window.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
	private void touchDown()
	{
		
		// 对话框按钮
		if(groupStr!=null){
			// The dialog buttons are the bottom dialogtabh of dialogRectf, split in half: left
			// sets 1, right sets 2.
			if (tdy + topy > dialogRectf.bottom - dialogtabh && tdy + topy < dialogRectf.bottom)
			{
				if (tdx > dialogRectf.left && tdx < dialogRectf.left + dialogRectf.width() / 2f)
					dialogTd = 1;
				else if (tdx > dialogRectf.left + dialogRectf.width() / 2f && tdx < dialogRectf.right)
					dialogTd = 2;
			}
		}
		else if (tdy < tabh)
		{
			// 手动
			if (tdx > fw*5/6)
				setBmp = imgMng.getBmId(R.drawable.setting_s);
			// 自动
			else if (tdx < fw*7/8)
				upwpBmp = imgMng.getBmId(R.drawable.setting_s);
		}
		else
		{
			// 控件
			touchDownIndex = (int) ((tdy + topy - tabh) / (unith + margin));
			if (topy + tdy < tabh + (touchDownIndex + 1) * (unith + margin) - tabTitH)
			{
				if (tdx < fw / 2)
					touchDownIndex = touchDownIndex * 2;
				else
					touchDownIndex = touchDownIndex * 2 + 1;
			}
			else
				touchDownIndex = -1;
		}

	}

	private void touchMove()
	{

	}

	private void touchUp()
	{
		// Release always clears the press state and icons, even when the tap does nothing.
		touchDownIndex = -1;
		buttonIndex = -1;
		dialogTd = -1;
		setBmp = imgMng.getBmId(R.drawable.setting_n);
		upwpBmp = imgMng.getBmId(R.drawable.refresh);
		// 帮助页
		if (main_count == 0)
		{
			main_count = 1;
			main.sp.edit().putInt("main_count", 1).commit();
		} else if (!bmoved) {
			if (tuy < tabh)
			{
				//手动设置壁纸
				if (tux > fw*5/6) {
					stopAnimate();
					DSound.playTouchSound(main);
					main.change2SettingView();
				} 
				//自动设置请求
				else if (tux < fw/8) {

				}
			}
			else
			{
				DSound.playTouchSound(main);
				// 控件
				touchUpIndex = (int) ((tuy + topy - tabh) / (unith + margin));
				if (topy + tuy < tabh + (touchUpIndex + 1) * (unith + margin) - tabTitH)
				{
					// The top part of the tile opens the group. Example: row 0 with pitch 625 and
					// unith 595 opens for content y below 150 + 625 - 238 = 537; taps from 537 up
					// to 675 reach the play/pause branch.
					if (topy + tuy < tabh + (touchUpIndex + 1) * (unith + margin)
							- unith * 2 / 5)
					{
						if (tux < fw / 2)
							touchUpIndex = touchUpIndex * 2;
						else if (tux > fw / 2)
							touchUpIndex = touchUpIndex * 2 + 1;
						if (touchUpIndex < main.groupIds.size())
						{
							String gid = main.groupIds.get(touchUpIndex);
							List<String> list = main.groupIdMap.get(gid);
							// Group "0" also opens the sort view with its flag set to true.
							if (list != null && list.size() > 0)
								main.change2SortView(gid, "0".equals(gid));
							else
							{
								if (gid.equals("0"))
								{
									// Returns before stopAnimate, so the loop keeps fading.
									main.showTip("\u6ca1\u6709\u6536\u85cf");
									return;
								}
								else if (gid.equals("99"))
									main.change2CustomScanView(0);
							}
							stopAnimate();
						}
					}
					else
					{
						// 自动播放/暂停
						if ((tux < fw / 2 && tux > fw / 2 - fw / 2 / 3) )
							touchUpIndex = touchUpIndex * 2;
						else if( tux > (fw - fw / 2 / 3))
							touchUpIndex = touchUpIndex * 2 + 1;
						else {
							return;
						}
						// Taps past the last group do nothing. A group without pictures cannot
						// loop; group index 0 says so.
						if (touchUpIndex >= main.groupIds.size())
							return;
						List<String> list = main.groupIdMap.get(main.groupIds.get(touchUpIndex));
						if(list == null || list.size() <= 0){
							if(touchUpIndex == 0)
								main.showTip("\u6ca1\u6709\u56fe\u7247,\u4e0d\u80fd\u5faa\u73af");
							return;
						}
						// Tapping the looping group's button stops it; tapping another group's
						// button switches the loop there.
						if (wallpaperIndex == touchUpIndex){
							if (ChangeService.closeWpChange(main)) {
								wallpaperIndex = -1;
								currentGroupId = null;
								stopAnimate();
							}
						}else{ 
							// 开启/编辑自动更换壁纸
							if (ChangeService.openWpChange(main))
							{
								wallpaperIndex = touchUpIndex;
								if (touchUpIndex < main.groupIds.size())
								{
									currentGroupId = main.groupIds.get(touchUpIndex);
									final String tmps = main.groupIdMap.get(currentGroupId).get(0);
									// A final copy lets the background threads save the group
									// chosen now, even if currentGroupId changes before they run.
									final String loopGroupId = currentGroupId;
									try {
										if (main.assetList.contains(tmps) || tmps.contains("/1_s") || tmps.contains("/2_s")) {
											// "12/abc_s.jpg" is cut to "12/abc", and the segment
											// after the first "/" gives "abc".
											String name = tmps.substring(0, tmps.indexOf("_s.")).split("/")[1];
											String str = Util.concatStr("wallpaper/",currentGroupId,"/", name, ".jpg");
											InputStream is = main.getAssets().open(str);
											main.setWp(is,currentGroupId,name,str,false,false);
										}else if("99".equals(currentGroupId)){
											// Groups "99" and "0" decode on a background thread,
											// scaled to twice the screen width by the screen
											// height, and save the group chosen at the tap.
											new Thread(){
												public void run() {
													String name = tmps.substring(0, tmps.indexOf("_s.")).split("/")[1];
													String path = Util.concatStr(sdpath,"/Qeek/wallpaper/99/", name ,".ddg");
													InputStream is = ThumbImg.getInstance(main).getWallpaperIs(path, fw * 2, fh);
													main.setWp(is,loopGroupId,name,path,false,false);
												};
											}.start();
										}else if("0".equals(currentGroupId)){
											new Thread(){
												public void run() {
													String name = tmps.substring(0, tmps.indexOf("_s.")).split("/")[1];
													String path =  Util.concatStr(sdpath,"/Qeek/wallpaper/Collection/",name,".jpg");
													InputStream is = ThumbImg.getInstance(main).getWallpaperIs(path, fw * 2, fh);
													main.setWp(is,loopGroupId,name,path,false,false);
												};
											}.start();
										}else {
											String name = tmps.substring(0, tmps.indexOf("_s.")).split("/")[1];
											String path = Util.concatStr(sdpath,"/Qeek/wallpaper/",currentGroupId,"/",name, ".ddg");
											InputStream is = new FileInputStream(path);
											main.setWp(is,currentGroupId,name,path,false,false);
										}
									} catch (Exception e) {
									}

								}
								// The animation restarts even when setting the first picture
								// threw, because the exception is swallowed.
								startAnimate();
							}
						}
					}
				}
			}
		}
	}

	public void setData()
	{
		update(0);
		touchDownIndex = buttonIndex = -1;
		try
		{
			// A missing value gives 0, so the help overlay shows until it is dismissed once.
			main_count = main.sp.getInt("main_count", 0);
			sdpath = SDCards.getSDCardPath(main);
			if(ChangeService.isWpChange(main)){
				String wptext = main.fileUtil.readPrivate(main, ChangeService.WPTEXT);
				if(wptext != null && wptext.length()>0){
					wptext = ChangeService.getNoneBomStr(wptext).trim();
					// The stored text starts with the group id before the first "_&"; a group with
					// no pictures closes the loop instead of animating.
					currentGroupId = wptext.split("_&")[0];
					List<String> lst = main.groupIdMap.get(currentGroupId);
					if(lst == null || lst.size() == 0){
						ChangeService.closeWpChange(main);
						wallpaperIndex = -1;
					}else {
						wallpaperIndex = main.groupIds.indexOf(currentGroupId);
						startAnimate();						
					}
				} else
					wallpaperIndex = -1;
			}else 
				wallpaperIndex = -1;
			// Rows are rounded up by integer division: 5 groups make (5 + 1) / 2 = 3 rows, so 3 ×
			// 625 + 180 = 2055 on a 1080×1845 view.
			totalh = (int) ((main.groupIds.size() + 1) / 2 * (unith + margin) + tabh + margin);
			if (main.groupIds.size() > 0) {
				// A pending group is read only when groups exist, because the dialog looks it up
				// in groupIdMap.
				String groups = main.fileUtil.readPrivate(main, "wallpaper_group");
				if(groups != null && groups.length() > 0){
					groups = groups.trim();
					groupStr = ChangeService.getNoneBomStr(groups);
				}
			}
		}
		catch (Exception e)
		{
			Logger.e("mv_setData" +e.toString());
		}
		postInvalidate();
	}
	
	public void addInfo(String group, String name) {
		if (group == null || name==null)
			return;
		try {
			// Group lists can grow, so the content height and the looping group's index are
			// recomputed.
			totalh = (int) ((main.groupIds.size() + 1) / 2 * (unith + margin) + tabh + margin);
			if(currentGroupId != null){
				wallpaperIndex = main.groupIds.indexOf(currentGroupId);
				// A change to the looping group stops its fade; a change elsewhere restarts the
				// animation only if no fade task is running.
				if(group.equals(currentGroupId))
					stopAnimate();
				else if(task1 == null)
					startAnimate();
			}else 
				wallpaperIndex = -1;
		} catch (Exception e) {
			Logger.e("mv_addInfo"+e.toString());
		}
		postInvalidate();
	}

	private void startAnimate() {
		try {
			// Cancelling first keeps repeated calls from stacking tasks on the shared timer.
			stopAnimate();
			// No index and index 0 get no animation.
			if(wallpaperIndex == -1 || wallpaperIndex == 0)
				return;
			
			if (timer == null)
				timer = new Timer();

			animate_i = 0;// 动画组图片的下标
			aphla = 255;// 图片的透明度
			visible = 0;// 0渐隐状态 1渐显状态 2停滞状态
			// Every 40 ms after a 1 s delay, alpha drops by 11 per tick, 24 ticks from 255 to 0.
			// The task then moves to the next picture, wrapping to 0, rises back to 255, and holds
			// from visible 2 to 41, 39 ticks or about 1.56 s, before fading out again.
			task1 = new TimerTask() {
				public void run() {
					try {
						if (visible >= 2) {
							visible++;
							if (visible > 40) {
								visible = 0;
							}
						} else if (visible == 1) {
							aphla += 11;
							if (aphla >= 255) {
								aphla = 255;
								visible = 2;
							}
							postInvalidate();
						} else if (visible == 0) {
							aphla -= 11;
							if (aphla <= 0) {
								aphla = 0;
								// If the group vanished, alpha stays at 0 and visible stays 0, so
								// each tick returns here until the group is back.
								if(currentGroupId == null || main.groupIdMap.get(currentGroupId) == null)
									return;
								
								if(animate_i + 1 >= main.groupIdMap.get(currentGroupId).size()){
									animate_i = 0;
								}
								else 
									animate_i += 1;
								
								visible = 1;
							}
							postInvalidate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			timer.schedule(task1, 1000, 40);

			// 循环线
			x = wallpaperIndex%2 == 0 ? margin : margin*4 + unitw ;
			y = (int) (tabh  + (unith + margin*3)* ((wallpaperIndex / 2) + 1) - margin*2 - unith );
			final int uw = (int) (unitw * 0.3);
			final int uh = margin;
			move = margin*3;
			tmp = 0;
			loop = false;
			straight = true;
			rl_gd.setBounds(x, y, x + uw, y + uh);
			loop_gd = rl_gd;
			// Every 50 ms the segment, uw long and one margin thick, moves move = 3 × margin
			// pixels: right along the top edge, down the right edge, left along the bottom, then
			// up the left edge. loop and straight pick the edge.
			task2 = new TimerTask() {
				public void run() {
					try { 
						if (loop) {
							if (straight) {
								x -= move;
								int mX = wallpaperIndex % 2 == 0 ? unitw + margin*3 : unitw*2 + margin*5;
								if (x <= mX - unitw - margin*2) {
									x = mX - unitw- margin*2;
									ud_gd.setBounds(x, y - uw, x + uh, y);
									loop_gd = ud_gd;
									straight = false;
									tmp = 0;
								} else if (x - uw <= mX - unitw- margin*2) {
									loop_gd = null;
									tmp += move;
									rgd.setBounds(mX - unitw- margin*2, y - uh, x, y);
									tgd.setBounds(mX - unitw- margin*2, y - tmp, mX - unitw- margin*2 + uh, y);
									gradient1 = rgd;
									gradient2 = tgd;
								} else
									rl_gd.setBounds(x - uw, y - uh, x, y);
							} else {
								y -= move;
								int mY = (int) (tabh + (unith + margin*3) * ((wallpaperIndex / 2) + 1));
								if (y <= mY - unith - margin*2) {
									y = mY - unith - margin*2;
									rl_gd.setBounds(x, y, x + uw, y + uh);
									loop_gd = rl_gd;
									loop = false;
									straight = true;
									tmp = 0;
								} else if (y - uw <= mY - unith - margin*2) {
									loop_gd = null;
									tmp += move;
									bgd.setBounds(x, mY - unith- margin*2, x + uh, y);
									rgd.setBounds(x, mY - unith- margin*2, x + tmp, mY - unith- margin*2 + uh);
									gradient1 = bgd;
									gradient2 = rgd;
								} else
									ud_gd.setBounds(x, y - uw, x + uh, y);
							}
						} else {
							if (straight) {
								x += move;
								int mX = wallpaperIndex % 2 == 0 ? unitw + margin*3: unitw*2 + margin*6;
								if (x >= mX) {
									x = mX;
									ud_gd.setBounds(x - uh, y, x, y + uw);
									loop_gd = ud_gd;
									straight = false;
									tmp = 0;
								} else if (x + uw >= mX) {
									loop_gd = null;
									tmp += move;
									lgd.setBounds(x, y, mX, y + uh);
									bgd.setBounds(mX - uh, y, mX, y + tmp);
									gradient1 = lgd;
									gradient2 = bgd;
								} else
									rl_gd.setBounds(x, y, x + uw, y + uh);
							} else {
								y += move;
								int mY = (int) (tabh + (unith + margin*3) * ((wallpaperIndex / 2) + 1));
								if (y >= mY) {
									y = mY;
									rl_gd.setBounds(x - uw, y - uh, x, y);
									loop_gd = rl_gd;
									straight = true;
									loop = true;
									tmp = 0;
								} else if (y + uw >= mY) {
									loop_gd = null;
									tmp += move;
									tgd.setBounds(x - uh, y, x, mY);
									lgd.setBounds(x - tmp, mY - uh, x, mY);
									gradient1 = tgd;
									gradient2 = lgd;
								} else
									ud_gd.setBounds(x - uh, y, x, y + uw);
							}
						}

						postInvalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			timer.schedule(task2, 100, 50);
		} catch (Exception e) {
			Logger.e("start_animate" + e.toString());
		}
	}

	private void stopAnimate() {
		// Resets alpha so the formerly looping tile draws opaque; the timer itself stays for
		// reuse.
		aphla = 255;
		if (task1 != null) {
			task1.cancel();
			task1 = null;
		}
		if (task2 != null) {
			task2.cancel();
			task2 = null;
		}
	}
	
	public void allDownloaded() {
		// Restarts only for an index that still points at a group.
		if(wallpaperIndex >= 0 && wallpaperIndex < main.groupIds.size())
			startAnimate();
	}
	
	public void switchAnimate(boolean start) {
		if(start){
			startAnimate();
		}else {
			stopAnimate();
		}
		
	}

	public void destory(){
		// After this, startAnimate creates a new Timer, because it checks for null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
}
