/*
 * Checks the automatic rotation driven by screen-off. wptext holds the group, the picture id and
 * the source joined by _&; each screen-off advances it and applies the picture. A wallpaper set by
 * anything else removes isauto and records the group. The second test traces the step direction
 * for each kind of group.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.junit.Test;

public class AutoChangeTest extends PhoneCase {
	@Test
	public void eachScreenOffSetsTheNextPictureUntilAnotherAppSetsOne() throws Exception {
		launch();
		phone.screenOff();
		assertEquals("11_&1_&wallpaper/11/1.jpg", read(priv("wptext")));
		assertTrue(near(assetColour("wallpaper/11/1.jpg"), centre(phone.wallpaper())));
		phone.screenOff();
		assertEquals("11_&2_&wallpaper/11/2.jpg", read(priv("wptext")));
		assertTrue(priv("isauto").exists());

		Bitmap other = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		other.eraseColor(0xffff0000);
		WallpaperManager.getInstance(phone.app).setBitmap(other);
		phone.idle();
		assertFalse(priv("isauto").exists());
		assertEquals("11", read(priv("wallpaper_group")));
		phone.screenOff();
		// The colour must be exact red, not just near it: the foreign bitmap has to stay
		// untouched.
		assertEquals("the rotation stays off", 0xff0000, centre(phone.wallpaper()));
	}

	/** Sets wptext to group_&id, turns the screen off and returns the centre colour now shown. */
	int next(String group, String id) throws Exception {
		// Only the group and the id are set; the third field is a placeholder that the step must
		// not need.
		write(priv("wptext"), group + "_&" + id + "_&x");
		phone.screenOff();
		return centre(phone.wallpaper());
	}

	@Test
	public void rotationOrderForDownloadedFavouriteAndCustomGroups() throws Exception {
		copyAsset("wallpaper/3/1.jpg", sd("Qeek/wallpaper/4/104.ddg"));
		copyAsset("wallpaper/5/1.jpg", sd("Qeek/wallpaper/4/105.ddg"));
		write(sd("Qeek/wallpaper/4/subgrouptable"), "1,2,104,105,");
		copyAsset("wallpaper/7/1.jpg", sd("Qeek/wallpaper/Collection/11_1.jpg"));
		copyAsset("wallpaper/8/1.jpg", sd("Qeek/wallpaper/Collection/11_2.jpg"));
		write(sd("Qeek/wallpaper/Collection/sub.txt"), "11_1,11_2,");
		copyAsset("wallpaper/2/1.jpg", sd("Qeek/wallpaper/99/11.ddg"));
		copyAsset("wallpaper/1/1.jpg", sd("Qeek/wallpaper/99/12.ddg"));
		write(sd("Qeek/wallpaper/99/subgrouptable"), "11,12,");
		launch();

		// Downloaded, favourite and custom groups step backwards through their tables, and the
		// first entry wraps to the last; bundled ids 1 and 2 sit in group 4's table ahead of the
		// downloads.
		assertTrue("downloaded: the one before", near(assetColour("wallpaper/3/1.jpg"), next("4", "105")));
		assertTrue("before 104 comes the bundled 2", near(assetColour("wallpaper/4/2.jpg"), next("4", "104")));
		assertTrue("the first wraps to the last", near(assetColour("wallpaper/5/1.jpg"), next("4", "1")));
		assertTrue("favourites", near(assetColour("wallpaper/7/1.jpg"), next("0", "11_2")));
		assertTrue("custom", near(assetColour("wallpaper/2/1.jpg"), next("99", "12")));
		assertTrue(phone.waitFor(3000, () -> read(priv("wptext")).startsWith("99_&11_&")));
		// A group with only bundled pictures steps forwards instead.
		assertTrue("bundled only: the one after", near(assetColour("wallpaper/8/2.jpg"), next("8", "1")));
	}
}
