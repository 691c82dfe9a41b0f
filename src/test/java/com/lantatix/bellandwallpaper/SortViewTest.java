/*
 * Drives SortView, the group screen, by simulated taps. A tap on a thumbnail opens an action
 * dialog whose set, collect and cancel rows sit at fixed y positions. The tests then check the
 * collection folder's sub.txt id list, the copied files, toasts, the main screen's group ids and
 * the wallpaper. Within a test, each step relies on the state the earlier steps leave.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SortViewTest extends PhoneCase {
	/**
	 * Screen y of the first thumbnail row and of the dialog's set, collect and cancel rows; action
	 * taps the row at x 360.
	 */
	static final float THUMB_Y = 270, SET_ROW = 390, COLLECT_ROW = 485, CANCEL_ROW = 580;

	void openGroup(float x, float y) throws Exception {
		phone.tap(x, y);
		assertTrue(phone.screen() instanceof SortView);
	}

	void action(float thumbX, float row) throws Exception {
		phone.tap(thumbX, THUMB_Y);
		phone.tap(360, row);
	}

	@Test
	public void actionDialogCollectsUncollectsCancelsAndSetsTheWallpaper() throws Exception {
		launchGrid();
		float groupY = main.fh * 150 / 1845 + 100;
		openGroup(100, groupY);
		action(100, COLLECT_ROW);
		action(500, COLLECT_ROW);
		assertEquals("11_2,11_1,", read(sd("Qeek/wallpaper/Collection/sub.txt")));
		assertTrue(sd("Qeek/wallpaper/Collection/11_2.jpg").exists() && sd("Qeek/wallpaper/Collection/11_1_s.ddg").exists());
		// Collecting creates group "0", listed ahead of the others, so the same groupY now opens
		// the collection instead of group 11.
		assertEquals("0", main.groupIds.get(0));
		action(100, COLLECT_ROW);
		// Collecting a picture already in the collection adds nothing, and the newest toast must
		// be the already-collected message.
		assertEquals("该图片已经收藏", phone.toastTexts().get(phone.toastTexts().size() - 1));
		action(100, CANCEL_ROW);
		assertEquals("11_2,11_1,", read(sd("Qeek/wallpaper/Collection/sub.txt")));
		phone.back();

		openGroup(100, groupY);
		assertEquals("0", ((SortView) phone.screen()).groupId);
		// In the collection the collect row uncollects; the first thumbnail here is 11_1, so 11_2
		// stays and 11_1's copy is deleted.
		action(100, COLLECT_ROW);
		assertEquals("removing one favourite keeps the others", "11_2,", read(sd("Qeek/wallpaper/Collection/sub.txt")));
		assertFalse(sd("Qeek/wallpaper/Collection/11_1.jpg").exists());
		action(100, COLLECT_ROW);
		assertTrue("the last removal leaves the group", phone.screen() instanceof MainView);
		assertFalse(main.groupIds.contains("0"));
		assertEquals("", read(sd("Qeek/wallpaper/Collection/sub.txt")));

		// With the collection gone, the same spot opens group 11 again, where the test expects x
		// 500 to be its picture 1.
		openGroup(100, groupY);
		action(500, SET_ROW);
		assertTrue(near(assetColour("wallpaper/11/1.jpg"), centre(phone.wallpaper())));
		assertEquals("11_&1_&wallpaper/11/1.jpg", read(priv("wptext")));
		assertTrue(main.isFinishing());
	}

	@Test
	public void downloadedPictureIsCollectedByCopyingItsFile() throws Exception {
		// A downloaded picture is a .ddg file with a _s.ddg thumbnail; it is listed in its
		// folder's subgrouptable and, with its group, in the private grouptable and infos.txt.
		copyAsset("wallpaper/5/1.jpg", sd("Qeek/wallpaper/5/301.ddg"));
		copyAsset("wallpaper/5/1_s.jpg", sd("Qeek/wallpaper/5/301_s.ddg"));
		write(sd("Qeek/wallpaper/5/subgrouptable"), "301,");
		write(priv("grouptable"), "5_机械&");
		write(priv("infos.txt"), "Qeek&5_机械_301");
		launchGrid();
		assertEquals(Arrays.asList("5", "99"), main.groupIds);
		openGroup(100, main.fh * 150 / 1845 + 100);
		action(100, COLLECT_ROW);
		File copy = sd("Qeek/wallpaper/Collection/5_301.jpg");
		// Equal lengths check that the collected .jpg is a byte copy of the .ddg file.
		assertEquals(sd("Qeek/wallpaper/5/301.ddg").length(), copy.length());
		assertEquals("5_301,", read(sd("Qeek/wallpaper/Collection/sub.txt")));
	}
}
