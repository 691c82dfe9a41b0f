/*
 * Runs one full download against the stub server and checks what it leaves behind: the order of
 * groups, the saved info and group tables, the pruned stale files, the picture width, and the
 * grid's updates through the callback.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import org.junit.Test;

public class DownloadTest extends PhoneCase {
	boolean allDown;

	@Test
	public void downloadFetchesGroupsCurrentFirstSavesPicturesTrimsTablesAndReportsTheEnd() throws Exception {
		write(sd("Qeek/wallpaper/4/subgrouptable"), "1,2,77,");
		// Entry 77 is not on the server, so the download must drop it together with its files.
		write(sd("Qeek/wallpaper/4/77.ddg"), "old");
		write(sd("Qeek/wallpaper/4/77_s.ddg"), "old");
		// Group 4 is the current group, so it downloads first.
		write(priv("wptext"), "4_&1_&wallpaper/4/1.jpg");
		startServer();
		launchGrid();
		// Forwards to main as the activity would, and notes allDown so that the wait knows the run
		// has ended.
		WpDown.setUpdateCallback(new WpDown.UpdateCallback() {
			public void imgUpdate(String tag2) {
				main.imgUpdate(tag2);
			}

			public void allDown() {
				allDown = true;
				main.allDown();
			}
		});
		assertTrue(phone.waitFor(20000, () -> priv("updatetime").exists() && allDown));
		assertEquals("the current group comes first", "/Dwallpaper/4/720/104.jpg", phone.server.served.get(0));
		assertTrue(read(priv("infos.txt")).startsWith("Qeek&4_视觉_104,105&11_大Q壁纸_101,102,103&12_城市_"));
		assertEquals("4_视觉&11_大Q壁纸&12_城市&", read(priv("grouptable")));
		assertEquals("101,102,103,", read(sd("Qeek/wallpaper/11/subgrouptable")));
		assertEquals("104,105,", read(sd("Qeek/wallpaper/4/subgrouptable")));
		assertFalse(sd("Qeek/wallpaper/4/77.ddg").exists());
		assertEquals(12, read(sd("Qeek/wallpaper/12/subgrouptable")).split(",").length);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sd("Qeek/wallpaper/12/117.ddg").getPath(), o);
		assertEquals("pictures come at the screen's width class", 720, o.outWidth);
		assertTrue(main.sp.getLong("last_update_time", 0) > 0);
		// New pictures go first, and the bundled entry is replaced.
		assertEquals("the grid shows each new picture", "11/103_s.ddg", main.groupIdMap.get("11").get(0));
		assertFalse(main.groupIdMap.get("11").contains("11/1_s.jpg"));
		assertTrue(main.groupIds.contains("12"));
	}
}
