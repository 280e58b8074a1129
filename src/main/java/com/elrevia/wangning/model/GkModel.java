/*
 * Immutable value that holds a cell's name, drawable resource id and URL, built once and read by
 * GkViewAdapter.
 */
package com.elrevia.wangning.model;

/**
 * 概况栏目：名称、图标资源与数据地址
 */
public class GkModel {
	private String name;
	private int icon;
	private String url;

	public GkModel(String name, int icon, String url) {
		this.name = name;
		this.icon = icon;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}
}
