/*
 * Parses a response whose ret_map is a single JsonTeacherFilter.Group object, not a list, exposed
 * through getGroup. parse returns null after printing any Gson exception.
 */
package com.talverio.bean;

import com.google.gson.Gson;
import com.talverio.bean.JsonTeacherFilter.Group;

/**
 * 老师端,作业筛选返回的内容
 * 
 */
public class JsonTeacherScope extends BaseRet {

	private Group ret_map;

	public static JsonTeacherScope parse(String json) {
		JsonTeacherScope temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonTeacherScope.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setGroup(Group ret_map) {
		this.ret_map = ret_map;
	}

	public Group getGroup() {
		return ret_map;
	}

}
