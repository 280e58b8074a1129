/*
 * Serializable bean for one pushed or listed item; NewPushDAO stores its first ten fields, while
 * content, comefrom, thumburl and duration exist only on the object.
 */
package com.elrevia.wangning.model;

import java.io.Serializable;

/**
 * 推送和列表里的一条信息；有 thumburl 的是视频
 */
public class NewPush implements Serializable {
	/**
	 * Kept at 1 so serialized items stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key in NewPushDAO; hasNewPush looks items up by it, and a second save with the same
	 * value is not inserted.
	 */
	private String newid;
	private String title;
	private String titleimg;
	private String posttime;
	private String recurl;
	private String attachpic;
	private String doclink;
	private String attribute;
	private String docflag;
	/**
	 * Saved as the integer readed column, and 0 until setReaded is called.
	 */
	private int readed;
	private String content;
	private String comefrom;
	private String thumburl;
	private String duration;

	public String getNewid() {
		return newid;
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public String getRecurl() {
		return recurl;
	}

	public void setRecurl(String recurl) {
		this.recurl = recurl;
	}

	public String getAttachpic() {
		return attachpic;
	}

	public void setAttachpic(String attachpic) {
		this.attachpic = attachpic;
	}

	public String getDoclink() {
		return doclink;
	}

	public void setDoclink(String doclink) {
		this.doclink = doclink;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getDocflag() {
		return docflag;
	}

	public void setDocflag(String docflag) {
		this.docflag = docflag;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComefrom() {
		return comefrom;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Null and "" both count as not a video; any non-empty thumburl, such as "a.jpg", makes the
	 * item one.
	 */
	public boolean isVideo() {
		return thumburl != null && thumburl.length() > 0;
	}
}
