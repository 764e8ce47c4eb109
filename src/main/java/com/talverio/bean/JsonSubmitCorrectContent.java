/*
 * Holds a list of Correct_content entries. Each entry pairs a question id with a right-or-wrong
 * flag, a score, a comment, a correct_type and image paths. Unlike the response classes next to
 * it, it neither extends BaseRet nor has a parse method, so it is filled through its setters.
 */
package com.talverio.bean;

import java.util.List;

/**
 * 老师端-提交批改-主观题
 * 
 */
public class JsonSubmitCorrectContent {
	private List<Correct_content> correct_content;

	public static class Correct_content {
		private int question_id;
		private boolean is_right;
		/**
		 * The score is a String rather than a number, so callers must format it, such as "8" or
		 * "8.5", before setting it.
		 */
		private String score;
		private String comment;
		private String correct_type;
		private List<String> image_paths;

		public void setIs_right(boolean is_right) {
			this.is_right = is_right;
		}

		public boolean getIs_right() {
			return is_right;
		}

		public void setQuestion_id(int question_id) {
			this.question_id = question_id;
		}

		public int getQuestion_id() {
			return question_id;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getScore() {
			return score;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getComment() {
			return comment;
		}

		public void setCorrect_type(String correct_type) {
			this.correct_type = correct_type;
		}

		public String getCorrect_type() {
			return correct_type;
		}

		public void setImage_paths(List<String> image_paths) {
			this.image_paths = image_paths;
		}

		public List<String> getImage_paths() {
			return image_paths;
		}
	}

	public void setCorrect_content(List<Correct_content> correct_content) {
		this.correct_content = correct_content;
	}

	public List<Correct_content> getCorrect_content() {
		return correct_content;
	}

}
