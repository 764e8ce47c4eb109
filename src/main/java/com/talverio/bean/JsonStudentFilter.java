/*
 * Turns a JSON response into an object whose ret_map holds two counters and a list of
 * JsonTeacherFilter.Group filters. parse runs Gson over the whole text, so each Java field name
 * must equal its JSON key. getStudentInfo and setStudentInfo only wrap ret_map.
 */
package com.talverio.bean;

import com.google.gson.Gson;
import com.talverio.bean.JsonTeacherFilter.Group;

import java.util.List;

/**
 * 学生作业筛选
 * 
 */
public class JsonStudentFilter extends BaseRet {
	private StudentInfo ret_map;

	public static class StudentInfo {
		// 今日提交数量
		private int question_count_today;
		// 累计提交数量
		private int question_count_all;
		private List<Group> filters;

		public void setQuestion_count_today(int question_count_today) {
			this.question_count_today = question_count_today;
		}

		public int getQuestion_count_today() {
			return question_count_today;
		}

		public void setQuestion_count_all(int question_count_all) {
			this.question_count_all = question_count_all;
		}

		public int getQuestion_count_all() {
			return question_count_all;
		}

		public void setFilters(List<Group> filters) {
			this.filters = filters;
		}

		public List<Group> getFilters() {
			return filters;
		}
	}

	public static JsonStudentFilter parse(String json) {
		JsonStudentFilter temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonStudentFilter.class);
		} catch (Exception e) {
			// Any parse failure is printed and swallowed, so callers get null and must check for
			// it.
			e.printStackTrace();
		}
		return temp;
	}

	public void setStudentInfo(StudentInfo ret_map) {
		this.ret_map = ret_map;
	}

	public StudentInfo getStudentInfo() {
		return ret_map;
	}

}
