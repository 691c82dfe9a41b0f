/*
 * Base of every test here. Each test gets a fresh Phone with nothing answering; after it, the stub
 * server stops and the test waits for download threads to finish. Helpers resolve paths on
 * external storage and in the app's files folder, write and read UTF-8 text, copy bundled
 * pictures, and compare colours at a picture's centre. Assigning main on each launch keeps that
 * field pointing at the live activity.
 */
package com.lantatix.bellandwallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

/** The phone with no server answering; tests that talk to a server start the stub service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhoneCase {
	Phone phone;
	Main main;

	@Before
	public void startPhone() throws Exception {
		phone = new Phone();
		phone.noServer();
	}

	@After
	public void stopPhone() throws Exception {
		phone.stopServer();
		downloadsEnd();
	}

	/** Waits for the app's requests to end, so that no download lands once the storage is gone. */
	void downloadsEnd() throws Exception {
		// The wait's result is ignored, so a slow download delays teardown but does not fail the
		// test.
		phone.waitFor(20000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("hz.dodo.RC_GET")));
	}

	void startServer() throws Exception {
		phone.startServer(new File("target/stub-service/" + getClass().getSimpleName() + ".log"));
	}

	Main launch() throws Exception {
		return main = (Main) phone.launch(null);
	}

	/** Launches into the main grid (small-window mode off) and closes its help layer. */
	Main launchGrid() throws Exception {
		// The marker is written before launch because the first screen is chosen during the
		// launch.
		write(new File(phone.app.getFilesDir(), "isinat"), "");
		launch();
		phone.tap(10, main.fh / 2);
		return main;
	}

	Main relaunch(Intent extras) throws Exception {
		// Idling after destroy lets pending work from the old activity run before the new one
		// starts.
		phone.activity.pause().stop().destroy();
		phone.idle();
		return main = (Main) phone.launch(extras);
	}

	static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	File priv(String name) {
		return new File(phone.app.getFilesDir(), name);
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) {
		try {
			// A missing file reads as null and text is trimmed, so a trailing newline does not
			// matter.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : null;
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Copies a bundled picture to a file, as a picture a user or a download left there. */
	void copyAsset(String asset, File to) throws Exception {
		to.getParentFile().mkdirs();
		// Files.copy without REPLACE_EXISTING throws if the target already exists.
		Files.copy(phone.app.getAssets().open(asset), to.toPath());
	}

	/** The colour at the centre of a picture. */
	static int centre(Bitmap bm) {
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) & 0xffffff;
	}

	int assetColour(String asset) throws Exception {
		return centre(android.graphics.BitmapFactory.decodeStream(phone.app.getAssets().open(asset)));
	}

	static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			// Each of the three low bytes may differ by up to 12: 0x808080 and 0x8c8080 pass,
			// while 0x8d8080 fails.
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 12) {
				return false;
			}
		}
		return true;
	}
}
