/*
 * Drives the background service through broadcasts. Boot arms an update alarm about a day ahead,
 * forced updates depend on the network and on complete group information, and activity_end prunes
 * pictures that the saved info no longer lists.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ServiceTest extends PhoneCase {
	String lastToast() {
		List<String> t = phone.toastTexts();
		return t.get(t.size() - 1);
	}

	@Test
	public void bootStartsTheServiceWhichArmsTheDailyUpdateAlarm() throws Exception {
		phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNotNull(phone.service);
		AlarmManager am = phone.app.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// More than 23 hours ahead, which leaves room for timing.
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 23 * 3600 * 1000L);
		assertEquals("update_wallpaper", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void forcedUpdateDownloadsOrSaysThereIsNoNetwork() throws Exception {
		phone.broadcast(Intent.ACTION_USER_PRESENT);
		phone.network(-1);
		// With no network there is only a toast and no download.
		phone.broadcast("at_update_wallpaper");
		assertEquals("壁纸:无网络", lastToast());
		startServer();
		// The server cuts the group information short, so this run ends early.
		phone.server.cutGroupInfo = true;
		phone.network(ConnectivityManager.TYPE_WIFI);
		phone.broadcast("at_update_wallpaper");
		// Waits for that run's requests to finish before starting the next one.
		downloadsEnd();
		phone.server.cutGroupInfo = false;
		phone.broadcast("at_update_wallpaper");
		assertEquals("壁纸:更新壁纸", lastToast());
		assertTrue("a dropped group information ends the run, so the next one downloads",
				phone.waitFor(10000, () -> sd("Qeek/wallpaper/4/105_s.ddg").exists()));
		assertTrue("WIFI connected pings the log service",
				phone.server.posts.stream().anyMatch(p -> "2".equals(p.get("type"))));
	}

	@Test
	public void activityEndRemovesPicturesTheServiceNoLongerLists() throws Exception {
		write(priv("infos.txt"), "Qeek&4_视觉_104,105");
		write(sd("Qeek/wallpaper/4/subgrouptable"), "77,104,105,");
		// 88 is on disk but in no table; 77 is in the table but not in infos.txt.
		for (String n : new String[] { "77", "104", "105", "88" }) {
			write(sd("Qeek/wallpaper/4/" + n + ".ddg"), n);
			write(sd("Qeek/wallpaper/4/" + n + "_s.ddg"), n);
		}
		phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		// activity_end is sent with the service already started by the boot broadcast.
		phone.broadcast("activity_end");
		assertFalse("not in the table", sd("Qeek/wallpaper/4/88.ddg").exists());
		assertFalse("past the service's count", sd("Qeek/wallpaper/4/77_s.ddg").exists());
		assertEquals("104,105,", read(sd("Qeek/wallpaper/4/subgrouptable")));
		assertTrue(sd("Qeek/wallpaper/4/105.ddg").exists());
	}
}
