/*
 * Request body for creating a paper from chosen questions: the paper name and, for each question,
 * its id and score. QuestionItem has setters only.
 */
package com.talverio.bean;

import java.util.List;

/**
 * 老师端-高级组卷-生成试卷参数
 */
public class JsonSeniorPaperCreateParam {
	private String name;
	private List<QuestionItem> questions;

	public static class QuestionItem {
		private int question_id;
		private int score;

		public void setQuestion_id(int question_id) {
			this.question_id = question_id;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuestions(List<QuestionItem> questions) {
		this.questions = questions;
	}

	/**
	 * Returns the list set by setQuestions, or null when none was set.
	 */
	public List<QuestionItem> getQuestions() {
		return questions;
	}
}
