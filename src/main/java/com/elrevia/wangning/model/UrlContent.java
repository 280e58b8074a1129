/*
 * Serializable title and URL pair whose tag starts at 0 and changes only through setTag.
 */
package com.elrevia.wangning.model;

import java.io.Serializable;

/**
 * 一条链接：标题与地址；tag 为 1 时是站外的完整地址
 */
public class UrlContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	/**
	 * The constructor does not set it, so every new item starts at 0.
	 */
	private int tag;

	public UrlContent(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
