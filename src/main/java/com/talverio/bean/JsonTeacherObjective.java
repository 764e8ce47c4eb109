/*
 * Deserializes one question's statistics. ret_map becomes a TeacherQuestionInfo holding class and
 * task identity, the question id, a BeanPaper.Question, a BeanPaper as question_text, and a
 * TeacherQuestionStatistics. The statistics hold an average percent string and
 * TeacherQuestionItems entries, each with a prefix, suffix, choice percent and choice count, all
 * of them strings. parseJsonTeacherObjective runs Gson over the text, binding keys to fields with
 * the same names. If Gson throws, it prints the trace and returns null.
 */
package com.talverio.bean;

import com.google.gson.Gson;
import com.talverio.bean.BeanPaper.Question;

import java.util.List;

public class JsonTeacherObjective extends BaseRet {

	private TeacherQuestionInfo ret_map;

	public static JsonTeacherObjective parseJsonTeacherObjective(String json) {
		JsonTeacherObjective temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonTeacherObjective.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setTeacherQuestionInfo(TeacherQuestionInfo ret_map) {
		this.ret_map = ret_map;
	}

	public TeacherQuestionInfo getTeacherQuestionInfo() {
		return ret_map;
	}

	public class TeacherQuestionInfo {
		private int class_id;
		private String class_name;
		private int task_id;
		private int question_id;
		private Question question;
		/**
		 * Typed as a whole BeanPaper, so the question_text key is read as an object with
		 * BeanPaper's fields. A plain string value there makes Gson throw, and the parse method
		 * then returns null.
		 */
		private BeanPaper question_text;
		private TeacherQuestionStatistics statistics;

		public void setStatistics(TeacherQuestionStatistics statistics) {
			this.statistics = statistics;
		}

		public TeacherQuestionStatistics getStatistics() {
			return statistics;
		}

		public void setClass_id(int class_id) {
			this.class_id = class_id;
		}

		public int getClass_id() {
			return class_id;
		}

		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}

		public String getClass_name() {
			return class_name;
		}

		public void setTask_id(int task_id) {
			this.task_id = task_id;
		}

		public int getTask_id() {
			return task_id;
		}

		public void setQuestion_id(int question_id) {
			this.question_id = question_id;
		}

		public int getQuestion_id() {
			return question_id;
		}

		public void setQuestion(Question question) {
			this.question = question;
		}

		public Question getQuestion() {
			return question;
		}

		public void setQuestion_text(BeanPaper question_text) {
			this.question_text = question_text;
		}

		public BeanPaper getQuestion_text() {
			return question_text;
		}
	}

	public class TeacherQuestionStatistics {
		/**
		 * Kept as a string, so any percent sign or rounding comes straight from the JSON, and
		 * arithmetic needs a conversion first.
		 */
		private String score_avg_percent;
		private List<TeacherQuestionItems> items;

		public void setScore_avg_percent(String score_avg_percent) {
			this.score_avg_percent = score_avg_percent;
		}

		public String getScore_avg_percent() {
			return score_avg_percent;
		}

		public void setItems(List<TeacherQuestionItems> items) {
			this.items = items;
		}

		public List<TeacherQuestionItems> getItems() {
			return items;
		}
	}

	public class TeacherQuestionItems {
		private String item_prefix;
		private String item_suffix;
		private String account_choose_percent;
		/**
		 * This count is held as a String, unlike the int counts elsewhere, so callers must parse
		 * it before adding.
		 */
		private String account_choose_num;

		public void setItem_prefix(String item_prefix) {
			this.item_prefix = item_prefix;
		}

		public String getItem_prefix() {
			return item_prefix;
		}

		public void setItem_suffix(String item_suffix) {
			this.item_suffix = item_suffix;
		}

		public String getItem_suffix() {
			return item_suffix;
		}

		public void setAccount_choose_percent(String account_choose_percent) {
			this.account_choose_percent = account_choose_percent;
		}

		public String getAccount_choose_percent() {
			return account_choose_percent;
		}

		public void setAccount_choose_num(String account_choose_num) {
			this.account_choose_num = account_choose_num;
		}

		public String getAccount_choose_num() {
			return account_choose_num;
		}

	}
}
