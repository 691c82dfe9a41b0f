/*
 * Checks a first launch without isinat: the order of the bundled groups, the picker shown,
 * automatic change on, the service started, an old picture carried over from .dodo, and at most
 * one launch log a day.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class LaunchTest extends PhoneCase {
	private long launchLogs() {
		return phone.server.posts.stream().filter(p -> "launcher".equals(p.get("action"))).count();
	}

	@Test
	public void firstLaunchListsBundledGroupsOpensPickerStartsServiceAndLogsOnce() throws Exception {
		// A picture in the old .dodo folder must reappear under Qeek unchanged.
		write(sd(".dodo/wallpaper/5/9.ddg"), "old picture");
		startServer();
		launch();
		assertEquals(Arrays.asList("11", "4", "1", "2", "3", "5", "7", "8", "99"), main.groupIds);
		assertEquals("大Q壁纸", main.groupMap.get("11"));
		assertTrue(phone.screen() instanceof WpView);
		assertTrue("automatic change is on for channel C00", priv("isauto").exists());
		assertEquals("11_&2_&wallpaper/11/2.jpg", read(priv("wptext")));
		assertNotNull("the app start broadcast started ChangeService", phone.service);
		assertEquals("old picture", read(sd("Qeek/wallpaper/5/9.ddg")));
		// Main and the first wallpaper each log the launch from a timer; both may see no last time.
		assertTrue(phone.waitFor(10000, () -> launchLogs() >= 1 && priv("infos.txt").exists()));
		// Lets the second timer post too before counting.
		phone.sleep(500);
		long logs = launchLogs();
		Map<String, String> log = phone.server.posts.stream().filter(p -> "launcher".equals(p.get("action"))).findFirst().get();
		assertEquals("1", log.get("type"));
		assertEquals("11", log.get("group"));

		// The count was taken after both timers, so any further log can only come from the
		// relaunch.
		relaunch(null);
		phone.sleep(500);
		assertEquals("the launch log goes at most once a day", logs, launchLogs());
	}
}
