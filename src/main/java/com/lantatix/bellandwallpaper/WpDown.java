/*
 * Fetches wallpaper group information through Network and downloads, one category at a time, the
 * wallpaper images that are missing from each category's folder under the SD card's Qeek/wallpaper
 * directory. update checks the 24-hour limit and the per-network settings, then asks for the group
 * text. setReqMsg receives that text, saves it and hands it to analysisInfo, which builds the
 * download queue that downloadImg and setReqNextMsg work through. As images arrive, each
 * category's subgrouptable file gets their IDs and is trimmed. The isRun flag guards against
 * overlapping runs; it is cleared on every exit path and by a one-hour watchdog message.
 */
package com.lantatix.bellandwallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import hz.dodo.FileUtil;
import hz.dodo.Logger;
import hz.dodo.StrUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Network reports group text and image results through the Network.Callback methods, and the
 * Handler.Callback side only receives the watchdog message.
 */
public class WpDown implements Network.Callback, Handler.Callback {
	private Context mContext;
	public Network network;
	/**
	 * Group text as received: entries separated by "&", fields within an entry by "_", with field
	 * 0 the category ID and field 2 a comma list of image IDs.
	 */
	private String wallpaperInfo;// 服务器壁纸信息
	/**
	 * Each inner list holds the category ID, then its image-ID count as a string, then relative
	 * paths such as "5/12.jpg"; the head list is the category being downloaded.
	 */
	private List<List<String>> wallppList;// 壁纸下载列表，每项为一个分类：分类ID、壁纸数量、要下载的图片
	private List<String> OneWallppList;// 某一个分类下下载壁纸信息列表,一个具体的分类
	private FileUtil fileUtil;
	/**
	 * Static, so one listener is shared by every instance and outlives any single download run.
	 */
	static UpdateCallback callback;
	private Handler handler;
	private String sdpath;
	/**
	 * Set once a category has sent images to Network in the current run; it only picks which
	 * closing log line is written.
	 */
	private boolean hasDown = false;
	private boolean isRun = false;
	/**
	 * Cleared by any failed image request, so the completion time is not saved and the next update
	 * is not held back by the 24-hour rule.
	 */
	private boolean isDowned = true;

	/**
	 * 壁纸下载
	 * 
	 * @param context
	 */
	public WpDown(Context context) {
		mContext = context;
		network = new Network(mContext, this);
		fileUtil = new FileUtil();
		sdpath = SDCards.getSDCardPath(mContext);
		handler = new Handler(this);
	}

	/**
	 * 下载壁纸
	 */
	public void update(boolean isUpdate) {
		try {
			if (isRun) {
				saveLog("正在下载状态下，返回");
				return;
			} else {
				isRun = true;
				// Watchdog: message 0 clears isRun after one hour, so a run whose callbacks never
				// arrive cannot block later calls to update forever. An earlier run's watchdog is
				// dropped, so it cannot end this run early.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1 * 60 * 60 * 1000);
				mContext.sendBroadcast(new Intent("clear_update_time"));
			}
			// A forced call (isUpdate true) skips both the 24-hour check and the per-network
			// setting checks, but still needs a card path and a network.
			String sdpath = SDCards.getSDCardPath(mContext);
			if (sdpath != null && sdpath.length() > 0) {
				int apnType = ChangeService.getAPNType(mContext);
				if (apnType > 0) {
					// With no stored time, lastUpdate stays 0 and the time check passes. A stored
					// value that does not parse throws, and the catch clears isRun.
					String lastStr=fileUtil.readPrivate(mContext, DR.PATH_UPDATETIEM);
					long lastUpdate = 0;
					if (lastStr != null) {
						lastStr = lastStr.replace("\n", "");
						lastStr = ChangeService.getNoneBomStr(lastStr);
						lastUpdate = Long.parseLong(lastStr);
					}
					long nowTime = System.currentTimeMillis();
					// The run goes ahead if more than 86400000 ms (24 h) lie between now and the
					// stored time in either direction, so a clock moved back by over a day also
					// counts. For example, a time stored 3 hours ago stops an unforced run here.
					if (!((nowTime - lastUpdate > 86400000L || lastUpdate
							- nowTime > 86400000L) || isUpdate)) {
						isRun = false;
						saveLog("修改时间没超过24小时，返回");
						return;
					}
					if (apnType == 1) {
						if (!ChangeService.isWifiOpen(mContext) && !isUpdate) {
							isRun = false;
							saveLog("没有开启wifi下载，返回");
							return;
						}
						// The reply arrives later in setReqMsg or setReqMsgError, which continue
						// or end the run.
						network.getGroupInfo();
					} else if (apnType > 1) {
						if (!ChangeService.isUpdate(mContext) && !isUpdate) {
							isRun = false;
							saveLog("没有开启23g下载，返回");
							return;
						}
						network.getGroupInfo();
					}
				} else {
					isRun = false;
					saveLog("无网络，返回");
				}
			} else {
				isRun = false;
			}
		} catch (Exception e) {
			isRun = false;
			Logger.e("WallpaperDownTest_update:" + e.toString());
		}
	}

	/**
	 * Image-ID count of the category now being downloaded, set by downloadImg and used as the size
	 * limit when setReqMsg trims that category's table.
	 */
	private String num = null;// 不同分类下下载的数量不同

	/**
	 * 删除无用图片
	 * 
	 */
	public void removeImg() {
		String infos;
		try {
			// Works from the last saved group text rather than a fresh server reply, so it can run
			// without a network.
			infos = fileUtil.readPrivate(mContext, "infos.txt");
			if (infos != null) {
				infos = infos.replace("\n", "");
				infos = ChangeService.getNoneBomStr(infos);
			}
			if (infos != null && !"".equals(infos)) {
				String[] wallpaperInfos = infos.split("&");
				for (int i = 0; i < wallpaperInfos.length; i++) {
					try {
						String[] tabInfo = wallpaperInfos[i].split("_");

						if (tabInfo.length >= 3) {
							// Categories with negative numeric IDs keep a table written straight
							// from the server and are left alone.
							if (tabInfo[0].matches("^\\d+$")
									&& Integer.parseInt(tabInfo[0]) < 0) {
								continue;
							}

							String[] ids = tabInfo[2].split(",");
							String wpRoot = SDCards.getSDCardPath(mContext) + "/Qeek/wallpaper";
							// Skips any category ID whose canonical path is not strictly inside
							// the wallpaper root, such as "..".
							if (!isWithin(wpRoot, wpRoot + "/" + tabInfo[0])) {
								continue;
							}
							// tabId,数量
							removeWpNotInTxt(tabInfo[0]);
							removeWallpaper(tabInfo[0], ids.length + "");
							removeSameImgName(tabInfo[0]);
						}
					} catch (Exception e) {
						Logger.e("WallpaperDownTest_removeImg_for:"
								+ e.toString());
					}
				}
			}
		} catch (Exception e) {
			Logger.e("WallpaperDownTest_removeImg:" + e.toString());
		}

	}

	/**
	 * 解析服务器下载信息,准备所有信息
	 * 
	 */
	private void analysisInfo(String tabId) {
		try {
			saveLog("解析数据，分析要下载的壁纸");
			// Rebuilt on every reply, so a stale queue from an earlier run is discarded.
			wallppList = new ArrayList<List<String>>();
			String sdpath = SDCards.getSDCardPath(mContext);
			String[] wallpaperInfos = wallpaperInfo.split("&");
			for (int i = 0; i < wallpaperInfos.length; i++) {
				// 壁纸信息
				String[] tabInfo = wallpaperInfos[i].split("_");
				if (!isWithin(sdpath + "/Qeek/wallpaper", sdpath
						+ "/Qeek/wallpaper/" + tabInfo[0])) {
					continue;
				}
				int apnType = ChangeService.getAPNType(mContext);
				// Categories are added only when the network type is below 0 or equal to 1, or
				// when the category is the one passed in. Entries with fewer than three fields are
				// never added.
				if (apnType<0 || apnType == 1 || tabInfo[0].equals(tabId)) {// wifi下下载全部分类，否则只下载当前分类
					// 下载分类表的信息
					List<String> list = new ArrayList<String>();
					list.add(tabInfo[0]);
					if (tabInfo.length >= 3) {// 防止越界
						if (tabInfo[2] != null) {
							tabInfo[2] = tabInfo[2].replace("\n", "");
							tabInfo[2] = ChangeService.getNoneBomStr(tabInfo[2]);
						}
						String[] ids = tabInfo[2].split(",");
						list.add(ids.length + "");
						File file2 = FileUtil.isExists(sdpath
								+ "/Qeek/wallpaper/" + tabInfo[0]
								+ "/subgrouptable");// 分类表
						// A category seen for the first time gets a starting table, so later reads
						// and appends in this class find a file.
						if (file2 == null) {// 如果为空使用基本的1,2
							if (tabInfo[0].matches("^\\d+$")
									&& Integer.parseInt(tabInfo[0]) < 0) {
								String bellInfo = "1=com.beike.shenaibi,2=com.hema.livewallpaper.loveyou,3=com.hottrix.iBeerLive,4=com.anifree.anipet.aquarium,5=com.china.guanggu.xingganmeitun,"
										+ "6=com.driftwood.wallpaper.starlight,7=com.apofiss.sakuravista,8=com.tohyopop.wallpaper.hippo";
								fileUtil.write(
										bellInfo,
										sdpath
												+ "/Qeek/wallpaper/"
												+ tabInfo[0]
												+ "/subgrouptable");
							} else {
								fileUtil.write("1,2,", sdpath
										+ "/Qeek/wallpaper/" + tabInfo[0]
										+ "/subgrouptable");
							}
						}
						for (int j = 0; j < ids.length; j++) {
							try {
								// For a negative category the server's ID list becomes the table
								// as is, and the loop stops. No image paths are queued, so
								// downloadImg just skips the category.
								if (tabInfo[0].matches("^\\d+$")
										&& Integer.parseInt(tabInfo[0]) < 0) {
									// 负数分类直接写入分类表
									fileUtil.write(tabInfo[2], sdpath
											+ "/Qeek/wallpaper/" + tabInfo[0]
											+ "/subgrouptable");
									break;
								}
								String tabDir = sdpath + "/Qeek/wallpaper/" + tabInfo[0];
								if (!isWithin(tabDir, tabDir + "/" + ids[j] + ".ddg")) {
									continue;
								}
								// 下载大壁纸信息
								File file = FileUtil.isExists(sdpath
										+ "/Qeek/wallpaper/" + tabInfo[0] + "/"
										+ ids[j] + ".ddg");
								// Only images whose .ddg file is absent are queued, as
								// "tab/id.jpg" for the large one and "tab/id_s.jpg" for the small
								// one.
								if (file == null) {
									list.add(tabInfo[0] + "/" + ids[j] + ".jpg");
								}
								// 下载小壁纸信息
								File file1 = FileUtil.isExists(sdpath
										+ "/Qeek/wallpaper/" + tabInfo[0] + "/"
										+ ids[j] + "_s.ddg");
								if (file1 == null) {
									list.add(tabInfo[0] + "/" + ids[j]
											+ "_s.jpg");
								}
							} catch (Exception e) {
								Logger.e("WallpaperDownTest_analysisInfo_for2:"
										+ e.toString());
							}
						}
						wallppList.add(list);
					}
				}
			}
			// Moves the current category to the head of the queue so it downloads first; if it is
			// absent the order stays as parsed.
			for (int i = 0; i < wallppList.size(); i++) {
				List<String> list = wallppList.get(i);
				if (tabId.equals(list.get(0))) {
					wallppList.remove(i);
					wallppList.add(0, list);
					break;
				}
			}
			if (wallppList != null && wallppList.size() > 0) {
				saveLog("开始下载壁纸");
				// Reset here so that only failures from this run can block saving the completion
				// time.
				isDowned = true;
				// 准备图片下载
				downloadImg(sdpath);
			} else {
				isRun = false;
			}
		} catch (Exception e) {
			isRun = false;
			Logger.e("WallpaperDownTest_analysisInfo:" + e.toString());
		}

	}

	/**
	 * 按照分类下载信息下载图片
	 * 
	 */
	private void downloadImg(String sdpath) {
		try {
			if (wallppList.size() > 0) {
				// 缓存准备
				OneWallppList = wallppList.get(0);
				// 获取id名字
				OneWallppList.remove(0);
				// 分类下的壁纸数
				num = OneWallppList.remove(0);
				if (OneWallppList.size() > 0) {
					saveLog("此分类需要下载 " + OneWallppList.size() + "张壁纸");
					// 壁纸下载
					network.reqImgs(OneWallppList);
					hasDown = true;
				} else {// 下一个分类下载
					wallppList.remove(0);
					// Categories with nothing to fetch are dropped and the next one is tried at
					// once. An empty queue ends the run in the else branch below.
					downloadImg(sdpath);
				}
			} else {
				// 壁纸全部下载以后
				isRun = false;
				if (isDowned) {
					fileUtil.writePublic(mContext, DR.PATH_UPDATETIEM,
							System.currentTimeMillis() + "");
					saveLog("下载全部成功，保存时间");
					Logger.w("下载全部成功，保存时间");
					mContext.sendBroadcast(new Intent(mContext.getPackageName() + Main.AUTO_UPDATE_SUCCESS));
				}
				if (callback != null) {
					callback.allDown();
				}
				if (!hasDown) {
					saveLog("没有要下载的壁纸");
				} else {
					hasDown = false;
					saveLog("下载完成");
				}
			}
		} catch (Exception e) {
			Logger.e("WallpaperDownTest_downloadImg:" + e.toString());
			isRun = false;
		}
	}
	
	/**
	 * 删除多余壁纸
	 * 
	 * @param rowId
	 *            分类ID
	 * @param num
	 *            保留的壁纸数量
	 */
	private void removeWallpaper(String rowId, String num) {
		try {
			String sdpath = SDCards.getSDCardPath(mContext);
			String info = fileUtil.read(sdpath + "/Qeek/wallpaper/" + rowId + "/subgrouptable");
			if (info != null) {
				info = info.replace("\n", "");
				info = ChangeService.getNoneBomStr(info);
			}
			// The table is read again on every pass of the loop below because each pass rewrites
			// it.
			if (info != null && info.length() >= 1) {
				String[] wallp = info.trim().split(",");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < wallp.length; i++) {
					list.add(wallp[i]);
				}
				if (num.matches("^\\d+$")) {
					// Each pass removes at least the chosen name, which comes from list, so the
					// list shrinks and the loop ends. A non-numeric num skips trimming.
					while (list.size() > Integer.parseInt(num) && list.size()>0) {
						String name = "";
						String infos = fileUtil.readPrivate(mContext, "infos.txt");
						if(infos==null || infos.equals("")){
							return;
						}
						if (infos != null) {
							infos = infos.replace("\n", "");
							infos = ChangeService.getNoneBomStr(infos);
						}
						String[] wallpaperInfos = infos.split("&");
						String[] ids = {};
						for (int i = 0; i < wallpaperInfos.length; i++) {
							if(wallpaperInfos[i]==null || wallpaperInfos[i].equals("")){
								continue;
							}
							String[] tabInfo = wallpaperInfos[i].split("_");
							if(tabInfo==null){
								continue;
							}
							// If several entries share this category ID, the last one decides the
							// ID list.
							if (tabInfo.length >= 3
									&& rowId.equals(tabInfo[0])) {
								ids = tabInfo[2].split(",");
							}
						}
						// Picks the first table name that the server no longer lists; if all are
						// listed, name ends as the last element. For example, with table
						// "1,2,5,7", server IDs "5,7,9" and num "3", name is "1", its files are
						// deleted and the table becomes "2,5,7,".
						for (int j = 0; j < list.size(); j++) {
							name = list.get(j);
							boolean t = false;
							for (int i = 0; i < ids.length; i++) {
								if (name.equals(ids[i])) {
									t = true;
									break;
								}
							}
							if (t == false) {
								break;// 跳出
							}
						}

						String rowDir = sdpath + "/Qeek/wallpaper/" + rowId;
						if (isWithin(rowDir, rowDir + "/" + name + ".ddg")) {
							File file = FileUtil.isExists(sdpath
									+ "/Qeek/wallpaper/" + rowId + "/" + name
									+ ".ddg"); // 大图
							if (file != null) {
								FileUtil.delete(new File(sdpath + "/Qeek/wallpaper/"
										+ rowId + "/" + name + ".ddg"));
							}
							File file1 = FileUtil.isExists(sdpath
									+ "/Qeek/wallpaper/" + rowId + "/" + name
									+ "_s.ddg");// 小图
							if (file1 != null) {
								FileUtil.delete(new File(sdpath + "/Qeek/wallpaper/"
										+ rowId + "/" + name + "_s.ddg"));
							}
						}
						// Removes every copy of the name, so duplicates do not keep the list above
						// the limit.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).equals(name)) {
								list.remove(i);
								i--;
							}
						}
						// 保存ID到列表
						String saveInfo = "";
						for (int i = 0; i < list.size(); i++) {
							saveInfo += list.get(i) + ",";
						}
						fileUtil.write(saveInfo, sdpath + "/Qeek/wallpaper/"
								+ rowId + "/subgrouptable");
					}
				}
			}
		} catch (Exception e) {
			Logger.e("WallpaperDownTest_removeWallpaper:" + e.toString());
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The target must begin with the base plus a
	 * separator, so the base itself returns false, and any IOException also gives false.
	 */
	private static boolean isWithin(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 删除txt文档中没有的图片
	 * 
	 */
	private void removeWpNotInTxt(String rowId) {
		try {
			String sdpath = SDCards.getSDCardPath(mContext);
			String info = fileUtil.read(sdpath + "/Qeek/wallpaper/" + rowId
					+ "/subgrouptable");
			if (info != null) {
				info = info.replace("\n", "");
				info = ChangeService.getNoneBomStr(info);
			}
			if (info != null && info.length() >= 1) {
				String[] infos = info.split(",");
				File f = new File(sdpath + "/Qeek/wallpaper/" + rowId);
				File[] fileList = f.listFiles();
				List<File> wpList = new ArrayList<File>();
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isFile()) {
						// Any file whose name contains ".ddg" counts, large or small.
						if (fileList[i].getName().indexOf(".ddg") != -1) {
							wpList.add(fileList[i]);
						}
					}
				}
				for (int i = 0; i < wpList.size(); i++) {
					try {
						// The ID is the part of the name before the first "." and the first "_":
						// "12_s.ddg" gives "12". Files whose ID is not in the table are deleted.
						String[] imgNames = wpList
								.get(i)
								.getName()
								.substring(0,
										wpList.get(i).getName().indexOf("."))
								.split("_");
						boolean b = true;
						for (int j = 0; j < infos.length; j++) {
							if (infos[j].equals(imgNames[0])) {
								b = false;
								break;
							}
						}
						if (b) {
							wpList.get(i).delete();// 删除图片
						}
					} catch (Exception e) {
						Logger.e("removeWpNotInTxt_for:" + e.toString());
					}
				}
			}
		} catch (Exception e) {
			Logger.e("removeWpNotInTxt:" + e.toString());
		}
	}

	/**
	 * 删除主分类表里重复的图片名字
	 * @param tabId
	 */
	private void removeSameImgName(String tabId) {
		try {
			String sdpath = SDCards.getSDCardPath(mContext);
			String info = fileUtil.read(sdpath + "/Qeek/wallpaper/" + tabId	+ "/subgrouptable");
			if (info != null) {
				info = info.replace("\n", "");
				info = ChangeService.getNoneBomStr(info);
			}
			if (info != null && info.length() >= 1) {
				String[] infos = info.split(",");
				// Each later duplicate is blanked, keeping the first occurrence: "1,2,1,3" becomes
				// "1,2,3,".
				for(int i=0;i<infos.length;i++){
					for(int j=i;j<infos.length-1;j++){
						if(infos[i].equals(infos[j+1])){
							infos[j+1]="";
						}
					}
				}
				List<String> strList=new ArrayList<String>();
				for(int i=0;i<infos.length;i++){
					if(!infos[i].equals("")){
						strList.add(infos[i]);
					}
				}
				// Blank entries already in the file, such as one from ",,", also force a rewrite.
				// A trailing comma does not, because split drops trailing empty strings.
				if(strList.size()<infos.length){//分类表里如果有空字符，就重写分类表
					info="";
					for(int i=0;i<strList.size();i++){
						info+=strList.get(i)+",";
					}
					fileUtil.write(info, sdpath + "/Qeek/wallpaper/" + tabId	+ "/subgrouptable");
				}
			}
		} catch (Exception e) {
			Logger.e("removeSameImgName:" + e.toString());
		}
	}
	
	/**
	 * 网络请求反馈,反馈为tab页信息
	 * 
	 */
	@Override
	public void setReqMsg(String type, final String info, final String tag2) {
		try {
			String sdpath = SDCards.getSDCardPath(mContext);
			if (sdpath != null && sdpath.length() >= 0) {
				if ("req_group_info".equals(type)) {// 分组信息
					// A reply without "Qeek" is refused and ends the run.
					if (!info.contains("Qeek")) {
						saveLog("请求文本不符合要求");
						isRun = false;
						return;
					} else {
						wallpaperInfo = info;
						// Downloads go ahead only if the text has at least one "&" and saving
						// infos.txt returned 0; otherwise the run ends.
						if (wallpaperInfo.contains("&")
								&& fileUtil.writePublic(mContext, "infos.txt",
										wallpaperInfo) == 0) {
							saveLog("最新壁纸信息保存完成");
							String read=fileUtil.readPrivate(mContext, ChangeService.WPTEXT);
							if(read!=null){
								read=read.replace("\n", "");
								read=read.trim();
								read=ChangeService.getNoneBomStr(read);									
							}
							if (read != null && read.length() > 0) {
								// The current category is the part of the saved text before the
								// first "_&", for example "3" from "3_&...".
								String tabid = read.trim().split("_&")[0];
								if("0".equals(tabid)){// 分类0时改用分类1
									tabid="1";
								}
								analysisInfo(tabid);// 解析服务器反馈
							} else {
								analysisInfo(DR.DEFAULT_GROUP_ID);// 没有记录时使用默认分类
							}
							// 保存分组表
							String[] ts = wallpaperInfo.trim().split("&");
							StringBuilder sb = new StringBuilder();
							for (String t : ts) {
								String[] ss = t.split("_");
								if (ss.length == 3) {
									// tabid id
									sb.append(ss[0]).append("_")
											.append(ss[1]).append("&");
								}
							}
							fileUtil.writePublic(mContext, "grouptable", sb.toString());
						} else {
							isRun = false;
						}
					}
				} else if ("req_img".equals(type)) {
					// 保存分类表信息
					Logger.i("追加文件");
					// tag2 is one of the queued paths: "5/12_s.jpg" gives ss = ["5", "12_s"] and
					// image ID "12".
					String[] ss = tag2.substring(0, tag2.indexOf("."))
							.split("/");
					// 首次写入，包括1,2
					File file2 = FileUtil.isExists(sdpath + "/Qeek/wallpaper/"
							+ ss[0] + "/subgrouptable");// 分类表
					if (file2 == null) {
						fileUtil.write("1,2,", sdpath + "/Qeek/wallpaper/"
								+ ss[0] + "/subgrouptable");
					}
					String tabinfo = fileUtil.read(sdpath + "/Qeek/wallpaper/"
							+ ss[0] + "/subgrouptable"); // 读取分类表
					if (tabinfo != null) {
						tabinfo = tabinfo.replace("\n", "");
						tabinfo = ChangeService.getNoneBomStr(tabinfo);
					}
					String[] imgName = ss[1].split("_");
					String[] array = tabinfo.split(",");
					boolean temp = true;
					if (array != null) {
						for (int i = 0; i < array.length; i++) {
							if (array[i].equals(imgName[0])) {
								temp = false;
							}
						}
					}
					File file = FileUtil.isExists(sdpath + "/Qeek/wallpaper/"
							+ ss[0] + "/" + imgName[0] + ".ddg"); // 大图
					File file1 = FileUtil.isExists(sdpath
							+ "/Qeek/wallpaper/" + ss[0] + "/" + imgName[0]
							+ "_s.ddg");// 小图
					// An ID is added only once both its large and small .ddg files exist and it is
					// not yet in the table, so it goes in when the second file of the pair
					// arrives.
					if (file != null && file1 != null && temp==true) {
						// 分类表
						fileUtil.writeAppend(
								imgName[0] + ",",
								sdpath + "/Qeek/wallpaper/" + ss[0]
										+ "/subgrouptable");
						// Keeps the table no longer than the server's ID count for the category
						// being downloaded, deleting the files of dropped IDs.
						removeWallpaper(ss[0], num);
					}
					if (callback != null) {
						callback.imgUpdate(tag2);// 通知更新
					}
				}
			}
		} catch (Exception e) {
			Logger.e("WallpaperDownTest_setReqMsg:" + e.toString());
		}
	}

	public void stopDown(){
		try{
			if (wallppList != null  && wallppList.size() > 0) {//正在下载列表
				wallppList.clear();
			}
			network.stopDown();
		}catch(Exception e){
			Logger.e("stopDown:" + e.toString());
		}
	}
	/**
	 * 网络请求反馈，出错
	 * 
	 */
	@Override
	public void setReqMsgError(String error, String type, String info,
			String tag2) {
		try {
			saveLog("请求网络数据出错");
			// A failed group request ends the run. A failed image request lets the run go on but
			// keeps the completion time from being saved.
			if ("req_group_info".equals(type)) {
				isRun = false;
			}else if("req_img".equals(type)){
				isDowned=false;
			}

		} catch (Exception e) {
			Logger.e("WallpaperDownTest_setReqMsgError:" + e.toString());

		}
	}

	/**
	 * 网络请求反馈，分类列表下载完成信息
	 * 
	 */
	@Override
	public void setReqNextMsg(String type, final String info, final String tag2) {
		try {
			if ("req_img".equals(type)) {
				Logger.w("请求一个分类");
				if (wallppList.size() > 0) {
					// Drops the finished category and starts the next. With an empty queue, as
					// after stopDown, nothing follows here.
					wallppList.remove(0);
					// 准备图片下载
					downloadImg(SDCards.getSDCardPath(mContext));
				}
			}
		} catch (Exception e) {
			isRun = false;
			Logger.e("WallpaperDownTest_setReqNextMsg:" + e.toString());
		}
	}

	/**
	 * 壁纸更新接口
	 * 
	 */
	static public void setUpdateCallback(UpdateCallback uc) {
		// Static setter, so the listener applies to every WpDown instance.
		callback = uc;
	}

	interface UpdateCallback {
		/**
		 * 单个图片下载成功后接口
		 * 
		 * @param tag2
		 */
		void imgUpdate(String tag2);

		/**
		 * 全部壁纸完成下载
		 * 
		 */
		void allDown();
	}

	/**
	 * 保存log文件
	 * 
	 * @param info
	 */
	public void saveLog(String info) {
		// Logging happens only for one build channel value; the file line uses the card path taken
		// in the constructor.
		if (DR.CHANNEL.equals("C99")) {
			fileUtil.writeAppend(StrUtil.formatTime2(System.currentTimeMillis())
					+ " : " + info + "\n", sdpath + "/Qeek"
					+ "/wallpaper/" + "log.txt");
			Logger.i(StrUtil.formatTime2(System.currentTimeMillis()) + " : "
					+ info);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 is the watchdog sent by update. Returning false lets the Handler run its own
		// handleMessage as well.
		if(msg.what==0){
			isRun=false;
			Logger.w("重置下载状态");
		}
		return false;
	}
}
