/*
 * Drives the small-window picker: its guide, the group panel, paging through thumbnails, the
 * automatic-change switch, and the gestures that close it or go to the grid. geometry repeats the
 * picker's layout in proportion to a 1080 by 1845 screen so that taps land on cells.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PickerTest extends PhoneCase {
	/** The picker's rows: the group bar above the grid, the group panel above the bar. */
	int toph, gh, panelTop, unitw, unith, margin, padding;

	void geometry() {
		unitw = 192 * main.fw / 1080;
		unith = 192 * main.fh / 1845;
		margin = (int) (main.fw / 72f);
		padding = 6 * main.fw / 1080;
		// At 1080 by 1845: unitw and unith are 192, margin 15, padding 6, toph 1845 - 384 - 30 -
		// 30 - 46 = 1355, gh 162 and panelTop 854.
		toph = main.fh - unith * 2 - margin * 2 - padding * 5 - main.fh / 40;
		gh = 36 * main.fh / 410;
		panelTop = toph - gh - margin - gh * 2;
	}

	void pickGroup(int index) throws Exception {
		phone.tap(main.fw * 3 / 10, toph - gh / 2);
		// The panel shows five groups per row: at full size, index 3 taps x 668, y 935.
		phone.tap(main.fw / 5 * (index % 5) + 20, panelTop + gh * (index / 5) + gh / 2);
	}

	@Test
	public void guideGroupsPagesSwitchAndGestures() throws Exception {
		startServer();
		launch();
		assertTrue("the downloads end", phone.waitFor(20000, () -> priv("updatetime").exists()));
		phone.tap(360, 1000);
		assertTrue("the guide's first tap goes to the grid", phone.screen() instanceof MainView);

		write(priv("isinat"), "");
		relaunch(new Intent().putExtra("wpsmall", "wpsmall"));
		WpView picker = (WpView) phone.screen();
		geometry();
		phone.tap(360, 1000);
		assertEquals(2, main.sp.getInt("wp_count", 0));
		assertEquals(Arrays.asList("4", "11", "12", "99"), main.groupIds);

		pickGroup(3);
		assertEquals("该分类没有壁纸", phone.toastTexts().get(phone.toastTexts().size() - 1));
		pickGroup(2);
		assertEquals("twelve pictures make two screens", 2, picker.s_c);
		assertTrue("switching group with automatic change on sets its first picture", read(priv("wptext")).startsWith("12_&117_&"));
		// Centre of the first thumbnail on the first screen.
		int shown = phone.shot().getPixel(margin + padding + unitw / 2, toph + margin + (padding + unith) / 2) & 0xffffff;
		assertTrue("the first thumbnail shows its picture", near(centre(BitmapFactory.decodeFile(sd("Qeek/wallpaper/12/117_s.ddg").getPath())), shown));
		// A 500-pixel drag to the left turns to the second screen.
		phone.drag(600, 1000, 100, 1000, 0);
		assertEquals(1, picker.s_i);
		phone.tap(70, 970);
		assertTrue(phone.waitFor(3000, () -> read(priv("wptext")).startsWith("12_&107_&")));
		List<String> twelve = main.groupIdMap.get("12");
		// The second screen starts at list index 10, so each screen holds ten cells.
		assertEquals("12/107_s.ddg", twelve.get(10));

		// The middle of the group bar toggles automatic change.
		phone.tap(main.fw / 2, toph - gh / 2);
		assertFalse(priv("isauto").exists());
		assertFalse(picker.auto);
		phone.tap(main.fw / 2, toph - gh / 2);
		assertTrue(priv("isauto").exists());

		phone.drag(360, 1000, 360, 600, 300);
		assertTrue("a long press and a swipe up go to the grid", phone.screen() instanceof MainView);
	}

	@Test
	public void tapAboveTheBarClosesThePicker() throws Exception {
		launch();
		phone.tap(360, 1000);
		relaunch(null);
		phone.tap(360, 1000);
		// y 50 lies above both the bar and the panel.
		phone.tap(360, 50);
		assertTrue(main.isFinishing());
	}
}
