/*
 * Sends feedback through the settings screen. Empty text and no network each give a toast, a good
 * send posts the text and the contact and then returns, and a log service that does not answer
 * keeps the form open.
 */
package com.lantatix.bellandwallpaper;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FeedbackTest extends PhoneCase {
	String lastToast() {
		List<String> t = phone.toastTexts();
		return t.get(t.size() - 1);
	}

	void openFeedback() throws Exception {
		launchGrid();
		phone.tap(main.fw - 20, 20);
		// The feedback row sits at the same height that SettingsTest uses.
		phone.tap(360, 710);
		assertTrue(phone.screen() instanceof com.lantatix.bellandwallpaper.setting.VFeedback);
	}

	@Test
	public void sendPostsTheSuggestionAndContactThenReturnsToSettings() throws Exception {
		startServer();
		openFeedback();
		phone.tap(680, 50);
		assertEquals("壁纸:请填写您的宝贵意见", lastToast());
		// The upper field takes the suggestion and the lower one, at 543, the contact.
		phone.tap(300, 250);
		phone.type("希望多些风景&海=蓝+白");
		phone.tap(300, 543);
		phone.type("qq12345");
		phone.network(-1);
		phone.tap(680, 50);
		assertEquals("壁纸:请检查网络", lastToast());
		phone.network(android.net.ConnectivityManager.TYPE_WIFI);

		phone.tap(680, 50);
		assertTrue(phone.waitFor(5000, () -> phone.screen() instanceof SettingView));
		assertEquals("壁纸:发送成功", lastToast());
		Map<String, String> post = phone.server.posts.stream().filter(p -> "feedback".equals(p.get("action"))).findFirst().get();
		assertEquals("0", post.get("type"));
		// The characters &, = and + must survive the form encoding unchanged.
		assertEquals("the text is sent as typed", "希望多些风景&海=蓝+白", post.get("content"));
		assertEquals("qq12345", post.get("tel"));
	}

	@Test
	public void sendFailsWhenTheLogServiceCannotBeReached() throws Exception {
		// There is no startServer here, so PhoneCase's default of no server applies.
		openFeedback();
		phone.tap(300, 250);
		phone.type("意见");
		phone.tap(680, 50);
		assertTrue(phone.waitFor(5000, () -> "壁纸:发送失败".equals(lastToast())));
		assertTrue(phone.screen() instanceof com.lantatix.bellandwallpaper.setting.VFeedback);
	}
}
