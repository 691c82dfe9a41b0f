/*
 * Keeps one process-wide cache of decoded thumbnails keyed by file path and fills it in the
 * background. getBmpByPath answers from the cache at once. On a miss it queues the path, records
 * the requested size and callback, and starts a timer task that decodes queued paths one at a
 * time, stores each result and calls the callback so the caller can redraw and ask again. The
 * paths queue, the cache and the run flag are shared between the calling thread and the timer
 * thread. destroy stops the timer and recycles every cached bitmap, and the sampled decode is also
 * used on its own for full images.
 */
package com.lantatix.bellandwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import hz.dodo.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThumbImg {
    /**
     * Created on the first getInstance call and kept afterwards; the context argument is not
     * stored by the constructor.
     */
    private static ThumbImg img;
    // 缓存图片key
    private List<String> img_key = Collections.synchronizedList(new ArrayList<String>());
    // 缓存图片
    private Hashtable<String, Bitmap> img_map = new Hashtable<String, Bitmap>();
    /**
     * Paths waiting to be decoded. The timer task always takes index 0, and a repeated request
     * removes the old entry before appending, so re-requested paths move to the back.
     */
    private List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Bounds from the latest request. Every queued path is decoded with the values current when
     * its turn comes, not the ones it was requested with.
     */
    int width;
    int height;
    Timer timer;
    TimerTask timerTask;
    /**
     * True while a task's decode loop is running; getBmpByPath calls startTT only when it is
     * false.
     */
    boolean run;

    /**
     * Only the most recent caller's callback is kept, and it is invoked on the timer thread.
     */
    private Callback mCallback;

    public static ThumbImg getInstance(Context ctx) {
        if (img == null) {
            img = new ThumbImg(ctx);
        }
        return img;
    }

    private ThumbImg(Context ctx) {
    }

    /**
     * Returns the cached bitmap when one exists and is not recycled, otherwise null. On a miss
     * with moving false the path is queued and a decode is started if none is running. With moving
     * true nothing is queued, so a scrolling list shows only what is already cached.
     */
    public Bitmap getBmpByPath(Callback callback, String path, int w, int h,
            boolean moving) {
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            bitmap = img_map.get(path);
            if (bitmap == null || bitmap.isRecycled()) {
                if (!moving) {
                    mCallback = callback;
                    if (paths.contains(path)) {
                        paths.remove(path);
                    }
                    paths.add(path);
                    width = w;
                    height = h;
                    // While a scheduled task has not yet started, run is still false, so each new
                    // miss cancels and reschedules it; a burst of requests less than 100 ms apart
                    // delays decoding until the burst ends.
                    if (run == false) {
                        startTT();
                    }
                }
            } else {
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            // Evicts the oldest cached entry from the map without recycling it.
            if (img_key.size() > 0)
                img_map.remove(img_key.remove(0));
        } catch (Exception e) {
            Logger.e("getBmpByPath=" + e.toString());
        }
        return null;
    }

    /**
     * Replaces any pending task with a new one that starts after 100 ms on a daemon timer. It
     * decodes from the front of the queue until the queue is empty or the task is cancelled, and
     * starts anew if a path came in as it ended.
     */
    synchronized void startTT() {
        cancelTT();
        if (timer == null)
            timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                run = true;
                // isCanceled reads the shared timerTask field, so a cancelTT call from destroy
                // ends this loop after the current decode.
                while (paths.size() > 0 && !isCanceled()) {
                    try {
                        String path = paths.get(0);
                        Bitmap bitmap = decodeSampledBitmapFromPath(path,
                                width, height);
                        // Reached only when the decode returns. On OutOfMemoryError the path stays
                        // at the front and is retried after one eviction, or dropped when nothing
                        // is cached.
                        paths.remove(path);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            img_key.add(path);
                            img_map.put(path, bitmap);
                            if (mCallback != null) {
                                mCallback.imgFinished();
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.e("OOM");
                        if (img_key.size() > 0)
                            img_map.remove(img_key.remove(0));
                        else if (paths.size() > 0)
                            paths.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                run = false;
                // Picks up a path that getBmpByPath queued while run was still true, because that
                // call did not start a task.
                if (paths.size() > 0 && !isCanceled())
                    startTT();
                System.gc();
            }
        };
        timer.schedule(timerTask, 100);
    }

    void cancelTT() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Reports whether cancelTT has dropped the current task, not whether one particular TimerTask
     * was cancelled.
     */
    boolean isCanceled() {
        return timerTask == null;
    }

    public void destroy() {
        try {
            cancelTT();
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            // Walks backwards so remove(i) never shifts an index still to be visited; each removed
            // key's bitmap is recycled.
            for (int i = img_key.size() - 1; i >= 0; i--) {
                Bitmap bm = img_map.remove(img_key.remove(i));
                if (null != bm) {
                    try {
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                    } catch (Exception e) {
                        Logger.e("释放图片资源出错:" + e.toString());
                    }
                }
            }
            img_key.clear();
            img_map.clear();
        } catch (Exception e) {
            Logger.e("image mng destroy()=" + e.toString());
        }
    }

    /**
     * Reads only the image bounds first, then decodes with a sample size when either side exceeds
     * the request. Returns whatever BitmapFactory returns, which is null when the file cannot be
     * decoded.
     */
    public Bitmap decodeSampledBitmapFromPath(String path, int reqWidth,
            int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        if (imageWidth > reqWidth || imageHeight > reqHeight) {
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Divides the longer side (width on a tie) by its requested length and rounds. Example: a
     * 3000x4000 image for 270x378 gives round(4000/378)=round(10.58)=11. A ratio below 1.5 rounds
     * to 1 and leaves the image unsampled.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
            float reqWidth, float reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width < height) {
                inSampleSize = Math.round(height / reqHeight);
            } else {
                inSampleSize = Math.round(width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the file within w by h and returns it re-encoded as an in-memory JPEG stream; an
     * exception is logged and yields null.
     */
    public InputStream getWallpaperIs(String path, int w, int h) {
        InputStream is = null;
        try {
            Bitmap bm = decodeSampledBitmapFromPath(path, w, h);
            bm.getWidth();
            bm.getHeight();
            if (null != bm) {
                // 图片压缩
                is = Bitmap2InputStream(bm);
            }
        } catch (Exception e) {
            Logger.e("ThumbImg getWallpaper " + e.toString());
        }
        return is;
    }

    /**
     * Compresses at JPEG quality 100 into memory and wraps a copy of the bytes, so the encoded
     * image is held twice until the output buffer is collected.
     */
    public InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Notified from the timer thread after each bitmap is cached, so an implementation that
     * updates a view needs a call that works off the UI thread, such as postInvalidate.
     */
    interface Callback {

        void imgFinished();

    }

}
