/*
 * Parses a response whose ret_map becomes a TrainingResult carrying a paper id, paidx, a has_pass
 * flag, a type name and a difficulty. parse hands the text to a new Gson, which fills fields by
 * their exact names. If Gson throws, parse prints the trace and returns null. getTrainingResult
 * simply returns ret_map.
 */
package com.talverio.bean;

import com.google.gson.Gson;

/**
 * 
 * 学生端-专项练习- 提交试卷
 * 
 */
public class JsonSubmitTrainingPaper extends BaseRet {
	private TrainingResult ret_map;

	public static JsonSubmitTrainingPaper parse(String json) {
		JsonSubmitTrainingPaper temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonSubmitTrainingPaper.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public class TrainingResult {
		private int paper_id;
		private int paidx;
		/**
		 * An absent has_pass key leaves this false, which cannot be told apart from an explicit
		 * false.
		 */
		private boolean has_pass;
		private String type_name;
		private int difficulty;
		public void setPaper_id(int paper_id) {
			this.paper_id = paper_id;
		}
		public int getPaper_id() {
			return paper_id;
		}
		public void setPaidx(int paidx) {
			this.paidx = paidx;
		}
		public int getPaidx() {
			return paidx;
		}
		public void setHas_pass(boolean has_pass) {
			this.has_pass = has_pass;
		}
		public boolean getHas_pass() {
			return has_pass;
		}
		public void setType_name(String type_name) {
			this.type_name = type_name;
		}
		public String getType_name() {
			return type_name;
		}
		public void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}
		public int getDifficulty() {
			return difficulty;
		}
	}

	public void setTrainingResult(TrainingResult ret_map) {
		this.ret_map = ret_map;
	}

	public TrainingResult getTrainingResult() {
		return ret_map;
	}

}
