package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.startServer(new File("target/stub-service/launch.log"));
	}

	@After
	public void tearDown() {
		phone.stopServer();
	}

	@Test
	public void firstLaunchListsBundledGroupsOpensPickerAndStartsService() throws Exception {
		Main main = (Main) phone.launch(null);
		assertEquals(Arrays.asList("11", "4", "1", "2", "3", "5", "7", "8", "99"), main.groupIds);
		assertTrue(phone.screen() instanceof WpView);
		assertNotNull(phone.service);
		phone.capture(new File("target/screens/launch.png"));
		assertTrue(phone.waitFor(10000, () -> phone.server.posts.size() > 0));
		System.out.println(phone.server.posts);
	}
}
