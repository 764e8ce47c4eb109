/*
 * Server answer listing the question types a teacher may pick from when composing a paper. ret_map
 * holds types, and each type holds children with an id, a name and the number of questions
 * available. select_count is the only field with a setter.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 老师端,组卷可选的试题类型
 * 
 */
public class JsonQuestionType extends BaseRet {
	private QuestionTypeInfo ret_map;

	public static class QuestionTypeInfo {
		private List<Types> types;

		public List<Types> getTypes() {
			return types;
		}
	}

	public static class Types {
		private List<Children> children;

		public List<Children> getChildren() {
			return children;
		}
	}

	public static class Children {
		private int id;
		private String name;
		// 可选题数
		private int count;
		/**
		 * Number picked on this screen; not sent by the server, so it starts at 0.
		 */
		private int select_count;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getCount() {
			return count;
		}

		public void setSelect_count(int select_count) {
			this.select_count = select_count;
		}

		public int getSelect_count() {
			return select_count;
		}
	}

	/**
	 * Returns null on a malformed response.
	 */
	public static JsonQuestionType parse(String json) {
		// Stays null if Gson throws, so callers must check before calling getQuestionInfo.
		JsonQuestionType temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonQuestionType.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public QuestionTypeInfo getQuestionInfo() {
		return ret_map;
	}

}
