/*
 * Immutable serializable pair; ZhuanTiAdapter treats two items with equal codes as the same topic.
 */
package com.elrevia.wangning.model;

import java.io.Serializable;

/**
 * 专题：编号（数据目录）与名称
 */
public class ZhuanTi implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public ZhuanTi(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
