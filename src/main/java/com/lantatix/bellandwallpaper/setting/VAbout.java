/*
 * A custom-drawn about screen. The constructor scales every band height and inset from a 1080x1845
 * reference to the given frame size. onDraw paints a gradient header with the title and back icon,
 * the version line and logo, two tappable rows, the contact lines and a footer. onTouchEvent
 * stores the pressed band in selIndex for highlighting and, on release, runs the band's action
 * unless the gesture travelled farther than sill. The update row spins the refresh icon with a
 * Timer that rotates a shared Matrix until the check's result comes back through the Handler,
 * which stops the spin and shows a tip.
 */
package com.lantatix.bellandwallpaper.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lantatix.bellandwallpaper.DR;
import com.lantatix.bellandwallpaper.Main;
import com.lantatix.bellandwallpaper.R;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SystemUtil;
import hz.dodo.TstUtil;
import hz.dodo.UpVersion;
import hz.dodo.media.DSound;

import java.util.Timer;
import java.util.TimerTask;

public class VAbout extends View implements Handler.Callback{
	
	private VAbout(Context context) {
		super(context);
	}
	
	/**
	 * Created lazily by startAnimate. Once it is non-null, drawAboutPage draws the refresh icon
	 * through it instead of at a fixed spot. The timer thread and the UI thread both lock on it.
	 */
	Matrix rotateMatrix;
	
	/**
	 * Cancels any running task first so that only one rotator ticks at a time. The Timer is reused
	 * across spins.
	 */
	private void startAnimate(){
		try {
			stopAnimate();
			if(timer==null){
				timer = new Timer();
			}
			if(rotateMatrix==null){
				rotateMatrix = new Matrix();
			}
			// setTranslate resets the matrix, so each spin starts upright at the icon's resting
			// place: right inset w50, vertically centred in the first row.
			rotateMatrix.setTranslate(fw-w50-refresh.getWidth(), tth+parth_a2+unith/2-refresh.getHeight()/2);
			task = new TimerTask() {
				@Override
				public void run() {
					synchronized (rotateMatrix) {
						// postRotate accumulates 30 degrees about the icon's centre every 100 ms,
						// so one full turn takes 1.2 s.
						rotateMatrix.postRotate(30, fw-w50-refresh.getWidth()/2, tth+parth_a2+unith/2);
					}
					// postInvalidate is used because this runs on the Timer thread, not the UI
					// thread.
					postInvalidate();
				}
			};
			timer.schedule(task, 0, 100);
		} catch (Exception e) {
			Logger.e("about startAnimate "+e.toString());
		}
	}
	/**
	 * Cancels only the task. The matrix keeps its last angle and the Timer stays alive for reuse
	 * until destory.
	 */
	public void stopAnimate(){
		if(task!=null){
			task.cancel();
			task = null;
		}
	}
	TimerTask task;
	Timer timer;
	
	/**
	 * refresh, back_s and back_n are drawable resource ids: the update icon and the pressed and
	 * normal back icons.
	 */
	public VAbout(Main at,int fw,int fh,String appname,String managername,int back_s,int back_n,int refresh,Callback cb) {
		super(at);
		im = ImgMng.getInstance(at);
		// The shared paint from PaintUtil is initialised here with the WindowManager if nothing
		// has set it up yet.
		paint = PaintUtil.paint;
		if(paint==null){
			WindowManager wm = (WindowManager)at.getSystemService(Context.WINDOW_SERVICE);
			PaintUtil.getInstance(wm);
			paint = PaintUtil.paint;
		}
		rect=new Rect();
		rectf = new RectF();
		
		this.fh = fh;
		this.fw = fw;
		this.at = at;
		this.cb = cb;
		this.back_s = back_s;
		this.back_n = back_n;
		this.managername = managername;
		
		handler = new Handler(this);
		
		// Integer scaling against the reference size. With fh=1845 this gives tth 150, unith 160,
		// parth_a2 440, parth_a3 320 and parth_a4 495.
		w50 = fw*50/1080;
		tth = fh*150/1845;
		// Drag threshold in raw pixels, not scaled with the screen.
		sill = 30;
		
		unith = fh*160/1845;
		parth_a2 = fh*440/1845;
		parth_a3 = unith*2;
		parth_a4 = fh*495/1845;
		// The footer band takes the remainder, so the five bands always sum to fh. In the example
		// above it is 1845-150-440-320-495=440.
		parth_a5 = fh-tth-parth_a2-parth_a3-parth_a4;
		
		sunith = fh*80/1845;
		sunith1 = fh*95/1845;
		sunith2 = fh*60/1845;
		sunith3 = fh*262/1845;
		sunith4 = fh*55/1845;
		
		logo=im.getBmId(R.drawable.qeek_logo);
		
		this.refresh = im.getBmId(refresh);
		
		try {
			// Falls back to the bare app name if reading the package version throws.
			versionName = appname+" V"+SystemUtil.getVName(at, at.getPackageName())+"("+DR.CHANNEL+")";
		} catch (Exception e) {
			versionName = appname;
		}
		
		// drawAboutPage draws indices 0 to 4, so this array needs at least five entries. Index 4
		// gets its own colour.
		contents = new String[]{
				"联系邮箱:  service@vendor.example",
				"QQ 客 服:  100000001",
				"QQ 群 组:  100000002",
				"微信公众号:  sampleapp",
				"官网地址:  www.vendor.example/app",
		};
	}
	/**
	 * After this, startAnimate builds a fresh Timer because timer is null.
	 */
	public void destory(){
		stopAnimate();
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * -1 none, 1 back, 2 update row, 3 feature row. It only drives the pressed highlight.
	 */
	int selIndex = -1;
	float tdx;
	float tdy;
	float tlx;
	float tly;
	float tmx;
	float tmy;
	float tux;
	float tuy;

	/**
	 * Summed absolute movement per axis since ACTION_DOWN, not net displacement, so wiggling back
	 * and forth still counts.
	 */
	float movedx;
	float movedy;

	ImgMng im;
	Paint paint;
	Rect rect;
	RectF rectf;
	GradientDrawable btmDrawable;
	Bitmap back,enter;
	int fw,fh;
	Intent intent;

	int i,ii;
	int dy;//当前绘制的纵坐标
	
	Callback cb;
	int back_s;
	int back_n;
	int w50;
	int tth;
	float sill;
	int unith;
	int parth_a2;
	int parth_a3;
	int parth_a4;
	int parth_a5;
	int sunith;
	int sunith1;
	int sunith2;
	int sunith3;
	int sunith4;
	String[]contents;
	Bitmap logo;
	Bitmap refresh;//检查更新图标
	String versionName;
	String managername;
	
	final int clr_line=Color.rgb(200, 200, 200);
	final int clr_tit_bg=Color.rgb(247, 247, 247);
	final int clr_down_bg_ee=Color.rgb(238, 238, 238);
	final int clr_text_33=Color.rgb(51, 51, 51);
	final int clr_text_99=Color.rgb(153, 153, 153);
	final int clr_text_app_made=Color.rgb(40, 167, 225);
	final int clr_text_www=Color.rgb(0, 153, 255);
	
	String tempStr;
	
	public static interface Callback{
		public void onClickBack();
		public void onClickItem();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.setDrawFilter(PaintUtil.pfd);
			canvas.drawColor(DR.CLE_BODY_BG);
			// Reset because both draw methods advance dy cumulatively.
			dy=0;
			drawTitleBar(canvas);
			drawAboutPage(canvas);
		} catch (Exception e) {
			Logger.e("about onDraw "+e.toString());
		}
		
	}
	
	private void drawAboutPage(Canvas canvas){
		try {
			paint.setColor(DR.CLR_B4);
			// Skips the title bar and header to the top of the two rows, then draws a divider
			// under each row.
			dy+=tth+parth_a2;
			dy+=unith;
			canvas.drawLine(w50, dy, fw-w50, dy, paint);
			dy+=unith;
			canvas.drawLine(w50, dy, fw-w50, dy, paint);
			
			dy=fh-parth_a5;
			canvas.drawLine(w50, dy, fw-w50, dy, paint);
			
			paint.setColor(DR.CLR_B1);
			paint.setTextSize(PaintUtil.fontS_5);
			// The version text and logo are placed at fixed reference fractions, independent of
			// dy.
			canvas.drawText(versionName, fw/2-paint.measureText(versionName)/2, fh*460/1845+PaintUtil.fontHH_5, paint);
			canvas.drawBitmap(logo, fw/2-logo.getWidth()/2, fh*310/1845-logo.getHeight()/2, paint);
			
			
			dy=tth+parth_a2;
			if(selIndex==2){
				paint.setColor(DR.CLR_B8);
				rect.set(0, dy+1, fw, dy+unith);
				canvas.drawRect(rect, paint);
			}
			
			paint.setColor(DR.CLR_F3);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText("检查更新", w50, dy+unith/2+PaintUtil.fontHH_4, paint);
			// After the first spin the matrix carries both translation and rotation. The lock
			// keeps the timer thread from changing it mid-draw.
			if(rotateMatrix!=null){
				synchronized (rotateMatrix) {
					canvas.drawBitmap(refresh, rotateMatrix,null);
				}
			}else{
				canvas.drawBitmap(refresh, fw-w50-refresh.getWidth(), dy+unith/2-refresh.getHeight()/2, paint);
			}
			
			dy+=unith;
			if(selIndex==3){
				paint.setColor(DR.CLR_B8);
				rect.set(0, dy+1, fw, dy+unith);
				canvas.drawRect(rect, paint);
				enter = im.getBmId(R.drawable.img_go_d);
			}else{
				enter = im.getBmId(R.drawable.img_go_d);
			}
			paint.setColor(DR.CLR_F3);
			canvas.drawText("功能介绍", w50, dy+unith/2+PaintUtil.fontHH_4, paint);
			canvas.drawBitmap(enter, fw-w50-enter.getWidth(), dy+unith/2-enter.getHeight()/2, paint);
			
			// A gap of sunith separates the second row from the contacts heading.
			dy=dy+unith+sunith;
			paint.setColor(DR.CLR_F3);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText("联系我们", w50, dy+PaintUtil.fontHH_4, paint);
			
			
			dy+=sunith1;
			paint.setTextSize(PaintUtil.fontS_5);
			for(i=0;i<5;i++){
				if(i==4){
					paint.setColor(DR.CLR_B2);
				}else{
					paint.setColor(DR.CLR_F1);
				}
				canvas.drawText(contents[i], w50, dy+PaintUtil.fontHH_5, paint);
				dy+=sunith2;
			}
			
			
			// Footer lines start sunith3 into the footer band and are sunith4 apart.
			dy=fh-parth_a5+sunith3;
			paint.setColor(DR.CLR_F1);
			paint.setTextSize(PaintUtil.fontS_6);
			canvas.drawText("Acme开发团队", fw/2-paint.measureText("Acme开发团队")/2, dy+PaintUtil.fontHH_6, paint);
			dy+=sunith4;
			canvas.drawText(managername, fw/2-paint.measureText(managername)/2, dy+PaintUtil.fontHH_6, paint);
			
			dy+=sunith4;
			tempStr = "示例科技有限公司";
			canvas.drawText(tempStr, fw/2-paint.measureText(tempStr)/2, dy+PaintUtil.fontHH_6, paint);
		} catch (Exception e) {
			Logger.e("about drawAboutPage "+e.toString());
		}
	}
	private void drawTitleBar(Canvas canvas){//标题栏
		try {
			paint.setColor(clr_tit_bg);
			canvas.drawRect(0, 0, fw, tth, paint);
			
			rectf.set(0, 0, fw, tth+parth_a2);
			// A new gradient is built on every frame and spans both the title bar and the header
			// area.
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{DR.CLR_B6,DR.CLR_B2});
			btmDrawable.setGradientType(GradientDrawable.RECTANGLE);
			btmDrawable.setBounds((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
			btmDrawable.draw(canvas);
			
			paint.setColor(DR.CLR_B1);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("关于", fw/2-paint.measureText("关于")/2, tth/2+PaintUtil.fontHH_3, paint);
			
			if(selIndex==1){//back
				back = im.getBmId(back_s);
			}else{
				back = im.getBmId(back_n);
			}
			// Vertically centres the back icon in the title bar.
			canvas.drawBitmap(back, w50, (tth-back.getHeight())/2, paint);
		} catch (Exception e) {
			Logger.e("vabout drawTitleBar:"+e.toString());
		}
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tdx=event.getX();
					tdy=event.getY();
					tlx = tdx;
					tly = tdy;
					movedx=0;
					movedy=0;
					
					// The back hit area is the left fifth of the title bar. Row tests use strict
					// inequalities, so a touch exactly on a boundary selects nothing.
					if(tdy<tth){//点击标题栏
						if(tdx<fw/5){//back
							selIndex=1;
						}
					}else if(tdy>tth+parth_a2&&tdy<tth+parth_a2+unith){
						selIndex=2;
					}else if(tdy>tth+parth_a2+unith&&tdy<tth+parth_a2+unith*2){
						selIndex=3;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					tmx = event.getX();
					tmy = event.getY();
					movedx+=Math.abs(tmx-tlx);
					movedy+=Math.abs(tmy-tly);
					tlx = tmx;
					tly = tmy;
					
					
					// Judged by y only against the band where the finger went down. A cleared
					// highlight is not restored if the finger returns.
					if(tdy<tth){
						if(tmy>tth){
							selIndex=-1;
						}
					}else if(tdy>tth+parth_a2&&tdy<tth+parth_a2+unith){
						if(tmy<tth+parth_a2||tmy>tth+parth_a2+unith){
							selIndex=-1;
						}
					}else if(tdy>tth+parth_a2+unith&&tdy<tth+parth_a2+unith*2){
						if(tmy<tth+parth_a2+unith||tmy>tth+parth_a2+unith*2){
							selIndex=-1;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					selIndex=-1;
					tux = event.getX();
					tuy = event.getY();
					
					// Counts as a drag if either axis exceeds sill. For example, 20 px right then
					// 15 px back gives movedx 35, which is over 30, so no action runs.
					if(movedx>sill||movedy>sill){
						invalidate();
						return true;
					}
					
					// The release position alone picks the action, whatever band the touch started
					// in.
					if(tuy<tth){//back
						if(tux<fw/5){
							cb.onClickBack();
							DSound.playTouchSound(at);
						}
					}else if(tuy>tth+parth_a2&&tuy<tth+parth_a2+unith){
						try {
							DSound.playTouchSound(at);
							// The spin starts before the request and stops when handleMessage
							// runs.
							startAnimate();
							at.upVersion.update(new UpVersion.Callback() {
								@Override
								public void upVersionStatus(int status) {
									// Status 2 gives the up-to-date text and 1, 0 or -1 give the
									// failure text. Any other status leaves obj null, so the spin
									// stops with no tip. The Handler was built in the constructor,
									// so the message is handled on that thread.
									Message msg = new Message();
									msg.what=0;
									Logger.i("status:"+status);
									switch (status) {
										case 1:
											msg.obj="检测失败";
											break;
										case 0:
											msg.obj="检测失败";
											break;
										case -1:
											msg.obj="检测失败";
											break;
										case 2://当前已是最新版本
											msg.obj="当前已是最新版本";
											break;
										default:
											break;
									}
	  								handler.sendMessage(msg);
								}
							});
						} catch (Exception e) {
							Logger.e("vabout UpdateVersion:"+e.toString());
						}
					}else if(tuy>tth+parth_a2+unith&&tuy<tth+parth_a2+unith*2){
						cb.onClickItem();
						DSound.playTouchSound(at);
					}else if(tuy>fh-parth_a5-parth_a4/4&&tuy<fh-parth_a5){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW); 
						Uri content_url = Uri.parse("http://www.vendor.example/app"); 
						intent.setData(content_url); 
						at.startActivity(intent); 
						DSound.playTouchSound(at);
					}
					break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e("vabout onTouchEvent:"+e.toString());
		}
		
		// Every event ends with a redraw. Returning true keeps the whole gesture coming to this
		// view.
		invalidate();
		return true;
	}
	
	Main at;
	Handler handler;
	TstUtil toast;
	@Override
	public boolean handleMessage(Message msg) {
		stopAnimate();
		if (msg.obj != null) {
			at.showTip((String) msg.obj);
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Logger.i("AboutView key back");
			flag=true;
			at.change2SettingView();
			break;

		default:
			flag=super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	/**
	 * Focus is needed for onKeyDown to receive the back key.
	 */
	public void setFocus(){
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
}
