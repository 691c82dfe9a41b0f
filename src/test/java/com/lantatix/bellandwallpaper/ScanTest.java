/*
 * Simulates mounting the card after launch and checks the groups rebuilt from the saved info, the
 * group tables, the favourites and the custom group; group ab is left out.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;

public class ScanTest extends PhoneCase {
	@Test
	public void mountedCardRebuildsGroupsFromTablesFavouritesAndTheCustomGroup() throws Exception {
		launchGrid();
		// Bundled groups that are absent from the saved info do not appear after the rescan.
		write(priv("infos.txt"), "Qeek&4_视觉_104&12_城市_301,302&ab_坏_5");
		write(priv("grouptable"), "4_视觉&12_城市&ab_坏&");
		write(sd("Qeek/wallpaper/12/subgrouptable"), "301,302,");
		write(sd("Qeek/wallpaper/12/301.ddg"), "p");
		write(sd("Qeek/wallpaper/12/301_s.ddg"), "p");
		// 302 has no thumbnail, so it must not be listed.
		write(sd("Qeek/wallpaper/12/302.ddg"), "no thumbnail");
		write(sd("Qeek/wallpaper/ab/subgrouptable"), "5,");
		write(sd("Qeek/wallpaper/Collection/sub.txt"), "11_1,11_2,");
		write(sd("Qeek/wallpaper/Collection/11_1.jpg"), "p");
		write(sd("Qeek/wallpaper/Collection/11_1_s.ddg"), "p");
		write(sd("Qeek/wallpaper/99/subgrouptable"), "11,");
		write(sd("Qeek/wallpaper/99/11.ddg"), "p");
		write(sd("Qeek/wallpaper/99/11_s.ddg"), "p");
		// Group 8 is not in the rebuilt list, so the saved picture has to move.
		write(priv("wptext"), "8_&1_&wallpaper/8/1.jpg");

		// The broadcast goes straight to the app, and idle lets the receivers finish.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd(""))));
		phone.idle();
		assertEquals(Arrays.asList("0", "4", "12", "99"), main.groupIds);
		assertEquals("收藏", main.groupMap.get("0"));
		assertEquals("城市", main.groupMap.get("12"));
		assertEquals("favourites with both files", Arrays.asList("0/11_1_s.ddg"), main.groupIdMap.get("0"));
		assertEquals("no table on the card: the bundled pictures", Arrays.asList("4/2_s.jpg", "4/1_s.jpg"), main.groupIdMap.get("4"));
		assertEquals("only pictures with a thumbnail", Arrays.asList("12/301_s.ddg"), main.groupIdMap.get("12"));
		assertEquals(Arrays.asList("99/11_s.ddg"), main.groupIdMap.get("99"));
		assertTrue("a saved group that is gone moves to the first group", read(priv("wptext")).startsWith("0_&11_1_&"));
	}
}
