/*
 * The program's start, part of the phone's stand-in (not a test): starts the stub service, launches
 * the app through its launcher intent on the phone, keeps the phone's storage in a folder
 * (-Dstorage=DIR), follows the user's steps from a file if one is given (-Dsteps=FILE), writes what
 * the screen shows after each step to target/phone/ (and the wallpaper, when it changed) and prints
 * each toast the app shows. Run by `mvn -Pstart test`.
 */
package phone;

import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
	private Phone phone;
	private int shot, toasts;
	private android.graphics.Bitmap wallpaper;

	@Test
	public void start() throws Exception {
		File storage = new File(System.getProperty("storage", "target/phone/storage")).getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		System.out.println("phone storage " + storage + " (photos in DCIM/<album>/, the app's files in Qeek/)");
		phone = new Phone();
		File log = new File("target/stub-service/posts.log");
		phone.startServer(log);
		System.out.println("stub service on 127.0.0.1:" + phone.server.port() + ", data stubs/service/data, log " + log);
		phone.launch(null);
		phone.sleep(3000);
		show("launch");
		String steps = System.getProperty("steps", "");
		if (!steps.isEmpty()) {
			for (String line : Files.readAllLines(new File(steps).toPath())) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					step(line.split("\\s+", 2));
					show(line);
				}
			}
		}
		phone.stopServer();
	}

	private void step(String[] s) throws Exception {
		String[] a = s.length > 1 ? s[1].split("\\s+") : new String[0];
		switch (s[0]) {
		case "tap":
			phone.tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
			break;
		case "drag":
			phone.drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]),
					a.length > 4 ? Long.parseLong(a[4]) : 0);
			break;
		case "launch":
			phone.launch(a.length > 0 && "wpsmall".equals(a[0]) ? new android.content.Intent().putExtra("wpsmall", "wpsmall") : null);
			break;
		case "back":
			phone.back();
			break;
		case "type":
			phone.type(s[1]);
			break;
		case "screenoff":
			phone.screenOff();
			break;
		case "broadcast":
			phone.broadcast(a[0]);
			break;
		case "network":
			phone.network("wifi".equals(a[0]) ? ConnectivityManager.TYPE_WIFI
					: "mobile".equals(a[0]) ? ConnectivityManager.TYPE_MOBILE : -1);
			break;
		case "wait":
			phone.sleep(Long.parseLong(a[0]));
			break;
		default:
			System.out.println("unknown step: " + s[0]);
		}
		phone.sleep(300);
	}

	private void show(String what) throws Exception {
		List<String> shown = phone.toastTexts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + shown.get(toasts));
		}
		File png = new File(String.format("target/phone/screen-%02d.png", shot));
		phone.capture(png);
		System.out.println(what + " -> " + png);
		if (phone.activity.get().isFinishing()) {
			System.out.println("the app has closed; launch starts it again");
		}
		if (phone.wallpaper() != wallpaper) {
			wallpaper = phone.wallpaper();
			File wp = new File(String.format("target/phone/wallpaper-%02d.png", shot));
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(wp)) {
				wallpaper.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("wallpaper changed -> " + wp);
		}
		shot++;
	}
}
