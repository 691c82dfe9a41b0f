/*
 * Keeps a wallpaper slideshow running in the background and drives wallpaper downloads from system
 * and app broadcasts. The one receiver registered in onCreate routes each action: screen-off
 * advances the rotation, connectivity and app actions start or stop WpDown, and time changes
 * re-arm a one-shot 24-hour alarm. The current wallpaper is stored as a "gid_&kid_&path" record in
 * the private file WPTEXT, which getNextWp reads and saveWp writes. Private marker files hold the
 * settings: "isauto" turns rotation on, ISWIFITEXT blocks Wi-Fi updates, and ISINAT is read per
 * channel. The CHANGEWP marker tells a wallpaper change made by setWallpaperInputStream apart from
 * one made elsewhere.
 */
package com.lantatix.bellandwallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import hz.dodo.FileUtil;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PkgMng;
import hz.dodo.PostLog;
import hz.dodo.SPUtil;
import hz.dodo.StrUtil;
import hz.dodo.TstUtil;
import hz.dodo.data.DSwitch;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeService extends Service implements Handler.Callback {

	/**
	 * what value of the only message handleMessage acts on; that message deletes the CHANGEWP
	 * marker.
	 */
	private final int DELAY = 0;
	private final int NOTIFACATION_ID = 1;
	/**
	 * Private marker file name. It is written just before this class sets a wallpaper, so the
	 * WALLPAPER_CHANGED broadcast that follows can be recognised as its own.
	 */
	public static final String CHANGEWP = "changeWp";
	/**
	 * Path appended to the SD card root; isUpdate returns true while this file exists, which
	 * allows updates over mobile data.
	 */
	public static final String UPDATETEXT = "/Qeek/wallpaper/upadte";
	/**
	 * Private file name whose presence makes isWifiOpen return false.
	 */
	public static final String ISWIFITEXT = "iswifiopen";
	public static final String ISINAT = "isinat";
	/**
	 * Shared by the static helpers and the receiver; each creates it lazily before use.
	 */
	private static FileUtil fileUtil;

	/**
	 * Private file holding the current wallpaper record "gid_&kid_&path", e.g.
	 * "5_&7_&/sdcard/.../7.ddg".
	 */
	public static final String WPTEXT = "wptext";

	private Handler handler;

	/**
	 * Type name of the latest connected network, as returned by NetworkInfo.getTypeName.
	 */
	private static String net_state;
	/**
	 * Last network type that already started an update; it is reset to "" on disconnect so that
	 * the next connection starts one again.
	 */
	private static String cur_net_state;
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, one day.
	 */
	private final int UPDATEDELAYTIME = 24 * 3600 * 1000;
	private WpDown wpDown;

	public ChangeService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("服务----oncreate");
		handler = new Handler(this);
		wpDown = new WpDown(this);
		// One receiver handles system events and the app's own action strings; onReceive routes
		// each one.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("activity_start");
		filter.addAction("at_update_wallpaper");
		filter.addAction("activity_end");
		filter.addAction("update_wallpaper");
		filter.addAction("clear_update_time");
		filter.addAction("man_update_wallpaper");
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(receiver, filter);
		// The alarm is one-shot. It is armed here and re-armed only by clear_update_time and time
		// or date changes.
		setPrompt(this, "update_wallpaper", UPDATEDELAYTIME);
		Intent it = new Intent("com.lantatix.wallpaper.ChangeService.onCreated");
		it.setData(Uri.parse("file://"));
		sendBroadcast(it);
		// The "first" key makes the channel lookup and the rotation default run only on the first
		// start.
		DSwitch ds = new DSwitch(this);
		if (ds.get("first") == null) {
			DR.CHANNEL = PkgMng
					.getApplicationMetaData(this, this.getPackageName(),
							"CHANNEL");
			if (DR.CHANNEL == null) {
				// With no CHANNEL meta-data the channel falls back to "C00", which turns rotation
				// on below.
				DR.CHANNEL = "C00";
			}
			if (DR.CHANNEL.equals("C0101")
					|| DR.CHANNEL.equals("C0101_T0")) {
				this.closeWpChange(this);
			} else {
				this.openWpChange(this);
			}
			ds.put("first", "first");
		}
	}

	/**
	 * 获得网络类型
	 * 
	 * @return -1:没有网络 1：WIFI网络2：wap网络3：net网络
	 */
	public static int getAPNType(Context context) {
		// Returns -1 for no network and for active types other than mobile or Wi-Fi. For mobile it
		// returns 3 when the extra info is "cmnet" (case ignored) and 2 otherwise, so callers
		// treat "ok >= 0 and ok != 1" as mobile data.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i("receive action=" + action);
			System.out.println("receive action=" + action);
			if (fileUtil == null) {
				fileUtil = new FileUtil();
			}
			try {
				// The screen-off event is re-broadcast under the app's own action first, whatever
				// the rotation state.
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					Intent lockscreen_off = new Intent(
							"dodo.ACTION_SCREEN_OFF");
					sendBroadcast(lockscreen_off);
					if (isWpChange(context)) {
						WallpaperManager mWallManager = WallpaperManager
								.getInstance(context);
						WallpaperInfo info = mWallManager.getWallpaperInfo();
						// A non-null WallpaperInfo means a live wallpaper is active. Rotation is
						// then switched off and the current group id is saved to
						// "wallpaper_group".
						if (info != null) {
							boolean isclose = closeWpChange(context);
							if (isclose) {
								String wt = fileUtil.readPrivate(context,
										WPTEXT);
								if (wt != null && wt.trim().length() > 0) {
									wt = getNoneBomStr(wt);
									fileUtil.writePrivate(context,
											"wallpaper_group", wt.trim().split(
													"_&")[0]);
								}
							}
						} else {
							// Rotation step: the record is split into {gid, kid, path} and the
							// next image is asked for. It is applied only when its path differs
							// from the current one.
							String wt = fileUtil.readPrivate(context, WPTEXT);
							if (wt != null && wt.length() > 0) {
								wt = getNoneBomStr(wt).trim();
								String[] wttemp = wt.split("_&");
								if (wttemp != null) {
									String[] currWp = getNextWp(context,
											wttemp[0], wttemp[1]);
									if (currWp != null && currWp.length == 3
											&& !currWp[2].equals(wttemp[2])) {
										InputStream is;
										// Paths from the bundled assets start with "wallpaper".
										// Group "99" is decoded by ThumbImg at twice the screen
										// width by the screen height. Any other path is opened as
										// a plain file.
										if (currWp[2].startsWith("wallpaper")) {
											is = getAssets().open(currWp[2]);
										} else {
											if (currWp[0].equals("99")) {
												DisplayMetrics dm = getResources()
														.getDisplayMetrics();
												int screenWidth = dm.widthPixels;
												int screenHeight = dm.heightPixels;
												is = ThumbImg.getInstance(
														context).getWallpaperIs(
														currWp[2],
														screenWidth * 2,
														screenHeight);
											} else {
												is = new FileInputStream(
														currWp[2]);
											}
										}
										ChangeService.setWallpaperInputStream(
												context, is);
										saveWp(context, currWp[0], currWp[1],
												currWp[2]);
									}
								}
							} else {
								// With no saved record, the bundled default image is applied and
								// recorded under the default group ids.
								String url = "wallpaper/11/2.jpg";
								ChangeService.setWallpaperInputStream(context,
										ChangeService.this.getAssets().open(
												url));
								saveWp(context, DR.DEFAULT_GROUP_ID, DR.DEFAULT_GROUP_SUB_ID, url);
							}
						}
					}
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					ConnectivityManager cwjManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cwjManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable() && info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							net_state = info.getTypeName();
							// On Wi-Fi an update starts unless the ISWIFITEXT file exists. The
							// cur_net_state check keeps repeated broadcasts for the same network
							// from starting it twice.
							if (net_state.equals("WIFI")) {
								if (isWifiOpen(context)) {
									if (!net_state.equals(cur_net_state)) {
										cur_net_state = net_state;
										Logger.i("onReceive", "WIFI已连接");
										PostLog postLog = new PostLog(null,
												context);
										postLog.post(2, "", "");
										wpDown.saveLog("WIFI已连接");
										wpDown.update(false);
									}
								}
							} else {
								TelephonyManager telmng = (TelephonyManager) context
										.getSystemService(
												Context.TELEPHONY_SERVICE);
								// On a non-Wi-Fi network the mobile data state must be connected,
								// and isUpdate must allow updates, before an update starts.
								if (telmng.getDataState() == TelephonyManager.DATA_CONNECTED) {
									if (!net_state.equals(cur_net_state)) {
										cur_net_state = net_state;
										if (isUpdate(context)) {
											PostLog postLog = new PostLog(null,
													context);
											postLog.post(2, "", "");
											wpDown.saveLog("23g连接");
											wpDown.update(false);
										}
									}
								}
							}
						} else {
							// Any state short of connected clears cur_net_state and stops a
							// running download.
							cur_net_state = "";
							wpDown.stopDown();
							Logger.i("onReceive", "网络没有连接上");
						}
					} else {
						cur_net_state = "";
						wpDown.stopDown();
						Logger.i("onReceive", "网络已断开");
					}
				} else if ("man_update_wallpaper".equals(action)) {
					// Acts only on mobile data (type 2 or 3): it starts the update if the SD flag
					// file exists and stops downloading if not. On Wi-Fi or with no network it
					// does nothing.
					if (isUpdate(context)) {
						int ok = getAPNType(context);
						if (ok != 1) {
							if (ok >= 0) {
								wpDown.update(false);
							}
						}
					} else {
						// 停止下载壁纸
						int ok = getAPNType(context);
						if (ok != 1) {
							if (ok >= 0) {
								wpDown.stopDown();
							}
						}
					}
				} else if ("update_wallpaper".equals(action)) {
					// Fired by the alarm. It does not re-arm itself, so the next update comes from
					// other triggers.
					wpDown.update(false);
					wpDown.saveLog("24小时机制，自动更新壁纸");
				} else if ("clear_update_time".equals(action)) {
					ChangeService.this.setPrompt(context,
							"update_wallpaper", UPDATEDELAYTIME);
				} else if (Intent.ACTION_TIME_CHANGED.equals(action)
						|| Intent.ACTION_DATE_CHANGED.equals(action)) {
					ChangeService.this.setPrompt(context,
							"update_wallpaper", UPDATEDELAYTIME);
				} else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
					// No marker means the wallpaper was changed elsewhere, so rotation is switched
					// off and the group remembered. A marker means this class set it, and the
					// marker is used up by deleting it.
					String isdel = fileUtil.readPrivate(context, CHANGEWP);
					if (isdel == null) {
						if (isWpChange(context)) {
							boolean isclose = closeWpChange(context);
							if (isclose) {
								Logger.e("closeWpChange");
								String wt = fileUtil.readPrivate(context, WPTEXT);
								if (wt != null && wt.trim().length() > 0) {
									wt = getNoneBomStr(wt);
									fileUtil.writePrivate(context,
											"wallpaper_group",
											wt.trim().split("_&")[0]);
								}
							}
						}
					} else {
						FileUtil.deletePrivate(ChangeService.this,
								CHANGEWP);
					}
				} else if ("activity_start".equals(action)) {
					// On app start, Wi-Fi always triggers an update, while mobile data needs the
					// isUpdate flag.
					int ok = getAPNType(context);
					if (ok == 1) {
						wpDown.saveLog("客户端启动");
						wpDown.update(false);
					} else if (ok >= 0) {
						if (isUpdate(context)) {
							wpDown.saveLog("客户端启动");
							wpDown.update(false);
						}
					}
				} else if ("activity_end".equals(action)) {
					wpDown.removeImg();
				} else if ("at_update_wallpaper".equals(action)) {
					TstUtil tst = new TstUtil(context, Toast.LENGTH_SHORT);
					if (NetStatus.getNetStatus(context)) {
						tst.showTst("壁纸:更新壁纸");
						// Passes true for an update the user asked for, unlike the automatic
						// triggers, which pass false.
						wpDown.update(true);
					} else {
						tst.showTst("壁纸:无网络");
					}
				}
			} catch (Exception e) {
				Logger.e("changeservice_onreceive " + action
						+ e.toString());
			}
		}
	};

	/** 设置定时广播 **/
	private boolean setPrompt(Context ctx, String action, long cyctime) {
		try {
			Logger.d("setPrompt 执 行");

			Intent ai = new Intent(action);
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, ai, 0);
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis()
					+ cyctime, pi);
			return true;
		} catch (Exception e) {
			Logger.e("setPrompt"
					+ e.toString());
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Logger.i("服务----onDestroy");
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			// The marker is cleared, so a wallpaper change while the service is down counts as an
			// outside change.
			FileUtil.deletePrivate(this, CHANGEWP);
			Logger.w("onDestroy del");
			cancelRepeat(getApplicationContext(), "update_wallpaper");
			this.stopForeground(true);
		} catch (Exception e) {
			Logger.e("ondestory : "
					+ e.toString());
		}
		// The service restarts itself at the end of onDestroy.
		Intent sevice = new Intent(this, ChangeService.class);
		this.startService(sevice);
	}

	/** 取消定时广播 **/
	private boolean cancelRepeat(Context ctx, String action) {
		try {
			Intent ai = new Intent(action);
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, ai, 0);
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			return true;
		} catch (Exception e) {
			Logger.e("cancleRepeat"
					+ e.toString());
		}
		return false;
	}

	/**
	 * Returns true once WallpaperManager accepts the stream and false on null input or failure;
	 * the stream is closed either way.
	 */
	public static boolean setWallpaperInputStream(Context context,
			InputStream inputStream) {
		if (inputStream != null) {
			Logger.d("-------------设置壁纸------------");
			final Timer logTimer = new Timer();
			// Runs 50 ms later on the timer's thread. It posts a "launcher" log with group, update
			// flag and channel only when StrUtil.formatTime1 of now differs from the stored
			// "wp_last_time", then stores the new value.
			logTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						String preS = SPUtil.getString(context,
								"com.lantatix.wallpaper", "wp_last_time", null);
						String currS = StrUtil
								.formatTime1(System.currentTimeMillis());
						if (preS != null) {
							if (!preS.trim().equals(currS)) {
								String group = "";
								String wt = fileUtil.readPrivate(context, WPTEXT);
								if (wt != null) {
									wt = wt.replace("\n", "");
									wt = getNoneBomStr(wt.trim());
								}
								if (wt != null && wt.length() > 0) {
									group = wt.trim().split("_&")[0];
								}
								StringBuffer parms = new StringBuffer();
								parms.append("action=launcher");
								parms.append("&group=" + group);
								parms.append("&upwlp="
										+ (isUpdate(context) ? 1 : 0));
								parms.append("&channel=" + DR.CHANNEL);
								PostLog postLog = new PostLog(null, context);
								postLog.post(1, parms
										.toString(), "");
								SPUtil.saveString(context,
										"com.lantatix.wallpaper", "wp_last_time",
										currS);
								Logger.d("-------------上传设置壁纸------------");
							}
						} else {
							String group = "";
							String wt = fileUtil.readPrivate(context, WPTEXT);
							if (wt != null) {
								wt = wt.replace("\n", "");
								wt = getNoneBomStr(wt.trim());
							}
							if (wt != null && wt.length() > 0) {
								group = wt.trim().split("_&")[0];
							}
							StringBuffer parms = new StringBuffer();
							parms.append("action=launcher");
							parms.append("&group=" + group);
							parms.append("&upwlp="
									+ (isUpdate(context) ? 1 : 0));
							parms.append("&channel=" + DR.CHANNEL);
							PostLog postLog = new PostLog(null, context);
							postLog.post(1, parms
									.toString(), "");
							SPUtil.saveString(context, "com.lantatix.wallpaper",
									"wp_last_time", currS);
							Logger.d("-------------上传设置壁纸------------");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The task runs once, so its thread ends with it.
					logTimer.cancel();
				}
			}, 50);
			try {
				if (fileUtil == null) {
					fileUtil = new FileUtil();
				}
				String isdel = fileUtil.readPrivate(context, CHANGEWP);
				// The marker is written before setStream so that it already exists when the
				// WALLPAPER_CHANGED broadcast arrives.
				if (isdel == null) {
					fileUtil.writePrivate(context, CHANGEWP, "CHANGEWP");
					Logger.w("set write");
					WallpaperManager.getInstance(context).setStream(
							inputStream);
					inputStream.close();
					inputStream = null;
					return true;
				} else {
					// If a marker is already there, the service is started so that its receiver is
					// registered to consume it.
					Intent sevice = new Intent(context, ChangeService.class);
					context.startService(sevice);
					WallpaperManager.getInstance(context).setStream(
							inputStream);
					inputStream.close();
					inputStream = null;
					return true;
				}
			} catch (Exception e) {
				// On failure the marker is removed so that a later change made elsewhere is not
				// taken for this class's own.
				FileUtil.deletePrivate(context, CHANGEWP);
				Logger.w("Exception del");
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					inputStream = null;
				}
				Logger.e("setWallpaperInputStream" + e.toString());
				return false;
			}
		} else {
			return false;
		}
	}

	/** 去掉开头的 BOM 字符 **/
	public static String getNoneBomStr(String strPath) {
		try {
			if (strPath != null && strPath.length() > 0) {
				// 65279 is U+FEFF, the byte-order mark, which can lead files written in UTF-8 with
				// a BOM; only the first char is checked.
				if (65279 == strPath.charAt(0)) {
					strPath = strPath.substring(1);
				}
			}
		} catch (Exception e) {
			Logger.e("getNoneBomStr"
					+ Util.concatStr("s=", strPath, ", ", e.toString()));

		}
		return strPath;
	}

	// 获得轮播的下一张壁纸：{分组, 序号, 路径}
	private String[] getNextWp(Context context, String groupID,
			String kid) {
		try {
			if (groupID != null && !groupID.contains("-") && kid != null) {
				String sdpath = SDCards.getSDCardPath(context);
				List<String> subList;
				// With no SD card, the asset list is walked forward. For "1,2,3", kid "2" gives
				// "3", while kid "3" or an unknown kid runs i to 3 and wraps to "1".
				if (sdpath == null) {
					InputStream is = getAssets().open(
							Util.concatStr("wallpaper/", groupID,
									"/subgrouptable"));
					String prVal = read(is);
					String[] array = prVal.trim().split(",");
					int i;
					for (i = 0; i < array.length; i++) {
						if (kid.equals(array[i])) {
							break;
						}
					}
					String[] strings = new String[3];
					strings[0] = groupID;
					if (i + 1 >= array.length) {
						strings[1] = "1";
					} else {
						strings[1] = array[i + 1];
					}
					strings[2] = Util.concatStr("wallpaper/", groupID, "/",
							strings[1], ".jpg");
					return strings;

				} else {
					String[] strings, ds;
					String wpgrouptext;
					if (fileUtil == null) {
						fileUtil = new FileUtil();
					}
					// The SD lists are de-duplicated, then stepped backward. For "5,7,9", kid "7"
					// gives "5", and kid "5" (index 0) or a missing kid (-1) gives the last, "9".
					if (!"0".equals(groupID)) {
						wpgrouptext = fileUtil.read(Util.concatStr(sdpath,
								"/Qeek/wallpaper/", groupID, "/subgrouptable"));
						if (wpgrouptext != null && wpgrouptext.length() > 0) {
							String temp = getNoneBomStr(wpgrouptext).trim();
							ds = temp.split(",");
							subList = new ArrayList<String>();
							for (String d : ds) {
								if (!subList.contains(d)) {
									subList.add(d);
								}
							}
							int indexof = subList.indexOf(kid);
							String wp;
							if (indexof > 0) {
								wp = subList.get(indexof - 1);
							} else {
								wp = subList.get(subList.size() - 1);
							}
							temp = wp;
							// Ids "1" and "2" map to bundled asset images; all other ids map to
							// ".ddg" files on the SD card.
							if (temp.equals("1") || temp.equals("2")) {
								wp = Util.concatStr("wallpaper/", groupID, "/",
										temp, ".jpg");
							} else {
								wp = Util.concatStr(sdpath, "/Qeek/wallpaper/",
										groupID, "/", temp, ".ddg");
							}
							strings = new String[3];
							strings[0] = groupID;
							strings[1] = temp;
							strings[2] = wp;
							return strings;
						} else {
							// An empty or missing SD list falls back to the asset list, walked
							// forward as in the no-card case.
							InputStream is = getAssets().open(
									Util.concatStr("wallpaper/", groupID,
											"/subgrouptable"));
							String prVal = read(is);
							String[] array = prVal.trim().split(",");
							int i;
							for (i = 0; i < array.length; i++) {
								if (kid.equals(array[i])) {
									break;
								}
							}
							String[] strings1 = new String[3];
							strings1[0] = groupID;
							if (i + 1 >= array.length) {
								strings1[1] = "1";
							} else {
								strings1[1] = array[i + 1];
							}
							strings1[2] = Util.concatStr("wallpaper/", groupID,
									"/", strings1[1], ".jpg");
							return strings1;
						}

					} else {
						// Group "0" rotates the SD collection list. If that list is empty, control
						// falls through and null is returned.
						wpgrouptext = fileUtil.read(Util.concatStr(sdpath,
								"/Qeek/wallpaper/Collection/sub.txt"));
						if (wpgrouptext != null && wpgrouptext.length() > 0) {
							String temp = getNoneBomStr(wpgrouptext).trim();
							ds = temp.split(",");
							subList = new ArrayList<String>();
							for (String d : ds) {
								if (!subList.contains(d)) {
									subList.add(d);
								}
							}
							int indexof = subList.indexOf(kid);
							String wp;
							if (indexof > 0) {
								wp = subList.get(indexof - 1);
							} else {
								wp = subList.get(subList.size() - 1);
							}
							temp = wp;
							wp = Util.concatStr(sdpath,
									"/Qeek/wallpaper/Collection/", temp, ".jpg");
							strings = new String[3];
							strings[0] = groupID;
							strings[1] = temp;
							strings[2] = wp;
							return strings;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			Logger.e("getNextWp" + e.toString());
		}
		return null;
	}

	public static void saveWp(Context context, String gid,
			String kid, String path) {
		// An empty group or id skips the write, so the previous record stays.
		if (gid != null && gid.length() > 0 && kid != null
				&& kid.length() > 0) {
			try {
				if (fileUtil == null) {
					fileUtil = new FileUtil();
				}
				fileUtil.writePrivate(context, WPTEXT,
						Util.concatStr(gid, "_&", kid, "_&", path));
			} catch (Exception e) {
				Logger.e("saveWp"+ e.toString());
			}
		}
	}

	/**
	 * 是否轮播
	 * */
	public static boolean isWpChange(Context context) {
		try {
			if (fileUtil == null) {
				fileUtil = new FileUtil();
			}
			// Rotation is on exactly while the "isauto" private file exists; read errors count as
			// off.
			String isauto = fileUtil.readPrivate(context, "isauto");
			if (isauto == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			Logger.e("isAuto"
					+ e.toString());
		}
		return false;
	}

	/**
	 * 取消轮播
	 * */
	public static boolean closeWpChange(Context context) {
		if (fileUtil == null) {
			fileUtil = new FileUtil();
		}
		// A result of 0 from deletePrivate or writePrivate is taken as success.
		int del = FileUtil.deletePrivate(context, "isauto");
		if (del == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置成轮播
	 * */
	public static boolean openWpChange(Context context) {
		if (fileUtil == null) {
			fileUtil = new FileUtil();
		}
		int write = fileUtil.writePrivate(context, "isauto", "");
		if (write == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when the ISWIFITEXT file is absent; its presence or a read error gives
	 * false.
	 */
	public static boolean isWifiOpen(Context context) {
		try {
			if (fileUtil == null) {
				fileUtil = new FileUtil();
			}
			String iswifiopen = fileUtil.readPrivate(context, ISWIFITEXT);
			if (iswifiopen == null) {
				return true;
			}
		} catch (Exception e) {
			Logger.e("isAuto"
					+ e.toString());
		}
		return false;
	}

	public static boolean isInAt(Context context) {
		try {
			if (fileUtil == null) {
				fileUtil = new FileUtil();
			}
			// The meaning of the ISINAT file flips by channel. For the two listed channels its
			// presence means on; for the others its absence means on. Errors give false.
			if (DR.CHANNEL.equals("C0101") || DR.CHANNEL.equals("C0101_T0")) {
				String iswifiopen = fileUtil.readPrivate(context, ISINAT);
				if (iswifiopen == null) {
					return false;
				}
			} else {
				String iswifiopen = fileUtil.readPrivate(context, ISINAT);
				if (iswifiopen != null) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			Logger.e("isInAt"
					+ e.toString());
		}
		return false;
	}

	/**
	 * Mirrors isInAt: it writes or deletes ISINAT according to the channel so that isInAt then
	 * returns false.
	 */
	public static void closeInAt(Context context) {
		if (DR.CHANNEL.equals("C0101") || DR.CHANNEL.equals("C0101_T0")) {
			FileUtil.deletePrivate(context, ISINAT);
		} else {
			if (fileUtil == null) {
				fileUtil = new FileUtil();
			}
			fileUtil.writePrivate(context, ISINAT, "");
		}
	}

	/**
	 * Does the reverse of closeInAt, leaving ISINAT in the state isInAt reads as on.
	 */
	public static void openInAt(Context context) {
		if (DR.CHANNEL.equals("C0101") || DR.CHANNEL.equals("C0101_T0")) {
			if (fileUtil == null) {
				fileUtil = new FileUtil();
			}
			fileUtil.writePrivate(context, ISINAT, "");
		} else {
			FileUtil.deletePrivate(context, ISINAT);
		}
	}

	public static boolean isUpdate(Context context) {
		try {
			// 判断upadte文件是否存在。
			if (FileUtil.isExists(SDCards.getSDCardPath(context)
					+ UPDATETEXT) != null) {
				return true;
			}
		} catch (Exception e) {
			Logger.e("update" + e.toString());
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// The DELAY message clears the CHANGEWP marker. Returning false lets the Handler run
			// its own handleMessage as well.
			case DELAY:
				FileUtil.deletePrivate(this, CHANGEWP);
				Logger.w("handler del");
				break;
			}
		} catch (Exception e) {
			Logger.e("handleMessage"
					+ e.toString());
		}
		return false;
	}

	/**
	 * Decodes the stream as UTF-8 and adds "\n" after every line, so callers trim the result.
	 * Returns null for a null stream or a read error, and closes the stream only after a full
	 * read.
	 */
	public static String read(InputStream is) {
		String strResult = null;
		if (is != null) {
			InputStreamReader inputStrReader = null;
			BufferedReader buffereReader = null;
			try {
				inputStrReader = new InputStreamReader(is, "utf-8");
				buffereReader = new BufferedReader(inputStrReader);
				StringBuilder sb = new StringBuilder();
				String temp;
				while ((temp = buffereReader.readLine()) != null) {
					sb.append(temp).append("\n");
				}
				strResult = sb.toString();
				buffereReader.close();
				inputStrReader.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}
}
