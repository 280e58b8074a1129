/*
 * Strips every "<...>" span, so "<p>a</p>" becomes "a".
 */
package com.elrevia.util;

public class FunUtil {
	/**
	 * 去掉 HTML 标签
	 */
	public static String removeHTML(String s) {
		String patternStr = "(<[^>]+>)";
		return s.replaceAll(patternStr, "");
	}
}
