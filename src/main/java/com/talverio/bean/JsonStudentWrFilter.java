/*
 * Parses a response whose ret_map is an array of JsonTeacherFilter.Group, exposed through
 * getRet_map. parse prints and swallows any Gson exception and then returns null.
 */
package com.talverio.bean;

import com.google.gson.Gson;
import com.talverio.bean.JsonTeacherFilter.Group;

import java.util.List;

/**
 * 学生作业筛选
 * 
 */
public class JsonStudentWrFilter extends BaseRet {
	private List<Group> ret_map;

	public static JsonStudentWrFilter parse(String json) {
		JsonStudentWrFilter temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonStudentWrFilter.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setRet_map(List<Group> ret_map) {
		this.ret_map = ret_map;
	}

	public List<Group> getRet_map() {
		return ret_map;
	}
}
