/*
 * Shows a list of image paths as a four-column thumbnail grid under a title bar with back and
 * import actions, and copies the chosen images into the custom wallpaper group. update supplies
 * the list and title that onDraw uses; onDraw asks ThumbImg for each visible thumbnail, and
 * ThumbImg's callback triggers a redraw when a decode completes. Taps toggle paths in importList,
 * and the import action confirms through a dialog whose confirm message reaches importImg via this
 * view's handler. importImg copies on a worker thread behind a progress dialog, then hands control
 * back to Main.
 */
package com.lantatix.bellandwallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.controls.DDialog;
import hz.dodo.controls.DProgress;
import hz.dodo.media.DSound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VCustomImport extends DSView implements ThumbImg.Callback,
        Handler.Callback {

    Main main;
    DDialog dialog;
    DProgress progress;
    // 标题栏高度
    public int tth;
    // 行高
    public int unith;
    // 缩略图的间距
    public int dcimmargin;
    public int dcimw;
    public int i2;

    // 当前绘制文件的下标
    public int i1;
    // 当前绘制列
    public int dx;

    // 文件完整路径
    String imgPath;
    // 图片地址列表
    List<String> imgList;
    // 选中待导入的图片列表
    List<String> importList;
    // 分组名
    String title;
    // 扫描视图
    int view;
    // 绘制Y坐标
    int rowY;
    public int down_index;
    public int up_index;
    // 画笔类
    Paint paint;
    // 渐进Drawable
    GradientDrawable btmDrawable;
    // 返回按钮图片
    Bitmap backBmp;
    Bitmap selBmp;
    ThumbImg thumbImg;
    // 当前绘制的缩略图
    Bitmap dcimBmp;
    int frameWidth;
    int frameHeight;
    ImgMng imageManager;
    Rect rect;
    Handler handler;
    /**
     * Posted when the dialog's confirm button is pressed and handled by starting importImg.
     */
    private final int MSG_SHOW_IMPORT_DIALOG_SHOW = 1;
    /**
     * Posted from the worker's finally block so the progress dialog is closed on the handler
     * thread.
     */
    private final int MSG_SHOW_IMPORT_DIALOG_DISSMISS = 2;
    /**
     * Set when the user dismisses the progress dialog. The import loop checks it before each file,
     * so the file in progress still finishes.
     */
    boolean cancelWait;

    /**
     * Sets none of this class's fields; layout, lists and images come only from the Main
     * constructor.
     */
    protected VCustomImport(Context ctx) {
        super(ctx);
    }

    public VCustomImport(Main m, int w, int h) {
        super(m, w, h);
        try {
            main = m;
            paint = PaintUtil.paint;
            frameWidth = w;
            frameHeight = h;
            // Layout scales from the frame size. On 1080x1920, tth is 1920*150/1845=156, unith is
            // 384, dcimmargin is 6 and dcimw is (1080-18)/4=265.
            tth = frameHeight * 150 / 1845;
            unith = frameHeight / 5;
            dcimmargin = frameWidth * 6 / 1080;
            dcimw = (w - dcimmargin * 3) / 4;
            imageManager = ImgMng.getInstance(main);
            rect = new Rect();
            // Bound to the constructing thread's looper, so this view's own messages reach
            // handleMessage on that thread.
            handler = new Handler(this);
            thumbImg = ThumbImg.getInstance(main);
            imgList = new ArrayList<String>();
            importList = new ArrayList<String>();
            backBmp = imageManager.getBmId(R.drawable.fanhui);
        } catch (Exception e) {
            Logger.e("VCustomImport VCustomImport:" + e.toString());
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas cvs) {
        try {
            cvs.setDrawFilter(PaintUtil.pfd);
            cvs.drawColor(DR.CLE_BODY_BG);
            // rowY starts at the title bar bottom and grows by unith at every fourth index, so it
            // holds the bottom of the row containing i1: item 5 lies in row 1 with rowY = tth +
            // 2*unith.
            rowY = tth;
            paint.setTextSize(PaintUtil.fontS_3);
            paint.setColor(DR.CLR_F1);
            for (i1 = 0, dx = 0; i1 < imgList.size(); i1++) {
                if (i1 % 4 == 0)
                    rowY += unith;
                // Only rows whose bottom, shifted by the scroll offset topy, lies between the
                // title bar and one row past the screen are drawn. All four items of a row share
                // rowY, so a row is drawn whole or skipped and dx still matches the column.
                if (rowY - topy >= tth
                        && rowY - topy < frameHeight + unith) {
                    drawDcimItem(cvs, i1, dx);
                    dx++;
                    if (dx > 3) {
                        dx = 0;
                        // A divider is drawn under each complete visible row; a partial last row
                        // gets none.
                        cvs.drawLine(0, rowY, frameWidth, rowY, paint);
                    }
                }
            }
            // 顶部渐进
            paint.setColor(DR.CLR_B1);
            // The title bar is drawn last at topy, the top of the visible area, so it covers grid
            // rows scrolled beneath it.
            rectf.set(0, topy, frameWidth, topy + tth);
            btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { DR.CLR_B6, DR.CLR_B2 });
            btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            btmDrawable.setBounds((int) rectf.left, (int) rectf.top,
                    (int) rectf.right, (int) rectf.bottom);
            btmDrawable.draw(cvs);
            paint.setTextSize(PaintUtil.fontS_3);
            cvs.drawText(title, (frameWidth - paint.measureText(title)) / 2.0F,
                    topy + tth / 2 + PaintUtil.fontHH_3, paint);
            cvs.drawBitmap(backBmp, main.marginRL, topy
                    + (tth - backBmp.getHeight()) / 2, null);
            // The import label sits at the right edge, within the right-sixth tap zone that
            // touchUp checks.
            cvs.drawText("导入", frameWidth - main.marginRL
                    - paint.measureText("导入"), topy + tth / 2
                    + PaintUtil.fontHH_3, paint);
        } catch (Exception e) {
            Logger.e("VCustomImport onDraw:" + e.toString());
        }
    }

    private void reDraw() {
        postInvalidate();
    }

    public void destroy() {
        destroyDrawingCache();
    }

    /**
     * Requests a thumbnail bounded by dcimw by unith-dcimmargin and passes bmoved as the moving
     * flag, so no decode is queued while the list is being dragged. A miss draws the placeholder
     * centred vertically in the row, and a hit is drawn centre-cropped into the cell.
     */
    private void drawDcimItem(Canvas canvas, int di, int column) {
        try {
            imgPath = imgList.get(di);
            dcimBmp = thumbImg.getBmpByPath(this, imgPath, dcimw, unith
                    - dcimmargin, bmoved);
            if (dcimBmp == null) {
                // 缩略图未加载
                dcimBmp = imageManager.getBmId(R.drawable.dcim);
                canvas.drawBitmap(dcimBmp, frameWidth * column / 4 + dcimmargin
                        , rowY - unith + (unith - dcimBmp.getHeight()) / 2,
                        paint);
            } else {
                // 缩略图已加载
                // 底色
                canvas.drawRect((dcimmargin + dcimw) * column, rowY
                        - unith + dcimmargin, (dcimmargin + dcimw) * column
                        + dcimw, rowY, paint);
                // 图片显示区域
                rectf.set((dcimmargin + dcimw) * column, rowY - unith
                        + dcimmargin, (dcimmargin + dcimw) * column
                        + dcimw, rowY);
                // 原图截取区
                rect.set((int) (dcimBmp.getWidth() - rectf.width()) / 2,
                        (int) (dcimBmp.getHeight() - rectf.height()) / 2,
                        (int) ((dcimBmp.getWidth() - rectf.width()) / 2.0F + rectf
                                .width()),
                        (int) ((dcimBmp.getHeight() - rectf.height()) / 2.0F + rectf
                                .height()));
                // The source rectangle is a cell-sized window centred on the bitmap. Example: a
                // 300x400 thumbnail and a 265x378 cell give source (17,11)-(282,389), trimming the
                // edges instead of stretching.
                canvas.drawBitmap(dcimBmp, rect, rectf, paint);
            }
            // 选中图标
            if (importList.contains(imgPath)) {
                selBmp = imageManager.getBmId(R.drawable.select_d);
            } else {
                selBmp = imageManager.getBmId(R.drawable.select_u);
            }
            // The selection mark is anchored near the cell's lower right, inset by fractions of
            // main.marginRL.
            canvas.drawBitmap(selBmp, frameWidth * column / 4 + dcimw
                    + dcimmargin - selBmp.getWidth() - main.marginRL / 4, rowY
                    - main.marginRL / 2 - selBmp.getHeight(), null);
        } catch (Exception e) {
            Logger.e("VCustomImport drawdcimItem " + e.toString());
        }
    }

    /**
     * After DSView's touch_event, a true bmoved means a drag, which only redraws and restores the
     * unpressed back icon. Taps are therefore handled only for gestures that did not move. The
     * event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.touch_event(event);
        if (bmoved) {
            reDraw();
            backBmp = imageManager.getBmId(R.drawable.fanhui);
        } else if (event != null) {
            try {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tdx = (int) event.getX();
                    tdy = (int) event.getY();
                    touchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    tmx = (int) event.getX();
                    tmy = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    tux = (int) event.getX();
                    tuy = (int) event.getY();
                    touchUp();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                Logger.e("VCustomImport ontouch error: " + e.toString());
            }
            reDraw();
        }
        return true;
    }

    /**
     * Shows the pressed back icon when the press lands in the left sixth of the title bar; touchUp
     * restores the normal icon.
     */
    private void touchDown() {
        try {
            // 距顶部tab
            if (tdy < tth && tdx < frameWidth / 6) {
                backBmp = imageManager.getBmId(R.drawable.fanhuidianji);
            }
        } catch (Exception e) {
            Logger.e("VCustomImport touchDown " + e.toString());
        }
    }

    /**
     * Uses the down y to choose between the title bar and the grid, and the up x to choose the
     * column or button.
     */
    private void touchUp() {
        try {
            backBmp = imageManager.getBmId(R.drawable.fanhui);
            // 距顶部tab
            if (tdy > tth) {
                // 列表项
                if (imgList == null || imgList.size() == 0) {
                    return;
                }
                // Maps the press into content coordinates and then to a row. Example with tth 156,
                // unith 384 and topy 0: tdy 700 gives (700-156)/384 = row 1, and tux 600 on a 1080
                // frame falls before 810, so ti = 1*4+2 = 6.
                int row = (int) (((tdy + topy) - tth) / unith);
                int ti;
                if (tux < frameWidth / 4) {
                    ti = row * 4;
                } else if (tux < frameWidth / 4 * 2) {
                    ti = row * 4 + 1;
                } else if (tux < frameWidth / 4 * 3) {
                    ti = row * 4 + 2;
                } else {
                    ti = row * 4 + 3;
                }
                // Taps past the last item give a ti at or beyond the list size and are ignored.
                if (ti >= 0 && ti < imgList.size()) {
                    DSound.playTouchSound(main);
                    // 选中和反选
                    if (importList.contains(imgList.get(ti))) {
                        importList.remove(imgList.get(ti));
                    } else {
                        importList.add(imgList.get(ti));
                    }
                }
            } else {
                // 顶部选项卡
                if (tux > frameWidth * 5 / 6) {
                    // 导入
                    DSound.playTouchSound(main);
                    // Import needs at least one selection; otherwise only a tip is shown.
                    if (importList.size() < 1) {
                        main.showTip("没有选中");
                    } else {
                        showDiog("是否导入选中的" + importList.size() + "张图片?");
                    }
                } else if (tux < frameWidth / 6) {
                    // 返回
                    DSound.playTouchSound(main);
                    // Returns to the scan view that opened this one, using the view value passed
                    // to update.
                    main.change2CustomScanView(view);
                }
            }
        } catch (Exception e) {
            Logger.e("VCustomImport touchUp " + e.toString());
        }
    }

    /**
     * Builds the dialog once and reuses it, replacing only its text. Cancel only plays a sound.
     * Confirm posts MSG_SHOW_IMPORT_DIALOG_SHOW after removing any pending one, so a quick second
     * confirm does not queue a second import.
     */
    private void showDiog(String tip) {
        try {
            if (dialog == null) {
                dialog = new DDialog(main, frameWidth, frameHeight);
                dialog.setTitle("提示");
                dialog.setBtn("取消", "确定");
            }
            dialog.setContent(tip);
            dialog.show(new DDialog.Callback() {
                @Override
                public void onClick(int type, String tag) {
                    switch (type) {
                    case 0: {// 取消
                        DSound.playTouchSound(main);
                        break;
                    }
                    case 1: {// 确定
                        DSound.playTouchSound(main);
                        handler.removeMessages(MSG_SHOW_IMPORT_DIALOG_SHOW);
                        handler.sendEmptyMessage(MSG_SHOW_IMPORT_DIALOG_SHOW);
                        break;
                    }
                    }
                }
            }, null);
        } catch (Exception e) {
            Logger.e("VCustomImport showDiog " + e.toString());
        }
    }

    /**
     * Shows the progress dialog on the calling thread, then copies on a new thread. Files live
     * under the SD card's Qeek/wallpaper/99 folder, where subgrouptable lists ids separated by
     * commas and count holds the last id used.
     */
    private void importImg() {
        cancelWait = false;
        if (progress == null) {
            progress = new DProgress(main, frameWidth, frameHeight);
            progress.setImg(ImgMng.getInstance(main).getBmId(R.drawable.refresh));
        }
        progress.setContent("正在导入...");
        progress.show(new DProgress.Callback() {
            @Override
            public void dismissed(String tag) {
                Logger.i("用户取消了等待");
                cancelWait = true;
            }
        }, null, frameWidth, frameHeight);
        new Thread() {
            @Override
            public void run() {
                try {
                    if (importList.size() > 0) {
                        String sdpath = SDCards.getSDCardPath(main);
                        String infoPath = sdpath + "/Qeek/wallpaper/99/"
                                + "subgrouptable";
                        FileUtil fu = new FileUtil();
                        String info = "";
                        if (FileUtil.isExists(infoPath) != null)
                            info = ChangeService.getNoneBomStr(fu
                                    .read(infoPath)).trim();
                        else
                            fu.write(info, infoPath);
                        String countPath = sdpath + "/Qeek/wallpaper/99/"
                                + "count";
                        // Without a count file numbering starts after 10, so the first import is
                        // saved as 11.ddg.
                        int count = 10;
                        if (FileUtil.isExists(countPath) != null) {
                            String countNum = fu.read(countPath);
                            count = Integer.parseInt(ChangeService
                                    .getNoneBomStr(countNum).trim());
                        }
                        int itemIndex = 0;
                        String impath;
                        Bitmap bm;
                        // Each selected file gets the next id, with its copy saved as id.ddg and a
                        // PNG thumbnail as id_s.ddg. The count file is rewritten after every file,
                        // so ids stay unique if the run stops early. The loop stops before the
                        // next file once cancelWait is set.
                        for (; itemIndex < importList.size()
                                && !cancelWait; itemIndex++) {
                            progress.setContent("正在导入..."
                                    + (itemIndex + 1) + "/" + importList.size());
                            impath = importList.get(itemIndex);
                            // 文件拷贝
                            count++;
                            copyFile(
                                    impath,
                                    sdpath + "/Qeek/wallpaper/99/" + count
                                            + ".ddg");
                            // 缩略图
                            bm = thumbImg.decodeSampledBitmapFromPath(impath,
                                    frameWidth * 360 / 1080, frameHeight * 320
                                            / 1845);
                            // The thumbnail bound scales 360x320 from a 1080x1845 design, for
                            // example 360x333 on 1080x1920. When the sampled decode returns null,
                            // ImgMng's getBmPath is tried instead.
                            if (bm == null)
                                bm = imageManager.getBmPath(impath, 360);
                            saveBitmap(bm, sdpath + "/Qeek/wallpaper/99/"
                                    + count + "_s" + ".ddg");
                            // 更新配置文件
                            info += count + ",";
                            fu.write(count + "", countPath);
                        }
                        // 更新配置文件
                        fu.write(info, infoPath);
                        // 刷新自定义分组
                        main.refurbishCustom();
                        // Success is reported through Main's handler even after a cancel, and it
                        // covers the files done so far. An exception instead reports an error and
                        // skips the subgrouptable write, while the count file keeps the ids
                        // already used.
                        Message msg = main.handler.obtainMessage();
                        msg.what = main.UPDATE_TOAST;
                        msg.obj = "导入成功！";
                        main.handler.sendMessage(msg);
                        main.change2SortView("99", false);
                    }
                } catch (Exception e) {
                    Logger.e("VCustomImport importImg " + e.toString());
                    Message msg = main.handler.obtainMessage();
                    msg.what = main.UPDATE_TOAST;
                    msg.obj = "导入出错！";
                    main.handler.sendMessage(msg);
                } finally {
                    // Runs in every case, so the progress dialog is closed on the handler thread
                    // whether the import finished, was cancelled or failed.
                    handler.removeMessages(MSG_SHOW_IMPORT_DIALOG_DISSMISS);
                    handler.sendEmptyMessage(MSG_SHOW_IMPORT_DIALOG_DISSMISS);
                }
            }
        }.start();
    }

    /**
     * Ignores a null list or name. Otherwise it replaces the list, clears the selection, and sets
     * the scroll height to rows times unith plus tth: 9 images give (8/4+1)=3 rows, so
     * 3*384+156=1308 on 1080x1920. An empty list still counts one row, because -1/4 is 0 in
     * integer division.
     */
    public void update(List<String> list, String name, int view) {
        if (list != null && name != null) {
            imgList = list;
            title = name;
            this.view = view;
            importList.clear();
            // 列表总高度
            totalh = ((imgList.size() - 1) / 4 + 1) * unith + tth;
            setFocus();
            scrollTo(0, 0);
        }
    }

    /**
     * Back returns to the originating scan view, the same as the title bar's back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            main.change2CustomScanView(view);
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Focus is requested so the back key reaches onKeyDown.
     */
    public void setFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public void imgFinished() {
        reDraw();
    }

    /**
     * Copies in 1444-byte chunks. A null or empty path or a missing source writes nothing. Errors
     * are logged and thrown on, so the import reports them.
     */
    public void copyFile(String oldPath, String newPath) throws IOException {
        if (null == oldPath || null == newPath || oldPath.length() < 1
                || newPath.length() < 1) {
            return;
        }
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                        FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("VCustomImport copyFile " + e.toString());
            throw e;
        }

    }

    /**
     * Writes the bitmap as PNG, where the quality argument is ignored. A null bitmap writes
     * nothing, and any exception is only logged, so importImg is not told about a failed
     * thumbnail.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap != null) {
            try {
                File f = new File(path);
                if (f != null) {
                    FileOutputStream out = new FileOutputStream(f);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        out.flush();
                        out.close();
                    }
                }
            } catch (Exception e) {
                Logger.e("util saveBitmap:" + e.toString());
            }
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run afterwards, which does nothing here
     * because the Handler is not subclassed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHOW_IMPORT_DIALOG_SHOW:
            importImg();
            break;
        case MSG_SHOW_IMPORT_DIALOG_DISSMISS:
            if (progress != null) {
                progress.dismiss();
            }
            break;
        default:
            break;
        }
        return false;
    }

}
