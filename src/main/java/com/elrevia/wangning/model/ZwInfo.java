/*
 * Serializable bean for one item, filled through setters and passed whole as the "item" extra that
 * ShowZwInfoActivity reads. All fields are strings and stay null until they are set.
 */
package com.elrevia.wangning.model;

import java.io.Serializable;

/**
 * 政务公开的一条文件：列表里的序号、标题、发文机关、文号、日期，详情页里的其余字段
 */
public class ZwInfo implements Serializable {
	/**
	 * Held at 1 so a serialized ZwInfo keeps deserializing while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String xh;
	private String wjbt;
	private String fwjg;
	private String fwjh;
	private String fwrq;
	private String url;
	private String column;
	private String syh;
	private String ztfl;
	private String zffl;
	private String ztc;
	/**
	 * The body text, kept apart from url and null until setContent is called.
	 */
	private String content;

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getWjbt() {
		return wjbt;
	}

	public void setWjbt(String wjbt) {
		this.wjbt = wjbt;
	}

	public String getFwjg() {
		return fwjg;
	}

	public void setFwjg(String fwjg) {
		this.fwjg = fwjg;
	}

	public String getFwjh() {
		return fwjh;
	}

	public void setFwjh(String fwjh) {
		this.fwjh = fwjh;
	}

	public String getFwrq() {
		return fwrq;
	}

	public void setFwrq(String fwrq) {
		this.fwrq = fwrq;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getSyh() {
		return syh;
	}

	public void setSyh(String syh) {
		this.syh = syh;
	}

	public String getZtfl() {
		return ztfl;
	}

	public void setZtfl(String ztfl) {
		this.ztfl = ztfl;
	}

	public String getZffl() {
		return zffl;
	}

	public void setZffl(String zffl) {
		this.zffl = zffl;
	}

	public String getZtc() {
		return ztc;
	}

	public void setZtc(String ztc) {
		this.ztc = ztc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
