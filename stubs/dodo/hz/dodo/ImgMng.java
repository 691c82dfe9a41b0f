/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

/** Decodes drawables, assets and files once and keeps them; null where nothing decodes. */
public class ImgMng {
	private static ImgMng instance;
	private final Context ctx;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private ImgMng(Context ctx) {
		this.ctx = ctx.getApplicationContext();
	}

	public static synchronized ImgMng getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImgMng(ctx);
		}
		return instance;
	}

	public synchronized Bitmap getBmId(int id) {
		Bitmap bm = cache.get("id:" + id);
		if (bm == null || bm.isRecycled()) {
			bm = keep("id:" + id, BitmapFactory.decodeResource(ctx.getResources(), id));
		}
		return bm;
	}

	public synchronized Bitmap getBmAsset(String path) {
		Bitmap bm = cache.get("asset:" + path);
		if (bm == null || bm.isRecycled()) {
			try (InputStream in = ctx.getAssets().open(path)) {
				bm = keep("asset:" + path, BitmapFactory.decodeStream(in));
			} catch (Exception e) {
				return null;
			}
		}
		return bm;
	}

	public Bitmap getBmPath(String path) {
		return getBmPath(path, 0);
	}

	/** Decodes the file down by powers of two until it is no wider than about width (0: full size). */
	public synchronized Bitmap getBmPath(String path, int width) {
		String key = "path:" + path + "@" + width;
		Bitmap bm = cache.get(key);
		if (bm == null || bm.isRecycled()) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			o.inJustDecodeBounds = false;
			o.inSampleSize = 1;
			while (width > 0 && o.outWidth / (o.inSampleSize * 2) >= width) {
				o.inSampleSize *= 2;
			}
			bm = keep(key, BitmapFactory.decodeFile(path, o));
		}
		return bm;
	}

	private Bitmap keep(String key, Bitmap bm) {
		if (bm != null) {
			cache.put(key, bm);
		}
		return bm;
	}

	public synchronized void destroy() {
		for (Bitmap bm : cache.values()) {
			bm.recycle();
		}
		cache.clear();
	}
}
