/*
 * Holds app-wide constants: storage folders appended to the SD card path, default group
 * identifiers, the channel tag sent to the server, ARGB colours for the UI, and help-screen text.
 */
package com.lantatix.bellandwallpaper;

import hz.dodo.data.HZDR;

public class DR extends HZDR {
	/**
	 * Network builds each downloaded image path as SD card path + this folder + group id + "/" +
	 * file name + ".ddg".
	 */
	public static final String PATH_HOME = "/Qeek/wallpaper/";// 存放图片的根目录
	public static final String PATH_HOME_COLLECTION = "/Qeek/wallpaper/Collection/";// 存放收藏的根目录
	public static final String PATH_HOME_CUSTOM = "/Qeek/wallpaper/99/";// 存放自定义图片的根目录
	public static final String DEFAULT_GROUP_ID = "11";// 默认分类id
	public static final String DEFAULT_GROUP_SUB_ID = "2";// 默认子分类
	public static final String PATH_UPDATETIEM = "updatetime";// 存放子分类集合的更新时间
	/**
	 * Not final, so it can be reassigned at run time; Network appends its current value to the
	 * group-info request URL.
	 */
	public static String CHANNEL = "99";// 区分不同的安装包
	public static final int CLR_COLOR_DEFAULT_BG = 0xff5a5a5a;// 活动初始背景色
	public static final int CLR_TRANPARENT = 0xff000000;
	/**
	 * The alpha byte 0x1a is 26 of 255, about 10% opaque, which is the 90% the note refers to.
	 */
	public static final int CLR_TRANSPARENT_WHITE = 0x1a000000;// 半透明90%
	public static final int CLR_LINE = 0xFFC8C8C8;// 分割线、描边颜色
	public static final int CLE_BODY_BG = 0xfffafafa;// 窗口背景色
	public static final int CLR_TEXT_BLACK = 0xff666666;// 文字灰色
	public static final int CLR_TEXT_ORANGE = 0xffc2424a;
	public static final int CLR_SCROLL_STATRT = 0xff9d9d9d;// 进度左边颜色
	public static final int CLR_SCROLL_END = 0xfffbfbfb;// 进度右边颜色
	public static final String FUNCTION_STR_1 = "壁纸是一款应用于Android智能手机的壁纸美化管理软件。";
	public static final String FUNCTION_STR_2 = "在程序主界面，点击某一个分类上的“播放”按钮，"
			+ "之后每次点亮屏幕都会自动在此分类中选择一张图片作为手机壁纸；";
	/**
	 * Help text saying two new wallpapers per group replace the two oldest, so each group keeps
	 * ten.
	 */
	public static final String FUNCTION_STR_3 = "默认设置开启“WIFI下自动下载壁纸”，"
			+ "我们定时为每个分类准备两张新鲜壁纸，WIFI网络下会自动更新，并将替换每个分类中最早下载的两张壁纸，"
			+ "以便每个分类中保持10张壁纸。开启“允许移动网络下自动更新壁纸”设置项，"
			+ "移动数据开启下，也会自动更新当前自动切换的壁纸分类，如果没有开启自动切换则不会更新壁纸。";
	public static final String FUNCTION_STR_5 = "可以将喜欢的壁纸添加到收藏，被收藏的壁纸将存储在SD卡中，"
			+ "可以在手机的图库中找到它们。被收藏的壁纸也可以实现自动切换。";
	public static final String FUNCTION_STR_6 = "无论您在使用过程中发现此软件的缺陷，或喜爱我们的软件，"
			+ "欢迎通过问题反馈功能联系我们，也可以通过“关于”页面提"
			+ "供的更多方式联系我们，我们将不断优化，给您带来最好的体验，谢谢！";
	public static final String FUNCTION_STR_7 = "壁纸部分资源来源于网络，版权归原作者所有，"
			+ "若有侵权问题敬请告知，我们会及时处理 。";
	public static final String FUNCTION_STR_8 = "可以将自己喜欢的图片导入到自定义分类中，和其他分类一样可自动"
			+ "切换壁纸。首次添加自定义壁纸时 在主界面点击添加即可。再次添加壁纸"
			+ "时则在自定义类别中操作，自定义分类可编辑壁纸。";
}
