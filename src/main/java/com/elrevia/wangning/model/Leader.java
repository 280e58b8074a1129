/*
 * Plain serializable bean, filled through setters after the default constructor; every field is
 * null until it is set.
 */
package com.elrevia.wangning.model;

import java.io.Serializable;

/**
 * 领导：姓名、职务、介绍页地址、照片地址与介绍
 */
public class Leader implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String job;
	private String url;
	private String face;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
