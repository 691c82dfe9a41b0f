/*
 * Covers the album scan reached from the custom group: which folders count as albums, and
 * importing selected photos into group 99, where each picture is numbered from the group's count
 * file and gets a thumbnail.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;

import java.util.Arrays;

import org.junit.Test;

public class AlbumImportTest extends PhoneCase {
	void openScan() throws Exception {
		MainView grid = (MainView) phone.screen();
		// Swipes the grid to its end so that the last row is on screen.
		phone.drag(360, 1100, 360, 100, 0);
		// Content y of row 4's left cell, which holds group 99 in the bundled order, shifted by
		// the scroll: with fh 1845 it is 150 + 100 + 4 * 615 = 2710, minus topy.
		phone.tap(100, main.fh * 150 / 1845 + 100 + 4 * (main.fh * 595 / 1845 + 20) - grid.topy);
		assertTrue(phone.screen() instanceof VCustomScan);
	}

	@Test
	public void scanListsAlbumsWithPicturesOnEveryStorageAndSaysWhenThereAreNone() throws Exception {
		launchGrid();
		openScan();
		VCustomScan scan = (VCustomScan) phone.screen();
		assertTrue(phone.waitFor(5000, () -> scan.pahtsList != null));
		assertTrue("没有照片", scan.pahtsList.isEmpty());
		phone.back();

		// Only pictures directly inside a visible folder count: the text file, the hidden
		// thumbnails folder and the empty folder must not make albums.
		copyAsset("wallpaper/1/1.jpg", sd("DCIM/Camera/a.jpg"));
		copyAsset("wallpaper/2/1.jpg", sd("DCIM/Camera/b.png"));
		write(sd("DCIM/Camera/notes.txt"), "x");
		copyAsset("wallpaper/3/1.jpg", sd("DCIM/.thumbnails/c.jpg"));
		sd("DCIM/Empty").mkdirs();
		openScan();
		assertTrue(phone.waitFor(5000, () -> scan.pahtsList != null && !scan.pahtsList.isEmpty()));
		assertEquals(Arrays.asList(sd("DCIM/Camera").getAbsolutePath()), scan.pahtsList);
		assertEquals(2, scan.pathImgMap.get(sd("DCIM/Camera").getAbsolutePath()).size());

		phone.tap(360, main.fh * 150 / 1845 + 100);
		assertTrue(phone.screen() instanceof VCustomImport);
		phone.back();
		assertTrue(phone.screen() instanceof VCustomScan);
		phone.back();
		assertTrue(phone.screen() instanceof MainView);
	}

	void importSelected() throws Exception {
		// The top-right button starts the import and the dialog's positive button confirms it.
		phone.tap(680, 50);
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(5000, () -> phone.screen() instanceof SortView));
	}

	@Test
	public void importCopiesTheSelectionIntoTheCustomGroupNumberedOnFromItsCount() throws Exception {
		copyAsset("wallpaper/1/1.jpg", sd("DCIM/Camera/a.jpg"));
		copyAsset("wallpaper/2/1.jpg", sd("DCIM/Camera/b.jpg"));
		copyAsset("wallpaper/3/1.jpg", sd("DCIM/Camera/c.jpg"));
		launchGrid();
		openScan();
		phone.sleep(300);
		phone.tap(360, main.fh * 150 / 1845 + 100);
		VCustomImport pictures = (VCustomImport) phone.screen();
		phone.sleep(1000);
		// Reads the screen pixel at the first cell's centre, found from the view's own layout
		// fields.
		int shown = phone.shot().getPixel(pictures.dcimw / 2, pictures.tth + pictures.unith / 2) & 0xffffff;
		assertTrue("the first cell shows its photo", near(centre(BitmapFactory.decodeFile(pictures.imgList.get(0))), shown));

		phone.tap(680, 50);
		assertEquals("壁纸:没有选中", phone.toastTexts().get(phone.toastTexts().size() - 1));
		// Tapping the same cell twice deselects it, so only the first cell stays chosen.
		phone.tap(90, 220);
		phone.tap(270, 220);
		phone.tap(270, 220);
		assertEquals(1, pictures.importList.size());
		String chosen = pictures.importList.get(0);
		importSelected();
		assertEquals("99", ((SortView) phone.screen()).groupId);
		// An empty custom group starts numbering at 11, and count holds the last number used.
		assertEquals("11,", read(sd("Qeek/wallpaper/99/subgrouptable")));
		assertEquals("11", read(sd("Qeek/wallpaper/99/count")));
		assertEquals(new java.io.File(chosen).length(), sd("Qeek/wallpaper/99/11.ddg").length());
		assertTrue(sd("Qeek/wallpaper/99/11_s.ddg").length() > 0);
		assertEquals(Arrays.asList("99/11_s.ddg"), main.groupIdMap.get("99"));

		phone.tap(540, 50);
		phone.sleep(300);
		phone.tap(360, main.fh * 150 / 1845 + 100);
		phone.tap(450, 220);
		phone.tap(90, 220);
		importSelected();
		// Two more pictures continue from the count, as 12 and 13.
		assertEquals("11,12,13,", read(sd("Qeek/wallpaper/99/subgrouptable")));
		assertEquals("13", read(sd("Qeek/wallpaper/99/count")));
	}
}
