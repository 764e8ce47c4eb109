/*
 * Parses a response whose ret_map is a JSON array of per-student entries: avatar, score level,
 * name, a float score, an int id and a submitted flag. Gson matches each Java field to the JSON
 * key with the same name. getStudentInfo returns that list as parsed, without copying or filtering
 * it.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 获取学生成绩
 * 
 */
public class JsonStudentScore extends BaseRet {
	private List<StudentInfo> ret_map;

	public class StudentInfo {
		private String student_avatar;
		private String score_level;
		private String student_name;
		private float score;
		private int student_id;
		/**
		 * Gson writes the is_submitted key straight into this field, so an absent key reads as
		 * false, the same as an explicit not-submitted.
		 */
		private boolean is_submitted;

		public void setScore(float score) {
			this.score = score;
		}

		public float getScore() {
			return score;
		}

		public void setScore_level(String score_level) {
			this.score_level = score_level;
		}

		public String getScore_level() {
			return score_level;
		}

		public void setStudent_id(int student_id) {
			this.student_id = student_id;
		}

		public int getStudent_id() {
			return student_id;
		}

		public void setStudent_name(String student_name) {
			this.student_name = student_name;
		}

		public String getStudent_name() {
			return student_name;
		}

		public void setStudent_avatar(String student_avatar) {
			this.student_avatar = student_avatar;
		}

		public String getStudent_avatar() {
			return student_avatar;
		}

		public void setIs_submitted(boolean is_submitted) {
			this.is_submitted = is_submitted;
		}

		public boolean getIs_submitted() {
			return is_submitted;
		}

	}

	/**
	 * Returns null on malformed JSON.
	 */
	public static JsonStudentScore parse(String json) {
		JsonStudentScore temp = null;
		try {
			Gson gson = new Gson();
			// A fresh Gson instance is built on each call, and any exception it throws falls to
			// the catch below.
			temp = gson.fromJson(json, JsonStudentScore.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setStudentInfo(List<StudentInfo> ret_map) {
		this.ret_map = ret_map;
	}

	public List<StudentInfo> getStudentInfo() {
		return ret_map;
	}

}
