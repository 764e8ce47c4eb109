/*
 * Server answer for assigning homework. Under ret_map it holds classes, each class holds teams,
 * and each team holds students, next to the homework types on offer. Each class, team and student
 * has an is_selected flag with a setter, so a screen can mark its picks directly on the parsed
 * tree. parse returns null when Gson throws.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 老师端-布置作业-班级、小组、学生及作业类型
 * 
 */
public class JsonPublishClassStudent extends BaseRet {
	/**
	 * Must keep the key name ret_map to match the JSON, and getClassInfo is its only accessor.
	 */
	private ClassInfo ret_map;

	public static class ClassInfo {
		private List<Classes> classes;
		// 作业类型
		private List<Rj_homework_types> rj_homework_types;

		public List<Classes> getClasses() {
			return classes;
		}

		public List<Rj_homework_types> getRj_homework_types() {
			return rj_homework_types;
		}
	}

	public static class Classes {
		private int id;
		private String name;
		// 学生人数
		private int students_num;
		/**
		 * Stays false when the JSON leaves the key out, so everything starts unselected.
		 */
		private boolean is_selected;
		private List<Teams> teams;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getStudents_num() {
			return students_num;
		}

		public void setIs_selected(boolean is_selected) {
			this.is_selected = is_selected;
		}

		public boolean getIs_selected() {
			return is_selected;
		}

		public List<Teams> getTeams() {
			return teams;
		}
	}

	public static class Teams {
		private int id;
		private String name;
		private boolean is_selected;
		private List<Students> students;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setIs_selected(boolean is_selected) {
			this.is_selected = is_selected;
		}

		public boolean getIs_selected() {
			return is_selected;
		}

		public List<Students> getStudents() {
			return students;
		}
	}

	/**
	 * Unlike Classes and Teams, Students has a setter for every field, so entries can also be
	 * built in code.
	 */
	public static class Students {
		private int id;
		private String name;
		private String avatar;
		private boolean is_selected;

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setIs_selected(boolean is_selected) {
			this.is_selected = is_selected;
		}

		public boolean getIs_selected() {
			return is_selected;
		}
	}

	public static class Rj_homework_types {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Returns null on a malformed response.
	 */
	public static JsonPublishClassStudent parse(String json) {
		// Stays null if Gson throws, so callers must check before calling getClassInfo.
		JsonPublishClassStudent temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonPublishClassStudent.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public ClassInfo getClassInfo() {
		return ret_map;
	}

}
