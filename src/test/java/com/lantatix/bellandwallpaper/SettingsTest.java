/*
 * Toggles every settings switch and checks the marker file each one keeps, in the app's files or
 * on the card. It opens the feedback and about rows, and checks that the mobile-update switch
 * starts and stops a download and refuses when no card is mounted.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsTest extends PhoneCase {
	/**
	 * Tap heights of the settings rows.
	 */
	static final float AUTO = 230, WIFI = 330, UPDATE = 430, SMALL = 530, FEEDBACK = 710, ABOUT = 810;

	void openSettings() throws Exception {
		phone.tap(main.fw - 20, 20);
		assertTrue(phone.screen() instanceof SettingView);
	}

	@Test
	public void switchesStoreTheirSettingsAndRowsOpenTheirViews() throws Exception {
		launchGrid();
		openSettings();
		phone.tap(360, AUTO);
		assertFalse(priv("isauto").exists());
		phone.tap(360, AUTO);
		assertTrue(priv("isauto").exists());
		assertTrue("switching on applies the group's first wallpaper",
				near(assetColour("wallpaper/11/2.jpg"), centre(phone.wallpaper())));

		phone.tap(360, WIFI);
		assertTrue(priv("iswifiopen").exists());
		phone.tap(360, WIFI);
		assertFalse(priv("iswifiopen").exists());

		// isinat present means small-window mode is off, so turning the mode on removes the file.
		phone.tap(360, SMALL);
		assertFalse("small-window mode on", priv("isinat").exists());
		phone.tap(360, SMALL);
		assertTrue(priv("isinat").exists());

		phone.tap(360, FEEDBACK);
		assertTrue(phone.screen() instanceof com.lantatix.bellandwallpaper.setting.VFeedback);
		phone.back();
		phone.tap(360, ABOUT);
		assertTrue(phone.screen() instanceof com.lantatix.bellandwallpaper.setting.VAbout);
		phone.back();
		assertTrue(phone.screen() instanceof SettingView);
		phone.back();
		assertTrue(phone.screen() instanceof MainView);
	}

	@Test
	public void mobileUpdateSwitchWritesTheMarkerAndStartsOrStopsADownload() throws Exception {
		launchGrid();
		startServer();
		phone.network(ConnectivityManager.TYPE_MOBILE);
		phone.sleep(300);
		openSettings();
		// Slows each picture down so that switching off in the middle of a run can be seen.
		phone.server.pictureDelayMs = 300;
		phone.tap(360, UPDATE);
		assertTrue(sd("Qeek/wallpaper/upadte").exists());
		assertTrue("a download starts on the mobile network", phone.waitFor(5000, () -> !phone.server.served.isEmpty()));
		phone.tap(360, UPDATE);
		assertFalse(sd("Qeek/wallpaper/upadte").exists());
		// Lets requests already in flight finish, then checks that no more start.
		phone.sleep(1000);
		int served = phone.server.served.size();
		phone.sleep(1000);
		assertEquals("switching it off stops the download", served, phone.server.served.size());
		// Fewer than six pictures arrived, so the run was cut short.
		assertTrue(served < 6);
		downloadsEnd();

		// With the card gone, the switch only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		phone.back();
		openSettings();
		phone.tap(360, UPDATE);
		assertEquals("壁纸：没有检测到SD卡，无法设置", phone.toastTexts().get(phone.toastTexts().size() - 1));
	}
}
