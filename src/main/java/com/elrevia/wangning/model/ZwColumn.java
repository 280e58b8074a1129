/*
 * Holds one menu entry as a tree node: a topic, a data address, an integer flag and an optional
 * list of child entries of the same type. The child list is created by the first addClild call, so
 * getChilds returns null until a child is added or setChilds is called.
 */
package com.elrevia.wangning.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZwColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	private String topic;
	private String dataurl;
	private int flag;
	private List<ZwColumn> childs;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Returns false both when the list was never created and when it exists but is empty, such as
	 * after setChilds with an empty list.
	 */
	public boolean hasChild() {
		return childs != null && childs.size() > 0;
	}

	public ZwColumn(String topic, String dataurl) {
		this.topic = topic;
		this.dataurl = dataurl;
	}

	public ZwColumn(String topic, String dataurl, int flag) {
		this.topic = topic;
		this.dataurl = dataurl;
		this.flag = flag;
	}

	public void addClild(String topic, String dataurl) {
		if (childs == null) {
			childs = new ArrayList<ZwColumn>();
		}
		childs.add(new ZwColumn(topic, dataurl));
	}

	/**
	 * The two-argument overload leaves the child's flag at 0; this one sets it.
	 */
	public void addClild(String topic, String dataurl, int flag) {
		if (childs == null) {
			childs = new ArrayList<ZwColumn>();
		}
		childs.add(new ZwColumn(topic, dataurl, flag));
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getDataurl() {
		return dataurl;
	}

	public void setDataurl(String dataurl) {
		this.dataurl = dataurl;
	}

	public List<ZwColumn> getChilds() {
		return childs;
	}

	public void setChilds(List<ZwColumn> childs) {
		this.childs = childs;
	}

}
