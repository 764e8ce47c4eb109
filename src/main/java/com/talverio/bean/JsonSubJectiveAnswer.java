/*
 * Deserializes one answer record. ret_map becomes a QuestionInfo with student, class, task and
 * question ids, an answer_type, image path pairs, BeanPaper.Options_adv entries, a double score, a
 * teacher comment, and a correctness code with its label. parseJsonSubJectiveAnswer feeds the
 * whole text to Gson, which binds each JSON key to the Java field of the same name, including
 * inside the nested Image_paths objects. On any exception it prints the trace and returns null,
 * and getQuestionInfo also returns null when the ret_map key is absent.
 */
package com.talverio.bean;

import com.google.gson.Gson;
import com.talverio.bean.BeanPaper.Options_adv;

import java.util.List;

public class JsonSubJectiveAnswer extends BaseRet {

	private QuestionInfo ret_map;

	public static JsonSubJectiveAnswer parseJsonSubJectiveAnswer(String json) {
		JsonSubJectiveAnswer temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonSubJectiveAnswer.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setQuestionInfo(QuestionInfo ret_map) {
		this.ret_map = ret_map;
	}

	public QuestionInfo getQuestionInfo() {
		return ret_map;
	}

	public class QuestionInfo {
		private int student_id;
		private int class_id;
		private int task_id;
		private int question_id;
		/**
		 * Kept as raw text; no values are checked or mapped here.
		 */
		private String answer_type;
		private List<Image_paths> image_paths;
		private List<Options_adv> options_adv;
		/**
		 * A double, so the JSON number keeps double precision; it stays 0.0 when the key is
		 * absent.
		 */
		private double score_got;
		private String teacher_comment;
		// 答案对错
		private int correct_status;
		// 答案对错说明
		private String correct_status_name;

		public void setStudent_id(int student_id) {
			this.student_id = student_id;
		}

		public int getStudent_id() {
			return student_id;
		}

		public void setClass_id(int class_id) {
			this.class_id = class_id;
		}

		public int getClass_id() {
			return class_id;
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

		public void setAnswer_type(String answer_type) {
			this.answer_type = answer_type;
		}

		public String getAnswer_type() {
			return answer_type;
		}

		public void setImage_paths(List<Image_paths> image_paths) {
			this.image_paths = image_paths;
		}

		public List<Image_paths> getImage_paths() {
			return image_paths;
		}

		public void setOptions_adv(List<Options_adv> options_adv) {
			this.options_adv = options_adv;
		}

		public List<Options_adv> getOptions_adv() {
			return options_adv;
		}

		public void setScore_got(double score_got) {
			this.score_got = score_got;
		}

		public double getScore_got() {
			return score_got;
		}

		public void setTeacher_comment(String teacher_comment) {
			this.teacher_comment = teacher_comment;
		}

		public String getTeacher_comment() {
			return teacher_comment;
		}

		public void setCorrect_status(int correct_status) {
			this.correct_status = correct_status;
		}

		public int getCorrect_status() {
			return correct_status;
		}

		public void setCorrect_status_name(String correct_status_name) {
			this.correct_status_name = correct_status_name;
		}

		public String getCorrect_status_name() {
			return correct_status_name;
		}

	}

	public class Image_paths {
		/**
		 * Both paths are plain strings taken from the JSON. Nothing here checks that either one is
		 * present, so either may be null.
		 */
		private String correct_fg;
		private String answer_bg;

		public void setAnswer_bg(String answer_bg) {
			this.answer_bg = answer_bg;
		}

		public String getAnswer_bg() {
			return answer_bg;
		}

		public void setCorrect_fg(String correct_fg) {
			this.correct_fg = correct_fg;
		}

		public String getCorrect_fg() {
			return correct_fg;
		}

	}
}
