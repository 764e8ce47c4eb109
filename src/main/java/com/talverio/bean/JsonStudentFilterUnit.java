/*
 * Maps a JSON response into a tree. ret_map is a StudentUnit holding totals, star counts, a
 * ranking and a Unit_info; its items list nests Items, and each Items has its own list of
 * Children. parse hands the whole text to Gson, which fills these classes by field name, so
 * renaming a field or changing its type changes which JSON key it reads. Keys missing from the
 * JSON leave int fields at 0 and references at null, so callers walking the tree should check each
 * level.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 单元专项结构
 * 
 */
public class JsonStudentFilterUnit extends BaseRet {
	private StudentUnit ret_map;

	public class Unit_info {
		private String show_text;
		private String key_str;

		/**
		 * Each element's children list carries the leaf entries. Nothing here sorts them, so they
		 * keep the order of the JSON array.
		 */
		private List<Items> items;

		public void setShow_text(String show_text) {
			this.show_text = show_text;
		}

		public String getShow_text() {
			return show_text;
		}

		public void setKey_str(String key_str) {
			this.key_str = key_str;
		}

		public String getKey_str() {
			return key_str;
		}

		public void setItems(List<Items> items) {
			this.items = items;
		}

		public List<Items> getItems() {
			return items;
		}
	}

	public class StudentUnit {
		// 试题总数
		private int question_count_all;
		// 获得星星数
		private int star_count_got;
		// 总星星数
		private int star_count_all;
		// 班级排名
		private int class_ranking;
		private Unit_info unit_info;

		public void setQuestion_count_all(int question_count_all) {
			this.question_count_all = question_count_all;
		}

		public int getQuestion_count_all() {
			return question_count_all;
		}

		public void setStar_count_got(int star_count_got) {
			this.star_count_got = star_count_got;
		}

		public int getStar_count_got() {
			return star_count_got;
		}

		public void setStar_count_all(int star_count_all) {
			this.star_count_all = star_count_all;
		}

		public int getStar_count_all() {
			return star_count_all;
		}

		public void setClass_ranking(int class_ranking) {
			this.class_ranking = class_ranking;
		}

		public int getClass_ranking() {
			return class_ranking;
		}

		public void setUnit_info(Unit_info unit_info) {
			this.unit_info = unit_info;
		}

		public Unit_info getUnit_info() {
			return unit_info;
		}
	}

	public class Items {
		private String id;
		private String name;
		private List<Children> children;

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setChildren(List<Children> children) {
			this.children = children;
		}

		public List<Children> getChildren() {
			return children;
		}

	}

	public static class Children {
		/**
		 * This id is an int, while the id in Items is a String, so code comparing ids across the
		 * two levels must convert one side.
		 */
		private int id;
		private String name;
		// 做题数量
		private int anum;
		// 难度
		private int difficulty;

		public void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}

		public int getDifficulty() {
			return difficulty;
		}

		public void setAnum(int anum) {
			this.anum = anum;
		}

		public int getAnum() {
			return anum;
		}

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
	}

	public static JsonStudentFilterUnit parse(String json) {
		JsonStudentFilterUnit temp = null;
		try {
			Gson gson = new Gson();
			// Exceptions are printed and swallowed, so a null return means either empty input or a
			// failed parse.
			temp = gson.fromJson(json, JsonStudentFilterUnit.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setStudentUnit(StudentUnit ret_map) {
		this.ret_map = ret_map;
	}

	public StudentUnit getStudentUnit() {
		return ret_map;
	}

}
