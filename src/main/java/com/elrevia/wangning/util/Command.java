/*
 * Gathers the integer message codes that the list views post to themselves and test in
 * processMessage, plus the server base addresses and file names they fetch from. The views compare
 * codes by value in if/else chains, so the codes a view handles must all differ.
 */
package com.elrevia.wangning.util;

public class Command {

	/**
	 * Carries one parsed item per message, stored in the message Bundle under the key "item"; the
	 * views post one such message for each list row.
	 */
	public static final int RELOAD_LIST = 1009;
	public static final int TOAST_TEXT = 1008;
	// 全部消息
	public static final int NEW_PUSH_NOTIFY = 10000;
	public static final int CLEAR_ALL = 1010;
	public static final int LOAD_OVER = 1011; // 全部加载完成
	public static final int LOAD_FAIL = 1012; // 加载失败
	public static final int CHECK_REMIND = 1013; // 检查提醒
	/**
	 * Posted when an error message reports a 404, which the views treat as the end of the data
	 * rather than as a failure.
	 */
	public static final int LOAD_ALL_SUCESS = 1014; // 加载完毕
	public static final int FETCH_WEATHER = 1015; // 加载天气完成

	// 首页列表
	public static final int FETCH_MAIN_DATA = 10018;
	/**
	 * Posted by ContentListView before it parses each response, so its adapter is emptied before
	 * the new rows arrive.
	 */
	public static final int START_TO_ADD_ITEM = 10017;

	// 列表加载翻页
	public static final int LOAD_NEXT_PAGE = 11015;
	public static final int FETCH_TOTALNUM_SUCESS = 11016;

	public static final String BASE_URL = "http://3g.hainan.gov.cn/wap/update/201411/";

	public static final String PIC_DATA = "http://wanning.hainan.gov.cn/app/tupian/";
	/**
	 * Appended to a listing's base address for its first page; DataListView names later pages
	 * index_N.json instead.
	 */
	public static final String LIST_DATA = "index.json";
	public static final String ZX_DATA = "http://wanning.hainan.gov.cn/app/zixun/jr/";
	public static final String NEWS_DATA = "http://wanning.hainan.gov.cn/app/zixun/jr/"; // 新闻列表
	public static final String DONG_TAI_DATA = "http://www.wenchang.gov.cn/wcgov/app/news/dongtai/"; // 动态列表
	public static final String UPDATE_DATA = "http://hi.hainan.gov.cn/app/update/"; // 升级
	public static final String RD_DATA = "http://wanning.hainan.gov.cn/app/zixun/rd/";
	public static final String CHECK_PUSH = "http://www.wenchang.gov.cn/wcgov/app/"; // 后台推送
	public static final String PING_LU_DATA = "http://www.wenchang.gov.cn/wcgov/app/pinglun/"; // 评论列表
	public static final String ZHUANT_DATA = "http://www.wenchang.gov.cn/wcgov/app/zhuant/"; // 专题
	public static final String VIDEO_DATA = "http://www.wenchang.gov.cn/wcgov/app/video/"; // 视频
	public static final String GK_DATA = "http://wanning.hainan.gov.cn/app/gaikuang/"; // 概况
	public static final String ZHENG_WU_DATA = "http://www.wenchang.gov.cn/wcgov/app/news/zhengwu/";// 政务
	public static final String BM_DATA = "http://wanning.hainan.gov.cn/app/zixun/bm/"; // 部门
	public static final String JGSZ_DATA = "http://wanning.hainan.gov.cn/app/zhengwu/"; // 机关设置
	public static final String LEADER_DATA = "http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/"; // 主要领导
	public static final String VERSION_PATH = "cjVersion.xml";
	public static final String LOAD_PAGE_DATA = "http://wanning.hainan.gov.cn/app/loadpage/";

}
