/*
 * Drives the about screen, reached from its settings row: the update check against the stub server
 * and then with none, the introduction screen and its two ways back, and the website button's
 * browser intent.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

import com.lantatix.bellandwallpaper.setting.VAbout;
import com.lantatix.bellandwallpaper.setting.VFunction;

public class AboutTest extends PhoneCase {
	/**
	 * Tap heights of the about screen's three rows.
	 */
	static final float CHECK = 446, FUNCTION = 550, WEBSITE = 900;

	String lastToast() {
		List<String> t = phone.toastTexts();
		// Null when nothing has been toasted yet, so the polling waits below can run before any
		// toast appears.
		return t.isEmpty() ? null : t.get(t.size() - 1);
	}

	@Test
	public void aboutChecksForUpdatesOpensTheIntroductionAndTheWebsite() throws Exception {
		startServer();
		launchGrid();
		phone.tap(main.fw - 20, 20);
		phone.tap(360, 810);
		assertTrue(phone.screen() instanceof VAbout);

		phone.tap(360, CHECK);
		assertTrue(phone.waitFor(5000, () -> "壁纸:当前已是最新版本".equals(lastToast())));
		phone.stopServer();
		// With the server stopped and nothing answering, the same check must now report failure.
		phone.noServer();
		phone.tap(360, CHECK);
		assertTrue(phone.waitFor(5000, () -> "壁纸:检测失败".equals(lastToast())));

		phone.tap(360, FUNCTION);
		assertTrue(phone.screen() instanceof VFunction);
		phone.tap(40, 50);
		assertTrue(phone.screen() instanceof VAbout);
		phone.tap(360, FUNCTION);
		phone.back();
		assertTrue(phone.screen() instanceof VAbout);

		phone.tap(360, WEBSITE);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.vendor.example/app", browser.getDataString());
		phone.back();
		assertTrue(phone.screen() instanceof SettingView);
	}
}
