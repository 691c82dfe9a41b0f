/*
 * Stand-in for the phone, which can't be had here: under Robolectric it plays the system's part
 * around the app and no more. It mounts the storage, connects a network, starts Main through the
 * manifest's launcher intent, creates ChangeService when the app starts it, sends the broadcasts
 * the system would send, dispatches the user's taps, drags, keys and text to the view that shows,
 * and writes what the screen shows to a PNG. The stub service answers the app's servers.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubservice.StubService;

public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public ActivityController<? extends Activity> activity;
	public ServiceController<?> service;
	public StubService server;
	private Bitmap shownWallpaper, frame;

	/** Mounted storage and WIFI, the phone as its user has it. */
	public Phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** Starts the stub service on a free loopback port and points the app's http:// requests at it. */
	public StubService startServer(File log) throws Exception {
		server = new StubService(0, new File("stubs/service/data"), log);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Points the app's http:// requests at a closed loopback port: no server answers. */
	public void noServer() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 for no network. */
	public void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		if (type < 0) {
			shadowOf(cm).setActiveNetworkInfo(null);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			return;
		}
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		// A mobile network here carries no extra info (no APN name), as many do.
		ReflectionHelpers.callInstanceMethod(info, "setExtraInfo",
				ReflectionHelpers.ClassParameter.from(String.class, type == ConnectivityManager.TYPE_WIFI ? "wifi" : null));
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDataState(
				type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.DATA_CONNECTED : TelephonyManager.DATA_DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Starts the launcher activity of the app's manifest, as the launcher does. While it runs, the
	 * intent reaches it instead (singleTask in the manifest: onNewIntent); once it has finished it
	 * is destroyed and starts anew.
	 */
	@SuppressWarnings("unchecked")
	public Activity launch(Intent extras) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		android.content.pm.ActivityInfo found = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
		launcher.setClassName(found.packageName, found.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extras != null) {
			launcher.putExtras(extras);
		}
		if (activity != null && !activity.get().isDestroyed()) {
			if (!activity.get().isFinishing()) {
				activity.newIntent(launcher);
				refresh();
				return activity.get();
			}
			activity.pause().stop().destroy();
			idle();
		}
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		activity = Robolectric.buildActivity(main, launcher).setup();
		// Robolectric's Activity.getCurrentFocus answers only what is set on it: follow the window's focus.
		final Activity shown = activity.get();
		View decor = shown.getWindow().getDecorView();
		shadowOf(shown).setCurrentFocus(decor.findFocus());
		decor.getViewTreeObserver().addOnGlobalFocusChangeListener((old, now) -> shadowOf(shown).setCurrentFocus(now));
		refresh();
		return activity.get();
	}

	/** Runs what is posted to the main thread and creates the service the app started. */
	public void idle() throws Exception {
		// At most ten rounds run per call, so starts beyond that wait for a later call, whereas
		// Android delivers every started service as it comes.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (wallpaper() != shownWallpaper) {
				shownWallpaper = wallpaper();
				// The broadcast goes out only when idle() runs and sees a different bitmap, not at
				// the moment the wallpaper is set, when Android sends it.
				app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
				continue;
			}
			Intent started = shadowOf(app).getNextStartedService();
			if (started == null) {
				return;
			}
			// Only one service is held: every later start goes to it, whatever class the intent
			// names, and each gets startId 2, whereas Android creates each named service and gives
			// every start a new, higher startId.
			if (service == null) {
				Class<?> cls = Class.forName(started.getComponent().getClassName());
				service = Robolectric.buildService((Class) cls, started).create().startCommand(0, 1);
			} else {
				service.withIntent(started).startCommand(0, 2);
			}
		}
	}

	/** Idles until the condition holds or ms pass; the app's worker threads run meanwhile. */
	public boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pass(50);
		}
	}

	public void sleep(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			pass(20);
		}
	}

	/** Lets ms pass for the app's threads and the main thread's clock alike, and refreshes the screen. */
	private void pass(long ms) throws Exception {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		refresh();
	}

	/** Draws a frame of the screen when a view has been invalidated, as the display does. */
	public void refresh() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		idle();
		if (activity != null && !activity.get().isDestroyed()) {
			View root = activity.get().getWindow().getDecorView();
			if (frame == null) {
				frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			}
			if (root.isDirty()) {
				draw(root, new Canvas(frame));
			}
			// Robolectric drops the animation of a view that leaves the window, so it would stay
			// on the screen as "disappearing" for ever: let it go as its animation would.
			ViewGroup content = activity.get().findViewById(android.R.id.content);
			List<View> leaving = ReflectionHelpers.getField(content, "mDisappearingChildren");
			if (leaving != null && leaving.stream().anyMatch(v -> v.getAnimation() == null)) {
				content.clearDisappearingChildren();
			}
		}
		idle();
	}

	/** Draws as the display does, at the current time, so animations move on. */
	private static void draw(View root, Canvas c) {
		Object attach = ReflectionHelpers.getField(root, "mAttachInfo");
		if (attach != null) {
			ReflectionHelpers.setField(attach, "mDrawingTime", SystemClock.uptimeMillis());
		}
		root.draw(c);
	}

	public void broadcast(String action) throws Exception {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	/** The view that shows: the content the activity set. */
	public View screen() {
		ViewGroup content = activity.get().findViewById(android.R.id.content);
		return content.getChildAt(0);
	}

	private void touch(View v, int action, float x, float y, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap on the screen, or on the open dialog where it shows, centred as capture draws it. */
	public void tap(float x, float y) throws Exception {
		View v = screen();
		Dialog d = dialog();
		if (d != null) {
			View root = activity.get().getWindow().getDecorView();
			v = d.getWindow().getDecorView();
			x -= (root.getWidth() - v.getWidth()) / 2f;
			y -= (root.getHeight() - v.getHeight()) / 2f;
		}
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, down);
		touch(v, MotionEvent.ACTION_UP, x, y, down);
		refresh();
	}

	/** A drag in ten steps; holdMs first makes it a long press. */
	public void drag(float x1, float y1, float x2, float y2, long holdMs) throws Exception {
		View v = screen();
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x1, y1, down);
		if (holdMs > 0) {
			sleep(holdMs);
		}
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, down);
		}
		touch(v, MotionEvent.ACTION_UP, x2, y2, down);
		refresh();
	}

	public void back() throws Exception {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		refresh();
	}

	/** Types into the focused field. */
	public void type(String text) throws Exception {
		// The text goes straight into the EditText with append, so no key events or input-method
		// calls reach the app, unlike typing on a real keyboard.
		View focus = activity.get().getWindow().getDecorView().findFocus();
		((EditText) focus).append(text);
		refresh();
	}

	/** Screen off, as the system broadcasts it. */
	public void screenOff() throws Exception {
		// Only the broadcast is sent: the activity is neither paused nor stopped, as Android does
		// to the foreground activity when the screen goes off.
		broadcast(Intent.ACTION_SCREEN_OFF);
	}

	/** The home-screen wallpaper the phone holds now, or null. */
	public Bitmap wallpaper() {
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	/** The dialog showing now, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the toasts shown so far, in order. */
	public List<String> toastTexts() {
		List<String> texts = new java.util.ArrayList<String>();
		for (Toast t : shadowOf(app).getShownToasts()) {
			texts.add(ReflectionHelpers.getField(shadowOf(t), "text"));
		}
		return texts;
	}

	/** Writes what the screen shows, an open dialog included, to a PNG. */
	public void capture(File png) throws Exception {
		Bitmap bm = shot();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** What the screen shows, an open dialog included. */
	public Bitmap shot() {
		View root = activity.get().getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		draw(root, c);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.drawColor(0x99000000);
			c.save();
			c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			draw(dv, c);
			c.restore();
		}
		return bm;
	}
}
