/*
 * Gson parses a reply whose ret_map is a single int, read back through getPaperId.
 */
package com.talverio.bean;

import com.google.gson.Gson;

public class TaskExpendPaper extends BaseRet {
	
	public static TaskExpendPaper parseTaskPaper(String jsonData) {
		TaskExpendPaper result = null;
		try {
			result = new Gson().fromJson(jsonData, TaskExpendPaper.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 0 when the JSON omits ret_map; a failed parse makes the whole object null instead.
	 */
	private int ret_map;

	public void setPaperId(int ret_map) {
		this.ret_map = ret_map;
	}

	public int getPaperId() {
		return this.ret_map;
	}
}
