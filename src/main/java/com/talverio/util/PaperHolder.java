/*
 * Holds one BeanPaper in a static field. getPaper returns whatever setPaper stored last, or null
 * before any call.
 */
package com.talverio.util;

import com.talverio.bean.BeanPaper;

public class PaperHolder {
	private static BeanPaper paper;
	
	public static void setPaper(BeanPaper paper) {
		PaperHolder.paper = paper;
	}
	
	public static BeanPaper getPaper() {
		return PaperHolder.paper;
	}
}
