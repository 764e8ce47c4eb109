/*
 * Gson parses a reply whose ret_map is a list of BeanPaper objects, read back through
 * getBeanPapers.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class TaskPaper extends BaseRet {
	
	public static TaskPaper parseTaskPaper(String jsonData) {
		TaskPaper result = null;
		try {
			result = new Gson().fromJson(jsonData, TaskPaper.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * null, not an empty list, when the JSON has no ret_map key.
	 */
	private List<BeanPaper> ret_map;

	public void setBeanPapers(List<BeanPaper> ret_map) {
		this.ret_map = ret_map;
	}

	public List<BeanPaper> getBeanPapers() {
		return this.ret_map;
	}
}
