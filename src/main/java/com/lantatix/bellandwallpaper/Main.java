/*
 * Runs every screen of the wallpaper app inside one activity and swaps the content view when a
 * handler message arrives. Each change2* method posts such a message, so every switch happens on
 * the main thread. onCreate moves older wallpaper folders once and measures the screen. It then
 * seeds the private current-wallpaper record, builds the shared group tables from assets and
 * external storage, and posts a launch log from a timer thread. Views read groupIds, groupMap,
 * groupIdMap and assetList through public fields. scanSDCard rebuilds those tables on media mount
 * or eject, imgUpdate patches them as downloads finish, and onDestroy nulls two of them.
 */
package com.lantatix.bellandwallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.lantatix.bellandwallpaper.setting.VAbout;
import com.lantatix.bellandwallpaper.setting.VFeedback;
import com.lantatix.bellandwallpaper.setting.VFunction;

import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.PkgMng;
import hz.dodo.PostLog;
import hz.dodo.SDCard;
import hz.dodo.SPUtil;
import hz.dodo.StrUtil;
import hz.dodo.TstUtil;
import hz.dodo.UpVersion;
import hz.dodo.data.DSwitch;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own Handler.Callback, so every message sent through handler reaches handleMessage.
 * It is also the static WpDown update callback that receives imgUpdate and allDown.
 */
public class Main extends Activity implements Handler.Callback, WpDown.UpdateCallback {
	/**
	 * Message codes handled by the one switch in handleMessage; the view codes are also stored in
	 * view_index. All codes here, including 0x64 and 0x65, must stay distinct or two cases would
	 * collide.
	 */
	final int MAIN_VIEW = 0;
	final int SORT_VIEW = 1;
	public final int UPDATE_TOAST = 2;
	private final int WP_VIEW = 3;
	private final int SETTING_VIEW = 5;
	private final int ABOUT_VIEW = 6;
	private final int FEEDBACK_VIEW = 7;
	private final int FUNCTION_VIEW = 8;
	private final int CUSTOMSCAN_VIEW = 9;
	private final int CUSTOMIMPORT_VIEW = 10;
	public Handler handler;
	private SortView sortView;
	private WpView wpView;
	private MainView mainView;
	private SettingView settingView;
	private VAbout vAbout;
	private VCustomScan customScanView;
	private VCustomImport customImportView;
	/**
	 * Code of the screen last put on display. The screen-off broadcast finishes the activity only
	 * while this equals WP_VIEW, and the back key goes to settings only while it equals
	 * FEEDBACK_VIEW.
	 */
	private int view_index;
	public static final int MSG_FEEDBACK_TIMEROUT = 0x64;
	public static final int MSG_SHOWTST = 0x65;
	public int fw;
	/**
	 * Usable height: onCreate subtracts the status bar height from the display height, so fh is
	 * the full display height whenever getSBar returns 0.
	 */
	public int fh;
	public int statush;
	public int marginRL;
	/**
	 * Sizes scaled from a 1080-pixel-wide design; with fw = 720, marginRL = 720*50/1080 = 33 and
	 * rd15 = 720*15/1080 = 10 after integer division.
	 */
	public int rd15;
	public SharedPreferences sp;
	/**
	 * Group id to display name.
	 */
	public Hashtable<String, String> groupMap;
	/**
	 * Display order of group ids, which the views and the fallback in scanSDCard rely on; index 0
	 * is the group chosen when the current wallpaper's group disappears.
	 */
	public List<String> groupIds;
	/**
	 * Group id to its thumbnail entries of the form "group/key_s.jpg" for bundled images or
	 * "group/key_s.ddg" for stored ones.
	 */
	public HashMap<String, List<String>> groupIdMap;
	/**
	 * Every thumbnail entry that came from bundled assets; scanSDCard and imgUpdate use it to tell
	 * bundled entries from downloaded ones.
	 */
	public List<String> assetList;
	private boolean act_exist;
	public FileUtil fileUtil;
	public PostLog postLog;

	VFeedback vFeedback;
	VFunction vFunction;
	public UpVersion upVersion;
	TstUtil tu;
	DSwitch ds;
	public ProgressDialog progressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		return progressDialog;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("Main onCreate()");
		try {
			Logger.init(this, false);

			IntentFilter f1 = new IntentFilter();
			f1.addAction(ACTION_ONCREATED);
			f1.addAction(Intent.ACTION_MEDIA_EJECT);
			f1.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Once a data scheme is added, the filter only matches intents that carry a file URI.
			// This covers the media events and also any ACTION_ONCREATED broadcast this receiver
			// is meant to catch.
			f1.addDataScheme("file");
			registerReceiver(inbox_rec, f1);

			IntentFilter screenfilter = new IntentFilter();
			screenfilter.addAction(getPackageName() + AUTO_UPDATE_SUCCESS);
			screenfilter.addAction("dodo.ACTION_SCREEN_OFF");
			registerReceiver(receiver, screenfilter);
			// Announces the activity's start by broadcasting the package name as an action.
			sendBroadcast(new Intent("com.lantatix.bellandwallpaper"));
			ds = new DSwitch(this);

			// One-time folder migration guarded by the DSwitch key "firstmove". The key is written
			// even when neither old folder exists, so these checks run only on the first launch.
			if (ds.get("firstmove") == null) {
				if (FileUtil.isExists(SDCard.getSDCardRootPath(this)
						+ "/.dodo/wallpaper/") != null) {
					// 首先创建一个文件对象
					File file = new File(SDCard.getSDCardRootPath(this)
							+ "/.dodo/wallpaper/");
					// 将文件Rename方法，并传入一个新的文件对象
					File newFile = new File(SDCard.getSDCardRootPath(this)
							+ "/Qeek/wallpaper/");
					// The target directory is created before the rename is attempted; if renameTo
					// returns false, the contents are moved with FileUtil.moveDirectory instead.
					if (!newFile.exists()) {
						newFile.mkdirs();
					}
					// 将文件移动
					boolean isSuccess = file.renameTo(newFile);
					if (!isSuccess) {
						FileUtil f = new FileUtil();
						f.moveDirectory(file.getPath(), newFile.getPath());
					}
				}

				// Same migration for the older collection folder, which goes to Collection under
				// the new wallpaper root.
				if (FileUtil.isExists(SDCard.getSDCardRootPath(this)
						+ "/dodo/DodoWallpaper/Collection") != null) {
					// 首先创建一个文件对象
					File file = new File(SDCard.getSDCardRootPath(this)
							+ "/dodo/DodoWallpaper/Collection");
					// 将文件Rename方法，并传入一个新的文件对象
					File newFile = new File(SDCard.getSDCardRootPath(this)
							+ "/Qeek/wallpaper/Collection/");
					if (!newFile.exists()) {
						newFile.mkdirs();
					}
					// 将文件移动
					boolean isSuccess = file.renameTo(newFile);
					if (!isSuccess) {
						FileUtil f = new FileUtil();
						f.moveDirectory(file.getPath(), newFile.getPath());
					}
				}

				ds.put("firstmove", "firstmove");
			}

			DisplayMetrics displayMetrics = this.getResources()
					.getDisplayMetrics();
			fw = displayMetrics.widthPixels;
			fh = displayMetrics.heightPixels;
			// Status bar height found through reflection; it is 0 when the lookup fails.
			statush = getSBar();
			fh = fh - statush;

			marginRL = fw * 50 / 1080;
			rd15 = fw * 15 / 1080;

			// 升级
			upVersion = new UpVersion(this, fw, fh);

			// 初始化画笔
			PaintUtil.getInstance(getWindowManager());
			// The handler must exist before scanSDCard and change2MainView below, because those
			// post messages through it.
			handler = new Handler(this);
			fileUtil = new FileUtil();
			sp = getSharedPreferences(
					"comdodowallpaper", Context.MODE_PRIVATE);
			groupMap = new Hashtable<String, String>();
			groupIds = new ArrayList<String>();
			groupIdMap = new HashMap<String, List<String>>();
			assetList = new ArrayList<String>();
			// Static registration that WpDown uses to report downloads; onDestroy clears it only
			// while it still points at this activity.
			WpDown.setUpdateCallback(this);
			// Reports the result of a post. Only the "feedback" token is acted on: the timeout is
			// cancelled either way, then status 0 shows success and returns to settings, and any
			// other status shows failure.
			postLog = new PostLog(new PostLog.Callback() {
				@Override
				public void rscMsg(int status, String token) {
					try {
						if ("feedback".equals(token)) {
							cancelFeedbackTimerout();
							if (status == 0) {
								vFeedback.sendSuccess();
								change2SettingView();
							} else {
								vFeedback.sendFail();
							}
						}
					} catch (Exception e) {
						Logger.e("at postlog " + e.toString());
					}
				}
			}, this);

			// Seeds the current-wallpaper record when it is missing, in the form
			// "group_&key_&path". For group G and key K it reads "G_&K_&wallpaper/G/K.jpg",
			// pointing at the bundled asset.
			if (fileUtil.readPrivate(this, ChangeService.WPTEXT) == null) {
				String txt = Util.concatStr(DR.DEFAULT_GROUP_ID, "_&", DR.DEFAULT_GROUP_SUB_ID, "_&",
						"wallpaper/", DR.DEFAULT_GROUP_ID, "/", DR.DEFAULT_GROUP_SUB_ID, ".jpg");
				fileUtil.writePrivate(this, ChangeService.WPTEXT, txt);
			}

			// Channel comes from manifest meta-data "CHANNEL" and falls back to "C00". The launch
			// log and the first-run switch below depend on it.
			DR.CHANNEL = PkgMng.getApplicationMetaData(this,
					getPackageName(), "CHANNEL");
			if (DR.CHANNEL == null) {
				DR.CHANNEL = "C00";
			}

			// Tables are filled before the first view is chosen, because the views read them in
			// setData.
			scanSDCard();
			// Opens the wallpaper view at index 0 when ChangeService.isInAt reports true or the
			// intent carries a "wpsmall" extra; otherwise opens the main view without animation.
			if (!ChangeService.isInAt(this)
					&& getIntent().getStringExtra("wpsmall") == null) {
				change2MainView(false);
			} else {
				change2WpView(0);
			}

			// Runs once, 50 ms later, on the timer's own thread.
			final Timer launchTimer = new Timer();
			launchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						String lastTime = SPUtil.getString(Main.this,
								"com.lantatix.wallpaper", "wp_last_time", null);
						String currentTime = StrUtil
								.formatTime1(System.currentTimeMillis());
						String group;
						String txt;
						if (lastTime == null) {
							group = "";
							txt = fileUtil.readPrivate(Main.this, ChangeService.WPTEXT);
							if (txt != null) {
								txt = ChangeService.getNoneBomStr(txt
										.replace("\n", "").trim());
							}
							if (txt == null || txt.length() <= 0) {
								group = "";
							} else {
								// Group is the first field of the record. For
								// "4_&12_&wallpaper/4/12.jpg" the log reads
								// "action=launcher&group=4&upwlp=1&channel=C00" when updates are
								// on and the channel defaulted.
								group = txt.trim().split("_&")[0];
							}
							StringBuilder log = new StringBuilder();
							log.append("action=launcher");
							log.append("&group=").append(group);
							log.append("&upwlp=")
									.append((ChangeService.isUpdate(Main.this)) ? 1
											: 0);
							log.append("&channel=").append(
									DR.CHANNEL);
							postLog.post(1, log.toString(), "");
							SPUtil.saveString(Main.this, "com.lantatix.wallpaper",
									"wp_last_time", currentTime);
							Logger.d("-------------上传启动------------");
						} else {
							if (!lastTime.trim().equals(currentTime)) {
								group = "";
								txt = fileUtil
										.readPrivate(Main.this, ChangeService.WPTEXT);
								if (txt != null) {
									txt = ChangeService.getNoneBomStr(txt
											.replace("\n", "").trim());
								}
								if (txt == null || txt.length() <= 0) {
									group = "";
								} else {
									group = txt.trim().split("_&")[0];
								}
								StringBuilder log = new StringBuilder();
								log.append("action=launcher");
								log.append("&group=").append(group);
								log.append("&upwlp=")
										.append((ChangeService
												.isUpdate(Main.this)) ? 1 : 0);
								log.append("&channel=").append(
										DR.CHANNEL);
								postLog.post(1, log.toString(), "");
								SPUtil.saveString(Main.this, "com.lantatix.wallpaper",
										"wp_last_time", currentTime);
								Logger.d("-------------上传启动------------");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The task runs once, so its thread ends with it.
					launchTimer.cancel();
				}
			}, 50);

			// First-run default for automatic wallpaper change, guarded by the DSwitch key
			// "first": channels "C0101" and "C0101_T0" start with it closed, every other channel
			// with it open.
			if (ds.get("first") == null) {
				if (DR.CHANNEL.equals("C0101_T0")
						|| "C0101".equals(DR.CHANNEL)) {
					ChangeService.closeWpChange(Main.this);
				} else {
					ChangeService.openWpChange(Main.this);
				}
				ds.put("first", "first");
			}
			// Asks the network layer for group information; results arrive later through the
			// WpDown callbacks.
			WpDown down = new WpDown(this);
			down.network.getGroupInfo();
		} catch (Exception e) {
			Logger.e("main_oncreate" + e.toString());
		}

	}

	/**
	 * Handles the package-prefixed auto-update action by storing the update time in preferences.
	 * It finishes the activity on the screen-off broadcast only while the wallpaper view is
	 * showing.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((getPackageName() + AUTO_UPDATE_SUCCESS).equals(action)) {
				sp.edit()
						.putLong("last_update_time", System.currentTimeMillis())
						.commit();
			}
			if ("dodo.ACTION_SCREEN_OFF".equals(action)) {
				if (view_index == WP_VIEW) {
					finish();
				}
			}
		}
	};
	
	static final String ACTION_ONCREATED="com.lantatix.wallpaper.ChangeService.onCreated";
	static final String AUTO_UPDATE_SUCCESS = "auto_update_success";

	/**
	 * Answers the service's onCreated broadcast with "activity_start"; this pairs with the
	 * "activity_end" sent in onDestroy. Media mount or eject triggers a full rescan.
	 */
	BroadcastReceiver inbox_rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_ONCREATED.equals(action)) {
				Logger.i("客户端已启动，给服务通知");
				sendBroadcast(new Intent("activity_start"));
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_EJECT.equals(action)) {
				scanSDCard();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// act_exist is true between onStart and onStop, and gates view refreshes after a rescan
		// or download.
		act_exist = true;
		// Restarts the main view's animation only when it holds focus; onStop stops it.
		if (mainView != null && isFocus(mainView)) {
			mainView.switchAnimate(true);
		}
		// A non-null WallpaperInfo means a live wallpaper is set. In that case automatic change is
		// turned off if it was on. When closing succeeds, the current group id is saved to
		// "wallpaper_group".
		if (WallpaperManager.getInstance(this).getWallpaperInfo() != null) {
			if (ChangeService.isWpChange(Main.this)) {
				if (ChangeService.closeWpChange(Main.this)) {
					String s1 = fileUtil.readPrivate(Main.this, ChangeService.WPTEXT);
					if (s1 != null && s1.trim().length() > 0) {
						s1 = ChangeService.getNoneBomStr(s1);
						fileUtil.writePrivate(Main.this, "wallpaper_group",
								s1.trim().split("_&")[0]);
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		act_exist = false;
		if (mainView != null) {
			mainView.switchAnimate(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Back on the feedback screen returns to settings and consumes the key; every other key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && view_index == FEEDBACK_VIEW) {
			change2SettingView();
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;

	}

	@Override
	protected void onDestroy() {
		try {
			// Tells listeners the activity is ending, matching the "activity_start" reply.
			sendBroadcast(new Intent("activity_end"));
			Logger.i("onReceive", "send activity_end");
			// The static callback lets go of this activity, unless a newer one has taken it.
			if (WpDown.callback == this) {
				WpDown.setUpdateCallback(null);
			}
			ImgMng.getInstance(this).destroy();
			ThumbImg.getInstance(this).destroy();
			unregisterReceiver(inbox_rec);
			unregisterReceiver(receiver);
			if (vAbout != null) {
				vAbout.destory();
			}
			if (sortView != null) {
				sortView.destory();
			}
			if (wpView != null) {
				wpView.destory();
			}
			if (mainView != null) {
				mainView.destory();
			}
			// The two tables are nulled after clearing, so any later scan or update on this
			// instance throws and is caught by its own try.
			groupIds.clear();
			groupIds = null;
			groupIdMap.clear();
			groupIdMap = null;
			// Removes the private CHANGEWP file.
			FileUtil.deletePrivate(this, ChangeService.CHANGEWP);
			System.gc();
		} catch (Exception e) {
			Logger.e("ondestory activity : " + e.toString());
		}
		Logger.i("call destroy()");
		super.onDestroy();
	}

	/**
	 * Reads the internal status_bar_height resource id through reflection, then converts it with
	 * getDimensionPixelSize. Any failure along the way is printed and the method returns 0.
	 */
	private int getSBar() {
		int statusHeight = 0;
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;

		try {
			c = Class.forName("com.android.internal.R$dimen");

			obj = c.newInstance();

			field = c.getField("status_bar_height");

			x = Integer.parseInt(field.get(obj).toString());

			statusHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * Rebuilds the group tables from scratch in this order: collection, then groups from
	 * grouptable or the bundled defaults, then the custom group. It then repairs the
	 * current-wallpaper record and refreshes the focused view. Any exception stops the scan
	 * midway, and only a log line is written.
	 */
	public void scanSDCard() {
		try {
			groupIds.clear();
			groupMap.clear();
			groupIdMap.clear();

			// 取出资产的壁纸
			assetList.clear();
			final AssetManager assetManager = getAssets();

			String SDCardPath = SDCards.getSDCardPath(this);
			String json = fileUtil.read(SDCardPath + "/Qeek/wallpaper/"
					+ "Collection" + "/" + "sub.txt");
			json = ChangeService.getNoneBomStr(json);
			if (json != null && json.trim().length() > 0) {
				// sub.txt lists collected items as comma-separated "group_key" entries. An entry
				// counts only when both its image and thumbnail exist.
				String[] s1 = json.trim().split(",");
				List<String> lst = new ArrayList<String>();
				for (String s : s1) {
					String[] ss = s.split("_");
					String phone_path = Util.concatStr(SDCardPath,
							"/Qeek/wallpaper/", "Collection", "/", ss[0], "_",
							ss[1], ".jpg");
					String thumb_path = Util.concatStr(SDCardPath,
							"/Qeek/wallpaper/", "Collection", "/", s,
							"_s.ddg");
					if (FileUtil.isExists(thumb_path) != null
							&& FileUtil.isExists(phone_path) != null) {
						// Inserting at the front reverses file order: for sub.txt "4_12,7_3" the
						// list becomes ["0/7_3_s.ddg", "0/4_12_s.ddg"].
						lst.add(0, Util.concatStr("0/", s, "_s.ddg"));
					}
				}
				// The collection group "0" appears only when at least one collected item exists.
				if (lst.size() > 0) {
					groupIds.add("0");
					groupMap.put("0", "收藏");
					groupIdMap.put("0", lst);
				}
			}

			String json1 = fileUtil.readPrivate(Main.this, "infos.txt");
			if (json1 == null) {
				json1 = "";
			}
			json = fileUtil.readPrivate(this, "grouptable");
			// Falls back to the eight bundled groups when grouptable is empty or infos.txt does
			// not contain "Qeek". A null infos.txt is treated as an empty string, so that case
			// also falls back.
			if (json == null || json.trim().length() <= 0
					|| !json1.contains("Qeek")) {
				groupIds.add("11");
				groupMap.put("11", "大Q壁纸");
				addToMap(assetManager, new ArrayList<String>(), "11");

				groupIds.add("4");
				groupMap.put("4", "视觉");
				addToMap(assetManager, new ArrayList<String>(), "4");

				groupIds.add("1");
				groupMap.put("1", "简约");
				addToMap(assetManager, new ArrayList<String>(), "1");

				groupIds.add("2");
				groupMap.put("2", "风景");
				addToMap(assetManager, new ArrayList<String>(), "2");

				groupIds.add("3");
				groupMap.put("3", "美女");
				addToMap(assetManager, new ArrayList<String>(), "3");

				groupIds.add("5");
				groupMap.put("5", "机械");
				addToMap(assetManager, new ArrayList<String>(), "5");

				groupIds.add("7");
				groupMap.put("7", "动物");
				addToMap(assetManager, new ArrayList<String>(), "7");

				groupIds.add("8");
				groupMap.put("8", "浪漫");
				addToMap(assetManager, new ArrayList<String>(), "8");

			} else {
				json = ChangeService.getNoneBomStr(json).trim();
				// grouptable holds "id_name" entries joined by "&". Each group's stored
				// subgrouptable lists its item keys, separated by commas.
				String[] j1 = json.split("&");
				for (String s : j1) {
					String[] s0 = s.split("_");
					if (s0 == null) {
						continue;
					}
					String json2 = fileUtil.read(Util.concatStr(SDCardPath,
							"/Qeek/wallpaper/", s0[0], "/subgrouptable"));
					json2 = ChangeService.getNoneBomStr(json2);
					if (json2 == null || json2.length() <= 0) {
						// With no stored list, a group whose id is one or two digits takes its
						// bundled images; any other id is skipped entirely.
						if (s0[0].matches("\\d{1,2}$")) {
							if (!groupIds.contains(s0[0])) {
								groupIds.add(s0[0]);
							}
							groupMap.put(s0[0], s0[1]);
							addToMap(assetManager, new ArrayList<String>(),
									s0[0]);
							continue;
						}
					} else {
						if (!groupIds.contains(s0[0])) {
							groupIds.add(s0[0]);
						}
						List<String> lst = groupIdMap.get(s0[0]);
						if (lst == null) {
							lst = new ArrayList<String>();
						}

						String[] s1 = json2.trim().split(",");

						if (s0[0].matches("\\d{1,2}$")) {
							groupMap.put(s0[0], s0[1]);
							for (int i = 0; i < s1.length; i++) {
								// Keys "1" and "2" are recorded as bundled "_s.jpg" entries
								// without any file check. Other keys need both their .ddg image
								// and thumbnail on storage.
								if (s1[i].equals("1") || s1[i].equals("2")) {
									String android_path = Util.concatStr(
											getFilesDir().getPath(), "/",
											s0[0], "/", s1[i], ".jpg");
									String android_thumb_path = Util.concatStr(
											getFilesDir().getPath(), "/",
											s0[0], "/", s1[i], "_s.jpg");
									lst.add(0, Util.concatStr(s0[0], "/",
											s1[i], "_s.jpg"));
								} else {
									String phone_path = Util.concatStr(
											SDCardPath, "/Qeek/wallpaper/",
											s0[0], "/", s1[i], ".ddg");
									String thumb_path = Util.concatStr(
											SDCardPath, "/Qeek/wallpaper/",
											s0[0], "/", s1[i], "_s.ddg");
									if (FileUtil.isExists(thumb_path) != null
											&& FileUtil.isExists(phone_path) != null) {
										lst.add(0, Util.concatStr(s0[0], "/",
												s1[i], "_s.ddg"));
									}
								}
							}
						}

						// A numeric group left with no entries falls back to its bundled images. A
						// non-numeric group with no entries is removed from groupIds, and a
						// non-numeric group never gets a name or stored entries here.
						if (lst.size() <= 0) {
							if (s0[0].matches("\\d{1,2}$")) {
								addToMap(assetManager, lst, s0[0]);
							} else {
								groupIds.remove(s0[0]);
							}
						} else {
							groupIdMap.put(s0[0], lst);
						}
					}
				}
			}
			refurbishCustom();
			// If the current wallpaper's group no longer exists, the record is rewritten to the
			// last entry of the first group. Entry "4/12_s.jpg" gives key "12" and path
			// "wallpaper/4/12.jpg" when it is bundled. Collection entry "0/4_12_s.ddg" gives key
			// "4_12" under the Collection folder.
			String txt = fileUtil.readPrivate(Main.this, ChangeService.WPTEXT);
			txt = ChangeService.getNoneBomStr(txt.trim());
			if (txt != null && txt.length() > 0
					&& groupIds.size() > 0) {
				if (!groupIds.contains(txt.split("_&")[0])) {
					String groupid = groupIds.get(0);
					List<String> ids = groupIdMap.get(groupid);
					String keyid = ids.get(ids.size() - 1);
					String kid = keyid.substring(keyid.indexOf("/") + 1,
							keyid.indexOf("_s."));
					if (assetList.contains(keyid)) {
						fileUtil.writePrivate(Main.this, ChangeService.WPTEXT,
								Util.concatStr(groupid, "_&", kid, "_&",
										"wallpaper/", groupid,
										"/", kid, ".jpg"));
					} else {
						if ("0".equals(groupid)) {
							fileUtil.writePrivate(
									Main.this,
									ChangeService.WPTEXT,
									Util.concatStr(groupid, "_&", kid, "_&",
											SDCardPath + "/Qeek/wallpaper/"
													+ "Collection" + "/", kid,
											".ddg"));
						} else {
							fileUtil.writePrivate(Main.this, ChangeService.WPTEXT,
									Util.concatStr(groupid, "_&", kid, "_&",
											SDCardPath + "/Qeek/wallpaper/",
											groupid, "/", kid, ".ddg"));
						}
					}
				}
			}
			// Views are refreshed only while the activity is between onStart and onStop, and only
			// the one holding focus.
			if (act_exist) {
				if (wpView != null && isFocus(wpView)) {
					wpView.setData(wpView.s_i);
				} else if (mainView != null && isFocus(mainView)) {
					mainView.setData();
				} else if (sortView != null && isFocus(sortView)) {
					sortView.setData(sortView.groupId, sortView.isCollected);
				}
			}
		} catch (Exception e) {
			Logger.e("scanSDCard : " + e.toString());
		}
	}

	/**
	 * Rebuilds custom group "99" from its stored subgrouptable, keeping keys whose image and
	 * thumbnail both exist, newest first. The id and name are always present. The existing list
	 * object is refilled rather than replaced, so holders of that list see the change. With no
	 * entries the list is removed but the id stays.
	 */
	public void refurbishCustom() {
		try {
			String SDCardPath = SDCards.getSDCardPath(this);
			String json = fileUtil.read(SDCardPath + "/Qeek/wallpaper/" + "99"
					+ "/" + "subgrouptable");
			json = ChangeService.getNoneBomStr(json);
			List<String> custom = new ArrayList<String>();
			if (json != null && json.trim().length() > 0) {
				String[] js = json.trim().split(",");
				for (String s0 : js) {
					String phone_path = SDCardPath + "/Qeek/wallpaper/" + "99"
							+ "/" + s0 + ".ddg";
					String thumb_path = SDCardPath + "/Qeek/wallpaper/" + "99"
							+ "/" + s0 + "_s.ddg";
					if (FileUtil.isExists(thumb_path) != null
							&& FileUtil.isExists(phone_path) != null)
						custom.add(0, Util.concatStr("99/", s0, "_s.ddg"));
				}
			}
			if (!groupIds.contains("99")) {
				groupIds.add("99");
			}
			groupMap.put("99", "自定义");
			if (custom.size() > 0) {
				List<String> cu = groupIdMap.get("99");
				if (cu == null) {
					groupIdMap.put("99", custom);
				} else {
					cu.clear();
					cu.addAll(custom);
				}
			} else {
				groupIdMap.remove("99");
			}
		} catch (Exception ex) {
			Logger.e("main refurbishCustom");
		}
	}

	/**
	 * Loads a group's bundled key list from assets and walks it backwards, so "1,2,3" for group 4
	 * yields ["4/3_s.jpg", "4/2_s.jpg", "4/1_s.jpg"]. Each entry is also added to assetList. If
	 * the asset cannot be opened, the exception is logged and the group gets no entry in
	 * groupIdMap.
	 */
	private void addToMap(AssetManager assetManager, List<String> lst,
			String key) {
		if (lst != null) {
			try {
				String c = ChangeService.read(assetManager.open(Util
						.concatStr("wallpaper/", key, "/subgrouptable")));
				if (c != null) {
					String[] ack = c.trim().split(",");
					for (int i = ack.length - 1; i >= 0; i--) {
						lst.add(Util.concatStr(key, "/", ack[i], "_s.jpg"));
						assetList.add(Util.concatStr(key, "/", ack[i], "_s.jpg"));
					}
					groupIdMap.put(key, lst);
				}
			} catch (Exception ex) {
				Logger.e("addToMap : " + ex.toString());
			}
		}
	}

	/**
	 * A view counts as showing when it is the window's current focus; the change2* methods skip
	 * posting when their target already has it.
	 */
	private boolean isFocus(View view) {
		return view != null && view.equals(this.getCurrentFocus());
	}

	/**
	 * Passing true slides the main view up from the bottom while fading it in.
	 */
	public void change2MainView(boolean viewgroup) {
		if (!isFocus(mainView)) {
			Message msg = Message.obtain();
			msg.obj = viewgroup;
			msg.what = MAIN_VIEW;
			handler.sendMessage(msg);
		}
	}

	public void change2AboutView() {
		if (!isFocus(vAbout)) {
			handler.sendEmptyMessage(ABOUT_VIEW);
		}
	}

	public void change2VFeedBack() {
		if (!isFocus(vFeedback)) {
			handler.sendEmptyMessage(FEEDBACK_VIEW);
		}
	}

	public void change2VFunction() {
		if (!isFocus(vFunction)) {
			handler.sendEmptyMessage(FUNCTION_VIEW);
		}
	}

	public void change2WpView(int s_i) {
		if (!isFocus(wpView)) {
			Message msg = Message.obtain();
			msg.obj = s_i;
			msg.what = WP_VIEW;
			handler.sendMessage(msg);
		}
	}

	public void change2SettingView() {
		if (!isFocus(settingView)) {
			handler.sendEmptyMessage(SETTING_VIEW);
		}
	}

	public void change2CustomScanView(int which) {
		if (!isFocus(customScanView)) {
			Message msg = Message.obtain();
			msg.what = CUSTOMSCAN_VIEW;
			msg.obj = which;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The list is cast to ArrayList for the Bundle, so callers must pass an ArrayList.
	 */
	public void change2CustomImportView(List<String> paths, String f, int which) {
		if (!isFocus(customImportView)) {
			Message msg = Message.obtain();
			Bundle bunble = new Bundle();
			bunble.putStringArrayList("list", (ArrayList<String>) paths);
			bunble.putString("name", f);
			bunble.putInt("view", which);
			msg.setData(bunble);
			msg.what = CUSTOMIMPORT_VIEW;
			handler.sendMessage(msg);
		}
	}

	public void change2SortView(String groupId, boolean isCollected) {
		if (!isFocus(sortView)) {
			Message msg = Message.obtain();
			Bundle bunble = new Bundle();
			bunble.putString("groupId", groupId);
			bunble.putBoolean("collected", isCollected);
			msg.setData(bunble);
			msg.what = SORT_VIEW;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SORT_VIEW:
			if (sortView == null) {
				sortView = new SortView(this, fw, fh);
			}
			sortView.setData(msg.getData().getString("groupId"),
					msg.getData().getBoolean("collected"));
			view_index = SORT_VIEW;
			setContentView(sortView);
			break;
		case MAIN_VIEW:
			if (mainView == null) {
				mainView = new MainView(this, fw, fh);
			}

			boolean viewgroup = (Boolean) msg.obj;
			if (viewgroup) {
				AnimationSet animset = new AnimationSet(true);
				// Moves from fh pixels below to the final position while alpha goes from 0.1 to 1,
				// both over 600 ms.
				Animation translateAnimation = new TranslateAnimation(0F, 0F, fh,
						0.0F);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				// 渐变动画
				Animation alpha = new AlphaAnimation(0.1F, 1F);
				animset.addAnimation(translateAnimation);
				animset.addAnimation(alpha);
				animset.setDuration(600);
				mainView.startAnimation(animset);
			}
			mainView.setData();
			view_index = MAIN_VIEW;
			setContentView(mainView);
			break;
		case WP_VIEW:
			int s_i = (Integer) msg.obj;
			if (wpView == null) {
				wpView = new WpView(this, fw, fh);
			}
			wpView.setData(s_i);
			view_index = WP_VIEW;
			setContentView(wpView);
			break;
		case SETTING_VIEW:
			if (settingView == null) {
				settingView = new SettingView(this, fw, fh);
			}
			settingView.setData();
			settingView.setData2();
			view_index = SETTING_VIEW;
			setContentView(settingView);
			break;
		case ABOUT_VIEW:
			if (vAbout == null) {
				vAbout = new VAbout(this, fw, fh,
						"Qeek壁纸", "产品负责人：张三 李四", R.drawable.fanhuidianji,
						R.drawable.fanhui, R.drawable.refresh, new VAbout.Callback() {
							@Override
							public void onClickItem() {
								change2VFunction();
							}

							@Override
							public void onClickBack() {
								change2SettingView();
							}
						});
			}
			vAbout.setFocus();
			view_index = ABOUT_VIEW;
			setContentView(vAbout);
			break;
		case FEEDBACK_VIEW:
			vFeedback = new VFeedback(Main.this, fw, fh,
					R.drawable.fanhui, R.drawable.fanhuidianji,
					R.drawable.send_n, R.drawable.send_s, new VFeedback.Callback() {
						@Override
						public void onClickBack() {
							change2SettingView();
						}

						@Override
						public void sendTimeOut() {
						}
					});
			System.out.println("FEEDBACK_VIEW = " + vFeedback);
			view_index = FEEDBACK_VIEW;
			setContentView(vFeedback);
			break;
		case FUNCTION_VIEW:
			if (vFunction == null) {
				vFunction = new VFunction(Main.this, fw,
						fh);
			}
			vFunction.updateFocus(true);
			view_index = FUNCTION_VIEW;
			setContentView(vFunction);
			break;
		case CUSTOMSCAN_VIEW:
			if (customScanView == null) {
				customScanView = new VCustomScan(this, fw,
						fh);
			}
			view_index = CUSTOMSCAN_VIEW;
			// view_index is set and the scan started before the view is attached.
			customScanView.scand((Integer) msg.obj);
			setContentView(customScanView);
			break;
		case CUSTOMIMPORT_VIEW:
			if (customImportView == null) {
				customImportView = new VCustomImport(this, fw,
						fh);
			}
			view_index = CUSTOMIMPORT_VIEW;
			customImportView.update(
					msg.getData().getStringArrayList("list"),
					msg.getData().getString("name"),
					msg.getData().getInt("view"));
			setContentView(customImportView);
			break;
		case MSG_FEEDBACK_TIMEROUT:
			Logger.i("hand msg MSG_FEEDBACK_TIMEROUT");
			showTip("壁纸：网络连接超时,请稍后再试");
			break;
		case MSG_SHOWTST:
			if (msg.obj != null) {
				showTip((String) msg.obj);
			}
			break;
		case UPDATE_TOAST:
			Toast.makeText(this, "壁纸：" + msg.obj, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		return false;
	}

	/**
	 * Restarts the 10-second feedback timeout. Removing the pending message first keeps at most
	 * one timeout queued; cancelFeedbackTimerout removes it when PostLog answers.
	 */
	public void sendFeedbackTimerout() {
		Logger.i("sendFeedbackTimerout()");
		cancelFeedbackTimerout();
		handler.sendEmptyMessageDelayed(MSG_FEEDBACK_TIMEROUT, 10 * 1000);
		Logger.i("send handler: " + handler.toString());
	}

	public void cancelFeedbackTimerout() {
		Logger.i("cancelFeedbackTimerout()");
		handler.removeMessages(MSG_FEEDBACK_TIMEROUT);
		Logger.i("cancel handler: " + handler.toString());
	}

	public void sendShowTst(String txt) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_SHOWTST;
		// Appending "" turns a null argument into the text "null", so handleMessage always
		// receives an object to show.
		msg.obj = txt + "";
		handler.sendMessage(msg);
	}

	/**
	 * A null stream only shows a failure tip. On success it optionally shows a toast through the
	 * handler, saves the group, key and path as the current wallpaper, and optionally finishes.
	 * When the set call returns false, nothing further happens.
	 */
	public void setWp(InputStream stream, String gid, String kid, String path,
			boolean toast, boolean finish) {
		if (stream == null) {
			showTip("设置失败！");
		} else {
			try {
				if (ChangeService.setWallpaperInputStream(Main.this, stream)) {
					if (toast) {
						Message msg = new Message();
						msg.what = UPDATE_TOAST;
						msg.obj = "设置成功！";
						handler.sendMessage(msg);
					}
					ChangeService.saveWp(Main.this, gid, kid, path);
					if (finish) {
						finish();
					}
				}
			} catch (Exception e) {
				Logger.e("setWallpaperInputStream" + e.toString());
			}
		}
	}

	/**
	 * Splits trimmed text into lines no wider than maxWidth, using Paint.breakText to count how
	 * many characters fit from each start. If 4 characters fit, "abcdef" becomes ["abcd", "ef"].
	 * Returns null for null text or a non-positive width, and an empty array for blank text.
	 */
	public String[] getDesArray(String des, Paint paint, int maxWidth) {
		String[] ss = null;
		if (des != null && maxWidth > 0) {
			try {
				List<String> lst = new ArrayList<String>();
				String si = des.trim();
				String si1;
				int stri = 0;
				int breakChar = 0;
				while (true) {
					si1 = si.substring(stri);
					if (si1 == null || si1.length() <= 0) {
						break;
					}
					breakChar = paint.breakText(si1, true, maxWidth, null);
					lst.add(si1.substring(0, breakChar));
					stri += breakChar;
				}
				ss = new String[lst.size()];
				for (int i1 = 0; i1 < lst.size(); i1++) {
					ss[i1] = lst.get(i1);
				}
			} catch (Exception ex) {
				Logger.e("getDesArray" + ex.toString());
			}
		}
		return ss;
	}

	@Override
	public void imgUpdate(String title) {
		if (title == null || title.length() == 0 || !title.contains("_s.")) {
			return;
		}
		String[] s = title.substring(0, title.lastIndexOf("_s.")).split("/");
		String path = Util.concatStr(SDCards.getSDCardPath(getApplicationContext()), "/Qeek/wallpaper/", s[0], "/", s[1] + ".ddg");
		if (FileUtil.isExists(path) != null) {
			if (!groupIds.contains(s[0])) {
				groupIds.add(s[0]);
			}
			if (!groupMap.containsKey(s[0])) {
				// Group names are reloaded from grouptable only when this group has none yet.
				scanNameOfGroup(SDCards.getSDCardPath(Main.this));
			}
			List<String> lst = groupIdMap.get(s[0]);
			if (lst == null) {
				lst = new ArrayList<String>();
				groupIdMap.put(s[0], lst);
			}

			if (!lst.contains(Util.concatStr(s[0], "/", s[1], "_s.ddg"))) {
				// 从后往前删除，避免删除后跳过相邻的内置壁纸
				for (int i = lst.size() - 1; i >= 0; i--) {
					String info = lst.get(i);
					if (assetList.contains(info)) {
						lst.remove(info);
					}
				}
				lst.add(0, Util.concatStr(s[0], "/", s[1], "_s.ddg"));
			} else {
				return;
			}
			if (act_exist) {
				if (mainView != null && isFocus(mainView)) {
					mainView.addInfo(s[0], s[1]);
				} else if (sortView != null && isFocus(sortView)) {
					sortView.addInfo(s[0], s[1]);
				} else if (wpView != null && isFocus(wpView)) {
					wpView.addInfo(s[0], s[1]);
				}
			}
		}
	}

	@Override
	public void allDown() {
		if (mainView != null && isFocus(mainView)) {
			mainView.allDownloaded();
		}
	}

	/**
	 * Refreshes only names in groupMap from grouptable's "id_name" entries; ids and entry lists
	 * are left untouched.
	 */
	private void scanNameOfGroup(String SDCardPath) {
		try {
			String json = fileUtil.readPrivate(Main.this, "grouptable");
			if (json == null || json.trim().length() <= 0) {
				return;
			}
			json = ChangeService.getNoneBomStr(json).trim();
			String[] j1 = json.split("&");
			for (String s : j1) {
				String[] s0 = s.split("_");
				if (s0 == null) {
					continue;
				}
				groupMap.put(s0[0], s0[1]);
			}
		} catch (Exception e) {
			Logger.e("scanNameOfGroup : " + e.toString());
		}
	}

	/**
	 * Lazily creates one TstUtil and prefixes every tip with the app's label.
	 */
	public void showTip(String msg) {
		if (tu == null) {
			tu = new TstUtil(this, 0);
		}
		tu.showTst("壁纸:" + msg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getStringExtra("wpsmall") != null) {
			change2WpView(0);
		}
	}
}
