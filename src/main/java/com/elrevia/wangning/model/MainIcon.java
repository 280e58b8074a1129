/*
 * Immutable description of one home grid cell; MainIconAdapter reads its icon and name, and its
 * url and flag travel with it in the cell tag.
 */
package com.elrevia.wangning.model;

/**
 * 首页图标：名称、地址、图标资源与点击标志
 */
public class MainIcon {
	private String name;
	private String url;
	private int icon;
	private int flag;

	public MainIcon(String name, String url, int icon, int flag) {
		this.name = name;
		this.url = url;
		this.icon = icon;
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getIcon() {
		return icon;
	}

	public int getFlag() {
		return flag;
	}
}
