/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo.media;

import android.content.Context;
import android.media.AudioManager;

public class DSound {
	/** Plays the system's key-click sound effect. */
	public static void playTouchSound(Context ctx) {
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
