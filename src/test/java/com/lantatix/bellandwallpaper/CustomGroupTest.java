/*
 * Exercises edit mode of custom group 99 with three saved pictures. The top-right button cycles
 * through edit, select all and clear, taps pick cells, and a confirmed delete removes the files,
 * the table entries and the grid entries.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;

public class CustomGroupTest extends PhoneCase {
	/** Opens group 99, the last cell of the grid, scrolling to it. */
	void openCustom() throws Exception {
		MainView grid = (MainView) phone.screen();
		phone.drag(360, 1100, 360, 100, 0);
		// Two cells per row: in the launch order 99 is index 8, which puts it in row 4.
		int row = (main.groupIds.indexOf("99")) / 2;
		phone.tap(100, main.fh * 150 / 1845 + 100 + row * (main.fh * 595 / 1845 + 20) - grid.topy);
	}

	@Test
	public void editModeSelectsAllOrSomeDeletesAfterConfirmAddsAndCancels() throws Exception {
		for (String n : new String[] { "11", "12", "13" }) {
			copyAsset("wallpaper/7/1.jpg", sd("Qeek/wallpaper/99/" + n + ".ddg"));
			copyAsset("wallpaper/7/1_s.jpg", sd("Qeek/wallpaper/99/" + n + "_s.ddg"));
		}
		write(sd("Qeek/wallpaper/99/subgrouptable"), "11,12,13,");
		launchGrid();
		openCustom();
		SortView custom = (SortView) phone.screen();
		assertEquals("99", custom.groupId);

		// The same button has three meanings in turn: enter edit mode, select all, then clear.
		phone.tap(680, 50);
		assertTrue(custom.isedit);
		phone.tap(680, 50);
		assertEquals("全选 selects all", 3, custom.delList.size());
		phone.tap(680, 50);
		assertEquals("筛选 clears the selection", 0, custom.delList.size());
		phone.tap(100, 270);
		phone.tap(500, 270);
		// The grid lists the table newest first, so the left cell is 13.
		assertEquals(Arrays.asList("99/13_s.ddg", "99/12_s.ddg"), custom.delList);

		// The bottom-centre button asks for confirmation before deleting.
		phone.tap(360, main.fh - 40);
		AlertDialog confirm = (AlertDialog) phone.dialog();
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(5000, () -> !sd("Qeek/wallpaper/99/12.ddg").exists() && phone.dialog() == null));
		assertFalse(sd("Qeek/wallpaper/99/13_s.ddg").exists());
		assertTrue(sd("Qeek/wallpaper/99/11.ddg").exists());
		assertEquals("11,", read(sd("Qeek/wallpaper/99/subgrouptable")));
		assertEquals(Arrays.asList("99/11_s.ddg"), main.groupIdMap.get("99"));
		assertFalse("deleting leaves edit mode", custom.isedit);

		phone.tap(680, 50);
		// After the cancel, the button at 540,50 is the add button, which opens the scan.
		phone.tap(60, 50);
		assertFalse("取消 leaves edit mode", custom.isedit);
		assertTrue(phone.screen() instanceof SortView);
		phone.tap(540, 50);
		assertTrue("add opens the album scan", phone.screen() instanceof VCustomScan);
	}
}
