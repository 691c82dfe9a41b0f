/*
 * Fetches the wallpaper group list and individual images through RC_GET, which answers in
 * recGetRes or recGetErr with the two tags given at request time. tag1 separates group-info from
 * image replies, and for images tag2 carries the "group/file" string. reqImgs fills a shared queue
 * and images download one at a time: each reply removes its entry and requests the new head until
 * the queue empties and setReqNextMsg fires. stopDown empties the queue to end that chain.
 */
package com.lantatix.bellandwallpaper;

import android.content.Context;
import android.util.DisplayMetrics;

import hz.dodo.FileUtil;
import hz.dodo.Logger;
import hz.dodo.RC_GET;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Network implements RC_GET.NetGetCallBack {
	private static final String url_root = "http://www.wallpaper-service.example/";
	private Context mContext;
	private FileUtil fileUtil;
	private int width;
	private List<String> imgUrls;
	Callback mCallback;
	static final String req_group_info = "req_group_info";
	static final String req_img = "req_img";

	public Network(Context context, Callback callback) {
		mContext = context;
		mCallback = callback;
		fileUtil = new FileUtil();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		// The server offers two image widths: screens up to 540 px wide get 480 and wider ones get
		// 720, so a 1080 px screen gets 720.
		if (width <= 540) {
			width = 480;
		} else {
			width = 720;
		}
	}

	/*-----------------------壁纸分类-----------------------*/

	/**
	 * 获取所有的分类信息及其下的各个分类下的第一张壁纸的url 因为是默认的，所以此处加入了channel 渠道号的传入
	 */
	public void getGroupInfo() {
		new RC_GET(
				this,
				url_root + "Dwallpaper/?type=all&channel=" + DR.CHANNEL,
				req_group_info, req_group_info);
	}

	/*-----------------------获取图片-----------------------*/

	public void reqImgs(List<String> bullet_urls) {
		if (bullet_urls != null && bullet_urls.size() > 0) {
			if (imgUrls == null) {
				imgUrls = new ArrayList<String>();
			}
			for (int i = 0; i < bullet_urls.size(); i++) {
				String string = bullet_urls.get(i);
				// A URL that is already queued is moved to the end, so it is never queued twice.
				if (imgUrls.contains(string)) {
					imgUrls.remove(string);
				}
				imgUrls.add(string);
			}
			// Only the first new URL is requested here; the reply handlers request the rest.
			reqImg(bullet_urls.get(0));
		}
	}

	private void reqImg(String info) {
		Logger.i("网络请求图片 info：" + info);
		// info must contain a "/": "11/a.jpg" becomes Dwallpaper/11/720/a.jpg at width 720, and
		// without a slash index 1 throws.
		String[] bimPaths = info.split("/");
		new RC_GET(this, url_root + "Dwallpaper/" + bimPaths[0] + "/" + width
				+ "/" + bimPaths[1], req_img, info);
	}

	@Override
	public void recGetRes(InputStream istr, int length, String tag1, String tag2) {
		try {
			if (req_group_info.equals(tag1)) {// 请求分类信息
				String responseStr = read(istr);
				if (responseStr != null) {
					responseStr = ChangeService.getNoneBomStr(responseStr.trim());
					if (mCallback != null) {
						mCallback.setReqMsg(req_group_info, responseStr, tag2);
					}
				} else if (mCallback != null) {
					mCallback.setReqMsgError("", req_group_info, "分类信息获取失败！", tag2);
				}
			} else if (req_img.equals(tag1)) {
				Logger.i("请求成功图片 + tag2：" + tag2);
				// Everything from the first dot on is dropped, so "11/a.jpg" yields "11" and "a"
				// and is saved as SD path + PATH_HOME + "11/a.ddg".
				String[] bimPaths = tag2.substring(0, tag2.indexOf(".")).split(
						"/");
				int i = fileUtil.write(istr, length, Util.concatStr(
						SDCards.getSDCardPath(mContext), DR.PATH_HOME,
						bimPaths[0], "/", bimPaths[1], ".ddg"));
				// A return value of 0 from FileUtil.write is treated as a successful save; any
				// other value is reported as an error.
				if (i == 0) {
					Logger.i(tag2 + "保存成功！");
					if (mCallback != null) {
						mCallback.setReqMsg(req_img, tag1, tag2);
					}
				} else {
					Logger.i(tag2 + "保存失败！");
					if (mCallback != null) {
						mCallback.setReqMsgError("", req_img, tag1, tag2);
					}
				}
				// After stopDown has cleared the queue, this block is skipped, so no further
				// request and no completion callback follow.
				if (imgUrls != null && imgUrls.size() > 0) {
					imgUrls.remove(tag2);
					Logger.i(Util.concatStr(tag2, "remove掉已下载的tag2:", tag2));
					if (imgUrls.size() > 0) {
						Logger.i("继续下一张");
						reqImg(imgUrls.get(0));
					}
					if (imgUrls.size() == 0) {
						Logger.i("本分类下载完毕");
						if (mCallback != null) {
							mCallback.setReqNextMsg(req_img, tag1, tag2);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("network_recGetRes"
					+ Util.concatStr(tag1, "-", e.toString()));
		}
	}

	@Override
	public void recGetErr(String err, String tag1, String tag2) {
		try {
			if (req_group_info.equals(tag1)) {
				Logger.i("recGetErr", "分类信息获取失败！");
				if (mCallback != null) {
					mCallback.setReqMsgError(err, req_group_info, "分类信息获取失败！",
							tag2);
				}
			} else if (req_img.equals(tag1)) {
				Logger.i("recGetErr", tag2 + "没有请求到！");
				if (imgUrls != null && imgUrls.size() > 0) {
					// The next image is requested only when the failed entry was actually in the
					// queue and others remain.
					if (imgUrls.remove(tag2) && imgUrls.size() > 0) {
						reqImg(imgUrls.get(0));
					}
					if (imgUrls.size() == 0) {
						if (mCallback != null) {
							mCallback.setReqNextMsg(req_img, tag1, tag2);
						}
					}
				}
				// The image error is reported even when the queue has just emptied and
				// setReqNextMsg was already sent.
				if (mCallback != null) {
					mCallback.setReqMsgError(err, req_img, "图片获取失败！", tag2);
				}
			}
		} catch (Exception e) {
			Logger.e("network_recGetErr"
					+ Util.concatStr(tag1, "-", e.toString()));
		}
	}

	public void stopDown() {
		try {
			if (imgUrls != null && imgUrls.size() > 0) {
				imgUrls.clear();
			}
		} catch (Exception e) {
			Logger.e("network_stopDown:" + e.toString());
		}
	}

	private String read(InputStream inputStream) {
		try (InputStreamReader reader = new InputStreamReader(inputStream,
					"utf-8");
				BufferedReader bufferedReader = new BufferedReader(reader)) {
			StringBuilder builder = new StringBuilder();
			String temp;
			// Each line gets a trailing newline, which the caller's trim removes; an exception
			// yields null, which is reported as a group-info failure.
			while ((temp = bufferedReader.readLine()) != null) {
				builder.append(temp).append("\n");
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*-----------------------回调接口-----------------------*/

	interface Callback {
		/*-----------------------网络数据 暗示当前tag1的状态-----------------------*/

		public void setReqMsg(String type, String info, String tag2);

		/*-----------------------网络数据出错 暗示当前tag1的状态-----------------------*/

		public void setReqMsgError(String error, String type, String info,
				String tag2);

		/*-----------------------网络数据后请求 暗示下载的时候tag1的状态-----------------------*/

		public void setReqNextMsg(String type, String info, String tag2);
	}
}
