/*
 * Gson parses a reply whose ret_map is one BeanPaper object, read back through getBeanPaper; parse
 * errors give null.
 */
package com.talverio.bean;

import com.google.gson.Gson;

public class TaskPaperFrame extends BaseRet {
	
	public static TaskPaperFrame parseTaskPaper(String jsonData) {
		TaskPaperFrame result = null;
		try {
			result = new Gson().fromJson(jsonData, TaskPaperFrame.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stays null when the JSON lacks ret_map.
	 */
	private BeanPaper ret_map;

	public void setBeanPaper(BeanPaper ret_map) {
		this.ret_map = ret_map;
	}

	public BeanPaper getBeanPaper() {
		return this.ret_map;
	}
}
