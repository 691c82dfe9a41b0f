/*
 * Gives the app one call for the shared-storage root, passing the context on to SDCard.
 */
package com.lantatix.bellandwallpaper;

import android.content.Context;

import hz.dodo.SDCard;

public class SDCards {
	/** The root path of the shared storage while it is mounted, else null. */
	public static String getSDCardPath(Context ctx) {
		return SDCard.getSDCardRootPath(ctx);
	}
}
