/*
 * A full-screen feedback form that paints its own gradient title bar, divider lines and a
 * character counter around two child DEdit fields, one for the feedback text and one for contact
 * details. Touches in the left or right fifth of the title bar act as back and send buttons;
 * selIndex records which one is pressed so drawTitleBar can pick the pressed bitmap. Send checks
 * the network and non-empty text, then posts URL-encoded fields through main.postLog and starts a
 * ten-second timeout, which sendSuccess or sendFail cancel. Focus changes in the fields are routed
 * through the Handler to handleMessage, which swaps hints and shows the keyboard.
 */
package com.lantatix.bellandwallpaper.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.bellandwallpaper.DR;
import com.lantatix.bellandwallpaper.Main;

import hz.dodo.DEdit;
import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class VFeedback extends RelativeLayout implements Handler.Callback {
	final String pathDodo = "/dodo/";

	Main main;
	Handler handler;
	Bitmap backBitmap, sendBitmap;
	ImgMng imgMng;
	Paint paint;
	Rect rect;
	FileUtil fileUtil;
	RectF rectf;
	/**
	 * selIndex is 1 while back is pressed, 2 while send is pressed and -1 otherwise; sill is the
	 * travel in pixels beyond which a release is not treated as a tap.
	 */
	int selIndex, contentWidth, contentHeight, titleHeight, edit1Height, edit2Height, textLength, sill, margin;
	/**
	 * tdx/tdy hold the down point, tlx/tly the last move point, and movedx/movedy the summed
	 * absolute travel per axis since the down event.
	 */
	float tdx, tdy, tux, tuy, tlx, tly, tmx, tmy, movedx, movedy;

	DEdit contentEdit, telEdit;
	GradientDrawable btmDrawable;
	/**
	 * lastClickTime starts at 0, so the first send always passes the five-second throttle in
	 * postFeedbackInfo.
	 */
	long lastClickTime, nowClickTime;
	Timer timer;
	TimerTask tt;
	int msgDelayTenSecond = 1;
	Callback callback;
	Intent intent;
	int backUpId, backDownId, sendUpId, sendDownId;
	/**
	 * Set by setFocus(true) and cleared on back; back() only navigates while it is true.
	 */
	boolean added;

	private VFeedback(Context context) {
		super(context);
	}

	public VFeedback(Main context, int width, int height, int backUpId_, int backDownId_, int sendUpId_, int sendDownId_, Callback callback_) {
		super(context);
		setWillNotDraw(false);
		try {
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			main = context;
			contentHeight = height;
			contentWidth = width;
			backUpId = backUpId_;
			backDownId = backDownId_;
			sendDownId = sendDownId_;
			sendUpId = sendUpId_;
			callback = callback_;

			handler = new Handler(this);
			timer = new Timer();
			imgMng = ImgMng.getInstance(context);
			paint = PaintUtil.paint;
			if (paint == null) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				PaintUtil.getInstance(wm);
				paint = PaintUtil.paint;
			}
			rect = new Rect();
			rectf = new RectF();
			fileUtil = new FileUtil();
			// Sizes scale from a 1080-wide design; e.g. height 1845 gives titleHeight 150,
			// edit1Height 584 (701100/1200 truncated) and edit2Height 160, and width 1080 gives
			// margin 50.
			titleHeight = contentHeight * 150 / 1845;
			edit1Height = contentHeight * 380 / 1200;
			edit2Height = contentHeight * 160 / 1845;
			sill = 30;
			margin = contentWidth * 50 / 1080;
			
			// These params are shared by both fields, but onLayout positions them explicitly
			// afterwards.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width - margin / 2, height);
			contentEdit = new DEdit(context, null, 1, width, height);
			contentEdit.setLayoutParams(lp);
			contentEdit.setBackgroundColor(0);
			contentEdit.setTextColor(DR.CLR_F2);
			contentEdit.setHintTextColor(DR.CLR_F2);
			contentEdit.setTextSize(14);
			contentEdit.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
			if (contentStr != null && !"".equals(contentStr.trim())) {
				contentEdit.setText(contentStr.trim());
				textLength = contentStr.trim().length();
			}
			contentEdit.setSingleLine(false);
			contentEdit.setGravity(Gravity.LEFT | Gravity.TOP);
			// textWatcher1 is a field initializer, so it is already assigned before this
			// constructor body runs.
			contentEdit.addTextChangedListener(textWatcher1);
			// The 400 limit matches the denominator of the counter drawn in onDraw.
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(400) });
			contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// what 0 marks the content field and 1 the contact field; the boxed focus flag
					// travels in obj for handleMessage.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = hasFocus;
					handler.sendMessage(msg);
				}
			});
			contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					contentEdit.dismissInput();
					return true;
				}
			});
			addView(contentEdit);

			telEdit = new DEdit(context, null, 1, width, height);
			telEdit.setLayoutParams(lp);
			telEdit.setBackgroundColor(0);
			telEdit.setTextColor(DR.CLR_F2);
			telEdit.setHintTextColor(DR.CLR_F2);
			telEdit.setTextSize(14);
			telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
			if (telStr != null && !"".equals(telStr.trim())) {
				telEdit.setText(telStr.trim());
			}
			telEdit.setGravity(Gravity.CENTER_VERTICAL);
			telEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			telEdit.addTextChangedListener(textWatcher2);
			telEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = hasFocus;
					handler.sendMessage(msg);
				}
			});
			telEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					telEdit.dismissInput();
					return true;
				}
			});
			addView(telEdit, new RelativeLayout.LayoutParams(width, edit2Height));

		} catch (Exception ex) {
			Logger.e("VFeedback VFeedback " + ex.toString());
		}
	}

	TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps contentStr and textLength in step so the counter and the empty-text check in
			// onTouchEvent see the current text; postInvalidate repaints the counter.
			contentStr = s.toString();
			textLength = contentStr.length();
			postInvalidate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher textWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only stored for postFeedbackInfo; nothing drawn depends on it, so no repaint.
			telStr = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		// paint is the shared PaintUtil instance, so each draw sets color, size and alignment
		// before use.
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.CLR_B1);

		try {
			// 内容
			paint.setColor(DR.CLR_B4);
			// The first line marks the bottom of the content area, the second the bottom of the
			// contact strip.
			canvas.drawLine(0, titleHeight + edit1Height, contentWidth, titleHeight + edit1Height, paint);
			canvas.drawLine(0, titleHeight + edit1Height + edit2Height, contentWidth, titleHeight + edit1Height + edit2Height, paint);

			// 计数器
			paint.setColor(DR.CLR_F2);
			paint.setTextSize(PaintUtil.fontS_6);
			paint.setTextAlign(Paint.Align.RIGHT);
			// Right-aligned one third of a title height above the content/contact divider; with
			// the sizes above, the baseline sits at 150+584-50=684 plus fontHH_6, below
			// contentEdit's bottom at 634.
			canvas.drawText(textLength + "/400", contentWidth - margin, titleHeight + edit1Height - titleHeight / 3 + PaintUtil.fontHH_6, paint);
			// Restores LEFT alignment because the title text below is positioned by measuring from
			// the left.
			paint.setTextAlign(Paint.Align.LEFT);

			// 标题栏
			drawTitleBar(canvas);
		} catch (Exception ex) {
			Logger.e("VFeedback onDraw " + ex.toString());
		}
	}

	/** 绘制标题栏 */
	private void drawTitleBar(Canvas canvas) {
		try {
			rectf.set(0, 0, contentWidth, titleHeight);
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { DR.CLR_B6, DR.CLR_B2 });
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			btmDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
			btmDrawable.draw(canvas);

			paint.setColor(DR.CLR_B1);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("问题反馈", contentWidth / 2 - paint.measureText("问题反馈") / 2, titleHeight / 2 + PaintUtil.fontHH_3, paint);

			backBitmap = imgMng.getBmId(backUpId);
			if (selIndex == 1) {
				backBitmap = imgMng.getBmId(backDownId);
			}
			// Centers the bitmap vertically in the title bar, margin pixels from the left edge.
			canvas.drawBitmap(backBitmap, margin, (titleHeight - backBitmap.getHeight()) / 2, paint);

			sendBitmap = imgMng.getBmId(sendUpId);
			if (selIndex == 2) {
				sendBitmap = imgMng.getBmId(sendDownId);
			}
			canvas.drawBitmap(sendBitmap, contentWidth - margin - sendBitmap.getWidth(), (titleHeight - sendBitmap.getHeight()) * 0.5f, paint);
		} catch (Exception ex) {
			Logger.e("vfeedback drawTitleBar " + ex.toString());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		try {
			// contentEdit stops two thirds of a title height short of the divider, leaving room
			// for the counter drawn in onDraw.
			contentEdit.layout(margin / 3, titleHeight, contentWidth, titleHeight + edit1Height - titleHeight * 2 / 3);
			telEdit.layout(margin / 3, titleHeight + edit1Height, contentWidth, titleHeight + edit1Height + edit2Height);
		} catch (Exception ex) {
			Logger.e("VFeedback onLayout " + ex.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				// A down in the title bar first hides the keyboard of whichever field is focused;
				// with width 1080, x below 216 presses back and x above 864 presses send.
				if (tdy < titleHeight) { // 标题栏
					if (contentEdit.isFocused()) {
						contentEdit.dismissInput();
					} else if (telEdit.isFocused()) {
						telEdit.dismissInput();
					}
					if (tdx < contentWidth / 5) { // 返回按钮
						selIndex = 1;
					} else if (tdx > contentWidth * 4 / 5) {// 发送按钮
						selIndex = 2;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				// Summing absolute steps measures path length, so a finger that wanders and
				// returns still counts as moved.
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				tlx = tmx;
				tly = tmy;
				if (tdy < titleHeight) { // 标题栏
					// Leaving the pressed region clears selIndex; sliding back in does not restore
					// it.
					if (tmy > titleHeight) { // 移出区域
						selIndex = -1;
					} else {
						if (tdx < contentWidth / 5) { // 返回按钮
							if (tmx > contentWidth / 5) { // 移出区域
								selIndex = -1;
							}
						} else if (tdx > contentWidth * 4 / 5) {// 发送按钮
							if (tmx < contentWidth * 4 / 5) {// 移出区域
								selIndex = -1;
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The action is decided by the release point and total travel: more than 30 pixels
				// on either axis makes the release a drag and triggers nothing.
				selIndex = -1;
				tux = event.getX();
				tuy = event.getY();
				if (movedx > sill || movedy > sill) {
					invalidate();
					return true;
				}
				if (tuy < titleHeight) { // 标题栏
					if (tux < contentWidth / 5) { // 返回按钮
						callback.onClickBack();
						DSound.playTouchSound(main);
					} else if (tux > contentWidth * 4 / 5) { // 发送按钮
						DSound.playTouchSound(main);
						// The touch sound plays before the network and empty-text checks, so it is
						// heard even when sending is refused.
						if (!NetStatus.getNetStatus(main)) {
							main.showTip("请检查网络");
						} else {
							if (contentStr == null || "".equals(contentStr.trim())) {
								main.showTip("请填写您的宝贵意见");
								return true;
							}
							postFeedbackInfo();
						}
					}
				}
				break;
			}
		} catch (Exception ex) {
			Logger.e("vfeedback onTouchEvent " + ex.toString());
		}
		// Repaints so the title bar bitmaps return to their released state.
		invalidate();
		return true;
	}

	String contentStr, telStr;

	private void postFeedbackInfo() {
		try {
			nowClickTime = System.currentTimeMillis();
			// Taps within 5000 ms of the last accepted send are ignored without a tip.
			if (nowClickTime - lastClickTime > 5000) {
				startTT();
				lastClickTime = nowClickTime;
				main.showTip("正在发送");
				// Fields are URL-encoded as UTF-8 and posted under the "feedback" tag; the result
				// is expected to come back through sendSuccess or sendFail.
				main.postLog.post(0, "action=feedback&content=" + URLEncoder.encode(contentStr, "UTF-8") + "&tel=" + URLEncoder.encode(String.valueOf(telStr), "UTF-8") + "&channel=" + DR.CHANNEL, "feedback");
			}
		} catch (Exception ex) {
			Logger.e("vfeedback postFeedbackInfo " + ex.toString());
		}
	}

	private void startTT() {
		try {
			// Cancelling first keeps at most one timeout pending when sends follow each other.
			cancelTT();
			tt = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's background thread 10000 ms after scheduling unless
					// cancelTT runs first.
					main.showTip("发送失败");
					callback.sendTimeOut();
				}
			};
			timer.schedule(tt, 10000L);
		} catch (Exception ex) {
			Logger.e("startTT_" + ex.toString());
		}
	}

	private void cancelTT() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
	}

	public void sendSuccess() {
		// Cancelling the timeout first stops a late "发送失败" from following a reported result.
		// MSG_SHOWTST asks Main's handler to show msg.obj as a tip.
		cancelTT();
		Message msg = new Message();
		msg.what = Main.MSG_SHOWTST;
		msg.obj = "发送成功";
		main.handler.sendMessage(msg);
	}

	public void sendFail() {
		// Mirrors sendSuccess with the failure text, also cancelling the timeout so the timer's
		// message is not shown a second time.
		cancelTT();
		Message msg = new Message();
		msg.what = Main.MSG_SHOWTST;
		msg.obj = "发送失败";
		main.handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				if (msg.obj instanceof Boolean) {
					Boolean b = (Boolean) msg.obj;
					if (b.booleanValue()) {
						contentEdit.setHint("");
						contentEdit.showInput();
					} else {
						contentEdit.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
					}
				}
				break;
			case 1:
				if (msg.obj instanceof Boolean) {
					Boolean b = (Boolean) msg.obj;
					if (b.booleanValue()) {
						telEdit.setHint("");
						telEdit.showInput();
					} else {
						telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
					}
				}
				break;
			}
		} catch (Exception ex) {
			Logger.e("onFocusChange() " + ex.toString());
		}
		return true;
	}

	/**
	 * Called to make this view take or drop key focus; taking it marks the view as added so back()
	 * and the back key will leave it.
	 */
	public void setFocus(boolean focus) {
		if (focus) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			added = true;
		} else {
			setFocusable(false);
			setFocusableInTouchMode(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the settings view whether or not added is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.i("VFeedback key back");
			added = false;
			main.change2SettingView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Returns true only when the view was added and navigation happened, so a caller can fall back
	 * to its own handling on false.
	 */
	public boolean back() {
		if (added) {
			added = false;
			main.change2SettingView();
			return true;
		}
		return false;
	}

	/**
	 * Implemented by the host: onClickBack runs on a title-bar back tap, sendTimeOut from the
	 * timer thread when no result arrived within ten seconds.
	 */
	public interface Callback {
		void onClickBack();

		void sendTimeOut();
	}
}
