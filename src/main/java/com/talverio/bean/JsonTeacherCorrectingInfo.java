/*
 * Deserializes a task overview. ret_map becomes a TeacherTaskInfo with the task id and name,
 * submitted and account counts, a Students list, a TeacherTaskQuestions split into objective and
 * subjective lists, and a TeacherTaskStatistics with an average and pie chart slices.
 * parseJsonTeacherCorrectingInfo gives the whole text to Gson, which walks these nested classes by
 * field name, so each Java field name is also its JSON key. If Gson throws, the trace is printed
 * and null is returned.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class JsonTeacherCorrectingInfo extends BaseRet {

	private TeacherTaskInfo ret_map;

	public static JsonTeacherCorrectingInfo parseJsonTeacherCorrectingInfo(
			String json) {
		JsonTeacherCorrectingInfo temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonTeacherCorrectingInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setTaskInfo(TeacherTaskInfo ret_map) {
		this.ret_map = ret_map;
	}

	public TeacherTaskInfo getTaskInfo() {
		return ret_map;
	}

	public class TeacherTaskInfo {
		private int task_id;
		private String task_name;
		/**
		 * The submitted and account counts are separate ints. Nothing here checks that
		 * submitted_num stays at or below accounts_num, so a ratio such as 12 of 30 must be
		 * computed and guarded by the caller.
		 */
		private int submitted_num;
		private int accounts_num;
		private List<Students> students;
		private TeacherTaskQuestions questions;
		private TeacherTaskStatistics statistics;

		public void setTask_id(int task_id) {
			this.task_id = task_id;
		}

		public int getTask_id() {
			return task_id;
		}

		public void setTask_name(String task_name) {
			this.task_name = task_name;
		}

		public String getTask_name() {
			return task_name;
		}

		public void setSubmitted_num(int submitted_num) {
			this.submitted_num = submitted_num;
		}

		public int getSubmitted_num() {
			return submitted_num;
		}

		public void setAccounts_num(int accounts_num) {
			this.accounts_num = accounts_num;
		}

		public int getAccounts_num() {
			return accounts_num;
		}

		public void setStudents(List<Students> students) {
			this.students = students;
		}

		public List<Students> getStudents() {
			return students;
		}

		public void setQuestions(TeacherTaskQuestions questions) {
			this.questions = questions;
		}

		public TeacherTaskQuestions getQuestions() {
			return questions;
		}

		public void setStatistics(TeacherTaskStatistics statistics) {
			this.statistics = statistics;
		}

		public TeacherTaskStatistics getStatistics() {
			return statistics;
		}
	}

	public class TeacherTaskQuestions {
		private List<Objective> objective;
		/**
		 * Subjective questions reuse the Objective type, so both lists carry the same index, id,
		 * status and view_type fields.
		 */
		private List<Objective> subjective;

		public void setObjective(List<Objective> objective) {
			this.objective = objective;
		}

		public List<Objective> getObjective() {
			return objective;
		}

		public void setSubjective(List<Objective> subjective) {
			this.subjective = subjective;
		}

		public List<Objective> getSubjective() {
			return subjective;
		}
	}

	public class Objective {
		// 题目显示序号
		private String question_index;
		private int question_id;
		// 题目状态
		private String question_status;
		// 显示类型
		private String view_type;

		public void setQuestion_id(int question_id) {
			this.question_id = question_id;
		}

		public int getQuestion_id() {
			return question_id;
		}

		public void setQuestion_index(String question_index) {
			this.question_index = question_index;
		}

		public String getQuestion_index() {
			return question_index;
		}

		public void setQuestion_status(String question_status) {
			this.question_status = question_status;
		}

		public String getQuestion_status() {
			return question_status;
		}

		public String getView_type() {
			return view_type;
		}

		public void setView_type(String view_type) {
			this.view_type = view_type;
		}
	}

	public class TeacherTaskStatistics {
		// 平均分数
		private float score_avg;
		/**
		 * There is one entry per slice, in the order of the JSON array. The percents are not
		 * summed or checked here.
		 */
		private List<Pie_chart> pie_chart;

		public void setScore_avg(float score_avg) {
			this.score_avg = score_avg;
		}

		public float getScore_avg() {
			return score_avg;
		}

		public void setPie_chart(List<Pie_chart> pie_chart) {
			this.pie_chart = pie_chart;
		}

		public List<Pie_chart> getPie_chart() {
			return pie_chart;
		}

	}

	public class Pie_chart {
		private String text;

		/**
		 * The field name must match the JSON key letter for letter; renaming it would leave the
		 * value at 0.
		 */
		private float number_percnet;

		/**
		 * The color is kept as the raw string from the JSON; nothing here parses it into a color
		 * value.
		 */
		private String color;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setNumber_percnet(float number_percnet) {
			this.number_percnet = number_percnet;
		}

		public float getNumber_percnet() {
			return number_percnet;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}
}
