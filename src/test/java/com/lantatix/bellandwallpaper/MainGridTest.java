/*
 * Taps through the main grid, whose cells are laid out in proportion to a 1080 by 1845 screen, two
 * per row. It covers opening groups, the per-group play buttons, scrolling, the empty custom
 * group, settings and closing. The second test shows the dialog offered after a foreign wallpaper
 * stops the rotation.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.junit.Test;

public class MainGridTest extends PhoneCase {
	/** Content y of the open area and of the play band of row k, and the grid's row pitch. */
	int tabh, pitch, margin;

	void grid() {
		// Proportions of a 1080 by 1845 layout: at that size tabh is 150, margin 30 and pitch 625.
		tabh = main.fh * 150 / 1845;
		margin = main.fw * 30 / 1080;
		pitch = main.fh * 595 / 1845 + margin;
	}

	float openY(int row) {
		// At full size, row 0 opens at 150 + 30 + 80 = 260.
		return tabh + margin + 80 + row * pitch;
	}

	float playY(int row) {
		// The play band lies near the bottom of the row: 150 + 625 - 100 - 20 = 655 for row 0.
		return tabh + (row + 1) * pitch - main.fh * 100 / 1845 - 20;
	}

	@Test
	public void gridOpensGroupsPlaysAGroupOpensSettingsAndBackCloses() throws Exception {
		launchGrid();
		grid();
		assertEquals("the first tap closes the help layer", 1, main.sp.getInt("main_count", 0));
		assertTrue(phone.screen() instanceof MainView);

		// The right cell of row 0 is group 4, the second group in the launch order.
		phone.tap(main.fw - 30, playY(0));
		assertTrue("group 4's play button turns automatic change on for it", priv("isauto").exists());
		assertTrue(read(priv("wptext")).startsWith("4_&2_&wallpaper/4/2.jpg"));
		assertTrue(near(assetColour("wallpaper/4/2.jpg"), centre(phone.wallpaper())));
		phone.tap(main.fw - 30, playY(0));
		assertFalse("a second tap turns it off", priv("isauto").exists());

		phone.tap(100, openY(0));
		assertTrue(phone.screen() instanceof SortView);
		assertEquals("11", ((SortView) phone.screen()).groupId);
		phone.back();

		MainView grid = (MainView) phone.screen();
		phone.drag(360, 1100, 360, 100, 0);
		assertTrue("the grid scrolls", grid.topy > 0);
		// Row 4 holds group 99 on the left and nothing on the right.
		phone.tap(main.fw / 2 - 30, playY(4) - grid.topy);
		phone.tap(main.fw - 30, playY(4) - grid.topy);
		assertFalse("the empty custom group and the cell past the last group do not loop", priv("isauto").exists());
		phone.tap(100, openY(4) - grid.topy);
		assertTrue("the empty custom group opens the album scan", phone.screen() instanceof VCustomScan);
		phone.back();

		phone.tap(main.fw - 20, 20);
		assertTrue(phone.screen() instanceof SettingView);
		phone.back();
		phone.back();
		assertTrue(main.isFinishing());
		// A full teardown after finishing, so that the download callback is released.
		phone.activity.pause().stop().destroy();
		assertNull("a closed activity hears no more of downloads", WpDown.callback);
	}

	@Test
	public void unknownWallpaperDialogRestartsTheRotationWithThatGroup() throws Exception {
		launch();
		Bitmap other = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		other.eraseColor(0xff00ff00);
		WallpaperManager.getInstance(phone.app).setBitmap(other);
		phone.idle();
		assertFalse("another app's wallpaper stops the rotation", priv("isauto").exists());
		assertEquals("11", read(priv("wallpaper_group")));

		// Any tap on the grid brings up the question dialog.
		phone.tap(10, 10);
		phone.sleep(300);
		AlertDialog dialog = (AlertDialog) phone.dialog();
		assertNotNull("the grid asks about the unknown wallpaper", dialog);
		// The positive button restarts the rotation with group 11, the recorded group, at its
		// first picture.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(priv("isauto").exists());
		assertTrue(near(assetColour("wallpaper/11/2.jpg"), centre(phone.wallpaper())));
		assertFalse(priv("wallpaper_group").exists());
		assertNull(phone.dialog());
	}
}
