/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** The shared paint and text sizes, scaled from a 1080-pixel-wide layout to the display. */
public class PaintUtil {
	public static Paint paint;
	public static PaintFlagsDrawFilter pfd;
	public static float fontS_1, fontS_2, fontS_3, fontS_4, fontS_5, fontS_6;
	/** Added to a line's centre y, gives the baseline of text of that size. */
	public static float fontHH_1, fontHH_2, fontHH_3, fontHH_4, fontHH_5, fontHH_6;
	private static PaintUtil instance;

	public static synchronized PaintUtil getInstance(WindowManager wm) {
		if (instance == null) {
			instance = new PaintUtil();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			float w = Math.min(dm.widthPixels, dm.heightPixels) / 1080f;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			fontS_1 = 60 * w;
			fontS_2 = 54 * w;
			fontS_3 = 48 * w;
			fontS_4 = 42 * w;
			fontS_5 = 38 * w;
			fontS_6 = 32 * w;
			fontHH_1 = half(fontS_1);
			fontHH_2 = half(fontS_2);
			fontHH_3 = half(fontS_3);
			fontHH_4 = half(fontS_4);
			fontHH_5 = half(fontS_5);
			fontHH_6 = half(fontS_6);
			HZDodo.sill = Math.max(1, (int) (8 * dm.density));
		}
		return instance;
	}

	private static float half(float size) {
		Paint p = new Paint();
		p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
		return -(fm.ascent + fm.descent) / 2;
	}
}
