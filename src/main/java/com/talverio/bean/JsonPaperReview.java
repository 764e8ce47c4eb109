/*
 * Request body for generating a paper by question type. It holds a name, description lines and,
 * for each type, how many questions to take, the score per question and a list of units. It has
 * setters only and is built to be serialized.
 */
package com.talverio.bean;

import java.util.List;

/**
 * 老师端-快速组卷-按题型生成试卷参数
 */
public class JsonPaperReview {
	private String name;
	private List<String> desc;
	private List<Items> items;

	public static class Items {
		// 题数
		private int count;
		// 每题分数
		private int score;
		private int type_id;
		private List<Integer> units;

		public void setCount(int count) {
			this.count = count;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public void setUnits(List<Integer> units) {
			this.units = units;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(List<String> desc) {
		this.desc = desc;
	}

	public void setItems(List<Items> items) {
		this.items = items;
	}
}
