/*
 * Starts ChangeService with the start_service extra when the device finishes booting, the user
 * unlocks the screen, or a broadcast whose action equals the package name arrives. A static helper
 * checks whether a service class of this package is running.
 */
package com.lantatix.bellandwallpaper;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import hz.dodo.Logger;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action)
				|| "com.lantatix.bellandwallpaper".equals(action)) {
			Logger.i("BOOT_COMPLETED || 解锁 || 程序启动");
			Intent intent2 = new Intent(context, ChangeService.class);
			intent2.putExtra("start_service", true);
			context.startService(intent2);
			Logger.i("程序启动接收广播，服务已存在");

			// Only the in-app launch broadcast sends the onCreated notice; boot and unlock just
			// start the service.
			if ("com.lantatix.bellandwallpaper".equals(action)) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.lantatix.wallpaper.ChangeService.onCreated");
				// With a file: URI attached, only receivers whose intent filters declare the file
				// scheme match this broadcast.
				broadcastIntent.setData(Uri.parse("file://"));
				context.sendBroadcast(broadcastIntent);
			}
		}
	}

	/**
	 * 判断本应用的指定服务是否正在运行
	 */
	public static boolean isRunningService(Context context, String className) {
		boolean isRunning = false;
		String pkgname = context.getPackageName();
		if (pkgname != null) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(1000);
			// Up to 1000 services are scanned; the first entry matching both package and class
			// name returns true, and an entry that throws is logged and skipped.
			for (int i = 0; i < serviceList.size(); i++) {
				try {
					ComponentName serviceName = serviceList.get(i).service;
					if (pkgname.equals(serviceName.getPackageName())
							&& serviceName.getClassName().equals(className)) {
						isRunning = true;
						return isRunning;
					}
				} catch (Exception e) {
					Logger.e("isrunningservice isRunningService=" + e.toString());
				}
			}
		}
		return isRunning;
	}

}
